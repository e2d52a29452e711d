package org.bukkit;

import org.bukkit.block.data.BlockData;

/**
 * Stand-in for the materials this server knows: its ground, water, carpets and a few items.
 */
public enum Material {
    AIR, GRASS_BLOCK, WATER, LEATHER, STICK, BLAZE_ROD, WOODEN_SWORD, DIAMOND_SWORD,
    WHITE_CARPET, ORANGE_CARPET, MAGENTA_CARPET, LIGHT_BLUE_CARPET, YELLOW_CARPET, LIME_CARPET, PINK_CARPET, GRAY_CARPET,
    LIGHT_GRAY_CARPET, CYAN_CARPET, PURPLE_CARPET, BLUE_CARPET, BROWN_CARPET, GREEN_CARPET, RED_CARPET, BLACK_CARPET;

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
