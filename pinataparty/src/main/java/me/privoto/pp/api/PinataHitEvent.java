/*
 * Passes a pinata and the player who hit it to Bukkit listeners, with a cancel flag that starts
 * false. The pinata is stored by the PinataEvent superclass.
 */
package me.privoto.pp.api;

import me.privoto.pp.entities.Pinata;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PinataHitEvent extends PinataEvent implements Cancellable {
    /**
     * Shared by every instance. Bukkit finds the listeners registered for this event type through
     * the static getHandlerList that returns it.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private boolean cancelled;

    public PinataHitEvent(final Pinata pinata, final Player player) {
        super(pinata);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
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
