/*
 * Lookup table keyed by every four-digit string of 0s and 1s, all sixteen of them, each mapped to
 * a pair of numbers; Cell keeps one shared instance as boxMap.
 */
package net.ixtera.ferdythecat.board;

import java.util.HashMap;

final class BoxMap extends HashMap<String, int[]> {
    BoxMap() {
        put("0110", Cell.vectorOf(0, 0));
        put("0111", Cell.vectorOf(1, 0));
        put("0011", Cell.vectorOf(2, 0));
        put("1000", Cell.vectorOf(3, 0));
        put("0010", Cell.vectorOf(4, 0));
        put("1110", Cell.vectorOf(0, 1));
        put("1111", Cell.vectorOf(1, 1));
        put("1011", Cell.vectorOf(2, 1));
        put("0100", Cell.vectorOf(3, 1));
        put("0001", Cell.vectorOf(4, 1));
        // This is the only entry whose first value is 5.
        put("0000", Cell.vectorOf(5, 0));
        put("1100", Cell.vectorOf(0, 2));
        put("1101", Cell.vectorOf(1, 2));
        put("1001", Cell.vectorOf(2, 2));
        put("1010", Cell.vectorOf(3, 2));
        put("0101", Cell.vectorOf(4, 2));
    }
}
