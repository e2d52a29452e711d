package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a command with its name, aliases and description.
 */
public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    private String description = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = aliases;
        return this;
    }

    public Command setDescription(String description) {
        this.description = description;
        return this;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Always empty here, where Bukkit offers matching online player names for the last
        // argument.
        return new ArrayList<>();
    }
}
