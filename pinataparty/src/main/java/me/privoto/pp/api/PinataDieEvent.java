/*
 * Defines a Bukkit event that carries a pinata, with the static handler list that Bukkit requires
 * to be exposed through both getHandlers and getHandlerList.
 */
package me.privoto.pp.api;

import me.privoto.pp.entities.Pinata;

import org.bukkit.event.HandlerList;

public class PinataDieEvent extends PinataEvent {
    private static final HandlerList handlers = new HandlerList();

    public PinataDieEvent(final Pinata pinata) {
        super(pinata);
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
