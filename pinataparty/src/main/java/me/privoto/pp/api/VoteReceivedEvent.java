/*
 * Wraps one Votifier Vote for Bukkit listeners, with a cancel flag. Like the other events, it
 * keeps one static HandlerList, returned by both getHandlers and getHandlerList.
 */
package me.privoto.pp.api;

import com.vexsoftware.votifier.model.Vote;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called for each vote before it is counted; cancelling it ignores the vote.
 */
public class VoteReceivedEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Vote vote;
    /**
     * Starts false, so a vote stays uncancelled unless a listener sets it.
     */
    private boolean cancelled;

    public VoteReceivedEvent(final Vote vote) {
        this.vote = vote;
    }

    public Vote getVote() {
        return vote;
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
