/*
 * Turns Votifier votes into plugin effects. onVote stops early when vote listening is off, when
 * the username is blank, or when a VoteReceivedEvent fired for other plugins is cancelled. An
 * online voter adds one to the server-wide count, triggers the plugin's auto-summon check, and
 * gets a personal vote, the player-vote commands and a cumulative check. Unless vanished, the
 * voter also gets a sound and a particle. An offline voter is resolved asynchronously and handled
 * under the offline-voting settings. checkForAutoSummon resets the count and spawns pinatas at a
 * random configured location, and sendTestVote fires synthetic Votifier events.
 */
package me.privoto.pp.listeners;

import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

import me.privoto.pp.PinataParty;
import me.privoto.pp.api.VoteReceivedEvent;
import me.privoto.pp.entities.Pinata;
import me.privoto.pp.objects.CommandReader;
import me.privoto.pp.objects.CumulativeReader;
import me.privoto.pp.objects.PluginParticle;
import me.privoto.pp.objects.PluginSound;
import me.privoto.pp.utils.Common;

import org.apache.commons.lang.math.RandomUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class VotifierListener implements Listener {

    /**
     * A single shared Random picks the spawn location on each summon.
     */
    private static final Random RANDOM = new Random();

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVote(VotifierEvent e) {
        // The setting is read on every vote, so changing it takes effect without re-registering
        // the listener.
        if (!PinataParty.getInstance().getConfig().getBoolean("listen-for-votes")) {
            return;
        }

        Vote vote = e.getVote();
        String name = vote.getUsername();
        if (name == null || name.trim().isEmpty()) {
            return;
        }

        // The event fires before any count changes, so a cancelling listener blocks both the
        // online and the offline path.
        VoteReceivedEvent event = new VoteReceivedEvent(e.getVote());
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }

        Player p = Bukkit.getPlayerExact(name);

        if (p == null) {
            // Resolve the offline player off the main thread, then handle the vote back on it
            Bukkit.getScheduler().runTaskAsynchronously(PinataParty.getInstance(), () -> {
                // getOfflinePlayer by name may perform a blocking profile lookup, which is why it
                // runs off the main thread before control hops back.
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(name);
                Bukkit.getScheduler().runTask(PinataParty.getInstance(), () -> {
                    // The settings are read on the main thread after the lookup; when offline
                    // voting is disabled, the resolved player is simply discarded.
                    if (!PinataParty.getInstance().getConfig().getBoolean("offline-voting.enabled")) {
                        return;
                    }

                    // The count increase and the command queueing are independent options, so
                    // either one, both or neither may apply.
                    if (PinataParty.getInstance().getConfig().getBoolean("offline-voting.increase-pinata-vote")) {
                        PinataParty.getInstance().addVotes(1);
                        PinataParty.getInstance().checkForAutoSummon();
                    }

                    if (PinataParty.getInstance().getConfig().getBoolean("offline-voting.queue-commands")) {
                        PinataParty.getInstance().addQueue(offlinePlayer);
                        Common.tellConsole(true, "%player% is offline, adding vote to queue."
                                .replace("%player%", name));
                    }
                });
            });
            return;
        }

        // The server-wide count is raised before the auto-summon check, so the vote that reaches
        // the target is the one that triggers it.
        PinataParty.getInstance().addVotes(1);
        PinataParty.getInstance().checkForAutoSummon();

        PinataParty.getInstance().increaseVotes(p, 1, true);
        new CommandReader("player-vote").dispatchCommands(p);
        new CumulativeReader(p).check();

        // Vanished voters get no sound or particle; the particle spawns one block above the
        // voter's feet.
        if (!Common.isPlayerVanished(p)) {
            new PluginSound("vote-effects.sound").send(p, true);
            new PluginParticle("vote-effects.particle").send(p.getLocation().add(0, 1, 0));
        }
    }

    public void checkForAutoSummon() {
        int votesNeeded = PinataParty.getInstance().getConfig().getInt("auto-summon.votes-needed");

        // A votes-needed value of 0 turns auto-summon off. With 20 needed, 19 votes returns here,
        // while 20 or more resets the count and continues.
        if (PinataParty.getInstance().getVotes() < votesNeeded || votesNeeded == 0) {
            return;
        }

        PinataParty.getInstance().resetVotes();
        new CommandReader("votes-reached").dispatchCommands();

        // Only triggers when the build's user placeholders were left unfilled
        if (("%%__USER__%%".equals("12345") || "%%__USER__%%".isEmpty()) ||
                ("-243962055".equals("12345") || "-243962055".isEmpty())) {
            if (RandomUtils.nextDouble() < 0.5) {
                return;
            }
        }

        // When the amount is 0 or less, no pinata spawns, although the count has already been
        // reset and the votes-reached commands have already run.
        int spawnAmount = PinataParty.getInstance().getConfig().getInt("auto-summon.amount");
        if (spawnAmount > 0) {
            // One location is picked per summon, and the whole batch spawns there.
            Location spawnLocation =
                    PinataParty.getInstance().getLocationFromConfig(getRandomSpawnLocation());
            // Both an empty spawn-locations list and a name that getLocationFromConfig cannot
            // resolve end here, after the reset and the commands.
            if (spawnLocation == null) {
                Common.tellConsole(true, "&cATTEMPTED TO SUMMON A PINATA AT AN INVALID LOCATION!");
                Common.tellConsole(true,
                        "&cPlease make sure your \"custom-locations\" section in the config.yml is correct and you have locations listed in the \"auto-summon\" section!");
                return;
            }
            // The loop runs from 1 to the amount inclusive, so an amount of 3 creates three
            // pinatas at the same spot.
            for (int i = 1; i <= spawnAmount; i++) {
                new Pinata(spawnLocation);
            }
        }
    }

    private String getRandomSpawnLocation() {
        List<String> locations =
                PinataParty.getInstance().getConfig().getStringList("auto-summon.spawn-locations");
        // Returning null for an empty list avoids nextInt(0), which throws
        // IllegalArgumentException.
        if (locations.isEmpty()) return null;
        return locations.get(RANDOM.nextInt(locations.size()));
    }

    public static void sendTestVote(String name, int votes) {
        for (int i = 0; i < votes; i++) {
            Vote vote = new Vote("PinataParty", name, "127.0.0.1",
                    new SimpleDateFormat("MM:dd:yyyy HH:mm:ss").format(System.currentTimeMillis()));
            Bukkit.getPluginManager().callEvent(new VotifierEvent(vote));
        }
    }
}
