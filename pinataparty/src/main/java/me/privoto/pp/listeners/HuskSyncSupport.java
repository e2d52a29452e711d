/*
 * Dispatches a player's queued vote commands after HuskSync finishes syncing their data, rather
 * than at join. The synced user's UUID is resolved to an online player, and nothing is dispatched
 * if that player is no longer online.
 */
package me.privoto.pp.listeners;

import me.privoto.pp.PinataParty;

import net.william278.husksync.event.BukkitSyncCompleteEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

class HuskSyncSupport implements Listener {

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSyncComplete(BukkitSyncCompleteEvent e) {
        Player player = Bukkit.getPlayer(e.getUser().getUuid());

        if (player == null) {
            return;
        }

        PinataParty.getInstance().dispatchPlayersQueuedCommands(player);
    }
}
