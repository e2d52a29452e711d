package standin;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for another plug-in that is installed and enabled under its name (Votifier,
 * VotifierPlus, Vault, PlaceholderAPI, HuskSync, CrackShot). What it does lives in its API's
 * stand-in classes and in the console lines of {@link StandIn}.
 */
public class HookPlugin extends JavaPlugin {
    public HookPlugin(String name) {
        init(new PluginDescriptionFile(name, "stand-in", HookPlugin.class.getName()), null, HookPlugin.class.getClassLoader());
    }
}
