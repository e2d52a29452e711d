package me.privoto.pp.tasks;

import me.privoto.pp.PinataParty;
import me.privoto.pp.objects.PluginMessage;
import me.privoto.pp.objects.PluginSound;

import org.bukkit.Bukkit;

/**
 * Reminds every online player who has no recorded vote or whose next vote time has passed.
 */
public class VoteReminderTask implements Runnable {
    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();

        Bukkit.getOnlinePlayers().forEach(player -> {
            long lastTime = PinataParty.getInstance().getLastVoteTime(player);
            long difference = PinataParty.getInstance().getNextVoteTime(player) - currentTime;
            // A last vote time of 0 counts as never voted, so those players are always reminded.
            if(lastTime != 0 && difference > 0) return; // Skip, they already voted and can't vote again yet
            // For everyone else, their vote reminder has expired

            // Remind them to vote
            new PluginMessage("vote-reminder").applyPlaceholders("%player%", player.getName()).applyColor().send(player);

            // We use location of player for reminder sound rather than sending it to them directly
            new PluginSound("vote-reminder-sound").send(player.getLocation());
        });
    }
}
