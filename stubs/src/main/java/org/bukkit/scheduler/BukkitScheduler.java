package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the scheduler's API; {@link TickScheduler} runs it.
 */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable runnable);

    BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period);

    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable);

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable runnable, long delay, long period);

    void cancelTasks(Plugin plugin);
}
