package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;

/**
 * Stand-in for the economy plug-in behind Vault: each player's balance, kept in memory.
 */
public class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0D);
    }

    public void setBalance(OfflinePlayer player, double balance) {
        balances.put(player.getUniqueId(), balance);
    }

    /**
     * Returns a boolean, where Vault's withdrawPlayer returns an EconomyResponse.
     */
    public synchronized boolean withdrawPlayer(OfflinePlayer player, double amount) {
        if (getBalance(player) < amount) return false;
        setBalance(player, getBalance(player) - amount);
        return true;
    }
}
