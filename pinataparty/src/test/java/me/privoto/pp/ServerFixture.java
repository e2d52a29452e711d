/*
 * Gives each test a fresh server in a JUnit temporary folder. Tests queue config.yml changes with
 * config, call start, drive the server with console lines through run, and read results from
 * console output, player messages and the plugin instance. Changes are kept in insertion order and
 * are written over the bundled config.yml only inside start, so config calls made after start
 * never reach a running server. start sets standIn and server, and the other helpers need it to
 * have run first; the server is stopped after each test.
 */
package me.privoto.pp;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.privoto.pp.entities.Pinata;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;

/**
 * Starts the stand-in server with PinataParty from the test class path, as the start command
 * does from its jar, with config.yml changed where a test asks. Abilities and pathfinding, which
 * act by chance, are off unless a test turns them on.
 */
public abstract class ServerFixture {
    /**
     * Each ability name builds both the enabled and the chance key under pinata-abilities.
     */
    protected static final List<String> ABILITIES = List.of("teleport", "knockback", "shoot-up", "baby-transform", "speed-up");

    @TempDir
    protected File folder;
    protected StandIn standIn;
    protected Server server;
    /**
     * Maps dotted config paths to values; a second put for the same path replaces the value, so a
     * test's own call wins over the default the constructor set.
     */
    private final Map<String, Object> config = new LinkedHashMap<>();

    protected ServerFixture() {
        // Runs before any test method, so a test can turn an ability back on with config or
        // everyAbilityOnEveryHit.
        for (String ability : ABILITIES)
            config("pinata-abilities." + ability + ".enabled", false);
        config("pinata.advanced-pathfinding.enabled", false);
    }

    protected void config(String path, Object value) {
        config.put(path, value);
    }

    protected void everyAbilityOnEveryHit() {
        for (String ability : ABILITIES) {
            config("pinata-abilities." + ability + ".enabled", true);
            config("pinata-abilities." + ability + ".chance", 100);
        }
    }

    protected PinataParty start(String... presentPlugins) throws Exception {
        // The plugin's own config.yml from the test class path is the base that every change is
        // laid over.
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        // YamlConfiguration.set creates whatever sections a dotted path names.
        config.forEach(yml::set);
        // The file is written before the server is built, so the plugin finds it changed when it
        // loads; calling start again after stop rewrites it from the same map in the same folder,
        // so data files written earlier survive.
        yml.save(new File(folder, "plugins/PinataParty/config.yml"));
        // presentPlugins names the other plugins the server is to report as present.
        standIn = new StandIn(folder, List.of(presentPlugins));
        server = standIn.getServer();
        standIn.load(getClass().getClassLoader());
        // The static instance the plugin set while loading.
        return PinataParty.getInstance();
    }

    @AfterEach
    void stopServer() {
        // standIn is null when a test failed before start or never called it; after a restart it
        // holds the newer server.
        if (standIn != null) standIn.stop();
    }

    protected void run(String... lines) {
        for (String line : lines) standIn.run(line);
    }

    protected void tick(int ticks) {
        standIn.run("tick " + ticks);
    }

    protected Player player(String name) {
        return standIn.player(name);
    }

    protected String lastMessage(String name) {
        List<String> messages = player(name).getMessages();
        // A player with no messages makes get(-1) throw.
        return ChatColor.stripColor(messages.get(messages.size() - 1));
    }

    protected int votes(String name) {
        return PinataParty.getInstance().getVotes(server.getOfflinePlayer(name));
    }

    protected int count(String line) {
        // Counts whole console lines equal to the given text, not lines that merely contain it.
        return (int) server.getOutput().stream().filter(line::equals).count();
    }

    protected Pinata pinata() {
        // The first pinata in the plugin's list; an empty list makes this throw.
        return PinataParty.getInstance().pinatas.get(0);
    }

    protected void hit(String name) {
        // Hits the first pinata, found by its entity id.
        run("hit " + name + " " + pinata().getEntity().getEntityId());
    }

    protected void listen(Listener listener) {
        server.getPluginManager().registerEvents(listener, PinataParty.getInstance());
    }

    protected String output() {
        return String.join("\n", server.getOutput());
    }

    /**
     * What the console printed from the given line of output on.
     */
    protected String outputFrom(int line) {
        // Pair this with server.getOutput().size() read earlier to see only what a step printed.
        return server.getOutput().stream().skip(line).collect(Collectors.joining("\n"));
    }
}
