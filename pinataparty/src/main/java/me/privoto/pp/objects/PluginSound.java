/*
 * Reads one sound setting from the plugin config and plays it at a location, at an entity's
 * position, or to a single player. The constructor parses the setting once into sound, volume and
 * pitch fields, and every send overload reads them. An unrecognised name is caught, logged as
 * warnings, and leaves the sound null, so later sends do nothing.
 */
package me.privoto.pp.objects;

import java.util.logging.Level;

import me.privoto.pp.PinataParty;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PluginSound {
    Sound sound;
    float volume, pitch;

    public PluginSound(String path) {
        // Format is NAME:volume:pitch, for example NAME:1.0:1.5, or NONE for silence.
        String[] s = PinataParty.getInstance().getConfig().getString(path).split(":");
        // NONE is matched in any case and leaves every field at its default.
        if (s[0].equalsIgnoreCase("NONE")) {
            return;
        }

        try {
            // The name must match the enum constant exactly, case included. A bad number throws
            // NumberFormatException, which is an IllegalArgumentException, so the catch below
            // handles it too.
            sound = Sound.valueOf(s[0]);
            volume = Float.parseFloat(s[1]);
            pitch = Float.parseFloat(s[2]);
        }catch(IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            PinataParty.getInstance().getLogger().log(Level.WARNING, "Incorrect Sound: %sound%".replace("%sound%", s[0]));
            PinataParty.getInstance().getLogger().log(Level.WARNING, "Please change this inside your config.yml to a correct sound of your Minecraft vesion!");
            PinataParty.getInstance().getLogger().log(Level.WARNING, "Also make sure you're providing a volume and pitch for the sound.");
        }
    }

    public void send(Location location) {
        // Null when disabled with NONE or when the name was not recognised.
        if (sound != null) {
            location.getWorld().playSound(location, sound, volume, pitch);
        }
    }

    public void send(Entity entity) {
        send(entity.getLocation());
    }

    // Around the player's location for everyone near, or to that player alone
    public void send(Player player, boolean aroundPlayer) {
        if (aroundPlayer) {
            send(player.getLocation());
        } else if (sound != null) {
            // This branch skips send(Location), so it needs its own null check.
            player.playSound(player.getLocation(), sound, volume, pitch);
        }
    }
}
