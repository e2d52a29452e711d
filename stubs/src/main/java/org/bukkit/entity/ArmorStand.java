package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/**
 * Stand-in for an armour stand and its visibility and marker flags.
 */
public class ArmorStand extends LivingEntity {
    private boolean visible = true, marker;

    public ArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location, UUID.randomUUID());
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }
}
