/*
 * Passes one pinata ability, given by its AbilityType, to Bukkit listeners, with a cancel flag
 * that starts false. The pinata itself goes to the PinataEvent superclass.
 */
package me.privoto.pp.api;

import me.privoto.pp.entities.Pinata;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PinataAbilityEvent extends PinataEvent implements Cancellable {
    /**
     * One list for the whole class, returned by both getHandlers and the static getHandlerList,
     * which Bukkit needs in order to register listeners for this event.
     */
    private static final HandlerList handlers = new HandlerList();
    private final AbilityType abilityType;
    private boolean cancelled;

    public PinataAbilityEvent(final Pinata pinata, final AbilityType abilityType) {
        super(pinata);
        this.abilityType = abilityType;
    }

    public AbilityType getAbilityType() {
        return abilityType;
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
