package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for a fixed metadata value.
 */
public class FixedMetadataValue implements MetadataValue {
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.value = value;
    }

    public boolean asBoolean() {
        // Nonzero numbers give false here, unlike Bukkit.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }
}
