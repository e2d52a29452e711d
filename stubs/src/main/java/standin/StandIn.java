package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.shampaggon.crackshot.events.WeaponDamageEntityEvent;
import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;
import net.william278.husksync.event.BukkitSyncCompleteEvent;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Team;

/**
 * The stand-in server's console and its main. It loads one plug-in into a server folder, enables
 * it after the other plug-ins it is told are present, and runs console lines: server commands as
 * the console, and the lines that stand for what players and other plug-ins do. The tests drive it
 * the same way.
 */
public class StandIn {
    private final Server server;
    private final MemoryEconomy economy = new MemoryEconomy();
    private JavaPlugin plugin;

    public StandIn(File folder, Collection<String> presentPlugins) {
        server = new Server(folder);
        PlaceholderAPI.unregisterAll();
        for (String name : presentPlugins) {
            HookPlugin hook = new HookPlugin(name);
            server.getPluginManager().addPlugin(hook);
            hook.setEnabled(true);
            if (name.equals("Vault")) server.getServicesManager().register(Economy.class, economy, hook);
            server.print("Enabled stand-in plug-in " + name);
        }
    }

    public Server getServer() {
        return server;
    }

    public MemoryEconomy getEconomy() {
        return economy;
    }

    /**
     * Loads the plug-in whose plugin.yml the class loader holds, and enables it.
     */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(YamlConfiguration.loadConfiguration(new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)));
        server.print("Loading " + description.getName() + " v" + description.getVersion());
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(server.getFolder(), "plugins/" + description.getName()), loader);
        server.getPluginManager().addPlugin(plugin);
        server.print("Enabling " + description.getName() + " v" + description.getVersion());
        try {
            server.getPluginManager().enablePlugin(plugin);
        } catch (Throwable throwable) {
            server.print("Error occurred while enabling " + description.getName() + ": " + throwable);
            throwable.printStackTrace();
            server.getPluginManager().disablePlugin(plugin);
        }
        return plugin;
    }

    public void stop() {
        if (plugin != null && plugin.isEnabled()) {
            server.print("Disabling " + plugin.getName());
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    public Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    public Entity entity(String id) {
        Entity entity = server.getEntity(Integer.parseInt(id));
        if (entity == null) throw new IllegalArgumentException("there is no entity #" + id);
        return entity;
    }

    private void requirePlugin(String... names) {
        for (String name : names) {
            if (server.getPluginManager().isPluginEnabled(name)) return;
        }
        throw new IllegalStateException(String.join(" or ", names) + " is not present");
    }

    /**
     * Runs one console line; false once it has stopped the server.
     */
    public boolean run(String line) {
        String[] args = line.trim().split(" +");
        try {
            switch (args[0].toLowerCase()) {
                case "":
                    break;
                case "join": {
                    if (server.getPlayerExact(args[1]) != null) throw new IllegalArgumentException(args[1] + " is already online");
                    Player player = new Player(args[1], server.getWorld("world").getSpawnLocation(), args.length > 2 && args[2].equalsIgnoreCase("op"));
                    server.addPlayer(player);
                    player.getWorld().addEntity(player);
                    server.print(player.getName() + " joined the game (entity #" + player.getEntityId() + ")");
                    server.getPluginManager().callEvent(new PlayerJoinEvent(player));
                    break;
                }
                case "quit": {
                    Player player = player(args[1]);
                    server.getPluginManager().callEvent(new PlayerQuitEvent(player));
                    server.removePlayer(player);
                    player.remove();
                    server.print(player.getName() + " left the game");
                    break;
                }
                case "perm":
                    player(args[1]).addPermission(args[2]);
                    break;
                case "hold":
                    player(args[1]).getInventory().setItemInMainHand(new ItemStack(Material.valueOf(args[2].toUpperCase())));
                    break;
                case "tp": {
                    Player player = player(args[1]);
                    World world = args.length > 5 ? server.getWorld(args[5]) : player.getWorld();
                    if (world == null) throw new IllegalArgumentException("there is no world " + args[5]);
                    player.teleport(new Location(world, Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4])));
                    break;
                }
                case "as": {
                    Player player = player(args[1]);
                    String command = line.trim().split(" +", 3)[2];
                    if (!server.getCommandMap().dispatch(player, command)) player.sendMessage("Unknown command. Type \"/help\" for help.");
                    break;
                }
                case "tab":
                    server.print("completions: " + server.getCommandMap().tabComplete(server.getConsoleSender(), line.replaceFirst("^\\s*\\S+ ", "")));
                    break;
                case "hit": {
                    Player player = player(args[1]);
                    Entity target = entity(args[2]);
                    EntityDamageByEntityEvent event = server.damage(player, target, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1);
                    server.print(player.getName() + " hit #" + target.getEntityId() + " " + target.getType() + ": " + (event.isCancelled() ? "cancelled" : event.getDamage() + " damage"));
                    break;
                }
                case "interact": {
                    PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player(args[1]), entity(args[2]));
                    server.getPluginManager().callEvent(event);
                    server.print(args[1] + " right-clicked #" + args[2] + ": " + (event.isCancelled() ? "cancelled" : "done"));
                    break;
                }
                case "shoot": {
                    requirePlugin("CrackShot");
                    Player player = player(args[1]);
                    Entity target = entity(args[2]);
                    WeaponDamageEntityEvent event = new WeaponDamageEntityEvent(player, target, Double.parseDouble(args[3]));
                    server.getPluginManager().callEvent(event);
                    if (!event.isCancelled() && target instanceof LivingEntity) {
                        ((LivingEntity) target).setHealth(Math.max(0, ((LivingEntity) target).getHealth() - event.getDamage()));
                    }
                    server.print(player.getName() + " shot #" + target.getEntityId() + ": " + (event.isCancelled() ? "cancelled" : event.getDamage() + " damage"));
                    break;
                }
                case "vote":
                    requirePlugin("Votifier", "VotifierPlus");
                    server.getPluginManager().callEvent(new VotifierEvent(new Vote("StandIn", args.length > 1 ? args[1] : "", "localhost", Long.toString(System.currentTimeMillis()))));
                    break;
                case "sync":
                    requirePlugin("HuskSync");
                    server.getPluginManager().callEvent(new BukkitSyncCompleteEvent(player(args[1]).getUniqueId()));
                    break;
                case "eco":
                    requirePlugin("Vault");
                    economy.setBalance(server.getOfflinePlayer(args[1]), Double.parseDouble(args[2]));
                    break;
                case "papi":
                    requirePlugin("PlaceholderAPI");
                    server.print(PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(args[1]), line.trim().split(" +", 3)[2]));
                    break;
                case "tick":
                    for (int i = Integer.parseInt(args[1]); i > 0; i--) server.tick();
                    break;
                case "wait":
                    for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(args[1]) * 1000); System.currentTimeMillis() < end; ) {
                        server.tick();
                        Thread.sleep(50);
                    }
                    break;
                case "look":
                    look();
                    break;
                case "stop":
                    stop();
                    return false;
                default:
                    if (!server.getCommandMap().dispatch(server.getConsoleSender(), line.trim())) server.print("Unknown command: " + args[0]);
            }
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException exception) {
            server.print("Cannot run \"" + line.trim() + "\": " + exception);
        }
        return true;
    }

    /**
     * What a player would see: the entities, boss bars, players, particles since the last look
     * and the chunk tickets.
     */
    public void look() {
        server.print("-- entities --");
        for (World world : server.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Player) continue;
                StringBuilder text = new StringBuilder("#" + entity.getEntityId() + " " + entity.getType() + " at " + entity.getLocation().toBlockString());
                if (entity.getCustomName() != null) text.append(" named \"").append(entity.getCustomName()).append('"');
                if (entity instanceof Llama) {
                    Llama llama = (Llama) entity;
                    ItemStack decor = llama.getInventory().getDecor();
                    text.append(llama.isAdult() ? " adult " : " baby ").append(llama.getColor()).append(" decor ").append(decor == null ? "none" : decor.getType());
                }
                if (entity instanceof Firework) text.append(" ").append(((Firework) entity).getFireworkMeta().getEffects());
                if (entity.isGlowing()) {
                    Team team = server.getScoreboardManager().getMainScoreboard().getEntryTeam(entity.getUniqueId().toString());
                    text.append(" glowing ").append(team == null ? "WHITE" : team.getColor().name());
                }
                server.print(text.append(" velocity ").append(entity.getVelocity()).toString());
            }
        }
        server.print("-- boss bars --");
        for (BossBar bar : server.getBossBars()) {
            if (!bar.isVisible()) continue;
            List<String> names = new ArrayList<>();
            bar.getPlayers().forEach(player -> names.add(player.getName()));
            server.print("\"" + bar.getTitle() + "\" " + String.format("%.2f", bar.getProgress()) + " " + bar.getColor() + " seen by " + names);
        }
        server.print("-- players --");
        for (Player player : server.getOnlinePlayers()) {
            server.print(player.getName() + " at " + player.getLocation().toBlockString() + " velocity " + player.getVelocity() + " effects " + player.getActivePotionEffects() + (server.getPluginManager().isPluginEnabled("Vault") ? " balance " + economy.getBalance(player) : ""));
        }
        server.print("-- particles since the last look --");
        synchronized (server.getParticles()) {
            server.print(server.getParticles().toString());
            server.getParticles().clear();
        }
        server.print("-- chunk tickets --");
        for (World world : server.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                if (!chunk.getPluginChunkTickets().isEmpty()) {
                    List<String> owners = new ArrayList<>();
                    chunk.getPluginChunkTickets().forEach(owner -> owners.add(owner.getName()));
                    server.print(world.getName() + " chunk " + chunk.getX() + "," + chunk.getZ() + " held by " + owners);
                }
            }
        }
    }

    /**
     * java -jar stubs-server.jar PLUGIN.jar [PLUGIN-NAME...]: the server folder is ./run; the
     * names are the other plug-ins present. Console lines come from standard input; the server
     * ticks while it waits for them.
     */
    public static void main(String[] args) throws Exception {
        StandIn standIn = new StandIn(new File("run"), Arrays.asList(args).subList(1, args.length));
        standIn.load(new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, StandIn.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) standIn.getServer().tick();
            else if (!line.trim().startsWith("#") && !standIn.run(line)) break;
        }
        System.exit(0);
    }
}
