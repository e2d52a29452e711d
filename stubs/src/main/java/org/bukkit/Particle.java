package org.bukkit;

/**
 * Stand-in for the particles of 1.20.4 that the plug-in and its config use.
 */
public enum Particle {
    BLOCK_DUST, CRIT, DRAGON_BREATH, DRIP_WATER, END_ROD, EXPLOSION_LARGE, EXPLOSION_NORMAL, FALLING_WATER, FIREWORKS_SPARK,
    FLAME, HEART, LAVA, NOTE, REDSTONE, SMOKE_LARGE, SMOKE_NORMAL, SPELL_INSTANT, VILLAGER_HAPPY;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
