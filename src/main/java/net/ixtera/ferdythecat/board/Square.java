package net.ixtera.ferdythecat.board;

import net.ixtera.ferdythecat.FerdyGame;

public final class Square
{
    public Tile terrain;
    public Occupant item;
    public int column;
    public int row;
    public int[] position;
    /**
     * This field is static, so each new Square replaces it for all squares. Neighbour lookups go
     * through the board of the game passed last.
     */
    private static FerdyGame board;
    public boolean isMarked;
    
    public Square(final FerdyGame gdx, final int col, final int row, final String cell1, final String cell2) {
        this.isMarked = false;
        Square.board = gdx;
        this.column = col;
        this.row = row;
        this.position = new int[] { this.column, this.row };
        this.terrain = new Tile(Square.board, this, cell1);
        this.item = new Occupant(Square.board, this, cell2);
    }
    /**
     * Only Occupant instances are accepted. Any other Cell throws ClassCastException, and null
     * fails on the square assignment.
     */
    public final void setItem(final Cell item) {
        (this.item = (Occupant)item).square = this;
    }
    public final void setTerrainCode(final String cell1) {
        this.terrain = new Tile(Square.board, this, cell1);
    }
    public final void setItemCode(final String cell2) {
        this.item = new Occupant(Square.board, this, cell2);
    }
    public final Square getNorth() {
        return Square.board.board.tileAt(this.column, this.row-1);
    }
    public final Square getSouth() {
        return Square.board.board.tileAt(this.column, this.row+1);
    }
    public final Square getEast() {
        return Square.board.board.tileAt(this.column+1, this.row);
    }
    public final Square getWest() { return Square.board.board.tileAt(this.column-1, this.row);
    }
    public final Square getSouthWest() {
        return Square.board.board.tileAt(this.column-1, this.row+1);
    }
    /**
     * Null on either side counts as different, while a second cell with no content matches
     * anything, so the check is not symmetric.
     */
    public static boolean isDifferent(Cell type, Cell compareTo) {
        if(type == null || compareTo == null) return true;
        if(compareTo.contentType == ContentType.NONE) return false;
        return type.contentType != compareTo.contentType || type.terrainType != compareTo.terrainType;
    }
}
