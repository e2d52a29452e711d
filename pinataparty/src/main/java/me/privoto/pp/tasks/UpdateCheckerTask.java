/*
 * Asks the SpigotMC update endpoint for the resource's newest version string and compares it,
 * ignoring case, with the plug-in's own version, logging the result. When they differ, it
 * schedules a join listener to be registered on the server's main thread. That listener later
 * tells players who hold the notification permission about the newer version. The fetched string
 * is kept in the latestVersion field, which the listener reads each time it sends a message.
 * Nothing is fetched or registered when update-notify is false in the config.
 */
package me.privoto.pp.tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import me.privoto.pp.PinataParty;
import me.privoto.pp.utils.RegistrationHelper;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateCheckerTask implements Runnable {
    /**
     * Set by run from the endpoint's reply and read later by the join listener when it builds its
     * message.
     */
    String latestVersion;

    @Override
    public void run() {
        if(!PinataParty.getInstance().getConfig().getBoolean("update-notify")) return; // Don't bother

        Logger logger = PinataParty.getInstance().getLogger();
        logger.log(Level.INFO, "Checking for updates...");
        try {
            // The first line of the response body is taken as the latest version.
            HttpsURLConnection con = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=59318").openConnection();
            con.setRequestMethod("GET");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                latestVersion = in.readLine();
            }
            con.disconnect();
        } catch (IOException e) {
            logger.log(Level.WARNING, "&cERROR CHECKING FOR UPDATES, IS SPIGOTMC.ORG DOWN?", "");
            e.printStackTrace();
            logger.log(Level.WARNING, "");
            return;
        }

        // A match means only this line is logged and no listener is registered.
        if (latestVersion.equalsIgnoreCase(PinataParty.getInstance().getDescription().getVersion())) {
            logger.log(Level.INFO, "You are running the latest version!");
            return;
        }

        // For example, latest 2.1 while running 2.0 logs "v2.1 is available! You are running
        // v2.0!" followed by the download link.
        logger.log(Level.INFO, "v%latestversion% is available! You are running v%version%! Download it here: https://www.spigotmc.org/resources/59318/".replace("%version%", PinataParty.getInstance().getDescription().getVersion()).replace("%latestversion%", latestVersion));

        // Lastly register an event to tell players about the update
        Bukkit.getScheduler().runTask(PinataParty.getInstance(), () -> {
            // Wrapping this in runTask makes the registration happen on the main server thread on
            // a later tick, whichever thread run was called on.
            RegistrationHelper.registerListeners(new Listener() {
                @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
                public void onPlayerJoin(PlayerJoinEvent event) {
                    Player player = event.getPlayer();
                    // The permission is checked at join time, before the delayed message is
                    // scheduled.
                    if (!player.hasPermission("pinataparty.update.notification")) return;

                    // The delay is in ticks, so 22 is about 1.1 seconds at 20 ticks per second.
                    Bukkit.getScheduler().runTaskLater(PinataParty.getInstance(), () -> {
                        if(!player.isOnline()) return; // They may have left quickly, just in case!

                        // Colour codes are translated in the template before the placeholders are
                        // replaced, so the version strings are inserted without colour
                        // translation.
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&b[PinataParty] &av%latestversion% is available! You are running v%version%! Download it here: https://www.spigotmc.org/resources/59318/").replace("%version%", PinataParty.getInstance().getDescription().getVersion()).replace("%latestversion%", latestVersion));
                    }, 22L); // Delay this message slightly after joining
                }
            });
        });
    }
}
