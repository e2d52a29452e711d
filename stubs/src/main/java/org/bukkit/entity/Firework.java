package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;

/**
 * Stand-in for a firework rocket, which explodes once it has flown 10 ticks per unit of power
 * plus 10.
 */
public class Firework extends Entity {
    private FireworkMeta meta = new FireworkMeta();
    private int ticksLived;

    public Firework(Location location) {
        super(EntityType.FIREWORK, location, UUID.randomUUID());
    }

    public FireworkMeta getFireworkMeta() {
        return meta;
    }

    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta;
    }

    public boolean tickAndCheckExplosion() {
        return ++ticksLived > 10 * (meta.getPower() + 1);
    }
}
