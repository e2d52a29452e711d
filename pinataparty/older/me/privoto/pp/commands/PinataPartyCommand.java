/*
 * Handles the admin command, which has the aliases pinatap, pparty, pinata and pp, along with its
 * tab completion, and both are gated on the pinataparty.admin permission. execute shows a help
 * page when no subcommand or an unknown one is given. Otherwise it dispatches on the first
 * argument, ignoring case. The subcommands create Pinata objects at player or configured
 * locations, empty the shared pinatas list held by the PinataParty instance, pass test votes to
 * VotifierListener, print the tracked pinatas, or schedule vote count changes as asynchronous
 * tasks. tabComplete suggests words by argument position and filters them by the typed prefix.
 */
package me.privoto.pp.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import me.privoto.pp.PinataParty;
import me.privoto.pp.entities.Pinata;
import me.privoto.pp.listeners.VotifierListener;
import me.privoto.pp.objects.PluginMessage;
import me.privoto.pp.utils.PluginInformation;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PinataPartyCommand extends Command {
    /**
     * Shared by every instance of the command and used only to pick one option from a
     * slash-separated spawn target.
     */
    private final static Random RANDOM = new Random();

    public PinataPartyCommand() {
        super("pinataparty");
        this.setAliases(Arrays.asList("pinatap", "pparty", "pinata", "pp"));
        this.setDescription("Main command");
    }

    @Override
    public boolean execute(CommandSender sender, String s, String[] args) {
        // This runs before any argument is looked at, so a sender without pinataparty.admin gets
        // only the no-permission message, even when asking for the help page.
        if (!(sender.hasPermission("pinataparty.admin"))) {
            new PluginMessage("no-permission").applyColor().send(sender);
            return true;
        }

        // An empty argument list, or any first word other than the seven subcommands matched
        // ignoring case, shows the help page. The branches below can therefore rely on args[0]
        // being one of those seven, which is why the chain ends without an else.
        if (args.length < 1 || (!(args[0].equalsIgnoreCase("summon") || args[0].equalsIgnoreCase("killall") || args[0].equalsIgnoreCase("reload")
                || args[0].equalsIgnoreCase("spawn") || args[0].equalsIgnoreCase("testvote") || args[0].equalsIgnoreCase("list")
                || args[0].equalsIgnoreCase("modifyvote")))) {
            sender.sendMessage(ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + "------------------[" + ChatColor.LIGHT_PURPLE + " PinataParty Help " + ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + "]------------------");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp summon " + ChatColor.WHITE + "summons a pinata at your location.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp spawn <location> " + ChatColor.WHITE + "summons a pinata at a specific location.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp spawn <loc1/loc2/loc3/...> " + ChatColor.WHITE + "... at a random location.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp spawn <player> " + ChatColor.WHITE + "... at a player's location.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp spawn <player1/player2/...> " + ChatColor.WHITE + "... at a random player's location.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp killall " + ChatColor.WHITE + "kills all pinatas.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp reload " + ChatColor.WHITE + "reloads the plugin.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp testvote <player> [amount] " + ChatColor.WHITE + "simulate vote(s) for a player.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp list " + ChatColor.WHITE + "list all the pinatas that are alive.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp modifyvote <player> <add/remove/set> <amount> " + ChatColor.WHITE + "add/remove/set the player's vote count. Does not give rewards.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp " + ChatColor.WHITE + "shows the help page.");
            sender.sendMessage(ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + "-----------------------------------------------------");
            return true;
        }

        if (args[0].equalsIgnoreCase("summon")) {
            // With no player argument the sender's own location is used, which needs a player. A
            // console sender must name an online player instead.
            if (args.length == 1) {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "You must be a player to use this!");
                    return true;
                }

                new Pinata(((Player) sender).getLocation());
            } else {
                // Unlike spawn, this uses getPlayer rather than getPlayerExact, so Bukkit may
                // match a partial online name.
                Player player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    sender.sendMessage(ChatColor.RED + args[1] + " is not online!");
                    sender.sendMessage(ChatColor.RED + "Usage: /pp summon (player)");
                    return true;
                }

                new Pinata(player.getLocation());
            }
        } else if (args[0].equalsIgnoreCase("killall")) {
            // Each tracked pinata is removed with remove(false) before the shared list is cleared.
            // Clearing first would leave nothing to iterate.
            PinataParty.getInstance().pinatas.forEach(pinata -> pinata.remove(false));
            PinataParty.getInstance().pinatas.clear();
            sender.sendMessage(ChatColor.YELLOW + "Successfully killed all pinatas.");
        } else if (args[0].equalsIgnoreCase("reload")) {
            // The config is reloaded first, and then every tracked pinata is removed and the list
            // emptied, in the same way as killall.
            PinataParty.getInstance().reloadConfig();
            PinataParty.getInstance().pinatas.forEach(pinata -> pinata.remove(false));
            PinataParty.getInstance().pinatas.clear();
            sender.sendMessage(ChatColor.YELLOW + "Reloaded %plugin_name% %plugin_version% successfully!".replace("%plugin_name%", PluginInformation.getName()).replace("%plugin_version%", "v" + PluginInformation.getVersion()));
            sender.sendMessage(ChatColor.YELLOW + "Reloading the plugin won't refresh all config settings so we highly recommend a restart.");
        } else if (args[0].equalsIgnoreCase("spawn")) {
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /pp spawn <location>");
                return true;
            }

            String target = args[1];
            // One slash-separated option is picked uniformly, e.g. "a/b/c" gives each a 1 in 3
            // chance. A target of slashes alone splits into no options and is looked up as it is.
            if (target.contains("/")) {
                String[] options = target.split("\\/");
                if (options.length > 0) target = options[RANDOM.nextInt(options.length)];
            }

            // An online player whose name matches the target exactly takes precedence over a
            // configured location with the same name. Only when there is no such player is the
            // name passed to getLocationFromConfig. For example, "Steve/arena" first picks one of
            // the two names, and that name alone is resolved this way.
            final Player playerExact = Bukkit.getPlayerExact(target);
            final Location location;
            if (playerExact != null && playerExact.isOnline()) location = playerExact.getLocation();
            else location = PinataParty.getInstance().getLocationFromConfig(target);

            if (location == null) {
                // The error repeats the whole typed argument, not the single option that was
                // picked from it.
                sender.sendMessage(ChatColor.RED + "Couldn't find the location or a player called " + args[1] + ".");
                return true;
            }

            new Pinata(location);
        } else if (args[0].equalsIgnoreCase("testvote")) {
            // The plugin check comes before the usage check, so without that plugin even a
            // well-formed call gets only the install notice.
            if (Bukkit.getPluginManager().getPlugin("Votifier") == null) {
                sender.sendMessage(ChatColor.RED + "Votifier not installed! Download and install it from here: https://www.spigotmc.org/resources/nuvotifier.13449/");
                return true;
            }

            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /pp testvote <player> [amount]");
                return true;
            }

            // The default is one vote when no amount is given. A given amount must parse and be at
            // least 1, so "0" and "-3" are rejected just as "abc" is.
            int amount = 1;
            if (args.length >= 3) {
                try {
                    amount = Integer.parseInt(args[2]);
                } catch (NumberFormatException ex) {
                    sender.sendMessage(ChatColor.RED + "INVALID NUMBER. (" + args[2] + ")");
                    sender.sendMessage(ChatColor.RED + "Usage: /pp testvote <player> [amount]");
                    return true;
                }

                if (amount <= 0) {
                    sender.sendMessage(ChatColor.RED + "INVALID NUMBER. (" + args[2] + ")");
                    sender.sendMessage(ChatColor.RED + "Usage: /pp testvote <player> [amount]");
                    return true;
                }
            }

            sender.sendMessage(ChatColor.GREEN + "Sending " + amount + " fake vote(s) for " + args[1]);
            // The confirmation is sent before the votes are handed over, and the raw name from
            // args[1] is passed on without checking that such a player exists.
            VotifierListener.sendTestVote(args[1], amount);
        } else if (args[0].equalsIgnoreCase("list")) {
            sender.sendMessage(ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + "----------------------[" + ChatColor.LIGHT_PURPLE + " Pinatas " + ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + "]----------------------");

            // Counts tracked pinatas that have no entity. Those pinatas are reported only as this
            // total, while every other pinata gets its own line with entity id, block coordinates
            // and world name.
            int countdown = 0;
            for (Pinata pinata : PinataParty.getInstance().pinatas) {
                if (pinata.getEntity() != null) {
                    sender.sendMessage(ChatColor.GRAY + "Entity ID: " + ChatColor.LIGHT_PURPLE + pinata.getEntity().getEntityId() + " " + ChatColor.GRAY + "at " + ChatColor.LIGHT_PURPLE + pinata.getEntity().getLocation().getBlockX() + ChatColor.GRAY + ", " + ChatColor.LIGHT_PURPLE + pinata.getEntity().getLocation().getBlockY()
                            + ChatColor.GRAY + ", " + ChatColor.LIGHT_PURPLE + pinata.getEntity().getLocation().getBlockZ() + ChatColor.GRAY + " " + ChatColor.GRAY + "in " + ChatColor.LIGHT_PURPLE + pinata.getEntity().getWorld().getName());
                } else countdown++;
            }

            sender.sendMessage(ChatColor.LIGHT_PURPLE + Integer.toString(countdown) + " Pinatas in countdown.");
            sender.sendMessage(ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + "-----------------------------------------------------");
        } else if (args[0].equalsIgnoreCase("modifyvote")) {
            if (args.length < 4) {
                sender.sendMessage(ChatColor.RED + "Usage: /pp modifyvote <player> <add/remove/set> <amount>");
                return true;
            }

            final String modifyType = args[2];
            if (!(modifyType.equalsIgnoreCase("ADD") || modifyType.equalsIgnoreCase("REMOVE") || modifyType.equalsIgnoreCase("SET"))) {
                sender.sendMessage(ChatColor.RED + "INVALID MODIFY TYPE. (" + args[2] + ")");
                sender.sendMessage(ChatColor.RED + "Usage: /pp modifyvote <player> <add/remove/set> <amount>");
                return true;
            }

            // This default never survives, because all four arguments are required here and the
            // parse either replaces it or the method returns.
            int amount = 1;
            try {
                amount = Integer.parseInt(args[3]);
            } catch (NumberFormatException ex) {
                sender.sendMessage(ChatColor.RED + "INVALID NUMBER. (" + args[3] + ")");
                sender.sendMessage(ChatColor.RED + "Usage: /pp modifyvote <player> <add/remove/set> <amount>");
                return true;
            }

            // SET accepts zero, while ADD and REMOVE need at least 1. For example, "set 0" passes
            // but "add 0" is rejected.
            if (modifyType.equalsIgnoreCase("SET") ? amount < 0 : amount <= 0) {
                sender.sendMessage(ChatColor.RED + "INVALID NUMBER. (" + args[3] + ")");
                sender.sendMessage(ChatColor.RED + "Usage: /pp modifyvote <player> <add/remove/set> <amount>");
                return true;
            }

            // The copy is needed because amount is reassigned inside the try block, so it is not
            // effectively final and cannot be captured by the lambdas below.
            final int finalAmount = amount;
            // The modify type was checked above, so one of the three cases always matches. Each
            // change runs as an asynchronous scheduler task, so the green message goes out before
            // the change is made, and the offline player is looked up by name inside that task.
            switch (modifyType.toUpperCase()) {
                case "ADD":
                    sender.sendMessage(ChatColor.GREEN + "Adding " + amount + " vote(s) for " + args[1]);
                    Bukkit.getScheduler().runTaskAsynchronously(PinataParty.getInstance(), () -> PinataParty.getInstance().increaseVotes(Bukkit.getOfflinePlayer(args[1]), finalAmount, false));
                    break;
                case "REMOVE":
                    sender.sendMessage(ChatColor.GREEN + "Removing " + amount + " vote(s) for " + args[1]);
                    Bukkit.getScheduler().runTaskAsynchronously(PinataParty.getInstance(), () -> PinataParty.getInstance().decreaseVotes(Bukkit.getOfflinePlayer(args[1]), finalAmount));
                    break;
                case "SET":
                    sender.sendMessage(ChatColor.GREEN + "Setting " + amount + " vote(s) for " + args[1]);
                    Bukkit.getScheduler().runTaskAsynchronously(PinataParty.getInstance(), () -> PinataParty.getInstance().setVotes(Bukkit.getOfflinePlayer(args[1]), finalAmount));
                    break;
            }
        }

        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Senders without pinataparty.admin get null instead of a suggestion list.
        if (!(sender.hasPermission("pinataparty.admin"))) return null;

        List<String> list = new ArrayList<>();
        // Which suggestions are offered depends on the argument being typed: subcommands first,
        // then names, then modify types or counts.
        if (args.length == 1) {
            list.add("summon");
            list.add("spawn");
            list.add("reload");
            list.add("killall");
            list.add("testvote");
            list.add("list");
            list.add("modifyvote");
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("spawn")) {
                // spawn suggests both the keys under custom-locations and the names of online
                // players, the two kinds of target that the spawn branch resolves.
                PinataParty.getInstance().getConfig().getConfigurationSection("custom-locations").getKeys(false).forEach(key -> list.add(key));
                Bukkit.getOnlinePlayers().forEach(onlinePlayer -> list.add(onlinePlayer.getName()));
            } else if (args[0].equalsIgnoreCase("testvote") || args[0].equalsIgnoreCase("summon") || args[0].equalsIgnoreCase("modifyvote")) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    list.add(player.getName().toString());
                }
            }
        } else if (args.length == 3) {
            if (args[0].equalsIgnoreCase("testvote")) {
                // Only 1 through 9 are suggested, but larger amounts can still be typed.
                for (int i = 1; i < 10; i++) {
                    list.add(Integer.toString(i));
                }
            } else if (args[0].equalsIgnoreCase("modifyvote")) {
                list.add("add");
                list.add("remove");
                list.add("set");
            }
        } else if (args.length == 4) {
            if (args[0].equalsIgnoreCase("modifyvote")) {
                for (int i = 1; i < 10; i++) {
                    list.add(Integer.toString(i));
                }
            }
        }

        // A suggestion is kept when it starts with the last typed word, ignoring case. For
        // example, "s" keeps summon and spawn, while "sp" keeps only spawn. An empty last word
        // returns the whole list.
        return args[args.length - 1].isEmpty() ? list : list.stream().filter(key -> key.toLowerCase().startsWith(args[args.length - 1].toLowerCase())).collect(Collectors.toList());
    }
}
