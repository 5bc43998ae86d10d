/*
 * Holds the 20-by-12 grid of squares for the current level, builds it from a LevelInfo's map rows,
 * and answers bounds-checked lookups by column and row. loadLevel is the only method that builds a
 * new grid. It first keeps the old grid and level as the previous state. It then parses the rows,
 * numbers save-game cells and picks the dominant floor code. Last, it records the new grid and
 * level as the saved state. The revert methods put those kept references back, and swapTiles
 * exchanges the items of two squares.
 */
package net.ixtera.ferdythecat.board;

import com.badlogic.gdx.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import net.ixtera.ferdythecat.FerdyGame;
import net.ixtera.ferdythecat.graphics.BoardRenderer;

public final class Board {
    /**
     * Indexed [column][row], 20 columns by 12 rows, the same bounds every lookup checks.
     */
    private Square[][] tiles;
    private Square[][] previousTiles;
    private Square[][] savedTiles;
    private String levelName = "";
    public LevelInfo level;
    public LevelInfo previousLevel;
    private LevelInfo savedLevel;
    /**
     * Each entry is read as column, row, then the value getTeleport returns.
     */
    public int[][] teleports;
    public FerdyGame game;
    public boolean hasSaveGame = false;
    public boolean isLastLevel = false;
    public boolean isPenultimateLevel = false;
    /**
     * Only replaced when a loaded level has counted floor cells, so otherwise it keeps the value
     * from an earlier load.
     */
    public String dominantCode = "0F";
    public String defaultCode = "00";

    /**
     * On this first load tiles is still null, so previousLevel stays null and getPreviousColor
     * falls back to the renderer background.
     */
    public Board(final FerdyGame game, final LevelInfo level) {
        this.game = game;
        loadLevel(level);

    }

