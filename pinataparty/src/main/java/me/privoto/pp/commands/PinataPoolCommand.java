/*
 * Lets a player pay an amount from their economy balance into a shared money pool, and creates a
 * pinata once the pool holds enough. execute checks, in order, the amount's format, a pool-wide
 * cooldown, the player's own cooldown, the configured min and max, and the player's balance. It
 * then fires a cancellable PinataPoolDepositEvent before taking any money. A successful deposit
 * starts the player's cooldown, withdraws the amount, adds it to the pool kept by the PinataParty
 * instance and calls checkForAutoSummon. That method sets the pool cooldown, takes the needed sum
 * out of the pool and creates a pinata at a random spawn location from the config.
 */
package me.privoto.pp.commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.privoto.pp.PinataParty;
import me.privoto.pp.api.PinataPoolDepositEvent;
import me.privoto.pp.entities.Pinata;
import me.privoto.pp.objects.PluginMessage;
import me.privoto.pp.utils.Common;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PinataPoolCommand extends Command {
    private final static Random RANDOM = new Random();
    /**
     * Time in epoch milliseconds until which no player may deposit. It starts at 0 and is set only
     * by checkForAutoSummon.
     */
    private long poolNext;
    /**
     * Holds, for each player UUID, the time their own deposit cooldown ends. Each deposit
     * overwrites the entry, and entries are never removed.
     */
    private final Map<UUID, Long> playerNext = new HashMap<>();

    public PinataPoolCommand() {
        super("pinatapool");
        this.setDescription("Add money to the pinata pool.");
    }

    @Override
    public boolean execute(CommandSender sender, String alias, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command is only for players.");
            return true;
        }

        Player player = (Player) sender;
        if (!(sender.hasPermission("pinataparty.pool"))) {
            new PluginMessage("no-permission").applyColor().send(sender);
            return true;
        }

        // With no argument, the command only reports the pool's current sum against the needed
        // sum.
        if (args.length < 1) {
            new PluginMessage("money-pool.check")
                    .applyPlaceholders("%current%", PinataParty.getInstance().getMoney() + "", "%needed%", PinataParty.getInstance().getConfig().getLong("money-pool.money-needed") + "")
                    .applyColor().send(sender);
            return true;
        }

        long amount = 0;
        try {
            // Decimal input such as "2.5" fails here. Negative values do parse, and they are
            // stopped only by the range check, whose minimum is never below 0.
            amount = Long.parseLong(args[0]);
        } catch (NumberFormatException ex) {
            new PluginMessage("money-pool.invalid.invalid").applyPlaceholders("%arg%", args[0] + "").applyColor().send(sender);
            return true;
        }

        // The pool cooldown is checked before the player's own, so while it runs every player sees
        // the pool message.
        if (poolNext > System.currentTimeMillis()) {
            // The count is in whole seconds, truncated. For example, 1999 ms left shows as 1 with
            // an empty plural suffix, and anything under 1000 ms shows as 0 seconds.
            long secondsLeft = ((poolNext - System.currentTimeMillis()) / 1000);
            new PluginMessage("money-pool.cooldown.pool")
                    .applyPlaceholders("%left%", secondsLeft + "", "%s%", (secondsLeft == 1 ? "" : "s"))
                    .applyColor().send(sender);
            return true;
        }

        long nextCommandForPlayer = getNextCommandForPlayer(player);
        if (nextCommandForPlayer > System.currentTimeMillis()) {
            long secondsLeft = ((nextCommandForPlayer - System.currentTimeMillis()) / 1000);
            new PluginMessage("money-pool.cooldown.player")
                    .applyPlaceholders("%left%", secondsLeft + "", "%s%", (secondsLeft == 1 ? "" : "s"))
                    .applyColor().send(sender);
            return true;
        }

        // The configured minimum is floored at 0. Both bounds are inclusive.
        final long minAmount = Math.max(0, PinataParty.getInstance().getConfig().getLong("money-pool.command.min")), maxAmount = PinataParty.getInstance().getConfig().getLong("money-pool.command.max");
        if (!(amount >= minAmount && amount <= maxAmount)) {
            new PluginMessage("money-pool.invalid.min-max")
                    .applyPlaceholders("%min%", minAmount + "", "%max%", maxAmount + "")
                    .applyColor().send(sender);
            return true;
        }

        // Positive means the balance falls short by that many whole units, rounded up.
        long missing = (long) Math.ceil(amount - PinataParty.getInstance().getEconomy().getBalance(player));
        // For example, an amount of 20 against a balance of 12.5 gives 7.5, which rounds up to 8.
        // A balance of 20 or more gives 0 or less, and the deposit goes ahead.
        if (missing > 0) {
            new PluginMessage("money-pool.not-enough")
                    .applyPlaceholders("%more%", missing + "")
                    .applyColor().send(sender);
            return true;
        }

        PinataPoolDepositEvent event = new PinataPoolDepositEvent(player, amount);
        // Listeners may cancel the deposit. Because this happens before the cooldown is set and
        // the money is withdrawn, a cancelled deposit costs nothing and starts no cooldown.
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return true;

        // The configured cooldown is in seconds. For example, 30 allows the player's next deposit
        // 30000 ms from now.
        playerNext.put(player.getUniqueId(), System.currentTimeMillis() + PinataParty.getInstance().getConfig().getInt("money-pool.command.cooldown") * 1000);

        PinataParty.getInstance().getEconomy().withdrawPlayer(player, amount);

        // The pool grows only after the amount has been withdrawn from the player, and the summon
        // check follows straight after.
        PinataParty.getInstance().addMoney(amount);
        checkForAutoSummon();

        new PluginMessage("money-pool.put").applyPlaceholders("%money%", amount + "").applyColor().send(sender);
        return true;
    }

    public void checkForAutoSummon() {
        long needed = PinataParty.getInstance().getConfig().getLong("money-pool.money-needed");
        // A needed sum of 0 turns auto summoning off. Each call creates at most one pinata and
        // subtracts the sum only once. For example, with 100 needed and a pool of 250, one pinata
        // leaves 150 in the pool, and the next pinata waits for a later call.
        if (PinataParty.getInstance().getMoney() >= needed && needed != 0) {
            Location locationFromConfig = PinataParty.getInstance().getLocationFromConfig(getRandomSpawnLocation());
            // On a bad location the method returns before setting the cooldown and before the
            // subtraction, so the money stays in the pool and the next call tries again.
            if (locationFromConfig == null) {
                Common.tellConsole(true, "&cATTEMPTED TO SUMMON A PINATA AT AN INVALID LOCATION!");
                Common.tellConsole(true, "&cPlease make sure your \"custom-locations\" section in the config.yml is correct and you have locations listed in the \"auto-summon\" section!");
                return;
            }

            // The configured pool cooldown is in seconds, and it blocks all players' deposits
            // until it passes.
            poolNext = System.currentTimeMillis() + PinataParty.getInstance().getConfig().getInt("money-pool.cooldown") * 1000;
            PinataParty.getInstance().removeMoney(needed);
            new Pinata(locationFromConfig);
        }
    }

    private String getRandomSpawnLocation() {
        final List<String> stringList = PinataParty.getInstance().getConfig().getStringList("money-pool.spawn-locations");
        // An empty spawn-locations list gives null, which is reported as an invalid location.
        if (stringList.isEmpty()) return null;
        return stringList.get(RANDOM.nextInt(stringList.size()));
    }

    private long getNextCommandForPlayer(Player player) {
        // A player with no recorded deposit gets 0, which is always in the past, so they are never
        // held back.
        return playerNext.containsKey(player.getUniqueId()) ? playerNext.get(player.getUniqueId()) : 0L;
    }
}
