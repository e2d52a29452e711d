package com.shampaggon.crackshot.events;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for CrackShot's event when a player's weapon hits an entity.
 */
public class WeaponDamageEntityEvent extends Event implements Cancellable {
    private final Player player;
    private final Entity victim;
    private double damage;
    private boolean cancelled;

    /**
     * Only shooter, victim and damage are kept; CrackShot's event also gives the weapon title.
     */
    public WeaponDamageEntityEvent(Player player, Entity victim, double damage) {
        this.player = player;
        this.victim = victim;
        this.damage = damage;
    }

    public Player getPlayer() {
        return player;
    }

    public Entity getVictim() {
        return victim;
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
