/*
 * Routes CrackShot weapon hits on pinata llamas into the pinata's own hit handling instead of
 * normal damage. When the victim matches the entity of a pinata in the plugin's active list, the
 * weapon event's damage is zeroed and the event is cancelled. A synthetic
 * EntityDamageByEntityEvent with cause CUSTOM is then built from the shooter and the victim and
 * given to that pinata's whenHit.
 */
package me.privoto.pp.listeners;

import com.shampaggon.crackshot.events.WeaponDamageEntityEvent;

import me.privoto.pp.PinataParty;
import me.privoto.pp.entities.Pinata;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Llama;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class CrackShotListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onWeaponDamage(WeaponDamageEntityEvent e) {
        Entity victim = e.getVictim();

        // The llama type check skips the pinata list scan for every other victim.
        if (!(victim instanceof Llama)) {
            return;
        }

        for (Pinata pinata : PinataParty.getInstance().pinatas) {
            if (pinata.getEntity() != null && pinata.getEntity().equals(victim)) {
                e.setDamage(0);
                e.setCancelled(true);
                pinata.whenHit(new EntityDamageByEntityEvent(e.getPlayer(), victim, EntityDamageEvent.DamageCause.CUSTOM,
                        e.getDamage()));
                // The loop stops at the first pinata whose entity matches.
                return;
            }
        }
    }
}
