package org.bukkit.event;

/**
 * Stand-in for the order in which handlers run, first to last.
 */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
