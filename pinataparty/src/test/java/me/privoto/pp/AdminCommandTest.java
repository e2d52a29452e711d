/*
 * Tests the /pp admin command, its tab completion and /vote, running on ServerFixture. Each test
 * may set config values, then calls start(), then drives the server with text commands through
 * run. It then checks pinata positions, player messages, console output or stored vote counts.
 */
package me.privoto.pp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.Test;

class AdminCommandTest extends ServerFixture {
    /**
     * Both positions use the "x y z world" form that places() produces.
     */
    private static final String SPAWN = "0.5 65.0 0.5 world";
    private static final String ARENA = "40.5 65.0 40.5 world";
    /**
     * This usage line is printed after each modifyvote error.
     */
    private static final String MODIFY_USAGE = "Usage: /pp modifyvote <player> <add/remove/set> <amount>";

    /**
     * These settings are made before each test's own config calls and before start(). A test that
     * wants a countdown turns it back on itself.
     */
    AdminCommandTest() {
        config("update-notify", false);
        config("pinata.countdown.enabled", false);
    }

    /**
     * Doubles print with a decimal point, so a pinata at 10 65 20 gives "10.0 65.0 20.0 world".
     * The list follows the order of the pinatas list.
     */
    private List<String> places() {
        return PinataParty.getInstance().pinatas.stream().map(pinata -> {
            Location location = pinata.getEntity().getLocation();
            return location.getX() + " " + location.getY() + " " + location.getZ() + " " + location.getWorld().getName();
        }).collect(Collectors.toList());
    }

    private List<Entity> llamas() {
        return PinataParty.getInstance().pinatas.stream().map(pinata -> (Entity) pinata.getEntity()).collect(Collectors.toList());
    }

    /**
     * Stripping colours and joining with newlines lets the expected text be compared as plain
     * strings.
     */
    private String messages(String name) {
        return ChatColor.stripColor(String.join("\n", player(name).getMessages()));
    }

    /**
     * The output size is recorded before running, so only the lines these commands print are
     * returned.
     */
    private String answer(String... lines) {
        int before = server.getOutput().size();
        run(lines);
        return outputFrom(before);
    }

    private String completions(String line) {
        // Removing the "completions: " prefix leaves the list in its printed form, for example
        // "[Bob]".
        return answer("tab " + line).replace("completions: ", "");
    }

    @Test
    void helpForBareOrUnknownSubcommandAndNoPermissionWithoutAdmin() throws Exception {
        start();
        // Both an unknown subcommand and the bare alias pparty show the help text.
        assertTrue(answer("pp dance").contains("PinataParty Help"));
        assertTrue(answer("pparty").contains("/pp killall kills all pinatas."));
        run("join Bob", "as Bob pp", "as Bob pp summon");
        // Without pinataparty.admin, each of the two commands prints one refusal and no pinata is
        // made.
        assertEquals("You do not have permission to do this.\nYou do not have permission to do this.", messages("Bob"));
        assertTrue(PinataParty.getInstance().pinatas.isEmpty());
        run("perm Bob pinataparty.admin", "as Bob pp");
        assertTrue(messages("Bob").contains("PinataParty Help"));
    }

    @Test
    void summonAtTheSenderOrTheNamedPlayer() throws Exception {
        start();
        // Alice is an op and summons at herself, while the console summons at Bob. places() lists
        // them in summoning order.
        run("join Alice op", "tp Alice 10 65 20", "join Bob", "tp Bob -5 65 7", "as Alice pp summon", "pp summon Bob");
        assertEquals(List.of("10.0 65.0 20.0 world", "-5.0 65.0 7.0 world"), places());
    }

    @Test
    void spawnAtConfigLocationOrPlayer() throws Exception {
        start();
        // The target can be a configured location or an online player. "arena/arena" resolves to
        // arena whichever piece is picked.
        run("join Alice", "tp Alice 3 65 -8 world_nether", "pp spawn spawn", "pp spawn Alice", "pp spawn arena/arena");
        assertEquals(List.of(SPAWN, "3.0 65.0 -8.0 world_nether", ARENA), places());
    }

