/*
 * Maps every four-digit string of 0s and 1s, all sixteen, to a pair whose second value is always 0
 * and whose first runs from 0 to 3; Cell keeps one shared instance as turnMap.
 */
package net.ixtera.ferdythecat.board;

import java.util.HashMap;

final class TurnMap extends HashMap<String, int[]> {
    TurnMap() {
        put("0110", Cell.vectorOf(0, 0));
        put("0111", Cell.vectorOf(1, 0));
        put("0011", Cell.vectorOf(2, 0));
        put("1000", Cell.vectorOf(3, 0));
        put("0010", Cell.vectorOf(3, 0));
        put("1110", Cell.vectorOf(0, 0));
        put("1111", Cell.vectorOf(1, 0));
        put("1011", Cell.vectorOf(2, 0));
        put("0100", Cell.vectorOf(0, 0));
        put("0001", Cell.vectorOf(2, 0));
        put("0000", Cell.vectorOf(3, 0));
        put("1100", Cell.vectorOf(0, 0));
        put("1101", Cell.vectorOf(1, 0));
        put("1001", Cell.vectorOf(2, 0));
        put("1010", Cell.vectorOf(3, 0));
        put("0101", Cell.vectorOf(1, 0));
    }
}
