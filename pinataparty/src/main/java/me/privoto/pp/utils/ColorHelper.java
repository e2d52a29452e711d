/*
 * Turns '&' colour codes in text into chat colour codes.
 */
package me.privoto.pp.utils;

import net.md_5.bungee.api.ChatColor;

public class ColorHelper {

    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
