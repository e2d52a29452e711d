/*
 * Checks the plugin's PlaceholderAPI expansion and its CrackShot hook by starting the server
 * through ServerFixture with those plugins present, driving it with console lines and reading
 * answers off the console. Placeholder answers come from the papi helper, which packs several
 * placeholders into one command and reads back the last output line. The per-player answers are
 * compared against the vote time the plugin itself recorded. A parameterized case shows that
 * command and message text is expanded only when PlaceholderAPI is present. Two shoot cases show
 * that a CrackShot hit on a pinata becomes a pinata hit, while any other entity keeps its weapon
 * damage.
 */
package me.privoto.pp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

import me.privoto.pp.entities.Pinata;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PlaceholderTest extends ServerFixture {
    /**
     * Per-player identifiers in the order their answers are compared: the first seven exactly, the
     * countdown by pattern.
     */
    private static final List<String> PLAYER_IDENTIFIERS = List.of("votes_total", "votes_queued", "votes_total_and_queued", "last_vote_time", "next_vote_time",
            "last_vote_time_formatted", "next_vote_time_formatted", "next_vote_time_countdown");

    private String papi(String name, List<String> identifiers) {
        // Joining with | keeps every answer on one console line, so the last line holds them all
        // in the order given and the caller can split on |; an answer that itself contained |
        // would shift that split.
        run("papi " + name + " " + identifiers.stream().map(id -> "%pinataparty_" + id + "%").collect(Collectors.joining("|")));
        List<String> output = server.getOutput();
        return output.get(output.size() - 1);
    }

    @Test
    void placeholderApiAnswersPinataPartyPlaceholders() throws Exception {
        start("PlaceholderAPI");
        assertTrue(output().contains("[PinataParty] Hooked into PlaceholderAPI"));
        run("papi Alice %pinataparty_votes_needed% votes");
        // 50 is votes_needed from the bundled config.yml, which this test leaves unchanged.
        assertTrue(output().endsWith("\n50 votes"));
    }

    @Test
    void eachPlaceholderAnswersFromTheCountsAndItsText() throws Exception {
        // Giving each of these a text with %amount% shows that the configured text is used;
        // votes_needed, active_count and money_needed get no text here and answer as a bare
        // number.
        for (String id : List.of("votes_left", "current_votes", "money_left", "current_money", "votes_total", "votes_queued"))
            config("placeholders." + id, id + " %amount%");
        config("placeholders.is_active", "active %value%");
        // With the countdown off, the summon below already counts as active when the placeholders
        // are read.
        config("pinata.countdown.enabled", false);
        PinataParty plugin = start("PlaceholderAPI", "Votifier", "Vault");
        run("join Alice", "perm Alice pinataparty.pool", "eco Alice 5000", "as Alice pinatapool 300");
        long before = System.currentTimeMillis();
        run("vote Alice");
        long after = System.currentTimeMillis();
        // Bob is offline, and after two ticks his vote counts too, so current_votes is 2 and
        // votes_left is 50 - 2 = 48.
        run("vote Bob", "tick 2");
        run("pp summon Alice");
        // money_left is the 10000 needed minus the 300 Alice put into the pool: 9700.
        assertEquals("votes_left 48|50|current_votes 2|active true|1|money_left 9700|10000|current_money 300", papi("Alice",
                List.of("votes_left", "votes_needed", "current_votes", "is_active", "active_count", "money_left", "money_needed", "current_money")));

        long last = plugin.getLastVoteTime(player("Alice"));
        // before and after bracket the vote, so the stored time must fall between them.
        assertTrue(last >= before && last <= after);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String[] alice = papi("Alice", PLAYER_IDENTIFIERS).split("\\|");
        // The next vote time is the last plus 86,400,000 ms, one day, and both times are also
        // checked in the dd/MM/yyyy HH:mm form.
        assertEquals(List.of("votes_total 1", "votes_queued 0", "1", "" + last, "" + (last + 86400000), format.format(last), format.format(last + 86400000)),
                List.of(alice).subList(0, 7));
        // The countdown is a day minus the few seconds the test took, so it reads 23:59:5 followed
        // by one more digit.
        assertTrue(alice[7].matches("23:59:5\\d"), alice[7]);
        // Bob never voted online: his last time is 0 and his next is 0 + 86,400,000, with the
        // words Never, Now and You can vote now! standing in for the formatted times.
        assertEquals("votes_total 0|votes_queued 1|1|0|86400000|Never|Now|You can vote now!", papi("Bob", PLAYER_IDENTIFIERS));
        // An identifier the expansion does not answer comes back exactly as written.
        assertEquals("%pinataparty_unknown%", papi("Bob", List.of("unknown")));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void linesGoThroughPlaceholderApiOnlyWhenItIsPresent(boolean placeholderApi) throws Exception {
        // The reward command, the cumulative reward with amount 1 (reached by the first vote) and
        // the vote-command message each carry a pinataparty placeholder.
        config("commands.player-vote.reward.command", List.of("say %player% has %pinataparty_votes_total%"));
        config("cumulative-rewards.fifth-vote.amount", 1);
        config("cumulative-rewards.fifth-vote.command", List.of("say %player% reached %pinataparty_current_votes%"));
        config("language.vote-command", "%player% needs %pinataparty_votes_needed%");
        // Votifier is present in both runs, so only PlaceholderAPI differs.
        start(placeholderApi ? new String[]{"Votifier", "PlaceholderAPI"} : new String[]{"Votifier"});
        run("join Alice", "vote Alice", "as Alice vote");
        // Without PlaceholderAPI the placeholder text is dispatched untouched.
        String votesTotal = placeholderApi ? "1" : "%pinataparty_votes_total%";
        assertTrue(output().contains("[dispatch] say Alice has " + votesTotal));
        assertTrue(output().contains("[dispatch] say Alice reached " + (placeholderApi ? "1" : "%pinataparty_current_votes%")));
        List<String> messages = player("Alice").getMessages();
        // The last message Alice received answers her /vote, and colour codes are stripped before
        // comparing.
        assertEquals("Alice needs " + (placeholderApi ? "50" : "%pinataparty_votes_needed%"), ChatColor.stripColor(messages.get(messages.size() - 1)));
    }

    @Test
    void crackShotHitOnAPinataCountsForTheShooter() throws Exception {
        config("pinata.countdown.enabled", false);
        start("CrackShot");
        run("join Alice", "pp summon Alice");
        Pinata pinata = pinata();
        int health = pinata.getHealth();
        int id = pinata.getEntity().getEntityId();
        run("shoot Alice " + id + " 5");
        // The CrackShot event is cancelled, so the weapon's own 5 damage is not dealt; the pinata
        // hit reward is dispatched instead.
        assertTrue(output().endsWith("Alice shot #" + id + ": cancelled"));
        assertTrue(output().contains("[dispatch] eco give Alice 1"));
        // The hit takes exactly 1 off the pinata's health, even though the weapon dealt 5.
        assertEquals(health - 1, pinata.getHealth());
        assertEquals(List.of(player("Alice").getUniqueId()), pinata.getHitters());
    }

    @Test
    void crackShotLeavesOtherLlamasAlone() throws Exception {
        config("pinata.countdown.enabled", false);
        start("CrackShot");
        run("join Alice", "pp summon Alice");
        Pinata pinata = pinata();
        // A second llama that is not a pinata, spawned straight through the world.
        Entity llama = server.getWorld("world").spawnEntity(server.getWorld("world").getSpawnLocation(), EntityType.LLAMA);
        run("shoot Alice " + llama.getEntityId() + " 5");
        // The event is left uncancelled with its 5.0 damage, and the pinata records no hitter.
        assertTrue(output().endsWith(": 5.0 damage"));
        assertTrue(pinata.getHitters().isEmpty());
    }
}
