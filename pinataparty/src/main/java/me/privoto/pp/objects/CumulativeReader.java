/*
 * Runs vote-milestone rewards for one player, read from the cumulative-rewards section each time a
 * reader is built. check compares the player's current vote count with every entry: a TOTAL entry
 * fires when the count equals its amount, a REPEAT entry when the count is a multiple of it. There
 * is no random roll here, only the optional permission check before the console runs each parsed
 * line.
 */
package me.privoto.pp.objects;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.privoto.pp.PinataParty;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class CumulativeReader {

    private enum TYPE {
        TOTAL, REPEAT;
    }

    private final Set<CommandMap> maps = new LinkedHashSet<>();
    private final Player player;

    public CumulativeReader(Player player) {
        this.player = player;
        ConfigurationSection section = PinataParty.getInstance().getConfig().getConfigurationSection("cumulative-rewards");
        for (String key : section.getKeys(false))
            maps.add(new CommandMap(section.getConfigurationSection(key)));
    }

    public void check() {
        for (CommandMap map : maps) {
            if (map.getType() == TYPE.TOTAL && PinataParty.getInstance().getVotes(player) == map.getAmount()) {
                map.dispatchCommands(player);
            } else if (map.getType() == TYPE.REPEAT && PinataParty.getInstance().getVotes(player) % map.getAmount() == 0) {
                map.dispatchCommands(player);
            }
        }
    }

    private class CommandMap {
        private final TYPE type;
        private final int amount;
        private final String permission;
        private final List<String> commands;

        public CommandMap(ConfigurationSection section) {
            Validate.notNull(section, "Could not read config");
            // An unknown type name makes valueOf throw, and a missing one fails on toUpperCase, so
            // a bad entry stops construction.
            this.type = TYPE.valueOf(section.getString("type").toUpperCase());
            this.amount = section.getInt("amount", -1);
            // The -1 default turns a missing amount into a failure here; requiring it above 0 also
            // keeps the modulo in check from dividing by zero.
            Validate.isTrue(amount > 0, "Amount must be greater than 0 or not missing");
            this.permission = section.getString("permission", "");
            this.commands = section.getStringList("command");
            Validate.notNull(commands, "Could not load commands");
            Validate.notEmpty(commands, "Commands cannot be empty");
        }

        public TYPE getType() {
            return this.type;
        }

        public int getAmount() {
            return this.amount;
        }

        public void dispatchCommands(Player player) {
            if (player != null && !permission.isEmpty() && !player.hasPermission(permission)) return;
            commands.forEach(line -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PinataParty.getInstance().getPlaceholderParser().parse(player, line)));
        }
    }
}
