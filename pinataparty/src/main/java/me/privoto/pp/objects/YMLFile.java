/*
 * Wraps one YAML file in a plugin's data folder: it is loaded once at construction, callers edit
 * the returned configuration, and save writes it back, logging instead of throwing on failure.
 */
package me.privoto.pp.objects;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import me.privoto.pp.PinataParty;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class YMLFile {
    private File file;
    private String name;
    private final FileConfiguration config;

    public YMLFile(String name) {
        this(PinataParty.getInstance(), "", name);
    }

    public YMLFile(Plugin plugin, String folderPath, String name) {
        this.name = name;
        // folderPath is appended straight to the data folder's path, so it needs a leading
        // separator such as "/data"; an empty path keeps the file in the data folder itself.
        this.file = new File(plugin.getDataFolder() + folderPath, name + ".yml");
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            PinataParty.getInstance().getLogger().log(Level.SEVERE, "Could not save " + name + ".yml!");
        }
    }

}
