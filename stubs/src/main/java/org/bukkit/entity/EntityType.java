package org.bukkit.entity;

/**
 * Stand-in for the entity types this server spawns.
 */
public enum EntityType {
    ARMOR_STAND, FIREWORK, LLAMA, PLAYER
}
