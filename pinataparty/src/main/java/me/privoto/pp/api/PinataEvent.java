package me.privoto.pp.api;

import me.privoto.pp.entities.Pinata;

import org.bukkit.event.Event;

/**
 * Base for events tied to one pinata. Each concrete subclass supplies its own static HandlerList.
 */
public abstract class PinataEvent extends Event {
    private final Pinata pinata;

    public PinataEvent(final Pinata pinata) {
        this.pinata = pinata;
    }

    /**
     * Gets the {@link Pinata} that is related to this event.
     * @return {@link Pinata}
     */
    public Pinata getPinata() {
        return pinata;
    }
}
