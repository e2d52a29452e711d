package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for a section of a configuration: a view of its root at a dotted path. Values missing
 * from the root are taken from the root's defaults.
 */
public class ConfigurationSection {
    private final FileConfiguration root;
    private final String path;

    protected ConfigurationSection(FileConfiguration root, String path) {
        this.root = root == null ? (FileConfiguration) this : root;
        this.path = path;
    }

    private String fullPath(String key) {
        return path.isEmpty() ? key : path + "." + key;
    }

    public Object get(String key) {
        return root.getValue(fullPath(key));
    }

    public void set(String key, Object value) {
        root.setValue(fullPath(key), value);
    }

    public boolean contains(String key) {
        return get(key) != null;
    }

    public boolean isSet(String key) {
        return root.getOwnValue(fullPath(key)) != null;
    }

    public boolean isString(String key) {
        return get(key) instanceof String;
    }

    public boolean isList(String key) {
        return get(key) instanceof List;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        Object value = get(key);
        return value != null ? value.toString() : def;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long def) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public double getDouble(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0D;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        if (get(key) instanceof List) {
            for (Object item : (List<?>) get(key)) {
                // Keeps any item but null and maps, where Bukkit keeps only strings, numbers,
                // booleans and characters.
                if (item != null && !(item instanceof Map)) list.add(item.toString());
            }
        }
        return list;
    }

    public ConfigurationSection getConfigurationSection(String key) {
        return get(key) instanceof Map ? new ConfigurationSection(root, fullPath(key)) : null;
    }

    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored, so only direct keys come back; Bukkit's getKeys(true) also
        // lists every nested path.
        Object section = path.isEmpty() ? root.getValues() : root.getValue(path);
        Set<String> keys = new LinkedHashSet<>();
        if (section instanceof Map) {
            for (Object key : ((Map<?, ?>) section).keySet()) keys.add(key.toString());
        }
        return keys;
    }
}
