package org.bukkit;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for Bukkit's material tags; only the carpets are asked for.
 */
public interface Tag<T> {
    Tag<Material> CARPETS = () -> {
        Set<Material> carpets = EnumSet.noneOf(Material.class);
        for (Material material : Material.values()) {
            if (material.name().endsWith("_CARPET")) carpets.add(material);
        }
        return carpets;
    };

    Set<T> getValues();
}
