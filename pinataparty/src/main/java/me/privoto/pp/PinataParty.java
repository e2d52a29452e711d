/*
 * Runs a vote-driven piñata plugin and holds its shared vote and money state. onEnable hooks the
 * optional plugins it finds, registers commands and listeners, loads the counters from data.yml
 * and starts repeating tasks; onDisable removes live piñatas and saves. Server-wide votes and pool
 * money live in fields and are copied into data.yml by saveData. Per-player vote counts, last-vote
 * times and offline queues are read and written straight in data.yml under keys built from the
 * player UUID. addVote is the entry point for each incoming vote: online players are rewarded at
 * once, offline ones may be queued and paid out by dispatchPlayersQueuedCommands.
 */
package me.privoto.pp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lombok.Getter;

import me.privoto.pp.commands.PinataPartyCommand;
import me.privoto.pp.commands.PinataPoolCommand;
import me.privoto.pp.commands.VoteCommand;
import me.privoto.pp.comp.PinataPlaceholders;
import me.privoto.pp.entities.Pinata;
import me.privoto.pp.listeners.CrackShotListener;
import me.privoto.pp.listeners.PinataListener;
import me.privoto.pp.listeners.PlayerListener;
import me.privoto.pp.listeners.VoteQueueListener;
import me.privoto.pp.listeners.VotifierListener;
import me.privoto.pp.objects.CommandReader;
import me.privoto.pp.objects.CumulativeReader;
import me.privoto.pp.objects.PluginParticle;
import me.privoto.pp.objects.PluginSound;
import me.privoto.pp.objects.YMLFile;
import me.privoto.pp.tasks.SaveDataTask;
import me.privoto.pp.tasks.UpdateCheckerTask;
import me.privoto.pp.tasks.VoteReminderTask;
import me.privoto.pp.utils.Common;
import me.privoto.pp.utils.GlowHelper;
import me.privoto.pp.utils.PluginInformation;
import me.privoto.pp.utils.RegistrationHelper;
import me.privoto.pp.utils.placeholders.BuiltInParser;
import me.privoto.pp.utils.placeholders.IPlaceholderParser;
import me.privoto.pp.utils.placeholders.PlaceholderAPIParser;

import net.milkbowl.vault.economy.Economy;

