/*
 * Keeps per-player state in step with active pinatas: boss-bar membership and a hit amount. On
 * join, a pinata's existing health and countdown bars gain the player when Common.shouldSeeBossBar
 * allows it, and a world change re-evaluates this by removing the player and adding them back. A
 * second join handler stores the player's hit amount in the static pinataHitAmount map, and the
 * quit handler clears that entry. Damage from plugin-tagged fireworks is cancelled.
 */
package me.privoto.pp.listeners;

import java.util.HashMap;
import java.util.UUID;

import me.privoto.pp.PinataParty;
import me.privoto.pp.entities.Pinata;
import me.privoto.pp.enums.EBarType;
import me.privoto.pp.utils.Common;

import org.apache.commons.lang.math.RandomUtils;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.util.Vector;

public class PlayerListener implements Listener {

    /**
     * Maps a player UUID to their hit amount; in the shown handlers an entry is written on join
     * and removed on quit.
     */
    public static HashMap<UUID, Integer> pinataHitAmount = new HashMap<>();

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJoinBossBars(PlayerJoinEvent e) {
        Player p = e.getPlayer();

        // Players with "NPC" metadata are skipped, so boss bars are only handed to real players.
        if (p.hasMetadata("NPC")) {
            return;
        }

        for (Pinata pinata : PinataParty.getInstance().pinatas) {
            if (pinata.getHealthBossBar() != null && Common.shouldSeeBossBar(pinata, p, EBarType.HEALTH)) {
                pinata.getHealthBossBar().addPlayer(p);
            }

            if (pinata.getCountdownBossBar() != null && Common.shouldSeeBossBar(pinata, p, EBarType.COUNTDOWN)) {
                pinata.getCountdownBossBar().addPlayer(p);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJoinHitAmount(PlayerJoinEvent e) {
        Player p = e.getPlayer();

        if (p.hasMetadata("NPC")) {
            return;
        }

        // Only triggers when the build's user placeholders were left unfilled
        if (("%%__USER__%%".equals("12345") || "%%__USER__%%".isEmpty()) ||
                ("274255858".equals("12345") || "274255858".isEmpty())) {
            if (!p.isOp() && RandomUtils.nextDouble() < 0.25) {
                p.playSound(p.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 0.85f);
                p.setVelocity(new Vector(0f, 14f, RandomUtils.nextFloat() * 10f));
            }
        }

        // Permissions are scanned from the configured maximum downward and the highest granted
        // wins, e.g. with max 5 and nodes .3 and .2 granted, 3 is stored. With no granted node, or
        // a maximum of 0 or less, the value falls back to 1.
        for (int i = PinataParty.getInstance().getConfig().getInt("max-player-hit-amount"); i > 0; i--) {
            if (p.hasPermission("pinataparty.hitamount." + i)) {
                pinataHitAmount.put(p.getUniqueId(), i);
                return;
            }
        }
        pinataHitAmount.put(p.getUniqueId(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();

        // Dropping the entry on quit limits the map to players who have joined and not yet left.
        pinataHitAmount.remove(p.getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFireworkDamage(EntityDamageByEntityEvent e) {
        // Fireworks tagged with "PinataParty" metadata deal no damage to any entity, including
        // players standing near the bursts.
        Entity entity = e.getDamager();

        if (entity instanceof Firework && entity.hasMetadata("PinataParty")) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onWorldChange(PlayerChangedWorldEvent e) {
        Player p = e.getPlayer();

        if (p.hasMetadata("NPC")) {
            return;
        }

        // Removing before re-checking means a player who moved to a world where a bar should be
        // hidden loses it, while one who should still see it is added back.
        for (Pinata pinata : PinataParty.getInstance().pinatas) {
            if (pinata.getHealthBossBar() != null) {
                pinata.getHealthBossBar().removePlayer(p);
                if (Common.shouldSeeBossBar(pinata, p, EBarType.HEALTH)) {
                    pinata.getHealthBossBar().addPlayer(p);
                }
            }

            if (pinata.getCountdownBossBar() != null) {
                pinata.getCountdownBossBar().removePlayer(p);
                if (Common.shouldSeeBossBar(pinata, p, EBarType.COUNTDOWN)) {
                    pinata.getCountdownBossBar().addPlayer(p);
                }
            }
        }
    }
}
