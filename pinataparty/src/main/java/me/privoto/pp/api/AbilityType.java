/*
 * Enumerates five ability kinds as plain constants with no fields or behavior.
 */
package me.privoto.pp.api;

public enum AbilityType {
    TELEPORT,
    KNOCKBACK,
    SHOOTUP,
    BABYTRANSFORM,
    SPEEDUP;
}
