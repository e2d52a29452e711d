package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for a plug-in's plugin.yml: name, version, main class and authors.
 */
public class PluginDescriptionFile {
    private final String name, version, main;
    private final List<String> authors = new ArrayList<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public PluginDescriptionFile(FileConfiguration yml) {
        // A missing name, version or main gives null here; Bukkit rejects such a plugin.yml.
        this(yml.getString("name"), yml.getString("version"), yml.getString("main"));
        authors.addAll(yml.getStringList("authors"));
        if (yml.isString("author")) authors.add(0, yml.getString("author"));
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }
}
