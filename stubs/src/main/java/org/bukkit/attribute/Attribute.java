package org.bukkit.attribute;

/**
 * Stand-in for the attributes the plug-in sets, with their default base values.
 */
public enum Attribute {
    GENERIC_KNOCKBACK_RESISTANCE(0), GENERIC_MAX_HEALTH(20), GENERIC_MOVEMENT_SPEED(0.175);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
