/*
 * Terrain kinds for a cell; new cells start with NONE, and Board.loadLevel counts SOLIDFLOOR
 * cells.
 */
package net.ixtera.ferdythecat.board;

public enum TerrainType {
    NONE,
    SOLIDFLOOR,
    SWAMP,
    SHIP,
    UBOOT,
    AUTUMN1,
    AUTUMN2,
}
