/*
 * Holds the depositing player and the amount as a long, plus a cancel flag that listeners can set.
 * Unlike the pinata events, it extends Event directly and carries no pinata. It uses the same
 * static HandlerList pattern as they do.
 */
package me.privoto.pp.api;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before a player's money goes into the pool; cancelling it keeps the money.
 */
public class PinataPoolDepositEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final long amount;
    /**
     * Starts false, so the event counts as not cancelled until a listener calls
     * setCancelled(true).
     */
    private boolean cancelled;

    public PinataPoolDepositEvent(final Player player, final long amount) {
        this.player = player;
        this.amount = amount;
    }

    public Player getPlayer() {
        return player;
    }

    public long getAmount() {
        return amount;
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
