package me.privoto.pp.shaded.paperlib;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Stand-in for PaperLib, where the plug-in's build would shade it. The stand-in server is a Paper
 * server, so each call is answered as Paper answers it, at once.
 */
public class PaperLib {

    public static CompletableFuture<Chunk> getChunkAtAsync(Location location) {
        return CompletableFuture.completedFuture(location.getChunk());
    }

    public static CompletableFuture<Boolean> teleportAsync(Entity entity, Location location) {
        return CompletableFuture.completedFuture(entity.teleport(location));
    }

    public static boolean isPaper() {
        return true;
    }
}
