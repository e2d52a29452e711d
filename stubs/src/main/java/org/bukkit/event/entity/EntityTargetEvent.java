package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/**
 * Stand-in for a mob choosing a target.
 */
public class EntityTargetEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;

    /**
     * Holds no target or reason, unlike Bukkit's.
     */
    public EntityTargetEvent(Entity entity) {
        super(entity);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
