package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a configuration kept as nested maps, saved as YAML through SnakeYAML.
 */
public class FileConfiguration extends ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private FileConfiguration defaults;
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public FileConfiguration() {
        super(null, "");
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new YamlConfiguration();
        defaults.set(path, value);
    }

    public Object getOwnValue(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public Object getValue(String path) {
        Object value = getOwnValue(path);
        return value == null && defaults != null ? defaults.getValue(path) : value;
    }

    @SuppressWarnings("unchecked")
    public void setValue(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = values;
        for (int i = 0; i < keys.length - 1; i++) {
            // Sections are stored here, and returned by getValue, as plain maps, where Bukkit
            // gives ConfigurationSection objects.
            if (!(map.get(keys[i]) instanceof Map)) map.put(keys[i], new LinkedHashMap<String, Object>());
            map = (Map<String, Object>) map.get(keys[i]);
        }
        if (value == null) map.remove(keys[keys.length - 1]);
        else map.put(keys[keys.length - 1], value);
    }

    @SuppressWarnings("unchecked")
    void loadFrom(Map<?, ?> map, String prefix) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String path = prefix + entry.getKey();
            if (!(entry.getValue() instanceof Map)) setValue(path, entry.getValue());
            else if (((Map<?, ?>) entry.getValue()).isEmpty()) setValue(path, new LinkedHashMap<String, Object>());
            else loadFrom((Map<?, ?>) entry.getValue(), path + ".");
        }
    }

    public String saveToString() {
        if (options.copyDefaults() && defaults != null) {
            FileConfiguration merged = new YamlConfiguration();
            merged.loadFrom(defaults.values, "");
            merged.loadFrom(values, "");
            // With copyDefaults on, saving stores the defaults in this configuration's own values,
            // so they stay after the call; Bukkit writes them into the output without storing
            // them.
            values.putAll(merged.values);
        }
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String yaml = values.isEmpty() ? "" : new Yaml(dumperOptions).dump(values);
        return options.header() == null ? yaml : "# " + options.header().replace("\n", "\n# ") + "\n" + yaml;
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }
}
