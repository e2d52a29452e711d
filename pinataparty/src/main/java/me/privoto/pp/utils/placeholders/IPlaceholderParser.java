/*
 * Contract for filling placeholder tokens in a message for a player that may be null.
 */
package me.privoto.pp.utils.placeholders;

import org.bukkit.OfflinePlayer;

public interface IPlaceholderParser {
    String parse(OfflinePlayer player, String message);
}
