/*
 * Two cumulative modes, TOTAL and REPEAT, held as plain constants.
 */
package me.privoto.pp.enums;

public enum ECumulativeType {
    TOTAL,
    REPEAT
}
