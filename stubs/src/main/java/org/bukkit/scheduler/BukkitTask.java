package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for a scheduled task: when it runs next, how often, and on which thread.
 */
public class BukkitTask {
    final Plugin plugin;
    final Runnable runnable;
    final long period;
    final boolean async;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Plugin plugin, Runnable runnable, long nextTick, long period, boolean async) {
        this.plugin = plugin;
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
        this.async = async;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
