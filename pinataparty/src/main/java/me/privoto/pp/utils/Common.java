/*
 * Static helpers for console output, time formatting, clamping, and per-player checks. The checks
 * cover boss bar visibility, recent votes and vanish state, and the vote check reads the last vote
 * time kept by the plugin instance.
 */
package me.privoto.pp.utils;

import me.privoto.pp.PinataParty;
import me.privoto.pp.entities.Pinata;
import me.privoto.pp.enums.EBarType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

public class Common {

    public static void tellConsole(boolean prefix, String... lines) {
        for (String line : lines) {
            // The prefix is added before colorizing, so '&' codes in both the prefix and the line
            // get translated.
            Bukkit.getConsoleSender().sendMessage(ColorHelper.colorize((prefix ? "&d[" + PluginInformation.getName() + "] &r" : "") + line));
        }
    }

    public static String nanosToMillis(long nanos) {
        // Integer division truncates, so 1,999,999 ns gives "1".
        return Long.toString(nanos / 1000000L);
    }

    public static double clampNumber(double number, double min, double max) {
        // For example, clampNumber(5, 0, 3) gives min(3, 5) = 3 and then max(0, 3) = 3. If min is
        // greater than max, the result is min.
        return Math.max(min, Math.min(max, number));
    }

    /**
     * The spawn location's world is used, as there is no entity yet during the countdown.
     */
    public static boolean shouldSeeBossBar(Pinata pinata, Player player, EBarType type) {
        // Players carrying "NPC" metadata never see the bar.
        return !player.hasMetadata("NPC") && player.getWorld().equals(pinata.getSpawnLocation().getWorld());
    }

    public static boolean hasPlayerVotedInXMilliseconds(Player player, long milliseconds) {
        long lastVoteTime = PinataParty.getInstance().getLastVoteTime(player);
        // A time of 0 or less counts as never voted. The window is inclusive, so a vote exactly
        // `milliseconds` ago still counts.
        return lastVoteTime > 0 && System.currentTimeMillis() - lastVoteTime <= milliseconds;
    }

    // Vanish plugins mark their hidden players with a true "vanished" value
    public static boolean isPlayerVanished(Player player) {
        // One true value among the entries is enough.
        for (MetadataValue value : player.getMetadata("vanished")) {
            if (value.asBoolean()) return true;
        }
        return false;
    }
}
