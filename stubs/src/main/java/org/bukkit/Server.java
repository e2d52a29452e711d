/*
 * A class here, where Bukkit's Server is an interface; its constructor installs it through
 * Bukkit.setServer and creates two worlds, named world and world_nether.
 */
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.TickScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Stand-in for a Paper 1.20.4 server: two flat worlds, the online players, the plug-ins, a tick
 * scheduler, a command map, boss bars, a scoreboard and a services manager. What the server shows
 * (its console, players' messages, sounds, dispatched commands) is printed and kept in
 * {@link #getOutput()}.
 */
public class Server {
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final List<BossBar> bossBars = new CopyOnWriteArrayList<>();
    private final Map<Particle, Integer> particles = Collections.synchronizedMap(new TreeMap<>());
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final PluginManager pluginManager = new PluginManager();
    private final TickScheduler scheduler = new TickScheduler();
    private final CommandMap commandMap = new CommandMap();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        worlds.put("world", new World("world"));
        worlds.put("world_nether", new World("world_nether"));
    }

    public File getFolder() {
        return folder;
    }

    public String getName() {
        return "Paper";
    }

    public String getVersion() {
        return "stand-in (MC: 1.20.4)";
    }

    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    public void print(String line) {
        String text = ChatColor.stripColor(line);
        output.add(text);
        System.out.println(text);
    }

    public List<String> getOutput() {
        return output;
    }

    public Collection<World> getWorlds() {
        return worlds.values();
    }

    public World getWorld(String name) {
        return name == null ? null : worlds.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    public Player getPlayerExact(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /**
     * An exact name first, else the online player whose name starts with it, the shortest first.
     */
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        for (Player player : players) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase()) && (found == null || player.getName().length() < found.getName().length())) found = player;
        }
        return found;
    }

    public Player getPlayer(UUID uuid) {
        for (Player player : players) {
            if (player.getUniqueId().equals(uuid)) return player;
        }
        return null;
    }

    /**
     * An offline-mode server derives the UUID from the name alone.
     */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player != null) return player;
        // Always the offline-mode UUID, where an online-mode server would look up the name's
        // profile instead.
        UUID uuid = offlineUuid(name);
        return new OfflinePlayer() {
            public UUID getUniqueId() {
                return uuid;
            }

            public String getName() {
                return name;
            }

            public boolean isOnline() {
                return false;
            }
        };
    }

    public Entity getEntity(int id) {
        for (World world : worlds.values()) {
            for (Entity entity : world.getEntities()) {
                if (entity.getEntityId() == id) return entity;
            }
        }
        return null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        bossBars.add(bar);
        return bar;
    }

    public List<BossBar> getBossBars() {
        return bossBars;
    }

    public void countParticles(Particle particle, int count) {
        particles.merge(particle, Math.max(count, 1), Integer::sum);
    }

    public Map<Particle, Integer> getParticles() {
        return particles;
    }

    /**
     * Each command line a plug-in dispatches is shown; unknown ones (a vanilla command, another
     * plug-in's) end there.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        print("[dispatch] " + commandLine);
        // Vanilla commands are not in this map, so they return false here; a real server runs
        // them, and tells the sender when a command is unknown.
        return commandMap.dispatch(sender, commandLine);
    }

    /**
     * One server tick: the scheduler's tasks, then the fireworks' flight.
     */
    public void tick() {
        scheduler.mainThreadHeartbeat();
        for (World world : worlds.values()) {
            world.tick();
        }
    }

    /**
     * One entity damaging another: EntityDamageByEntityEvent (cancelled from the start for an
     * invulnerable entity), then the damage unless cancelled, and the death when a living
     * entity's health runs out.
     */
    public EntityDamageByEntityEvent damage(Entity damager, Entity victim, EntityDamageEvent.DamageCause cause, double amount) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, victim, cause, amount);
        event.setCancelled(victim.isInvulnerable());
        pluginManager.callEvent(event);
        if (!event.isCancelled() && victim instanceof LivingEntity && !(victim instanceof Player)) {
            LivingEntity living = (LivingEntity) victim;
            living.setHealth(Math.max(0, living.getHealth() - event.getDamage()));
            if (living.getHealth() <= 0) {
                // Every death drops one leather and 3 xp, whatever the entity, and players never
                // take damage here, unlike the game.
                EntityDeathEvent death = new EntityDeathEvent(living, new ArrayList<>(List.of(new ItemStack(Material.LEATHER))), 3);
                pluginManager.callEvent(death);
                print("#" + living.getEntityId() + " " + living.getType() + " died, dropping " + death.getDrops() + " and " + death.getDroppedExp() + " xp");
                living.remove();
            }
        }
        return event;
    }
}
