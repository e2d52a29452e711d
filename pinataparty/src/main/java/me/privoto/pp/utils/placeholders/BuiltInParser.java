/*
 * Replaces each %player% token with the player's name; a null player leaves the message unchanged.
 */
package me.privoto.pp.utils.placeholders;

import org.bukkit.OfflinePlayer;

@SuppressWarnings("ClassCanBeRecord")
public class BuiltInParser implements IPlaceholderParser {
    @Override
    public String parse(OfflinePlayer player, String message) {
        return player != null ? message.replace("%player%", player.getName()) : message;
    }
}
