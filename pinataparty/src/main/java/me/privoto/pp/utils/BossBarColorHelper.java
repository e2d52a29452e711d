/*
 * Finds the boss bar colour closest to an RGB colour and returns that colour's enum name. The two
 * arrays are parallel: the sample colour at each index in RGB_COLORS stands for the bar colour at
 * the same index in BAR_COLORS.
 */
package me.privoto.pp.utils;

import java.awt.Color;

import org.bukkit.boss.BarColor;

public class BossBarColorHelper {
    /**
     * Both arrays must keep the same length and order, because the index found in RGB_COLORS is
     * used to pick from this one.
     */
    private static final BarColor[] BAR_COLORS = new BarColor[]{BarColor.PINK, BarColor.BLUE, BarColor.RED, BarColor.GREEN, BarColor.YELLOW, BarColor.PURPLE, BarColor.WHITE};
    private static final Color[] RGB_COLORS = new Color[]{new Color(236, 0, 184), new Color(0, 183, 236), new Color(236, 53, 0), new Color(29, 236, 0), new Color(233, 236, 0), new Color(123, 0, 236), new Color(236, 236, 236)};

    /**
     * The name of the bar colour nearest to the given colour.
     */
    public static String getColorNameFromRgb(int red, int green, int blue) {
        int nearest = 0;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < RGB_COLORS.length; i++) {
            int r = RGB_COLORS[i].getRed() - red, g = RGB_COLORS[i].getGreen() - green, b = RGB_COLORS[i].getBlue() - blue;
            // This is the squared distance, with no square root, since only the order of distances
            // matters. For example, (236, 0, 184) gives 0 for PINK. The largest value, 3 × 255²,
            // fits easily in an int.
            int distance = r * r + g * g + b * b;
            // A strict less-than means that on a tie the earlier colour in the array wins.
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        return BAR_COLORS[nearest].name();
    }
}
