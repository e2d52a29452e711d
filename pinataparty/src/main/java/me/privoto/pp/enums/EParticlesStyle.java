/*
 * Five named particle styles, held as plain constants without data.
 */
package me.privoto.pp.enums;

public enum EParticlesStyle {
    SPARKS,
    SALTY,
    FIRESTORM,
    WATERWORKS,
    ENDER_ECLIPSE
}
