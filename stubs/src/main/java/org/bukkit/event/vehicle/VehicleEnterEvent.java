package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for an entity getting into a vehicle.
 */
public class VehicleEnterEvent extends Event implements Cancellable {
    private final Entity entered;
    private boolean cancelled;

    /**
     * The vehicle argument is ignored; Bukkit keeps it for getVehicle.
     */
    public VehicleEnterEvent(Entity vehicle, Entity entered) {
        this.entered = entered;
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
