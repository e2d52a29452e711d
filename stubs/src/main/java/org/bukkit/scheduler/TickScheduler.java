package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the server's scheduler, counted in ticks: a task runs at the first tick after its delay
 * (at least one), then every period if it repeats. Sync tasks run on the tick; async ones run on
 * other threads, and the tick waits for them to end, so what they do shows before the next tick.
 */
public class TickScheduler implements BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Stand-in Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
        BukkitTask task = new BukkitTask(plugin, runnable, currentTick + Math.max(1, delay), period, async);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable runnable) {
        return schedule(plugin, runnable, 0, -1, false);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return schedule(plugin, runnable, delay, -1, false);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        return schedule(plugin, runnable, delay, Math.max(1, period), false);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        return schedule(plugin, runnable, 0, -1, true);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable runnable, long delay, long period) {
        return schedule(plugin, runnable, delay, Math.max(1, period), true);
    }

    public void cancelTasks(Plugin plugin) {
        // Removed tasks keep isCancelled false, whereas Bukkit's cancelTasks marks each one
        // cancelled.
        tasks.removeIf(task -> task.plugin == plugin);
    }

    public void mainThreadHeartbeat() {
        currentTick++;
        List<Future<?>> running = new ArrayList<>();
        for (BukkitTask task : tasks) {
            if (task.isCancelled()) tasks.remove(task);
            if (task.isCancelled() || task.nextTick > currentTick) continue;
            if (task.period > 0) task.nextTick += task.period;
            else tasks.remove(task);
            if (task.async) running.add(asyncPool.submit(() -> run(task)));
            else run(task);
        }
        for (Future<?> future : running) {
            try {
                future.get(30, TimeUnit.SECONDS);
            } catch (Exception exception) {
                Bukkit.getServer().print("An async task did not end in time: " + exception);
            }
        }
    }

    private void run(BukkitTask task) {
        try {
            task.runnable.run();
        } catch (Throwable throwable) {
            Bukkit.getServer().print("Task for " + task.plugin.getName() + " generated an exception: " + throwable);
            throwable.printStackTrace();
        }
    }
}
