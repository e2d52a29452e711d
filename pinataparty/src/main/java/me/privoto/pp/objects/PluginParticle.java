/*
 * Parses a colon-separated spec, NAME:amount:xSpread:ySpread:zSpread:speed, and spawns it at a
 * location; "NONE" leaves the particle null so send does nothing.
 */
package me.privoto.pp.objects;

import me.privoto.pp.PinataParty;

import org.bukkit.Location;
import org.bukkit.Particle;

public class PluginParticle {
    Particle particle;
    int amount;
    float xSpread, ySpread, zSpread, speed;

    public PluginParticle(String path) {
        String[] s = PinataParty.getInstance().getConfig().getString(path).split(":");
        if (s[0].equalsIgnoreCase("NONE")) {
            return; // Sorry no particles this time
        }
        particle = Particle.valueOf(s[0]);
        // Fewer than six parts makes these reads throw; "FLAME:10:0.5:0.5:0.5:0.1" spawns ten
        // flame particles spread 0.5 on each axis.
        amount = Integer.parseInt(s[1]);
        xSpread = Float.parseFloat(s[2]);
        ySpread = Float.parseFloat(s[3]);
        zSpread = Float.parseFloat(s[4]);
        speed = Float.parseFloat(s[5]);
    }

    public void send(Location location) {
        if (particle != null) {
            location.getWorld().spawnParticle(particle, location, amount, xSpread, ySpread, zSpread, speed);
        }
    }
}
