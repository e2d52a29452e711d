package org.bukkit.entity;

import java.util.UUID;

import com.destroystokyo.paper.entity.Pathfinder;

import org.bukkit.Location;

/**
 * Stand-in for Paper's Mob: its pathfinder takes it straight to where it is sent.
 */
public class Mob extends LivingEntity {
    private final Pathfinder pathfinder = (location, speed) -> teleport(location);

    public Mob(EntityType type, Location location) {
        super(type, location, UUID.randomUUID());
    }

    public Pathfinder getPathfinder() {
        return pathfinder;
    }
}
