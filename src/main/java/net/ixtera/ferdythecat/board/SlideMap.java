/*
 * Maps every four-digit string of 0s and 1s, all sixteen, to a pair with the first value from 0 to
 * 2 and the second from 0 to 1. Nine of the sixteen keys map to 0, 0, and Cell's static
 * initializer builds one instance.
 */
package net.ixtera.ferdythecat.board;

import java.util.HashMap;

final class SlideMap extends HashMap<String, int[]> {
    SlideMap() {
        put("0110", Cell.vectorOf(1, 0));
        put("0111", Cell.vectorOf(0, 0));
        put("0011", Cell.vectorOf(2, 0));
        put("1000", Cell.vectorOf(0, 0));
        put("0010", Cell.vectorOf(0, 0));
        put("1110", Cell.vectorOf(0, 0));
        put("1111", Cell.vectorOf(0, 0));
        put("1011", Cell.vectorOf(0, 0));
        put("0100", Cell.vectorOf(0, 1));
        put("0001", Cell.vectorOf(0, 1));
        put("0000", Cell.vectorOf(0, 0));
        put("1100", Cell.vectorOf(1, 1));
        put("1101", Cell.vectorOf(0, 0));
        put("1001", Cell.vectorOf(2, 1));
        put("1010", Cell.vectorOf(0, 0));
        put("0101", Cell.vectorOf(0, 1));
    }
}
