/*
 * Registers commands in the server's command map and registers event listeners against the plugin
 * instance.
 */
package me.privoto.pp.utils;

import me.privoto.pp.PinataParty;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.event.Listener;

public class RegistrationHelper {

    public static void registerCommands(Command... commands) {
        for (Command command : commands) {
            // The plugin's lower-cased name is passed as the fallback prefix for each command.
            Bukkit.getCommandMap().register(PluginInformation.getName().toLowerCase(), command);
        }
    }

    public static void registerListeners(Listener... listeners) {
        for (Listener listener : listeners) {
            Bukkit.getPluginManager().registerEvents(listener, PinataParty.getInstance());
        }
    }
}
