package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for an entity getting into a vehicle.
 */
public class VehicleEnterEvent extends Event implements Cancellable {
    private final Entity vehicle, entered;
    private boolean cancelled;

    public VehicleEnterEvent(Entity vehicle, Entity entered) {
        this.vehicle = vehicle;
        this.entered = entered;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getEntered() {
        return entered;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
