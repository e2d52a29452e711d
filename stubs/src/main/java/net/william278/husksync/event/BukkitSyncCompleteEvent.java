package net.william278.husksync.event;

import java.util.UUID;

import org.bukkit.event.Event;

/**
 * Stand-in for HuskSync's event when a player's data has finished syncing.
 */
public class BukkitSyncCompleteEvent extends Event {
    private final User user;

    public BukkitSyncCompleteEvent(UUID uuid) {
        this.user = new User(uuid);
    }

    public User getUser() {
        return user;
    }

    /**
     * Only a UUID; HuskSync's user also carries a username.
     */
    public static class User {
        private final UUID uuid;

        public User(UUID uuid) {
            this.uuid = uuid;
        }

        public UUID getUuid() {
            return uuid;
        }
    }
}
