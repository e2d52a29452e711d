package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/**
 * Stand-in for a plug-in as the server and other plug-ins see it.
 */
public interface Plugin {
    String getName();

    boolean isEnabled();

    File getDataFolder();

    Logger getLogger();

    PluginDescriptionFile getDescription();
}
