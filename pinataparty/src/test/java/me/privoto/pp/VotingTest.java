/*
 * Exercises how the plugin counts votes through Votifier events and the testvote and addvote
 * commands, for online and offline players. The tests also cover rewards, cumulative rewards,
 * reminders, saving, auto-summon and the offline-voting settings. Each test starts the server with
 * the plugins it needs, sends votes as console lines, and checks the counts through getVotes,
 * votes and queue, the dispatched commands through count, and the sounds and particles played. A
 * listener registered by listen records every VoteReceivedEvent and cancels it according to the
 * cancel field.
 */
package me.privoto.pp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.privoto.pp.api.VoteReceivedEvent;
import me.privoto.pp.entities.Pinata;

import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.Test;

class VotingTest extends ServerFixture {
    /**
     * Every VoteReceivedEvent seen after listen is called, in arrival order.
     */
    private final List<VoteReceivedEvent> received = new ArrayList<>();
    /**
     * Read as each event arrives, so setting it mid-test affects only later votes.
     */
    private boolean cancel;

    private void listen() {
        listen(new Listener() {
            @EventHandler
            public void onVote(VoteReceivedEvent event) {
                received.add(event);
                event.setCancelled(cancel);
            }
        });
    }

    private int queue(String name) {
        // Votes waiting for this player to come online.
        return PinataParty.getInstance().getQueue(server.getOfflinePlayer(name));
    }

    private boolean celebrated(Player player) {
        // The sound is checked for this player, but the particle only as any happy-villager
        // particle the server recorded.
        return player.getHeardSounds().contains(Sound.ENTITY_PLAYER_LEVELUP) && server.getParticles().get(Particle.VILLAGER_HAPPY) != null;
    }

    @Test
    void onlineVoteIsCountedRewardedAndCelebrated() throws Exception {
        PinataParty plugin = start("Votifier");
        listen();
        run("join Alice", "vote Alice");
        Player alice = player("Alice");
        assertEquals(1, received.size());
        assertEquals(1, plugin.getVotes());
        assertEquals(1, votes("Alice"));
        // The stored last vote time must be within 10 seconds of now.
        assertTrue(System.currentTimeMillis() - plugin.getLastVoteTime(alice) < 10_000);
        // 100 is the per-vote reward; count matches the whole line, so this means exactly one
        // dispatch.
        assertEquals(1, count("[dispatch] eco give Alice 100"));
        assertTrue(celebrated(alice));
    }

    @Test
    void testvoteGoesThroughVotifierAndAddvoteStraightToTheCounts() throws Exception {
        PinataParty plugin = start("Votifier");
        listen();
        // testvote goes through the Votifier event, so the listener sees both votes.
        run("join Alice", "pp testvote Alice 2");
        assertEquals(2, received.size());
        assertEquals(2, votes("Alice"));
        run("pp addvote Alice 3", "pp addvote Bob 2");
        // Two ticks let Bob's offline votes reach the queue.
        tick(2);
        // addvote raises no VoteReceivedEvent, so received stays at 2.
        assertEquals(2, received.size());
        assertEquals(5, votes("Alice"));
        // All five of Alice's votes, from both commands, get the per-vote reward, and the
        // diamond-5 reward has appeared once by the fifth.
        assertEquals(5, count("[dispatch] eco give Alice 100"));
        assertEquals(1, count("[dispatch] give Alice diamond 5"));
        assertEquals(2, queue("Bob"));
        // The global count of 7 is Alice's 2 + 3 plus Bob's 2 queued votes.
        assertEquals(7, plugin.getVotes());
    }

    @Test
    void testvoteWithoutVotifierIsRefusedButAddvoteCounts() throws Exception {
        start();
        run("join Alice");
        // Output size before the command, so only its reply is searched.
        int mark = server.getOutput().size();
        run("pp testvote Alice");
        assertTrue(outputFrom(mark).contains("NuVotifier or VotifierPlus not installed!"));
        assertEquals(0, votes("Alice"));
        run("pp addvote Alice");
        assertEquals(1, votes("Alice"));
    }

    @Test
    void queuedVotesReplayOnceWhenThePlayerJoins() throws Exception {
        PinataParty plugin = start("Votifier");
        run("vote Bob", "vote Bob");
        tick(2);
        // Queued votes count toward Bob's own total only once he joins.
        assertEquals(2, queue("Bob"));
        assertEquals(0, votes("Bob"));
        run("join Bob");
        Player bob = player("Bob");
        assertEquals(2, votes("Bob"));
        assertEquals(0, queue("Bob"));
        assertTrue(plugin.getLastVoteTime(bob) > 0);
        assertEquals(2, count("[dispatch] eco give Bob 100"));
        assertTrue(celebrated(bob));
        // Rejoining must not replay anything: votes and rewards stay at 2.
        run("quit Bob", "join Bob");
        assertEquals(2, votes("Bob"));
        assertEquals(2, count("[dispatch] eco give Bob 100"));
    }