    @Test
    void listShowsLivePinatasAndCountsThoseInCountdown() throws Exception {
        config("pinata.countdown.enabled", true);
        config("pinata.countdown.length", 5);
        start();
        // After 10 ticks the arena pinata is live, while the two spawn pinatas made afterwards are
        // still in countdown.
        run("pp spawn arena", "tick 10", "pp spawn spawn", "pp spawn spawn");
        int id = llamas().get(0).getEntityId();
        String list = answer("pp list");
        // The location 40.5, 65, 40.5 is listed in whole numbers as 40, 65, 40.
        assertTrue(list.contains("\nEntity ID: " + id + " at 40, 65, 40 in world\n2 Pinatas in countdown.\n"), list);
        // Splitting on "Entity ID" gives one more piece than there are matches, so subtracting one
        // counts the entries.
        assertEquals(1, list.split("Entity ID").length - 1);
    }

    @Test
    void killallRemovesEveryPinataAndReloadRereadsConfig() throws Exception {
        start();
        run("pp spawn spawn", "pp spawn arena");
        List<Entity> killed = llamas();
        assertTrue(answer("pp killall").contains("Successfully killed all pinatas."));
        assertTrue(PinataParty.getInstance().pinatas.isEmpty());
        // isValid being false shows that each entity was removed from the world.
        killed.forEach(llama -> assertFalse(llama.isValid()));

        run("pp spawn spawn");
        Entity llama = llamas().get(0);
        File file = new File(folder, "plugins/PinataParty/config.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        // The file is edited on disk. pp reload must read it back, and it also removes the live
        // pinata.
        yml.set("pinata.health", 7);
        yml.set("custom-locations.arena.x", -30.5);
        yml.save(file);
        run("pp reload");
        assertEquals(7, PinataParty.getInstance().getConfig().getInt("pinata.health"));
        assertTrue(PinataParty.getInstance().pinatas.isEmpty());
        assertFalse(llama.isValid());
        run("pp spawn arena");
        // The new x of -30.5 with the old y and z shows that reload rereads the custom locations.
        assertEquals(List.of("-30.5 65.0 40.5 world"), places());
    }

    @Test
    void modifyvoteChangesTheOfflinePlayersCountInAnAsyncTask() throws Exception {
        start();
        // Carol never joins, so she is offline. The count changes only when the task runs: 0
        // straight after the command, 5 after one tick.
        assertEquals("Adding 5 vote(s) for Carol", answer("pp modifyvote Carol add 5"));
        assertEquals(0, votes("Carol"));
        tick(1);
        assertEquals(5, votes("Carol"));
        // Once standIn is stopped, data.yml holds the count under player-votes and Carol's UUID.
        standIn.stop();
        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(folder, "plugins/PinataParty/data.yml"));
        assertEquals(5, data.getInt("player-votes." + server.getOfflinePlayer("Carol").getUniqueId()));
    }

    @Test
    void tabCompletesSubcommandsForAdminsOnly() throws Exception {
        start();
        run("join Bob");
        // The console sees all eight subcommands, while Bob, who lacks admin, gets null or an
        // empty list.
        assertEquals("[summon, spawn, reload, killall, testvote, addvote, list, modifyvote]", completions("pp "));
        List<String> none = server.getCommandMap().tabComplete(player("Bob"), "pp ");
        assertTrue(none == null || none.isEmpty(), String.valueOf(none));
    }

    @Test
    void voteSendsTheVoteCommandMessageToAnySender() throws Exception {
        start();
        run("join Bob", "as Bob vote");
        // The player and the console both get the same two lines.
        assertEquals("Vote for the server to summon a pinata!\nEvery vote counts towards the next pinata.", messages("Bob"));
        assertEquals("Vote for the server to summon a pinata!\nEvery vote counts towards the next pinata.", answer("/vote"));
    }

    @Test
    void usageAndErrorAnswersChangeNothing() throws Exception {
        start();
        run("pp modifyvote Carol set 4", "tick 1");
        // Every line here is bad input. The console cannot use a bare summon, Ghost is not online,
        // and 0 or a negative number is refused for add, remove and set alike.
        String answers = answer("pp summon", "pp summon Ghost", "pp spawn", "pp spawn nowhere", "pp spawn Ghost/nowhere", "pp spawn ///",
                "pp modifyvote Carol add", "pp modifyvote Carol multiply 3", "pp modifyvote Carol add x",
                "pp modifyvote Carol add 0", "pp modifyvote Carol remove 0", "pp modifyvote Carol set -1", "tick 1");
        // The expected lines follow the order of the commands. "pp summon Ghost" prints both the
        // error and the usage line, and each modifyvote error is followed by MODIFY_USAGE.
        assertEquals(String.join("\n",
                "You must be a player to use this!",
                "Ghost is not online!", "Usage: /pp summon (player)",
                "Usage: /pp spawn <location>",
                "Couldn't find the location or a player called nowhere.",
                "Couldn't find the location or a player called Ghost/nowhere.",
                "Couldn't find the location or a player called ///.",
                MODIFY_USAGE,
                "INVALID MODIFY TYPE. (multiply)", MODIFY_USAGE,
                "INVALID NUMBER. (x)", MODIFY_USAGE,
                "INVALID NUMBER. (0)", MODIFY_USAGE,
                "INVALID NUMBER. (0)", MODIFY_USAGE,
                "INVALID NUMBER. (-1)", MODIFY_USAGE), answers);
        assertTrue(PinataParty.getInstance().pinatas.isEmpty());
        // The count stays at 4 even after a tick has run any queued task.
        assertEquals(4, votes("Carol"));
    }

