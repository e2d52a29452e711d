/*
 * Passes a pinata and the location it is to spawn at to Bukkit listeners, with a cancel flag that
 * starts false. The pinata goes to the PinataEvent superclass.
 */
package me.privoto.pp.api;

import me.privoto.pp.entities.Pinata;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PinataSpawnEvent extends PinataEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    /**
     * Final and set only in the constructor, so listeners can read the spawn location but this
     * event offers no way to change it.
     */
    private final Location location;
    private boolean cancelled;

    public PinataSpawnEvent(final Pinata pinata, final Location location) {
        super(pinata);
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
