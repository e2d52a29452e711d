/*
 * Dispatches a player's queued vote commands on join, at MONITOR priority so that other join
 * handlers run first; VoteQueueListener registers it when HuskSync is absent.
 */
package me.privoto.pp.listeners;

import me.privoto.pp.PinataParty;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

class NormalSupport implements Listener {

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJoin(PlayerJoinEvent e) {
        PinataParty.getInstance().dispatchPlayersQueuedCommands(e.getPlayer());
    }
}
