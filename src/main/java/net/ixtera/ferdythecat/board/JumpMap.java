/*
 * Maps every four-digit string of 0s and 1s, all sixteen, to a pair whose first value is always 0
 * and whose second runs from 0 to 3; Cell keeps one shared instance as jumpMap.
 */
package net.ixtera.ferdythecat.board;

import java.util.HashMap;

final class JumpMap extends HashMap<String, int[]> {
    JumpMap() {
        put("0110", Cell.vectorOf(0, 0));
        put("0111", Cell.vectorOf(0, 0));
        put("0011", Cell.vectorOf(0, 0));
        // Only this key and the 11xx keys apart from 1110 and 1111 get a second value of 2.
        put("1000", Cell.vectorOf(0, 2));
        put("0010", Cell.vectorOf(0, 0));
        put("1110", Cell.vectorOf(0, 1));
        put("1111", Cell.vectorOf(0, 1));
        put("1011", Cell.vectorOf(0, 1));
        put("0100", Cell.vectorOf(0, 3));
        put("0001", Cell.vectorOf(0, 3));
        put("0000", Cell.vectorOf(0, 3));
        put("1100", Cell.vectorOf(0, 2));
        put("1101", Cell.vectorOf(0, 2));
        put("1001", Cell.vectorOf(0, 2));
        put("1010", Cell.vectorOf(0, 1));
        put("0101", Cell.vectorOf(0, 3));
    }
}