    @Test
    void withHuskSyncQueuedVotesReplayOnSyncNotOnJoin() throws Exception {
        start("Votifier", "HuskSync");
        run("vote Bob");
        tick(2);
        // With HuskSync present, joining alone leaves the vote queued until the sync event.
        run("join Bob");
        assertEquals(0, votes("Bob"));
        assertEquals(1, queue("Bob"));
        run("sync Bob");
        assertEquals(1, votes("Bob"));
        assertEquals(0, queue("Bob"));
        assertEquals(1, count("[dispatch] eco give Bob 100"));
        assertTrue(celebrated(player("Bob")));
        // A second sync finds the queue empty and adds nothing.
        run("sync Bob");
        assertEquals(1, votes("Bob"));
    }

    @Test
    void reminderComesEveryTimerSecondsExceptToThoseWhoVotedWithinADay() throws Exception {
        YamlConfiguration data = new YamlConfiguration();
        // Carol's last vote was one day plus 1 ms ago, just past the one-day window, so she is
        // reminded; the key is her offline-mode UUID.
        data.set("player-last-vote-time." + Server.offlineUuid("Carol"), System.currentTimeMillis() - 86_400_001L);
        data.save(new File(folder, "plugins/PinataParty/data.yml"));
        // A 2-second timer: at 20 ticks a second the first reminder lands on tick 40, not on 39.
        config("vote-reminder-timer", 2);
        start("Votifier");
        run("join Alice", "join Bob", "join Carol", "vote Bob");
        tick(39);
        assertEquals(0, count("[Alice] Alice, you can vote again! Use /vote."));
        tick(1);
        assertEquals(1, count("[Alice] Alice, you can vote again! Use /vote."));
        assertEquals(1, count("[Carol] Carol, you can vote again! Use /vote."));
        // Bob voted just now, so he is skipped.
        assertFalse(output().contains("[Bob] Bob, you can vote again!"));
        // One bell for each reminded player: Alice and Carol.
        assertEquals(2, server.getOutput().stream().filter(line -> line.startsWith("[sound] BLOCK_NOTE_BLOCK_BELL")).count());
        assertTrue(player("Alice").getHeardSounds().contains(Sound.BLOCK_NOTE_BLOCK_BELL));
    }

    @Test
    void votesMoneyAndCountsAreSavedAndReadBackAfterARestart() throws Exception {
        // Saving every second means data.yml is written at tick 20.
        config("save-timer", 1);
        start("Votifier", "Vault", "PlaceholderAPI");
        run("join Alice", "perm Alice pinataparty.pool", "eco Alice 500", "as Alice pinatapool 200", "vote Alice", "vote Alice", "vote Bob");
        File file = new File(folder, "plugins/PinataParty/data.yml");
        tick(19);
        // At tick 19 nothing has been saved yet; loadConfiguration on a missing file gives an
        // empty config, so getInt gives 0 either way.
        assertEquals(0, YamlConfiguration.loadConfiguration(file).getInt("votes"));
        tick(1);
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
        // 3 votes are Alice's two and Bob's offline one, and 200 is the money that went into the
        // pool.
        assertEquals(3, saved.getInt("votes"));
        assertEquals(200, saved.getLong("money"));
        // This vote comes after the last timed save, and the restart still shows it, so stopping
        // saves as well.
        run("vote Alice");
        standIn.stop();
        // Same folder and the same config, so the plugin reads back the data.yml it wrote.
        start("Votifier", "Vault", "PlaceholderAPI");
        run("papi Alice %pinataparty_current_votes% %pinataparty_current_money% %pinataparty_votes_total% %pinataparty_votes_queued%", "papi Bob %pinataparty_votes_queued%");
        // For Alice: current votes 4 (her three plus Bob's queued one), money 200, her own total 3
        // and 0 queued; Bob still has 1 queued.
        assertTrue(output().endsWith("\n4 200 3 0\n1"));
    }

    @Test
    void autoSummonAtVotesNeededResetsTheCountAndReportsAnInvalidLocation() throws Exception {
        // At 2 votes the count resets to 0 and 2 pinatas are summoned at one location taken from
        // the list.
        config("auto-summon.votes-needed", 2);
        config("auto-summon.amount", 2);
        config("auto-summon.spawn-locations", List.of("spawn", "arena"));
        PinataParty plugin = start("Votifier");
        run("join Alice", "vote Alice");
        assertEquals(1, plugin.getVotes());
        assertTrue(plugin.pinatas.isEmpty());
        run("vote Alice");
        assertEquals(0, plugin.getVotes());
        assertEquals(1, count("[dispatch] say The votes are in: a pinata is coming!"));
        assertEquals(2, plugin.pinatas.size());
        double x = plugin.pinatas.get(0).getSpawnLocation().getX();
        // Either listed location is allowed, but both pinatas must share it.
        assertTrue(x == 0.5 || x == 40.5);
        for (Pinata pinata : plugin.pinatas) assertEquals(x, pinata.getSpawnLocation().getX());
        // Changed on the live config, because start writes config.yml only once.
        plugin.getConfig().set("auto-summon.spawn-locations", List.of("nowhere"));
        run("vote Alice", "vote Alice");
        assertEquals(0, plugin.getVotes());
        assertEquals(2, count("[dispatch] say The votes are in: a pinata is coming!"));
        // This round resets the count and announces again, but no pinata is added at the unknown
        // location.
        assertEquals(2, plugin.pinatas.size());
        plugin.getConfig().set("auto-summon.spawn-locations", List.of());
        run("vote Alice", "vote Alice");
        // After the empty-list round, the invalid-location line has appeared twice in all.
        assertEquals(2, count("[PinataParty] ATTEMPTED TO SUMMON A PINATA AT AN INVALID LOCATION!"));
        // All six votes still count for Alice.
        assertEquals(6, votes("Alice"));
    }

