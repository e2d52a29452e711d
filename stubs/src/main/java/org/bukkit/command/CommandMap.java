package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;

/**
 * Stand-in for the server's command map: each command under its name, its aliases and
 * "prefix:name"; a leading slash is optional.
 */
public class CommandMap {
    private final Map<String, Command> commands = new ConcurrentHashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        boolean registered = commands.putIfAbsent(command.getName().toLowerCase(), command) == null;
        commands.put(fallbackPrefix + ":" + command.getName().toLowerCase(), command);
        for (String alias : command.getAliases()) {
            commands.putIfAbsent(alias.toLowerCase(), command);
            commands.put(fallbackPrefix + ":" + alias.toLowerCase(), command);
        }
        return registered;
    }

    public Command getCommand(String label) {
        return commands.get(label.toLowerCase());
    }

    /**
     * False when there is no such command.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
        Command command = getCommand(parts[0]);
        if (command == null) return false;
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable throwable) {
            // The error goes to the server output and dispatch returns true, where Bukkit's map
            // throws CommandException.
            Bukkit.getServer().print("An internal error occurred while attempting to perform this command: " + throwable);
            throwable.printStackTrace();
        }
        return true;
    }

    /**
     * The command names for the first word, else what the command offers for its arguments.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ", -1);
        List<String> completions = new ArrayList<>();
        if (parts.length == 1) {
            for (String label : commands.keySet()) {
                // Every label matches, prefixed ones included, with no permission filter, where
                // Bukkit skips commands the sender may not use.
                if (label.startsWith(parts[0].toLowerCase())) completions.add(label);
            }
            completions.sort(null);
            return completions;
        }
        Command command = getCommand(parts[0]);
        return command == null ? completions : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
