package com.destroystokyo.paper.entity;

import org.bukkit.Location;

/**
 * Stand-in for Paper's mob pathfinder.
 */
public interface Pathfinder {
    boolean moveTo(Location location, double speed);
}