    @Test
    void cumulativeTotalFiresOnceRepeatAtEveryMultipleAndPermissionsGateRewards() throws Exception {
        start("Votifier");
        // Without permissions, only the diamond-5 reward of the three fires.
        run("join Alice", "pp testvote Alice 10");
        assertEquals(1, count("[dispatch] give Alice diamond 5"));
        assertEquals(0, count("[dispatch] give Alice emerald 10"));
        assertEquals(0, count("[dispatch] give Alice diamond 1"));
        run("perm Alice pinataparty.cumulative", "perm Alice pinataparty.vip", "pp testvote Alice 10");
        assertEquals(1, count("[dispatch] give Alice diamond 5"));
        assertEquals(1, count("[dispatch] give Alice emerald 10"));
        // With both permissions the next 10 votes give emerald 10 once and diamond 1 ten times,
        // while diamond 5 is not given again; the 100 reward goes to all 20 votes.
        assertEquals(10, count("[dispatch] give Alice diamond 1"));
        assertEquals(20, count("[dispatch] eco give Alice 100"));
    }

    @Test
    void offlineVotesFollowEachSettingAndTheQueueCap() throws Exception {
        PinataParty plugin = start("Votifier");
        run("pp testvote Bob 12");
        tick(2);
        assertEquals(12, plugin.getVotes());
        // All 12 votes count globally, but the queue holds at most 10.
        assertEquals(10, queue("Bob"));
        assertTrue(output().contains("Bob is offline, adding vote to queue."));
        // Settings changed on the live config apply to the next vote without a restart.
        plugin.getConfig().set("offline-voting.increase-pinata-vote", false);
        run("vote Carol");
        tick(2);
        // With increase-pinata-vote off, the vote is queued but the global count stays at 12.
        assertEquals(12, plugin.getVotes());
        assertEquals(1, queue("Carol"));
        plugin.getConfig().set("offline-voting.increase-pinata-vote", true);
        plugin.getConfig().set("offline-voting.queue-commands", false);
        run("vote Carol");
        tick(2);
        assertEquals(13, plugin.getVotes());
        // With queue-commands off, the vote counts globally (13) but Carol's queue stays at 1.
        assertEquals(1, queue("Carol"));
        plugin.getConfig().set("offline-voting.queue-commands", true);
        plugin.getConfig().set("offline-voting.enabled", false);
        run("vote Carol");
        tick(2);
        // With offline-voting off, a vote for an offline player changes nothing.
        assertEquals(13, plugin.getVotes());
        assertEquals(1, queue("Carol"));
    }

    @Test
    void blankAndCancelledVotesCountNothing() throws Exception {
        PinataParty plugin = start("Votifier");
        listen();
        // A vote line with no name raises no event.
        run("join Alice", "vote");
        assertTrue(received.isEmpty());
        cancel = true;
        run("vote Alice", "vote Bob");
        tick(2);
        // Both cancelled votes reach the listener, yet nothing is counted, queued, rewarded or
        // played.
        assertEquals(2, received.size());
        assertEquals(0, plugin.getVotes());
        assertEquals(0, votes("Alice"));
        assertEquals(0, queue("Bob"));
        assertEquals(0, count("[dispatch] eco give Alice 100"));
        assertFalse(output().contains("[sound]"));
    }

    @Test
    void vanishedPlayerVoteIsCountedWithoutSoundOrParticle() throws Exception {
        PinataParty plugin = start("Votifier");
        run("join Alice");
        // Alice counts as vanished through this metadata; her vote is still counted and rewarded,
        // but it makes no sound and no particle.
        player("Alice").setMetadata("vanished", new FixedMetadataValue(plugin, true));
        run("vote Alice");
        assertEquals(1, plugin.getVotes());
        assertEquals(1, votes("Alice"));
        assertEquals(1, count("[dispatch] eco give Alice 100"));
        assertFalse(output().contains("[sound]"));
        assertTrue(server.getParticles().isEmpty());
    }
}
