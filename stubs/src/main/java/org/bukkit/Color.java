package org.bukkit;

/**
 * Stand-in for an RGB colour.
 */
public class Color {
    public static final Color AQUA = fromRGB(0, 255, 255);
    public static final Color BLUE = fromRGB(0, 0, 255);
    public static final Color FUCHSIA = fromRGB(255, 0, 255);
    public static final Color LIME = fromRGB(0, 255, 0);
    public static final Color ORANGE = fromRGB(255, 165, 0);
    public static final Color RED = fromRGB(255, 0, 0);
    public static final Color YELLOW = fromRGB(255, 255, 0);

    private final int red, green, blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        // No range check here, where Bukkit's fromRGB throws IllegalArgumentException outside 0 to
        // 255.
        return new Color(red, green, blue);
    }

    @Override
    public String toString() {
        return String.format("#%02X%02X%02X", red, green, blue);
    }
}
