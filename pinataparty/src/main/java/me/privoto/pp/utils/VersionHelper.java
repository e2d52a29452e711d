package me.privoto.pp.utils;

import org.bukkit.Bukkit;

public class VersionHelper {
    private static int majorVersionNumber = -1;

    /**
     * The minor number of the server's version, e.g. 1.20.4-R0.1-SNAPSHOT gives 20. It is read
     * once, as it is asked for on every tick.
     */
    public static int getMajorVersionNumber() {
        if (majorVersionNumber < 0) {
            majorVersionNumber = Integer.parseInt(Bukkit.getBukkitVersion().split("[.-]")[1]);
        }
        return majorVersionNumber;
    }
}
