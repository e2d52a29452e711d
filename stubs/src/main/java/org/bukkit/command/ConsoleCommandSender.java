package org.bukkit.command;

import org.bukkit.Bukkit;

/**
 * Stand-in for the server console, which has every permission.
 */
public class ConsoleCommandSender implements CommandSender {
    public void sendMessage(String message) {
        Bukkit.getServer().print(message);
    }

    public boolean hasPermission(String permission) {
        return true;
    }

    public String getName() {
        return "CONSOLE";
    }
}
