/*
 * Represents one grid position, holding its terrain Tile, its item Occupant, its column and row,
 * and a two-element position array. Neighbour lookups go through the game's board, so they return
 * null past the grid edge. The game reference is static, so every square uses the one passed to
 * the most recent constructor call.
 */
package net.ixtera.ferdythecat.board;

import net.ixtera.ferdythecat.FerdyGame;

public final class Square
{
    public Tile terrain;
    public Occupant item;
    public int column;
    public int row;
    /**
     * Built once from column and row in the constructor; later changes to either field are not
     * reflected here.
     */
    public int[] position;
    private static FerdyGame game;
    public boolean isMarked;
    
    public Square(final FerdyGame game, final int col, final int row, final String terrainCode, final String itemCode) {
        this.isMarked = false;
        // Overwrites the shared static game for every square, not just this one.
        Square.game = game;
        this.column = col;
        this.row = row;
        this.position = new int[] { this.column, this.row };
        this.terrain = new Tile(Square.game, this, terrainCode);
        this.item = new Occupant(Square.game, this, itemCode);
    }
    public final void setItem(final Cell item) {
        (this.item = (Occupant)item).square = this;
    }
    public final void setTerrainCode(final String terrainCode) {
        this.terrain = new Tile(Square.game, this, terrainCode);
    }
    public final void setItemCode(final String itemCode) {
        this.item = new Occupant(Square.game, this, itemCode);
    }
    public final Square getNorth() {
        return Square.game.board.tileAt(this.column, this.row-1);
    }
    public final Square getSouth() {
        return Square.game.board.tileAt(this.column, this.row+1);
    }
    public final Square getEast() {
        return Square.game.board.tileAt(this.column+1, this.row);
    }
    public final Square getWest() { return Square.game.board.tileAt(this.column-1, this.row);
    }
    public final Square getSouthWest() {
        return Square.game.board.tileAt(this.column-1, this.row+1);
    }
    /**
     * Returns true if either cell is null, false when compareTo holds no content, and otherwise
     * true when the content or terrain types differ. For example, two BOX cells on SOLIDFLOOR give
     * false.
     */
    public static boolean isDifferent(Cell type, Cell compareTo) {
        if(type == null || compareTo == null) return true;
        if(compareTo.contentType == ContentType.NONE) return false;
        return type.contentType != compareTo.contentType || type.terrainType != compareTo.terrainType;
    }
}
