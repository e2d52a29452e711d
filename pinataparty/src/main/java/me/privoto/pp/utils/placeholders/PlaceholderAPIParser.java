/*
 * Does the same %player% substitution as the built-in parser, then hands the result to
 * PlaceholderAPI to resolve its other placeholders.
 */
package me.privoto.pp.utils.placeholders;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

@SuppressWarnings("ClassCanBeRecord")
public class PlaceholderAPIParser implements IPlaceholderParser {
    @Override
    public String parse(OfflinePlayer player, String message) {
        // A null player skips the name step but still reaches PlaceholderAPI.
        return PlaceholderAPI.setPlaceholders(player, player != null ? message.replace("%player%", player.getName()) : message);
    }
}
