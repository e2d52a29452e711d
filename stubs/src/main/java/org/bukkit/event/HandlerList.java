package org.bukkit.event;

/**
 * Stand-in for an event type's list of handlers; this server dispatches by type instead.
 */
public class HandlerList {
}
