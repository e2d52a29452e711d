package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * Stand-in for a block's data, here only its material.
 */
public class BlockData {
    public BlockData(Material material) {
    }
}
