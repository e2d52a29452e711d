package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Stand-in for one block of a flat world.
 */
public class Block {
    private final World world;
    private final int y;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.y = y;
    }

    public Material getType() {
        return world.getTypeAt(y);
    }
}
