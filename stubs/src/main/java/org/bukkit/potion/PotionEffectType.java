package org.bukkit.potion;

/**
 * Stand-in for the potion effect types the plug-in gives.
 */
public enum PotionEffectType {
    SPEED, DOLPHINS_GRACE, GLOWING
}
