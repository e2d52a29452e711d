package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * Stand-in for a block's data, here only its material.
 */
public class BlockData {
    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }
}
