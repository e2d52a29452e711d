/*
 * Names the two boss bars a pinata can carry: health and countdown.
 */
package me.privoto.pp.enums;

public enum EBarType {
    HEALTH, COUNTDOWN
}
