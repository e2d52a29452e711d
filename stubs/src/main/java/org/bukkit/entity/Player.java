package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for a player of an offline-mode server: the UUID comes from the name. An operator has
 * every permission, as no permission is registered; others have those granted to them. Messages
 * and sounds are shown and kept.
 */
public class Player extends LivingEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<Sound> heardSounds = new CopyOnWriteArrayList<>();
    private final boolean op;

    public Player(String name, Location location, boolean op) {
        super(EntityType.PLAYER, location, Server.offlineUuid(name));
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(getUniqueId()) == this;
    }

    public void sendMessage(String message) {
        // Also kept for getMessages, a list Bukkit's Player does not have.
        messages.add(message);
        Bukkit.getServer().print("[" + name + "] " + message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        heardSounds.add(sound);
        Bukkit.getServer().print("[sound] " + sound + " volume " + volume + " pitch " + pitch + " at " + location.toBlockString() + " to [" + name + "]");
    }

    public List<Sound> getHeardSounds() {
        return heardSounds;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean teleport(Location to) {
        // No cancellable teleport event is fired first, as Bukkit does; only the world-change
        // event follows, and only for a new world.
        World from = getWorld();
        super.teleport(to);
        if (from != to.getWorld()) {
            Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        }
        return true;
    }
}