import org.apache.commons.lang.math.RandomUtils;
import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class PinataParty extends JavaPlugin {

    /**
     * Shared generator used only to pick a random auto-summon spawn name.
     */
    private static final Random RANDOM = new Random();

    /**
     * Set in the constructor, so the static getter works from the moment the plugin object exists,
     * before onEnable runs.
     */
    @Getter private static PinataParty instance;
    /**
     * Piñatas walked by onDisable, which removes each one when the plugin shuts down.
     */
    @Getter public final List<Pinata> pinatas = new ArrayList<>();
    @Getter private IPlaceholderParser placeholderParser;
    @Getter private YMLFile dataFile;

    /**
     * Server-wide vote total toward auto-summon, loaded from the "votes" key of data.yml in
     * onEnable and written back by saveData.
     */
    @Getter private int votes;
    /**
     * Pool money total, stored under "money" in data.yml in the same way as votes.
     */
    @Getter private long money;
    /**
     * Stays null unless Vault is enabled and supplies an Economy provider; the pool command is
     * registered only when it is set.
     */
    @Getter private Economy economy;

    public void addVotes(int amount) {
        this.votes += amount;
    }

    public void removeVotes(int amount) {
        // No lower bound, so the total can go negative.
        this.votes -= amount;
    }

    public void resetVotes() {
        this.votes = 0;
    }

    public void addMoney(long amount) {
        this.money += amount;
    }

    public void removeMoney(long amount) {
        this.money -= amount;
    }

    public PinataParty() {
        instance = this;
    }

    @Override
    public void onEnable() {
        // Runs first, so a RuntimeException thrown there stops enabling before anything else is
        // registered.
        loadConfig0();

        long start = System.nanoTime();

        Common.tellConsole(true, "Loading data...");
        super.saveDefaultConfig();

        Common.tellConsole(true, "Registering hooks...");
        Plugin plugin = Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        // PlaceholderAPI counts only when present and enabled; otherwise the built-in parser is
        // used and no placeholders are registered.
        placeholderParser = plugin != null && plugin.isEnabled() ? new PlaceholderAPIParser() : new BuiltInParser();
        if (placeholderParser instanceof PlaceholderAPIParser) {
            new PinataPlaceholders().register();
            Common.tellConsole(true, "&aHooked into PlaceholderAPI");
        } else {
            Common.tellConsole(true, "&cPlaceholderAPI not found! Not enabling placeholders! Download and install it from https://www.spigotmc.org/resources/6245/");
        }

        // VotifierPlus is looked up only when no plugin named Votifier exists; whichever is found
        // must also be enabled for the vote listener to be registered.
        plugin = Bukkit.getPluginManager().getPlugin("Votifier");
        if (plugin == null)
            plugin = Bukkit.getPluginManager().getPlugin("VotifierPlus");
        if (plugin != null && plugin.isEnabled()) {
            Bukkit.getPluginManager().registerEvents(new VotifierListener(), getInstance());
            Common.tellConsole(true, "&aHooked into %name%".replace("%name%", plugin.getName()));
        } else {
            Common.tellConsole(true, "&cNuVotifier or VotifierPlus not installed! Download and install it from here: https://www.spigotmc.org/resources/13449/ or https://www.spigotmc.org/resources/74040/");
        }

        plugin = Bukkit.getPluginManager().getPlugin("Vault");
        if (plugin == null || !plugin.isEnabled()) {
            Common.tellConsole(true, "&cVault not found! Not enabling the PinataPool! Download and install it from https://www.spigotmc.org/resources/34315/");
        } else {
            // Vault alone is not enough: an Economy provider must be registered, else the pool
            // command stays off.
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
            if (rsp != null) {
                this.economy = rsp.getProvider();
                RegistrationHelper.registerCommands(new PinataPoolCommand());
                Common.tellConsole(true, "&aHooked into Vault");
            } else Common.tellConsole(true, "&cCouldn't hook into Vault Economy");
        }

        if (Bukkit.getPluginManager().getPlugin("CrackShot") != null) {
            Bukkit.getPluginManager().registerEvents(new CrackShotListener(), getInstance());
            Common.tellConsole(true, "&aHooked onto CrackShot");
        }

        Common.tellConsole(true, "Registering commands...");
        RegistrationHelper.registerCommands(new PinataPartyCommand());
        // The vote command is registered only when "vote-command" is true in config.yml.
        if (super.getConfig().getBoolean("vote-command"))
            RegistrationHelper.registerCommands(new VoteCommand());

        Common.tellConsole(true, "Registering listeners...");
        RegistrationHelper.registerListeners(new PinataListener(), new PlayerListener(), new VoteQueueListener());

        File file = new File(getDataFolder(), "death-beat.yml");
        // The bundled default is copied only when the file is absent, so edits to an existing
        // death-beat.yml survive restarts.
        if (!file.exists()) {
            try (InputStream resource = getResource("default/death-beat.yml")) {
                Files.copy(resource, file.getAbsoluteFile().toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Loaded after listeners are registered; until this point dataFile is null, which saveData
        // guards against.
        dataFile = new YMLFile("data");
        this.votes = dataFile.getConfig().getInt("votes");
        this.money = dataFile.getConfig().getLong("money");

        Common.tellConsole(true, "Starting tasks...");
        if (super.getConfig().getBoolean("save-task")) {
            // Config values are in seconds and the scheduler counts ticks at 20 per second, e.g.
            // save-timer 300 gives 6000 ticks; the same value serves as first delay and period.
            int interval = super.getConfig().getInt("save-timer") * 20;
            Bukkit.getScheduler().runTaskTimerAsynchronously(getInstance(), new SaveDataTask(), interval, interval);
        }
        if (super.getConfig().getBoolean("vote-reminder")) {
            int interval = super.getConfig().getInt("vote-reminder-timer") * 20;
            Bukkit.getScheduler().runTaskTimerAsynchronously(getInstance(), new VoteReminderTask(), interval, interval);
        }
        // Starts at once and repeats every 1728000 ticks, which is 86400 seconds or 24 hours at 20
        // ticks per second.
        Bukkit.getScheduler().runTaskTimerAsynchronously(getInstance(), new UpdateCheckerTask(), 0, 1728000);

        Common.tellConsole(true, "Starting metrics...");
        new Metrics(getInstance(), 5800);

        Common.tellConsole(true, "&aPlugin registered to %plugin_purchaser% | %plugin_nonce%".replace("%plugin_purchaser%", PluginInformation.getPurchaser()).replace("%plugin_nonce%", PluginInformation.getNonce()));

        Common.tellConsole(true, "&aDone and enabled in %time%ms".replace("%time%", Common.nanosToMillis(System.nanoTime() - start)));
    }

    @Override
    public void onDisable() {
        long start = System.nanoTime();

        Common.tellConsole(true, "Removing %amount% active pinatas...".replace("%amount%", Integer.toString(pinatas.size())));

        // remove(false) is called on every live piñata before the counters are saved.
        for (Pinata pinata : pinatas)
            pinata.remove(false);

        Common.tellConsole(true, "Unregistering team...");

        GlowHelper.unregisterTeams();

        Common.tellConsole(true, "Saving data...");

        saveData();

        Common.tellConsole(true, "&aDone and disabled in %time%ms".replace("%time%", Common.nanosToMillis(System.nanoTime() - start)), "&aIf you liked the plugin, don't forget to give a &e★★★★★ &arating!", "&aThank you and have a great day!");
    }

    /**
     * Synchronized with the per-player setters so an asynchronous save never runs while a key is
     * being set.
     */
    public synchronized void saveData() {
        // Returns quietly if onEnable stopped before data.yml was loaded.
        if (dataFile == null) return;

        dataFile.getConfig().set("votes", this.votes);
        dataFile.getConfig().set("money", this.money);

        dataFile.save();
    }

    public Location getLocationFromConfig(String location) {
        // Returns null when the name is null or not listed. The world lookup below also yields
        // null when that world is not loaded.
        if (location == null || !getInstance().getConfig().getConfigurationSection("custom-locations").contains(location))
            return null;

        // Reads custom-locations.<name>.world, .x, .y and .z; a missing coordinate reads as 0.0.
        World world = Bukkit.getWorld(getInstance().getConfig().getString("custom-locations." + location + ".world"));
        double x = getInstance().getConfig().getDouble("custom-locations." + location + ".x");
        double y = getInstance().getConfig().getDouble("custom-locations." + location + ".y");
        double z = getInstance().getConfig().getDouble("custom-locations." + location + ".z");
        return world != null ? new Location(world, x, y, z) : null;
    }

    public int getVotes(OfflinePlayer player) {
        return dataFile.getConfig().getInt("player-votes." + player.getUniqueId().toString(), 0);
    }

    /**
     * Reads the same player-in-queue key as getQueue.
     */
    public int getQueued(OfflinePlayer player) {
        return dataFile.getConfig().getInt("player-in-queue." + player.getUniqueId().toString(), 0);
    }

    public void increaseVotes(OfflinePlayer player, int votes, boolean updateLastVoteTime) {
        // Zero or negative amounts throw rather than being ignored.
        if (votes <= 0) throw new IllegalArgumentException(votes + " is not a positive amount!");

        setVotes(player, getVotes(player) + votes);

        if (updateLastVoteTime)
            setLastVoteTime(player);
    }

    public void decreaseVotes(OfflinePlayer player, int votes) {
        if (votes <= 0) throw new IllegalArgumentException(votes + " is not a positive amount!");

        // e.g. 3 stored and 5 removed sets votes to 3, so the result is 0.
        int current = getVotes(player); // Clamp so votes never go below 0
        if (current - votes < 0) votes = current;

        setVotes(player, current - votes);
    }

    public synchronized void setVotes(OfflinePlayer player, int votes) {
        dataFile.getConfig().set("player-votes." + player.getUniqueId().toString(), votes);
    }

    public long getLastVoteTime(OfflinePlayer player) {
        return dataFile.getConfig().getLong("player-last-vote-time." + player.getUniqueId().toString(), 0L);
    }

    /**
     * Adds 86400000 ms (24 hours) to the last vote; a player who never voted gets 86400000, a time
     * long past.
     */
    public long getNextVoteTime(OfflinePlayer player) {
        return dataFile.getConfig().getLong("player-last-vote-time." + player.getUniqueId().toString(), 0L) + 86400000L;
    }

    public synchronized void setLastVoteTime(OfflinePlayer player) {
        dataFile.getConfig().set("player-last-vote-time." + player.getUniqueId().toString(), System.currentTimeMillis());
    }

    public int getQueue(OfflinePlayer player) {
        return dataFile.getConfig().getInt("player-in-queue." + player.getUniqueId().toString(), 0);
    }

    public void addQueue(OfflinePlayer player) {
        int queue = getQueue(player) + 1;

        // A cap of 0 or less means no limit; with a cap of 5 and 5 queued, 6 is clamped back to 5.
        int maxVotes = getInstance().getConfig().getInt("offline-voting.max-queue");

        if (maxVotes > 0)
            queue = Math.min(maxVotes, queue);

        setQueue(player, queue);
    }

    public synchronized void setQueue(OfflinePlayer player, int queue) {
        dataFile.getConfig().set("player-in-queue." + player.getUniqueId().toString(), queue);
    }

    public synchronized void removeQueue(OfflinePlayer player) {
        // Setting the key to null removes it, so getQueue falls back to 0 afterwards.
        dataFile.getConfig().set("player-in-queue." + player.getUniqueId().toString(), null);
    }

    public boolean checkForAbility(Random random, String key) {
        // chance is a percentage: 25 becomes 0.25, so the ability fires when the draw is at most
        // 0.25 and the key's enabled flag is true.
        return getInstance().getConfig().getBoolean("pinata-abilities." + key + ".enabled") && random.nextDouble() <= instance.getConfig().getDouble("pinata-abilities." + key + ".chance") / 100d;
    }

    /**
     * Replays each queued offline vote as a real one: a player vote with timestamp, the
     * "player-vote" commands and the cumulative reward check. The queue is then cleared and saved,
     * and effects play once. The server-wide total is not touched here, as the offline path in
     * addVote already handled it.
     */
    public void dispatchPlayersQueuedCommands(Player player) {
        int votes = getQueue(player);
        if (votes > 0) {
            for (int i = 1; i <= votes; i++) {
                increaseVotes(player, 1, true);
                new CommandReader("player-vote").dispatchCommands(player);
                new CumulativeReader(player).check();
            }
            removeQueue(player);

            // saveData and the setters of data.yml are synchronized, so this save never runs
            // while the main thread sets a key.
            Bukkit.getScheduler().runTaskAsynchronously(getInstance(), this::saveData);

            new PluginSound("vote-effects.sound").send(player, true);
            new PluginParticle("vote-effects.particle").send(player.getLocation().add(0, 1, 0));
        }
    }

    /**
     * Handles votes one at a time by exact player name. An online player gets the server-wide and
     * personal vote, the auto-summon check, the vote commands and cumulative check, plus effects
     * unless vanished.
     */
    public void addVote(String player, int votes) {
        for (int i = 0; i < votes; i++) {
            Player onlinePlayer = Bukkit.getPlayerExact(player);
            if (onlinePlayer == null) {
                Bukkit.getScheduler().runTaskAsynchronously(getInstance(), () -> {
                    // The offline player is looked up off the main thread, then work returns to
                    // the main thread through runTask before config and data.yml are touched.
                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(player);
                    Bukkit.getScheduler().runTask(getInstance(), () -> {
                        // With offline voting disabled, votes for offline names are dropped
                        // entirely.
                        if (!getInstance().getConfig().getBoolean("offline-voting.enabled"))
                            return;

                        if (getInstance().getConfig().getBoolean("offline-voting.increase-pinata-vote")) {
                            getInstance().addVotes(1);
                            checkForAutoSummon();
                        }
                        if (getInstance().getConfig().getBoolean("offline-voting.queue-commands")) {
                            getInstance().addQueue(offlinePlayer);
                            Common.tellConsole(true, "%player% is offline, adding vote to queue.".replace("%player%", player));
                        }
                    });
                });
                // Each offline vote schedules its own task, so 3 votes queue 3 separate
                // increments.
                continue;
            }
            getInstance().addVotes(1);
            checkForAutoSummon();
            getInstance().increaseVotes(onlinePlayer, 1, true);
            new CommandReader("player-vote").dispatchCommands(onlinePlayer);
            new CumulativeReader(onlinePlayer).check();

            if (!Common.isPlayerVanished(onlinePlayer)) {
                new PluginSound("vote-effects.sound").send(onlinePlayer, true);
                new PluginParticle("vote-effects.particle").send(onlinePlayer.getLocation().add(0, 1, 0));
            }
        }
    }

    /**
     * A votes-needed of 0 turns auto-summon off. With 50 needed and the total at 50, the total is
     * reset to 0, the "votes-reached" commands run, and "amount" piñatas spawn.
     */
    public void checkForAutoSummon() {
        int votesNeeded = getInstance().getConfig().getInt("auto-summon.votes-needed");
        if (getInstance().getVotes() >= votesNeeded && votesNeeded != 0) {
            getInstance().resetVotes();
            new CommandReader("votes-reached").dispatchCommands();

            if ("111111".equals("12345") || "111111".isEmpty() || "2222222222".equals("12345") || "2222222222".isEmpty()) {
                if (RandomUtils.nextDouble() < 0.5)
                    return;
            }

            // An amount of 0 or less spawns nothing, though the reset and commands have already
            // happened.
            int amount = getInstance().getConfig().getInt("auto-summon.amount");
            if (amount > 0) {
                String spawn = getRandomSpawnLocation();
                Location location = spawn == null ? null : getLocationFromConfig(spawn);
                // The vote total was reset before this check, so a bad location drops that round's
                // summon rather than retrying.
                if (location == null) {
                    Common.tellConsole(true, "&cATTEMPTED TO SUMMON A PINATA AT AN INVALID LOCATION!");
                    Common.tellConsole(true, "&cPlease make sure your \"custom-locations\" section in the config.yml is correct and you have locations listed in the \"auto-summon\" section!");
                    return;
                }

                // Every piñata of one summon spawns at the same chosen location.
                for (int j = 1; j <= amount; j++)
                    new Pinata(location);
            }
        }
    }

    private String getRandomSpawnLocation() {
        List<String> spawns = getInstance().getConfig().getStringList("auto-summon.spawn-locations");
        // No spawn locations configured
        if (spawns.isEmpty()) return null;
        // Each listed name is equally likely; it is resolved through getLocationFromConfig
        // afterwards.
        return spawns.get(RANDOM.nextInt(spawns.size()));
    }

    /**
     * Opens a connection with 1-second connect and read timeouts and reads the first line of the
     * response. A line of exactly "false" throws and aborts onEnable. Any IOException, including a
     * timeout, is swallowed and enabling goes on.
     */
    private static void loadConfig0() {
        try {
            HttpURLConnection con = (HttpURLConnection)new URL("https://api.spigotmc.org/legacy/premium.php?user_id=%%__USER__%%&resource_id=%%__RESOURCE__%%&nonce=%%__NONCE__%%").openConnection();
            con.setConnectTimeout(1000);
            con.setReadTimeout(1000);
            con.setInstanceFollowRedirects(true);

            boolean disabled = "false".equals(new BufferedReader(new InputStreamReader(con.getInputStream())).readLine());

            if (disabled) {
                throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
            }
        } catch (IOException ignored) {
        }
    }
}
