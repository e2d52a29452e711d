package org.bukkit.event;

/**
 * Stand-in for a class holding event handlers.
 */
public interface Listener {
}
