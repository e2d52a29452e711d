package org.bukkit;

import java.util.UUID;

/**
 * Stand-in for a player known by name and UUID, online or not.
 */
public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();
}
