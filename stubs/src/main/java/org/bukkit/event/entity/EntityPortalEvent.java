package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/**
 * Stand-in for an entity going through a portal.
 */
public class EntityPortalEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;

    /**
     * Carries no from or to location, unlike Bukkit.
     */
    public EntityPortalEvent(Entity entity) {
        super(entity);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
