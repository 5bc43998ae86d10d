/*
 * Kinds of content a cell can hold; each new Cell starts with NONE.
 */
package net.ixtera.ferdythecat.board;

public enum ContentType {
    NONE,
    HOLE,
    FLOOR,
    WALL,
    SLIME,
    HERO,
    BOX,
    EXIT,
}
