/*
 * A class here, where Bukkit's Chunk is an interface.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for a 16 by 16 column of a world, with the plug-ins' chunk tickets.
 */
public class Chunk {
    private final World world;
    private final int x, z;
    private final Set<Plugin> tickets = new CopyOnWriteArraySet<>();

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public Entity[] getEntities() {
        List<Entity> entities = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            if (entity.getLocation().getChunk() == this) entities.add(entity);
        }
        return entities.toArray(new Entity[0]);
    }

    public boolean addPluginChunkTicket(Plugin plugin) {
        // Nothing checks that the plugin is enabled, where Bukkit throws IllegalStateException for
        // a disabled one.
        return tickets.add(plugin);
    }

    public boolean removePluginChunkTicket(Plugin plugin) {
        return tickets.remove(plugin);
    }

    public Collection<Plugin> getPluginChunkTickets() {
        return tickets;
    }
}
