/*
 * Fallback parser that only replaces %player% with the player's name. When the player is null, the
 * text is returned unchanged.
 */
package me.privoto.pp.utils.placeholders;

import org.bukkit.OfflinePlayer;

public class DefaultParser implements PlaceholderParser {

	@Override
	public String parse(OfflinePlayer player, String text) {
		return player != null ? text.replace("%player%", player.getName()) : text;
	}

}
