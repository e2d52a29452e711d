/*
 * Main plugin class. On enable it looks for optional plugins (PlaceholderAPI, Votifier, Vault,
 * CrackShot) and sets up the matching parser, listeners and commands for each one found. It then
 * loads the server-wide vote and money totals from the data file and schedules the repeating
 * tasks. On disable it removes live pinatas, unregisters glow teams and writes the totals back.
 * Per-player votes, queued votes and last-vote times are not kept in fields; they are read and
 * written directly in the data file's configuration under paths ending in the player's UUID, so
 * they reach disk only when saveData runs. A static instance, set in the constructor, gives other
 * classes access to all of this.
 */
package me.privoto.pp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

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
import me.privoto.pp.shaded.bstats.bukkit.Metrics;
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

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class PinataParty extends JavaPlugin {

    /**
     * Pinatas that are currently alive; onDisable calls remove(false) on each entry before saving.
     */
    public List<Pinata> pinatas = new ArrayList<>();

    /**
     * Assigned in the constructor, so getInstance returns this object as soon as the server
     * constructs the plugin, before onEnable runs.
     */
    private static PinataParty instance;

    /**
     * Chosen once in onEnable and null until then.
     */
    private IPlaceholderParser placeholderParser;

    private YMLFile dataFile;

    /**
     * Server-wide totals held in memory; saveData writes them under the top-level "votes" and
     * "money" keys.
     */
    private int votes;
    private long money;

    /**
     * Stays null when Vault is missing or no economy provider is registered, so callers of
     * getEconomy must allow for null.
     */
    private Economy economy;

    public PinataParty() {
        instance = this;
    }

    @Override
    public void onEnable() {
        System.out.println("                                ");

        // Runs before the timer starts, so the time this check takes is left out of the reported
        // enable time.
        loadConfig0();
        long start = System.nanoTime();

        // Hooks!
        Common.tellConsole(true, "Registering hooks...");

        Plugin placeholderAPI = Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        // Uses the built-in parser when PlaceholderAPI is absent or disabled; only the
        // PlaceholderAPI branch registers the PinataPlaceholders expansion.
        placeholderParser = placeholderAPI == null || !placeholderAPI.isEnabled() ? new BuiltInParser() : new PlaceholderAPIParser();
        if (placeholderParser instanceof PlaceholderAPIParser) {
            new PinataPlaceholders().register();
            Common.tellConsole(true, "&aHooked into PlaceholderAPI");
        } else {
            Common.tellConsole(true, "&cPlaceholderAPI not found! Not enabling placeholders! Download and install it from " +
                    "https://www.spigotmc.org/resources/6245/");
        }

        Plugin votifier = Bukkit.getPluginManager().getPlugin("Votifier");
        if (votifier != null && votifier.isEnabled()) {
            Bukkit.getPluginManager().registerEvents(new VotifierListener(), getInstance());
            Common.tellConsole(true, "&aHooked into Votifier");
        } else {
            Common.tellConsole(true, "&cVotifier not found! Not enabling the voting system! Download and install it from " +
                    "https://www.spigotmc.org/resources/13449/");
        }

        Plugin vault = Bukkit.getPluginManager().getPlugin("Vault");
        if (vault != null && vault.isEnabled()) {
            // Setup economy
            RegisteredServiceProvider<Economy> economyProvider = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);

            // Vault can be enabled with no economy registered; in that case PinataPoolCommand is
            // not registered and economy stays null.
            if (economyProvider != null) {
                this.economy = economyProvider.getProvider();
                RegistrationHelper.registerCommands(new PinataPoolCommand());
                Common.tellConsole(true, "&aHooked into Vault");
            } else {
                Common.tellConsole(true, "&cCouldn't hook into Vault Economy");
            }
        } else {
            Common.tellConsole(true, "&cVault not found! Not enabling the PinataPool! Download and install it from " +
                    "https://www.spigotmc.org/resources/34315/");
        }

        // Unlike the other hooks, this only checks that CrackShot is present, not that it is
        // enabled.
        if (Bukkit.getPluginManager().getPlugin("CrackShot") != null) {
            Bukkit.getPluginManager().registerEvents(new CrackShotListener(), getInstance());
            Common.tellConsole(true, "&aHooked onto CrackShot");
        }

        // Commands!
        Common.tellConsole(true, "Registering commands...");
        RegistrationHelper.registerCommands(new PinataPartyCommand());
        if (getConfig().getBoolean("vote-command")) {
            RegistrationHelper.registerCommands(new VoteCommand());
        }

        // Listeners!
        Common.tellConsole(true, "Registering listeners...");
        RegistrationHelper.registerListeners(new PinataListener(), new PlayerListener(), new VoteQueueListener());

        // Data!
        Common.tellConsole(true, "Loading data...");
        // Writes the bundled config.yml only when no config file exists yet.
        saveDefaultConfig();

        File deathBeatFile = new File(getDataFolder(), "death-beat.yml");
        // Copies the bundled template once and never overwrites an existing file; if the copy
        // fails, the stack trace is printed and enabling continues.
        if (!deathBeatFile.exists()) {
            try (InputStream resource = getResource("default/death-beat.yml")) {
                Files.copy(resource, deathBeatFile.getAbsoluteFile().toPath());
            } catch (IOException e) { e.printStackTrace(); }
        }

        dataFile = new YMLFile("data");
        // Missing keys read as 0, so a new data file starts both totals at zero.
        votes = dataFile.getConfig().getInt("votes");
        money = dataFile.getConfig().getLong("money");

        // Tasks!
        Common.tellConsole(true, "Starting tasks...");
        if (getConfig().getBoolean("save-task")) {
            // The config value is in seconds and times 20 gives ticks, e.g. 300 s becomes 6000
            // ticks; this is used as both the first delay and the period.
            int length = getConfig().getInt("save-timer") * 20;
            Bukkit.getScheduler().runTaskTimerAsynchronously(getInstance(), new SaveDataTask(), length, length);
        }

        if (getConfig().getBoolean("vote-reminder")) {
            int length = getConfig().getInt("vote-reminder-timer") * 20;
            Bukkit.getScheduler().runTaskTimerAsynchronously(getInstance(), new VoteReminderTask(), length, length);
        }

        // 24 × 60 × 60 × 20 = 1,728,000 ticks, one day at 20 ticks per second; with a delay of 0
        // the first check runs right away.
        long checkerLength = 24L * 60L * 60L * 20L;
        Bukkit.getScheduler().runTaskTimerAsynchronously(getInstance(), new UpdateCheckerTask(), 0L, checkerLength);

        // Metrics!
        Common.tellConsole(true, "Starting metrics...");
        new Metrics(getInstance(), 5800);

        Common.tellConsole(true, "&aPlugin registered to %plugin_purchaser% | %plugin_nonce%"
                .replace("%plugin_purchaser%", PluginInformation.getPurchaser())
                .replace("%plugin_nonce%", PluginInformation.getNonce()));
        Common.tellConsole(true, "&aDone and enabled in %time%ms".replace("%time%",
                Common.nanosToMillis(System.nanoTime() - start)));
    }

    @Override
    public void onDisable() {
        long start = System.nanoTime();

        // We gotta remove remaining pinatas
        Common.tellConsole(true, "Removing %amount% active pinatas..."
                .replace("%amount%", Integer.toString(this.pinatas.size())));
        for (Pinata pinata : this.pinatas) {
            pinata.remove(false);
        }

        Common.tellConsole(true, "Unregistering team...");
        GlowHelper.unregisterTeams();

        // Save data!
        Common.tellConsole(true, "Saving data...");
        // Runs last so the saved totals include any change made while pinatas were being removed.
        saveData();

        // Peace out!
        Common.tellConsole(true,
                "&aDone and disabled in %time%ms".replace("%time%",Common.nanosToMillis(System.nanoTime() - start)),
                "&aIf you liked the plugin, don't forget to give a &e★★★★★ &arating!",
                "&aThank you and have a great day!");
    }

    /**
     * Synchronized with the per-player setters because it is called from async timer tasks and
     * async after queued votes. It returns early when onEnable never got as far as creating the
     * data file.
     */
    public synchronized void saveData() {
        if (this.dataFile == null) return;
        this.dataFile.getConfig().set("votes", this.votes);
        this.dataFile.getConfig().set("money", this.money);
        this.dataFile.save();
    }

    /**
     * Reads custom-locations.<key>.world, x, y and z. Returns null when the key is absent or the
     * named world is not loaded; missing coordinates default to 0.
     */
    public Location getLocationFromConfig(String key) {
        ConfigurationSection sec = this.getInstance().getConfig().getConfigurationSection("custom-locations");
        if (!sec.contains(key)) return null;
        World world = Bukkit.getWorld(this.getInstance().getConfig().getString("custom-locations." + key + ".world"));
        double x = this.getInstance().getConfig().getDouble("custom-locations." + key + ".x");
        double y = this.getInstance().getConfig().getDouble("custom-locations." + key + ".y");
        double z = this.getInstance().getConfig().getDouble("custom-locations." + key + ".z");
        if (world == null) return null;
        else return new Location(world, x, y, z);
    }

    /**
     * Returns 0 for a player who has no entry.
     */
    public int getVotes(OfflinePlayer player) {
        return this.dataFile.getConfig().getInt("player-votes." + player.getUniqueId().toString(), 0);
    }

    public int getQueued(OfflinePlayer player) {
        return this.dataFile.getConfig().getInt("player-in-queue." + player.getUniqueId().toString(), 0);
    }

    /**
     * Value must be positive. isVote also stamps the current time as the player's last vote;
     * passing false adds votes without touching that time.
     */
    public void increaseVotes(OfflinePlayer player, int value, boolean isVote) {
        if (value <= 0) throw new IllegalArgumentException(value + " is not a positive amount!");
        this.setVotes(player, this.getVotes(player) + value);
        if (isVote) this.setLastVoteTime(player);
    }

    /**
     * Clamped at zero: a player with 3 votes decreased by 5 ends at 0, not -2.
     */
    public void decreaseVotes(OfflinePlayer player, int value) {
        if (value <= 0) throw new IllegalArgumentException(value + " is not a positive amount!");

        int current = this.getVotes(player);
        if (current - value < 0) value = current;
        this.setVotes(player, current - value);
    }

    /**
     * Changes only the in-memory configuration; the value is written to disk on the next saveData.
     */
    public synchronized void setVotes(OfflinePlayer player, int value) {
        this.dataFile.getConfig().set("player-votes." + player.getUniqueId().toString(), value);
    }

    public long getLastVoteTime(OfflinePlayer player) {
        return this.dataFile.getConfig().getLong("player-last-vote-time." + player.getUniqueId().toString(), 0);
    }

    /**
     * Fixed 24-hour cooldown: adds 86,400,000 ms to the stored last-vote time. A player who never
     * voted gets 86,400,000, which is far in the past.
     */
    public long getNextVoteTime(OfflinePlayer player) {
        return this.dataFile.getConfig().getLong("player-last-vote-time." + player.getUniqueId().toString(), 0) + (24L * 60L * 60L * 1000L);
    }

    public synchronized void setLastVoteTime(OfflinePlayer player) {
        this.dataFile.getConfig().set("player-last-vote-time." + player.getUniqueId().toString(), System.currentTimeMillis());
    }

    public int getQueue(OfflinePlayer player) {
        return this.dataFile.getConfig().getInt("player-in-queue." + player.getUniqueId().toString(), 0);
    }

    /**
     * Adds one pending vote by reading the current count and then writing it back through
     * setQueue.
     */
    public void addQueue(OfflinePlayer player) {
        this.setQueue(player, this.getQueue(player) + 1);
    }

    public synchronized void setQueue(OfflinePlayer player, int amount) {
        this.dataFile.getConfig().set("player-in-queue." + player.getUniqueId().toString(), amount);
    }

    /**
     * Setting the path to null deletes the entry, so getQueue reads 0 again afterwards.
     */
    public synchronized void removeQueue(OfflinePlayer player) {
        this.dataFile.getConfig().set("player-in-queue." + player.getUniqueId().toString(), null);
    }

    /**
     * True only when the ability is enabled and the roll passes. Chance is a percentage: 25
     * becomes 0.25, and the roll passes when nextDouble() ≤ 0.25, about one time in four. When the
     * ability is disabled, the && stops evaluation before a random number is drawn.
     */
    public boolean checkForAbility(Random random, String ability) {
        return getInstance().getConfig().getBoolean("pinata-abilities." + ability + ".enabled") &&
                random.nextDouble() <= getInstance().getConfig().getDouble("pinata-abilities." + ability + ".chance") / 100.0;
    }

    public void dispatchPlayersQueuedCommands(Player player) {
        int queue = this.getQueue(player);
        if (queue <= 0) return;
        // Each queued vote counts as a real vote: it stamps the vote time, runs the player-vote
        // commands and checks cumulative rewards, once per vote, in order.
        for (int i = 1; i <= queue; i++) {
            this.increaseVotes(player, 1, true);
            new CommandReader("player-vote").dispatchCommands(player, true);
            new CumulativeReader(player).check();
        }

        // The queue is cleared only after every queued vote has been replayed, and then the data
        // is saved off the main thread.
        this.removeQueue(player);

        Bukkit.getScheduler().runTaskAsynchronously(this.getInstance(), this::saveData);

        // Sound and particle play once per call, however many votes were queued; the particle
        // appears one block above the player's feet.
        new PluginSound("vote-effects.sound").send(player, true);
        new PluginParticle("vote-effects.particle").send(player.getLocation().add(0, 1, 0));
    }

    public static PinataParty getInstance() {
        return instance;
    }

    public IPlaceholderParser getPlaceholderParser() {
        return placeholderParser;
    }

    public YMLFile getDataFile() {
        return dataFile;
    }

    public int getVotes() {
        return votes;
    }

    /**
     * Unlike increaseVotes and decreaseVotes, these change the in-memory server totals by the
     * amount given, with no check or clamping.
     */
    public void addVotes(int amount) {
        this.votes += amount;
    }

    public void removeVotes(int amount) {
        this.votes -= amount;
    }

    public void resetVotes() {
        this.votes = 0;
    }

    public long getMoney() {
        return money;
    }

    public void addMoney(long amount) {
        this.money += amount;
    }

    public void removeMoney(long amount) {
        this.money -= amount;
    }

    public Economy getEconomy() {
        return economy;
    }

    /**
     * Opens the connection with 1-second connect and read timeouts and reads the first response
     * line. Only an exact "false" throws a RuntimeException, which aborts onEnable because this
     * call runs first. Any IOException, including a timeout, is ignored, so enabling continues.
     */
    private static void loadConfig0() {
        try {
            URLConnection c = new URL("https://api.spigotmc.org/legacy/premium.php?user_id=%%__USER__%%&resource_id=%%__RESOURCE__%%&nonce=%%__NONCE__%%").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(1000);
            ((HttpURLConnection) c).setInstanceFollowRedirects(true);
            if ("false".equals(new BufferedReader(new InputStreamReader(c.getInputStream())).readLine()))
                throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
        } catch (IOException e) {
        }
    }
}
