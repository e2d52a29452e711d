package org.bukkit.metadata;

/**
 * Stand-in for a value a plug-in attaches to an entity.
 */
public interface MetadataValue {
    boolean asBoolean();
}
