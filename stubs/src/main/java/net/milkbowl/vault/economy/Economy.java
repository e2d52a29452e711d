package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Stand-in for Vault's economy service: a player's balance, and taking money from it.
 */
public interface Economy {
    double getBalance(OfflinePlayer player);

    /**
     * False, taking nothing, when the balance is short.
     */
    boolean withdrawPlayer(OfflinePlayer player, double amount);
}
