/*
 * Handles the plugin's admin command and its tab completion. execute first checks the admin
 * permission. It then dispatches on the first argument to one of eight subcommands, which spawn or
 * remove pinatas, reload config, simulate votes or change a player's stored vote count; anything
 * else shows a help page. Pinatas are read from and cleared through the list held by the plugin
 * singleton, and modifyvote runs its vote changes in async scheduler tasks. tabComplete offers
 * subcommands, location keys, online player names and small numbers, filtered by the prefix being
 * typed.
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
     * Shared generator, used only by spawn to pick one of several slash-separated targets.
     */
    private static final Random RANDOM = new Random();

    /**
     * Registers under the name pinataparty with four aliases, and every alias reaches the same
     * execute method.
     */
    public PinataPartyCommand() {
        super("pinataparty");

        this.setAliases(Arrays.asList("pinatap", "pparty", "pinata", "pp"));
        this.setDescription("Main command");
    }

    @Override
    public boolean execute(final CommandSender sender, final String alias, final String[] args) {
        // A sender without the admin permission gets the configured no-permission message and
        // nothing else runs.
        if (!sender.hasPermission("pinataparty.admin")) {
            new PluginMessage("no-permission").applyColor().send(sender);
            return true;
        }

        // Any subcommand handled below must also be listed here, or it falls through to the help
        // page. The same names are offered by tabComplete, so both places need the same update.
        if (args.length < 1 || (!args[0].equalsIgnoreCase("summon") && !args[0].equalsIgnoreCase("killall") && !args[0].equalsIgnoreCase("reload") && !args[0].equalsIgnoreCase("spawn") && !args[0].equalsIgnoreCase("testvote") && !args[0].equalsIgnoreCase("addvote") && !args[0].equalsIgnoreCase("list") && !args[0].equalsIgnoreCase("modifyvote"))) {
            sender.sendMessage(ChatColor.DARK_GRAY.toString() + ChatColor.STRIKETHROUGH + "------------------[" + ChatColor.LIGHT_PURPLE + " PinataParty Help " + ChatColor.DARK_GRAY.toString() + ChatColor.STRIKETHROUGH + "]------------------");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp summon " + ChatColor.WHITE + "summons a pinata at your location.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp spawn <location> " + ChatColor.WHITE + "summons a pinata at a specific location.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp spawn <loc1/loc2/loc3/...> " + ChatColor.WHITE + "... at a random location.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp spawn <player> " + ChatColor.WHITE + "... at a player's location.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp spawn <player1/player2/...> " + ChatColor.WHITE + "... at a random player's location.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp killall " + ChatColor.WHITE + "kills all pinatas.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp reload " + ChatColor.WHITE + "reloads the plugin.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp testvote <player> [amount] " + ChatColor.WHITE + "simulate vote(s) for a player with votifier.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp addvote <player> [amount] " + ChatColor.WHITE + "simulate vote(s) for a player directly, skipping votifier.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp list " + ChatColor.WHITE + "list all the pinatas that are alive.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp modifyvote <player> <add/remove/set> <amount> " + ChatColor.WHITE + "add/remove/set the player's vote count. Does not give rewards.");
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "/pp " + ChatColor.WHITE + "shows the help page.");
            sender.sendMessage(ChatColor.DARK_GRAY.toString() + ChatColor.STRIKETHROUGH + "-----------------------------------------------------");
            return true;
        }

        if (args[0].equalsIgnoreCase("summon")) {
            // With no target, the sender must be a player, because the pinata is placed at the
            // sender's own location. The console gets an error instead.
            if (args.length == 1) {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "You must be a player to use this!");
                    return true;
                }

                // The pinata is constructed at the location, and the object is not kept here.
                new Pinata(((Player) sender).getLocation());
                return true;
            } else {
                // Bukkit.getPlayer matches online players by name prefix as well as exactly,
                // unlike the exact lookup used by spawn. So "/pp summon ste" can hit a player
                // whose name starts with ste.
                Player target = Bukkit.getPlayer(args[1]);

                if (target == null) {
                    sender.sendMessage(ChatColor.RED + args[1] + " is not online!");
                    sender.sendMessage(ChatColor.RED + "Usage: /pp summon (player)");
                    return true;
                }

                new Pinata(target.getLocation());
                return true;
            }
        }

        if (args[0].equalsIgnoreCase("killall")) {
            // Each pinata is removed before the shared list is emptied, so after killall the list
            // subcommand shows no tracked pinatas.
            PinataParty.getInstance().getPinatas().forEach(pinata -> pinata.remove(false));
            PinataParty.getInstance().getPinatas().clear();

            sender.sendMessage(ChatColor.YELLOW + "Successfully killed all pinatas.");
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            // Config is reloaded first and then every tracked pinata is removed, so later spawns
            // read the new locations. The second message warns that not every setting is
            // refreshed.
            PinataParty.getInstance().reloadConfig();
            PinataParty.getInstance().getPinatas().forEach(pinata -> pinata.remove(false));
            PinataParty.getInstance().getPinatas().clear();
            sender.sendMessage(ChatColor.YELLOW + "Reloaded %plugin_name% %plugin_version% successfully!".replace("%plugin_name%", PluginInformation.getName()).replace("%plugin_version%", "v" + PluginInformation.getVersion()));
            sender.sendMessage(ChatColor.YELLOW + "Reloading the plugin won't refresh all config settings so we highly recommend a restart.");
            return true;
        }

        if (args[0].equalsIgnoreCase("spawn")) {
            // /pp spawn <location>
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /pp spawn <location>");
                return true;
            }

            String lookingFor = args[1];

            // A target like "arena/spawn2/bob" picks one piece uniformly at random. Trailing empty
            // pieces are dropped by split, so "a/b/" gives two choices, and a target of slashes
            // alone gives none and is looked up as it is.
            if (lookingFor.contains("/")) {
                String[] choices = lookingFor.split("\\/");
                if (choices.length > 0) {
                    int index = RANDOM.nextInt(choices.length);
                    lookingFor = choices[index];
                }
            }

            // A player's name wins over a config location of the same name. The exact match means
            // "bo" does not hit a player named bob. When no online player is found,
            // getLocationFromConfig is consulted instead.
            Player player = Bukkit.getPlayerExact(lookingFor);
            Location location;

            if (player != null && player.isOnline()) {
                location = player.getLocation();

            } else {
                location = PinataParty.getInstance().getLocationFromConfig(lookingFor);
            }

            if (location == null) {
                // The error echoes the whole argument, so for "a/b/c" it names all choices rather
                // than the piece that was drawn.
                sender.sendMessage(ChatColor.RED + "Couldn't find the location or a player called " + args[1] + ".");
                return true;
            }

            new Pinata(location);
            return true;
        }

        if (args[0].equalsIgnoreCase("testvote")) {
            // /pp testvote <player>
            // /pp testvote <player> 5
            if (Bukkit.getPluginManager().getPlugin("Votifier") == null && Bukkit.getPluginManager().getPlugin("VotifierPlus") == null) {
                sender.sendMessage(ChatColor.RED + "NuVotifier or VotifierPlus not installed! Download and install it from here: https://www.spigotmc.org/resources/13449/ or https://www.spigotmc.org/resources/74040/");
                return true;
            }

            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /pp testvote <player> [amount]");
                return true;
            }

            // The default is one vote. A third argument must parse as a positive int, so "0", "-2"
            // and "five" are all rejected with the same message.
            int amount = 1;

            if (args.length >= 3) {
                try {
                    amount = Integer.parseInt(args[2]);

                } catch (NumberFormatException e) {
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

            sender.sendMessage(ChatColor.GREEN + "Sending " + amount + " vote(s) for " + args[1]);
            // The name is passed on as typed; no online check is made here.
            VotifierListener.sendTestVote(args[1], amount);
            return true;
        }

        if (args[0].equalsIgnoreCase("addvote")) {
            // /pp addvote <player>
            // /pp addvote <player> 5
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /pp addvote <player> [amount]");
                return true;
            }

            // Same parsing rules as testvote, but the votes go straight to PinataParty.addVote, so
            // this works without a vote plugin installed.
            int votes = 1;

            if (args.length >= 3) {
                try {
                    votes = Integer.parseInt(args[2]);

                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + "INVALID NUMBER. (" + args[2] + ")");
                    sender.sendMessage(ChatColor.RED + "Usage: /pp addvote <player> [amount]");
                    return true;
                }

                if (votes <= 0) {
                    sender.sendMessage(ChatColor.RED + "INVALID NUMBER. (" + args[2] + ")");
                    sender.sendMessage(ChatColor.RED + "Usage: /pp addvote <player> [amount]");
                    return true;
                }
            }

            sender.sendMessage(ChatColor.GREEN + "Sending " + votes + " vote(s) for " + args[1]);
            PinataParty.getInstance().addVote(args[1], votes);
            return true;
        }

        if (args[0].equalsIgnoreCase("list")) {
            // /pp list
            sender.sendMessage(ChatColor.DARK_GRAY.toString() + ChatColor.STRIKETHROUGH + "----------------------[" + ChatColor.LIGHT_PURPLE + " Pinatas " + ChatColor.DARK_GRAY.toString() + ChatColor.STRIKETHROUGH + "]----------------------");

            // Counts tracked pinatas that have no entity yet. These are reported as in countdown
            // rather than listed with coordinates.
            int countDown = 0;

            for (Pinata pinata : PinataParty.getInstance().getPinatas()) {
                if (pinata.getEntity() == null) {
                    countDown += 1;
                    continue;
                }

                // For each pinata that has an entity, shows its entity id, block coordinates and
                // world name.
                sender.sendMessage(ChatColor.GRAY + "Entity ID: " + ChatColor.LIGHT_PURPLE + pinata.getEntity().getEntityId() + " " + ChatColor.GRAY + "at " + ChatColor.LIGHT_PURPLE + pinata.getEntity().getLocation().getBlockX() + ChatColor.GRAY + ", " + ChatColor.LIGHT_PURPLE + pinata.getEntity().getLocation().getBlockY() + ChatColor.GRAY + ", " + ChatColor.LIGHT_PURPLE + pinata.getEntity().getLocation().getBlockZ() + ChatColor.GRAY + " " + ChatColor.GRAY + "in " + ChatColor.LIGHT_PURPLE + pinata.getEntity().getWorld().getName());
            }

            sender.sendMessage(ChatColor.LIGHT_PURPLE + Integer.toString(countDown) + " Pinatas in countdown.");
            sender.sendMessage(ChatColor.DARK_GRAY.toString() + ChatColor.STRIKETHROUGH + "-----------------------------------------------------");
            return true;
        }

        if (args[0].equalsIgnoreCase("modifyvote")) {
            // /pp modifyvote <player> add 5
            // /pp modifyvote <player> remove 5
            // /pp modifyvote <player> set 5
            if (args.length < 4) {
                sender.sendMessage(ChatColor.RED + "Usage: /pp modifyvote <player> <add/remove/set> <amount>");
                return true;
            }

            // The mode is matched case-insensitively, so "Add" and "ADD" both work, and it is
            // upper-cased again for the switch below.
            String type = args[2];

            if (!type.equalsIgnoreCase("ADD") && !type.equalsIgnoreCase("REMOVE") && !type.equalsIgnoreCase("SET")) {
                sender.sendMessage(ChatColor.RED + "INVALID MODIFY TYPE. (" + args[2] + ")");
                sender.sendMessage(ChatColor.RED + "Usage: /pp modifyvote <player> <add/remove/set> <amount>");
                return true;
            }

            int votes;

            try {
                votes = Integer.parseInt(args[3]);

            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "INVALID NUMBER. (" + args[3] + ")");
                sender.sendMessage(ChatColor.RED + "Usage: /pp modifyvote <player> <add/remove/set> <amount>");
                return true;
            }

            boolean isSet = type.equalsIgnoreCase("SET");

            // Set accepts zero, while add and remove need at least one: "set 0" passes, but
            // "remove 0" is rejected.
            if (isSet ? votes < 0 : votes <= 0) {
                sender.sendMessage(ChatColor.RED + "INVALID NUMBER. (" + args[3] + ")");
                sender.sendMessage(ChatColor.RED + "Usage: /pp modifyvote <player> <add/remove/set> <amount>");
                return true;
            }

            // Each case reports success as soon as its task is scheduled, before the change runs,
            // so the message does not confirm the change. The player is looked up by name inside
            // the task, off the main thread, and votes is effectively final so the lambdas can
            // capture it.
            switch (type.toUpperCase()) {
                case "ADD":
                    sender.sendMessage(ChatColor.GREEN + "Adding " + votes + " vote(s) for " + args[1]);
                    Bukkit.getScheduler().runTaskAsynchronously(PinataParty.getInstance(), () -> PinataParty.getInstance().increaseVotes(Bukkit.getOfflinePlayer(args[1]), votes, false));
                    break;

                case "REMOVE":
                    sender.sendMessage(ChatColor.GREEN + "Removing " + votes + " vote(s) for " + args[1]);
                    Bukkit.getScheduler().runTaskAsynchronously(PinataParty.getInstance(), () -> PinataParty.getInstance().decreaseVotes(Bukkit.getOfflinePlayer(args[1]), votes));
                    break;

                case "SET":
                    sender.sendMessage(ChatColor.GREEN + "Setting " + votes + " vote(s) for " + args[1]);
                    Bukkit.getScheduler().runTaskAsynchronously(PinataParty.getInstance(), () -> PinataParty.getInstance().setVotes(Bukkit.getOfflinePlayer(args[1]), votes));
                    break;
            }

            return true;
        }

        return true;
    }

    @Override
    public List<String> tabComplete(final CommandSender sender, final String alias, final String[] args) {
        // Without the admin permission, no suggestions list is built and null is returned.
        if (!sender.hasPermission("pinataparty.admin")) {
            return null;
        }

        final List<String> list = new ArrayList<>();

        // args.length counts the word still being typed, so 1 means the subcommand itself is being
        // entered.
        if (args.length == 1) {
            list.add("summon");
            list.add("spawn");
            list.add("reload");
            list.add("killall");
            list.add("testvote");
            list.add("addvote");
            list.add("list");
            list.add("modifyvote");

        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("spawn")) {
                // For spawn, custom location keys come first, then online player names, which are
                // the two kinds of target that execute resolves.
                PinataParty.getInstance().getConfig().getConfigurationSection("custom-locations").getKeys(false).forEach(key -> {
                    list.add(key);
                });

                Bukkit.getOnlinePlayers().forEach(onlinePlayer -> {
                    list.add(onlinePlayer.getName());
                });

            } else if (args[0].equalsIgnoreCase("testvote") || args[0].equalsIgnoreCase("addvote") || args[0].equalsIgnoreCase("summon") || args[0].equalsIgnoreCase("modifyvote")) {
                for (final Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    list.add(onlinePlayer.getName());
                }
            }

        } else if (args.length == 3) {
            if (args[0].equalsIgnoreCase("testvote") || args[0].equalsIgnoreCase("addvote")) {
                // Numbers 1 to 9 are offered as sample amounts; larger values can still be typed.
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

        // Suggestions are filtered by a case-insensitive prefix match on the last word, and an
        // empty word returns the full list. For example, typing "mo" as the first word leaves only
        // modifyvote.
        return args[args.length - 1].isEmpty() ? list : list.stream().filter(option -> option.toLowerCase().startsWith(args[args.length - 1].toLowerCase())).collect(Collectors.toList());
    }
}
