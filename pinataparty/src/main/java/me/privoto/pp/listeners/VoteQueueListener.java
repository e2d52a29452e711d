/*
 * Chooses at construction which listener dispatches queued vote commands: the HuskSync
 * sync-complete listener when HuskSync is enabled, otherwise the plain join listener. The instance
 * itself has no event handlers.
 */
package me.privoto.pp.listeners;

import me.privoto.pp.utils.Common;
import me.privoto.pp.utils.RegistrationHelper;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

public class VoteQueueListener implements Listener {

    public VoteQueueListener() {
        if (Bukkit.getPluginManager().isPluginEnabled("HuskSync")) {
            Common.tellConsole(true, "&aFound HuskSync! Registering HuskSync support...");
            RegistrationHelper.registerListeners(new HuskSyncSupport());
        } else {
            RegistrationHelper.registerListeners(new NormalSupport());
        }
    }
}
