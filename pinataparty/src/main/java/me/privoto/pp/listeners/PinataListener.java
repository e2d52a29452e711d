/*
 * Shields pinata llamas from vanilla behaviour and routes player hits to the pinata. Each handler
 * first filters for llamas, then scans the plugin's active pinata list for one whose entity equals
 * the event's entity. Matched pinatas drop nothing on death and refuse damage from anything but a
 * player. They also cannot target, be interacted with, use portals or enter vehicles. A pinata is
 * removed when its chunk unloads, along with fireworks tagged with PinataParty metadata.
 */
package me.privoto.pp.listeners;

import me.privoto.pp.PinataParty;
import me.privoto.pp.entities.Pinata;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class PinataListener implements Listener {

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();

        if (!(entity instanceof Llama)) {
            return;
        }

        for (Pinata pinata : PinataParty.getInstance().pinatas) {
            if (pinata.getEntity() != null && pinata.getEntity().equals(entity)) {
                // Running at LOWEST clears drops and experience first, so listeners at later
                // priorities start from an empty drop list.
                e.getDrops().clear();
                e.setDroppedExp(0);
                return;
            }
        }
    }

    /**
     * There is no ignoreCancelled here, so a player hit cancelled by an earlier listener still
     * reaches whenHit.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPinataDamage(EntityDamageByEntityEvent e) {
        Entity entity = e.getEntity();

        if (!(entity instanceof Llama)) {
            return;
        }

        for (Pinata pinata : PinataParty.getInstance().pinatas) {
            if (pinata.getEntity() != null && pinata.getEntity().equals(entity)) {
                // Any damager that is not a Player is cancelled; an arrow, for example, is the
                // damager itself, so bow shots never count.
                if (!(e.getDamager() instanceof Player)) {
                    e.setCancelled(true);
                    return;
                }

                // whenHit receives the event before the damage is zeroed, so it sees the original
                // amount; zeroing afterwards leaves the llama's health untouched without
                // cancelling the event.
                pinata.whenHit(e);
                e.setDamage(0);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityTarget(EntityTargetEvent e) {
        Entity entity = e.getEntity();

        if (!(entity instanceof Llama)) {
            return;
        }

        // The scan keeps going after a match; cancelling the event again has no further effect.
        for (Pinata pinata : PinataParty.getInstance().pinatas) {
            if (pinata.getEntity() != null && pinata.getEntity().equals(entity)) {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent e) {
        Entity entity = e.getRightClicked();

        if (!(entity instanceof Llama)) {
            return;
        }

        for (Pinata pinata : PinataParty.getInstance().pinatas) {
            if (pinata.getEntity() != null && pinata.getEntity().equals(entity)) {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChunkUnload(ChunkUnloadEvent e) {
        // Every entity in the unloading chunk is checked, so a pinata is removed instead of being
        // stored with the chunk.
        for (Entity entity : e.getChunk().getEntities()) {
            if (entity instanceof Llama) {
                for (Pinata pinata : PinataParty.getInstance().pinatas) {
                    if (pinata.getEntity() != null && pinata.getEntity().equals(entity)) {
                        pinata.remove(true);
                        break;
                    }
                }
            } else if (entity instanceof Firework && entity.hasMetadata("PinataParty")) {
                entity.remove();
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onEntityPortal(EntityPortalEvent e) {
        Entity entity = e.getEntity();

        if (!(entity instanceof Llama)) {
            return;
        }

        for (Pinata pinata : PinataParty.getInstance().pinatas) {
            if (pinata.getEntity() != null && pinata.getEntity().equals(entity)) {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onVehicleEnter(VehicleEnterEvent e) {
        Entity entity = e.getEntered();

        if (!(entity instanceof Llama)) {
            return;
        }

        for (Pinata pinata : PinataParty.getInstance().pinatas) {
            if (pinata.getEntity() != null && pinata.getEntity().equals(entity)) {
                e.setCancelled(true);
            }
        }
    }
}
