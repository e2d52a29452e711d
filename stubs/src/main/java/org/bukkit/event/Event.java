package org.bukkit.event;

/**
 * Stand-in for an event. Listeners are found by the event's type, so the HandlerLists events
 * declare are not consulted.
 */
public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
