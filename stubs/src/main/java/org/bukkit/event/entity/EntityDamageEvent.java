package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/**
 * Stand-in for an entity taking damage.
 */
public class EntityDamageEvent extends EntityEvent implements Cancellable {
    public enum DamageCause {
        CUSTOM, ENTITY_ATTACK, ENTITY_EXPLOSION
    }

    private final DamageCause cause;
    /**
     * One plain value: no modifiers such as armour reduce it, unlike Bukkit's final damage.
     */
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
