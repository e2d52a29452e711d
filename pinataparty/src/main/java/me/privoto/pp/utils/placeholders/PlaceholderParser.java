/*
 * Contract for filling placeholders into text for a player who may be offline. The default
 * implementation also accepts a null player.
 */
package me.privoto.pp.utils.placeholders;

import org.bukkit.OfflinePlayer;

public interface PlaceholderParser {
	
	public String parse(OfflinePlayer player, String text);
}