    @Test
    void slashSeparatedTargetPicksOnePieceAtRandom() throws Exception {
        start();
        // Each call picks one piece at random, and when "nowhere" is picked nothing spawns. The
        // size check fails only if all 30 picks land on the same piece.
        for (int attempt = 0; attempt < 30; attempt++) run("pp spawn nowhere/spawn");
        List<String> places = places();
        assertTrue(places.size() > 0 && places.size() < 30, places.size() + " of 30 found spawn");
        assertEquals(Set.of(SPAWN), Set.copyOf(places));
        run("pp killall");
        for (int attempt = 0; attempt < 30; attempt++) run("pp spawn spawn/arena");
        // Over 30 attempts both locations are expected to appear.
        assertEquals(Set.of(SPAWN, ARENA), Set.copyOf(places()));
    }

    @Test
    void exactOnlinePlayerNameWinsOverLocation() throws Exception {
        start();
        // While a player named arena is online, his position wins over the configured location.
        // After he quits, the name falls back to the location.
        run("join arena", "tp arena 7 65 9", "pp spawn arena", "join Alice", "quit arena", "pp spawn arena");
        assertEquals(List.of("7.0 65.0 9.0 world", ARENA), places());
        // A partial name does not match Alice.
        assertEquals("Couldn't find the location or a player called Ali.", answer("pp spawn Ali"));
    }

    @Test
    void removeStopsAtZeroAndSetAcceptsZero() throws Exception {
        start();
        // Removing 5 from 3 stops at 0 instead of going negative.
        run("pp modifyvote Carol set 3", "tick 1", "pp modifyvote Carol remove 5", "tick 1");
        assertEquals(0, votes("Carol"));
        run("pp modifyvote Carol add 2", "tick 1", "pp modifyvote Carol remove 1", "tick 1");
        assertEquals(1, votes("Carol"));
        run("pp modifyvote Carol set 0", "tick 1");
        assertEquals(0, votes("Carol"));
        // The player name and the modify type are matched ignoring case. Once Carol is online,
        // getVotes reads her count.
        run("join Carol", "pp modifyvote carol ADD 2", "tick 1");
        assertEquals(2, PinataParty.getInstance().getVotes(player("Carol")));
    }

    @Test
    void completionsFollowTheArgumentAndWhatIsTyped() throws Exception {
        start();
        run("join Alice", "join Bob");
        // Subcommands are filtered by the typed prefix, ignoring case.
        assertEquals("[modifyvote]", completions("pp MO"));
        // For spawn, the suggestions are the configured locations followed by online players.
        assertEquals("[spawn, arena, Alice, Bob]", completions("pp spawn "));
        assertEquals("[arena, Alice]", completions("pp spawn A"));
        assertEquals("[Alice, Bob]", completions("pp summon "));
        assertEquals("[Bob]", completions("pp modifyvote b"));
        assertEquals("[add, remove, set]", completions("pp modifyvote Bob "));
        assertEquals("[remove]", completions("pp modifyvote Bob RE"));
        // set suggests the digits 1 to 9.
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9]", completions("pp modifyvote Bob set "));
        // addvote echoes the typed number back.
        assertEquals("[2]", completions("pp addvote Bob 2"));
        assertEquals("[]", completions("pp list "));
    }

    @Test
    void voteIsNotRegisteredWhenVoteCommandIsOff() throws Exception {
        // With vote-command off, /vote is never registered, so Bob gets the server's
        // unknown-command reply.
        config("vote-command", false);
        start();
        run("join Bob", "as Bob vote");
        assertNull(server.getCommandMap().getCommand("vote"));
        assertEquals("Unknown command. Type \"/help\" for help.", messages("Bob"));
    }
}
