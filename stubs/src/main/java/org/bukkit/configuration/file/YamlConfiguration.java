package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a YAML configuration, read through SnakeYAML. A file that is missing or cannot be
 * read gives an empty configuration, the error shown.
 */
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException exception) {
            Bukkit.getServer().print("Cannot load " + file + ": " + exception);
            return config;
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object loaded = new Yaml().load(reader);
            // A document whose top level is not a map gives an empty configuration with no message
            // here; Bukkit logs it as invalid.
            if (loaded instanceof Map) config.loadFrom((Map<?, ?>) loaded, "");
        } catch (RuntimeException exception) {
            Bukkit.getServer().print("Cannot load configuration: " + exception);
        }
        return config;
    }
}
