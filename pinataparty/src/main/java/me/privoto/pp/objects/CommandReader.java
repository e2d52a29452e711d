/*
 * Reads a config section whose child keys each hold console commands, a percent chance, a once
 * flag and an optional permission, and runs them on request. The outer class builds one CommandMap
 * per key and passes every dispatch call to each map in config order. Each map rolls its own
 * chance, checks the player's permission, then sends every line as the console after placeholder
 * parsing.
 */
package me.privoto.pp.objects;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import me.privoto.pp.PinataParty;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

// This is the seperate class for reading commands from the config
// It's meant to be used as a wrapper
public class CommandReader {
    private static final Random RANDOM = new Random();
    private final Set<CommandMap> maps = new LinkedHashSet<>();

    /**
     * Looks up the section at "commands." plus the given name in the main config.
     */
    public CommandReader(String section) {
        this(PinataParty.getInstance().getConfig().getConfigurationSection("commands." + section));
    }

    public CommandReader(ConfigurationSection section) {
        for (String key : section.getKeys(false))
            maps.add(new CommandMap(section.getConfigurationSection(key)));
    }

    /**
     * Runs each map once with no player, so no permission check applies.
     */
    public void dispatchCommands() {
        dispatchCommands((Player) null);
    }

    public void dispatchCommands(Collection<Player> players) {
        maps.forEach(map -> map.dispatchCommands(players));
    }

    public void dispatchCommands(Player player) {
        maps.forEach(map -> map.dispatchCommands(player));
    }

    public class CommandMap {
        private final List<String> commands;
        private final double chance;
        private final boolean once;
        private final String permission;

        public CommandMap(ConfigurationSection section) {
            Validate.notNull(section, "Could not read config");
            this.commands = section.getStringList("command");
            Validate.notNull(commands, "Could not load commands");
            Validate.notEmpty(commands, "Commands cannot be empty");
            // Stored as a fraction, so a config value of 25 becomes 0.25; a missing value reads as
            // 0, which rollChance can never beat.
            this.chance = section.getDouble("chance") / 100.0;
            this.once = section.getBoolean("once", false);
            this.permission = section.getString("permission", "");
        }

        public boolean rollChance() {
            return RANDOM.nextDouble() < chance;
        }

        /**
         * A once map fires a single time for the whole group, with no player; otherwise each
         * player gets an independent roll.
         */
        public void dispatchCommands(Collection<Player> players) {
            if (once) dispatchCommands((Player) null);
            else players.forEach(this::dispatchCommands);
        }

        public void dispatchCommands(Player player) {
            if (!rollChance()) return;
            if (player != null && !permission.isEmpty() && !player.hasPermission(permission)) return;
            commands.forEach(line -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PinataParty.getInstance().getPlaceholderParser().parse(player, line)));
        }
    }
}