    /**
     * Only swaps references back; levelName, teleports, the last-level flags and dominantCode keep
     * the values from the latest load.
     */
    public final void revertToPrevious() {
        this.level = this.previousLevel;
        this.tiles = this.previousTiles;
    }
    public final void revertToSaved() {
        this.level = this.savedLevel;
        this.tiles = this.savedTiles;
    }
    public final Color getPreviousColor() {
        if (this.previousLevel == null) {
            return BoardRenderer.background;
        }
        return this.previousLevel.color;
    }
    public final Color getCurrentColor() {
        return this.level.color;
    }
    /**
     * Needs game.levels to have at least two entries, and level.mapRows to have at least 12 rows
     * of at least 80 characters each.
     */
    public final void loadLevel(final LevelInfo level) {
        // Skipped on the first load, so the previous state is only recorded once a grid exists.
        if (this.tiles != null) {
            this.previousLevel = this.level;
            this.previousTiles = this.tiles;
        }
        this.level = level;
        // Compares by reference, so the level must be the same object held in game.levels.
        this.isPenultimateLevel = (level == this.game.levels[this.game.levels.length - 2]);
        this.isLastLevel = (level == this.game.levels[this.game.levels.length - 1]);
        this.levelName = this.level.name;
        this.teleports = this.level.links;
        this.tiles = new Square[20][12];
        int x = 0;
        int y = 0;
        String terrainCode;
        String itemCode;
        // every column takes four characters of a row: two for the terrain, two for the item
        for (x = 0; x < 20; ++x) {
            for (y = 0; y < 12; ++y) {
                // x << 2 is x * 4; for column 3 the terrain is characters 12 to 13 and the item is
                // characters 14 to 15.
                terrainCode = this.level.mapRows[y].substring(x << 2, (x << 2) + 2);
                itemCode = this.level.mapRows[y].substring((x << 2) + 2, (x << 2) + 4);
                this.tiles[x][y] = new Square(this.game, x, y, terrainCode, itemCode);
            }
        }
        HashMap<String, Integer> terrains = new HashMap<>();
        for (x = 0; x < 20; ++x) {
            for (y = 0; y < 12; ++y) {
                final Cell terrain = this.terrainAt(x, y);
                // Only solid floor and crack cells take part in the count.
                if (terrain.terrainType == TerrainType.SOLIDFLOOR || terrain.event == CellEvent.CRACK) {
                    terrainCode = terrain.code;
                    // Some codes are counted under another code, so their cells add to that code's
                    // total.
                    if(terrainCode.equals("0Y")){ terrainCode ="0j"; }
                    else if(terrainCode.equals("0V")){ terrainCode ="0F"; }
                    else if(terrainCode.equals("0X")){ terrainCode ="0S"; }
                    else if(terrainCode.equals("CK")){ terrainCode ="0D"; }
                    if (terrains.containsKey(terrainCode)) {
                        terrains.put(terrainCode, terrains.get(terrainCode) + 1);
                    } else { terrains.put(terrainCode, 1); }
                }
            }
        }

        this.hasSaveGame = false;
        int saveId = 0;
        // Columns are the outer loop, so numbering runs down each column first; save cells at
        // (0,5) and (1,0) get indexes 1 and 2.
        for (int locY, locX = 0; locX < 20; ++locX) {
            for (locY = 0; locY < 12; ++locY) {
                final Cell terrain = this.terrainAt(locX, locY);
                if (terrain.event == CellEvent.SAVEGAME) {
                    // Set only when at least one save-game cell exists; otherwise the level's flag
                    // is left as it was.
                    this.level.ready = true;
                    this.hasSaveGame = true;
                    terrain.saveIndex = ++saveId;
                }
            }
        }
        // the most frequent floor code becomes the dominant one
        if (terrains.size() > 0) {
            int maxCount = 0;
            for (final Map.Entry<String, Integer> entry : terrains.entrySet()) {
                // Strictly greater, so on a tie the entry met first in HashMap iteration order
                // wins, and that order doesn't follow insertion.
                if (entry.getValue() > maxCount) {
                    maxCount = entry.getValue();
                    this.dominantCode = entry.getKey();
                }
            }
        }
        // Stores the reference, not a copy, so savedTiles and tiles are the same array until tiles
        // is reassigned.
        this.savedTiles = this.tiles;
        this.savedLevel = this.level;
    }
    /**
     * Returns the third value of the first entry whose column and row match, or -1 when nothing
     * matches or the level has no links.
     */
    public final int getTeleport(final int x, final int y) {
        if (this.teleports != null) {
            for (int i = 0; i < this.teleports.length; ++i) {
                if (this.teleports[i][0] == x && this.teleports[i][1] == y) {
                    return this.teleports[i][2];
                }
            }
            return -1;
        }
        return -1;
    }
    public final String getLevelName() {
        return this.levelName;
    }
    /**
     * Both items are read before either write, so neither is lost, and setItem points each item
     * back at its new square. Moving from {2,3} to {2,4} puts the item from (2,3) at (2,4) and
     * returns it. Both positions must be inside the grid, because the array writes are not
     * bounds-checked.
     */
    public final Occupant swapTiles(final int[] from, final int[] to) {
        final Cell toItem = this.itemAt(to[0], to[1]);
        final Cell fromItem = this.itemAt(from[0], from[1]);
        this.tiles[to[0]][to[1]].setItem(fromItem);
        this.tiles[from[0]][from[1]].setItem(toItem);
        return (Occupant) fromItem;
    }
    public final Square tileAt(final int[] pos) {
        return this.tileAt(pos[0], pos[1]);
    }
    /**
     * Returns null off the grid, so callers must check the result before using it.
     */
    public final Square tileAt(final int x, final int y) {
        if (x >= 0 && x < 20 && y >= 0 && y < 12) {
            return this.tiles[x][y];
        }
        return null;
    }
    public final Cell terrainAt(final int x, final int y) {
        if (x >= 0 && x < 20 && y >= 0 && y < 12) {
            return this.tiles[x][y].terrain;
        }
        return null;
    }
    public final Cell itemAt(final int[] pos) {
        return this.itemAt(pos[0], pos[1]);
    }
    public final Cell itemAt(final int x, final int y) {
        if (x >= 0 && x < 20 && y >= 0 && y < 12) {
            return this.tiles[x][y].item;
        }
        return null;
    }
    /**
     * North is row minus one, so row 0 is the top edge; east is column plus one.
     */
    public final Square tileNorth(final int x, final int y) {
        return this.tileAt(x, y - 1);
    }
    public final Square tileSouth(final int x, final int y) {
        return this.tileAt(x, y + 1);
    }
    public final Square tileEast(final int x, final int y) {
        return this.tileAt(x + 1, y);
    }
    public final Square tileWest(final int x, final int y) {
        return this.tileAt(x - 1, y);
    }
    public final Square tileNorthEast(final int x, final int y) {
        return this.tileAt(x + 1, y - 1);
    }
    public final Square tileNorthWest(final int x, final int y) {
        return this.tileAt(x - 1, y - 1);
    }
    public final Square tileSouthEast(final int x, final int y) {
        return this.tileAt(x + 1, y + 1);
    }
    public final Square tileSouthWest(final int x, final int y) {
        return this.tileAt(x - 1, y + 1);
    }
    public final boolean isInside(final int[] pos) {
        return isInside(pos[0], pos[1]);
    }
    /**
     * Static, so it can be called without a board; it uses the same 20-by-12 bounds as tileAt.
     */
    public static boolean isInside(final int x, final int y) {
        return x >= 0 && x < 20 && y >= 0 && y < 12;
    }

}
