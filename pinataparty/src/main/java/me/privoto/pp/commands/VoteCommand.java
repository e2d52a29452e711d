/*
 * Registers a "vote" command that, for any sender and ignoring all arguments, sends the plugin
 * message keyed "vote-command" with colors applied.
 */
package me.privoto.pp.commands;

import me.privoto.pp.objects.PluginMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class VoteCommand extends Command {
    public VoteCommand() {
        super("vote");
        this.setDescription("Vote for the server.");
    }

    @Override
    public boolean execute(CommandSender sender, String alias, String[] args) {
        new PluginMessage("vote-command").applyColor().send(sender);
        return true;
    }
}
