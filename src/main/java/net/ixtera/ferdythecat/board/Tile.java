/*
 * Turns a two-character map code into a board tile by setting inherited Cell fields. These fields
 * are the content and terrain kind, sprite-sheet positions, and an event kind with whatever data
 * that event needs, such as an arrow offset, crack and mend frames, rail side flags or lit and
 * unlit sprites. The constructor stores the game, square and code first. A chain of exact string
 * comparisons then picks at most one branch. A code that matches no branch leaves every field
 * other than game, square and code untouched.
 */
package net.ixtera.ferdythecat.board;

import net.ixtera.ferdythecat.FerdyGame;

public final class Tile extends Cell {
    /**
     * pieceName must be non-null, since the first comparison calls equals on it. Matching is exact
     * and case-sensitive, so "0D" (a plain floor) and "0d" (an arrow) pick different branches.
     */
    public Tile(FerdyGame ctx, final Square square, String pieceName) {
        game = ctx;
        this.square = square;
        code = pieceName;

        // the map code decides the tile's sprites and behaviour
        if (code.equals("0H")) {
            contentType = ContentType.HOLE;
            startPos = new int[] { 12, 2 };
        } else if (code.equals("0F")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[] { 0, 2 };
            endPos = new int[] { 0, 3 };
            lastPos = new int[] { 0, 1 };
        } else if (code.equals("0G")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[] { 1, 2 };
            endPos = new int[] { 1, 3 };
            lastPos = new int[] { 1, 1 };
        } else if (code.equals("0D")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[] { 2, 2 };
            endPos = new int[] { 2, 3 };
            lastPos = new int[] { 2, 1 };
        } else if (code.equals("0T")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[] { 3, 2 };
            endPos = new int[] { 3, 3 };
            lastPos = new int[] { 3, 1 };
        } else if (code.equals("0S")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[] { 4, 2 };
            endPos = new int[] { 4, 3 };
            lastPos = new int[] { 4, 1 };
        } else if (code.equals("0Z")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[] { 5, 2 };
            endPos = new int[] { 5, 3 };
            lastPos = new int[] { 5, 1 };
        } else if (code.equals("0j")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[] { 6, 2 };
            endPos = new int[] { 6, 3 };
            lastPos = new int[] { 6, 1 };
        } else if (code.equals("0q")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[] { 7, 2 };
            endPos = new int[] { 7, 3 };
            lastPos = new int[] { 7, 1 };
        } else if (code.equals("0k")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[] { 8, 2 };
            endPos = new int[] { 8, 3 };
            lastPos = new int[] { 8, 1 };
        } else if (code.equals("0M")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[] { 9, 2 };
            endPos = new int[] { 9, 3 };
            lastPos = new int[] { 9, 1 };
        } else if (code.equals("0N")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[] { 10, 2 };
            endPos = new int[] { 10, 3 };
            lastPos = new int[] { 10, 1 };
        } else if (code.equals("0E")) {
            contentType = ContentType.FLOOR;
            startPos = new int[] { 26, 0 };
            event = CellEvent.EXIT;
        } else if (code.equals("0l")) {
            // Arrow tiles move one step along targetPos, an offset with exactly one nonzero
            // component of size 1. "0l" and "0r" are negatives of each other, as are "0u" and
            // "0d".
            contentType = ContentType.FLOOR;
            // Arrows take columns 13 to 16 in the order "0l", "0u", "0r", "0d", with the same row
            // 2, 3 and 1 layout as plain floor.
            startPos = new int[] { 13, 2 };
            endPos = new int[] { 13, 3 };
            lastPos = new int[] { 13, 1 };
            // faceHeight is assigned only in the four arrow branches.
            faceHeight = 1;
            terrainType = TerrainType.SOLIDFLOOR;
            targetPos = new int[] { -1, 0 };
            event = CellEvent.ARROW;
        } else if (code.equals("0u")) {
            contentType = ContentType.FLOOR;
            startPos = new int[] { 14, 2 };
            endPos = new int[] { 14, 3 };
            lastPos = new int[] { 14, 1 };
            faceHeight = 1;
            terrainType = TerrainType.SOLIDFLOOR;
            // For "0u", the offset (0, -1) leaves x unchanged and lowers y by one.
            targetPos = new int[] { 0, -1 };
            event = CellEvent.ARROW;
        } else if (code.equals("0r")) {
            contentType = ContentType.FLOOR;
            startPos = new int[] { 15, 2 };
            endPos = new int[] { 15, 3 };
            lastPos = new int[] { 15, 1 };
            faceHeight = 1;
            terrainType = TerrainType.SOLIDFLOOR;
            // For "0r", the offset (1, 0) raises x by one, the negative of "0l" at column 13.
            targetPos = new int[] { 1, 0 };
            event = CellEvent.ARROW;
        } else if (code.equals("0d")) {
            contentType = ContentType.FLOOR;
            startPos = new int[] { 16, 2 };
            endPos = new int[] { 16, 3 };
            lastPos = new int[] { 16, 1 };
            faceHeight = 1;
            terrainType = TerrainType.SOLIDFLOOR;
            targetPos = new int[] { 0, 1 };
            event = CellEvent.ARROW;
        } else if (code.equals("0V")) {
            contentType = ContentType.FLOOR;
            // Each crack tile uses two adjacent rows across columns 18 to 22: startPos sits on the
            // odd row and endPos on the row one less, here rows 1 and 0. The four crack codes use
            // the row pairs 1/0, 3/2, 5/4 and 7/6.
            startPos = new int[] { 18, 1 };
            endPos = new int[] { 18, 0 };
            // Crack tiles set isFlat and assign no terrainType.
            isFlat = true;
            event = CellEvent.CRACK;
            // crack animation frames, forward and reversed
            crackFrames = new int[][] { { 18, 1 }, { 19, 1 }, { 20, 1 }, { 21, 1 }, { 22, 1 } };
            // crackFrames starts at startPos and moves one column right per frame. crackFaceFrames
            // starts at endPos, but its last two frames fall on the start row, so they equal the
            // last two crackFrames.
            crackFaceFrames = new int[][] { { 18, 0 }, { 19, 0 }, { 20, 0 }, { 21, 1 }, { 22, 1 } };
            // mendFrames and mendFaceFrames are the exact reverses of crackFrames and
            // crackFaceFrames, so a mend ends back on startPos and endPos.
            mendFrames = new int[][] { { 22, 1 }, { 21, 1 }, { 20, 1 }, { 19, 1 }, { 18, 1 } };
            mendFaceFrames = new int[][] { { 22, 1 }, { 21, 1 }, { 20, 0 }, { 19, 0 }, { 18, 0 } };
        } else if (code.equals("0Y")) {
            contentType = ContentType.FLOOR;
            // Same crack layout on rows 3 and 2.
            startPos = new int[] { 18, 3 };
            endPos = new int[] { 18, 2 };
            isFlat = true;
            event = CellEvent.CRACK;
            // crack animation frames, forward and reversed
            crackFrames = new int[][] { { 18, 3 }, { 19, 3 }, { 20, 3 }, { 21, 3 }, { 22, 3 } };
            crackFaceFrames = new int[][] { { 18, 2 }, { 19, 2 }, { 20, 2 }, { 21, 3 }, { 22, 3 } };
            mendFrames = new int[][] { { 22, 3 }, { 21, 3 }, { 20, 3 }, { 19, 3 }, { 18, 3 } };
            mendFaceFrames = new int[][] { { 22, 3 }, { 21, 3 }, { 20, 2 }, { 19, 2 }, { 18, 2 } };

        } else if (code.equals("0X")) {
            contentType = ContentType.FLOOR;
            // Same crack layout on rows 5 and 4.
            startPos = new int[] { 18, 5 };
            endPos = new int[] { 18, 4 };
            isFlat = true;
            event = CellEvent.CRACK;
            // crack animation frames, forward and reversed
            crackFrames = new int[][] { { 18, 5 }, { 19, 5 }, { 20, 5 }, { 21, 5 }, { 22, 5 } };
            crackFaceFrames = new int[][] { { 18, 4 }, { 19, 4 }, { 20, 4 }, { 21, 5 }, { 22, 5 } };
            mendFrames = new int[][] { { 22, 5 }, { 21, 5 }, { 20, 5 }, { 19, 5 }, { 18, 5 } };
            mendFaceFrames = new int[][] { { 22, 5 }, { 21, 5 }, { 20, 4 }, { 19, 4 }, { 18, 4 } };

        } else if (code.equals("CK")) {
            contentType = ContentType.FLOOR;
            // Same crack layout on rows 7 and 6. This code and "SV" are the only two here that do
            // not start with '0'.
            startPos = new int[] { 18, 7 };
            endPos = new int[] { 18, 6 };
            isFlat = true;
            event = CellEvent.CRACK;
            // crack animation frames, forward and reversed
            crackFrames = new int[][] { { 18, 7 }, { 19, 7 }, { 20, 7 }, { 21, 7 }, { 22, 7 } };
            crackFaceFrames = new int[][] { { 18, 6 }, { 19, 6 }, { 20, 6 }, { 21, 7 }, { 22, 7 } };
            mendFrames = new int[][] { { 22, 7 }, { 21, 7 }, { 20, 7 }, { 19, 7 }, { 18, 7 } };
            mendFaceFrames = new int[][] { { 22, 7 }, { 21, 7 }, { 20, 6 }, { 19, 6 }, { 18, 6 } };

        } else if (code.equals("0-")) {
            // railSides holds one flag per side, 1 where the track connects. Indices 0/2 and
            // 1/3 are opposite, so straights set an opposite pair and corners an adjacent pair.
            // startPos and unlitPos match, and litPos is the lit sprite.
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            // Each two-sided rail has litPos two rows further down in the same column as startPos.
            // For example "0-" goes from (27, 2) to (27, 4).
            startPos = new int[]{ 27, 2 };
            unlitPos = new int[]{ 27, 2 };
            litPos = new int[]{ 27, 4 };
            railSides = new int[] { 0, 1, 0, 1 };
            event = CellEvent.RAIL;

        } else if (code.equals("0|")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[]{ 27, 1 };
            unlitPos = new int[]{ 27, 1 };
            litPos = new int[]{ 27, 3 };
            railSides = new int[] { 1, 0, 1, 0 };
            event = CellEvent.RAIL;

        } else if (code.equals("0/")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[]{ 28, 1 };
            unlitPos = new int[]{ 28, 1 };
            litPos = new int[]{ 28, 3 };
            // Corner flags: "0/" joins sides 1 and 2, "0~" joins 2 and 3, "0%" joins 0 and 1, and
            // "0)" joins 0 and 3.
            railSides = new int[] { 0, 1, 1, 0 };
            event = CellEvent.RAIL;

        } else if (code.equals("0~")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[]{ 29, 1 };
            unlitPos = new int[]{ 29, 1 };
            litPos = new int[]{ 29, 3 };
            railSides = new int[] { 0, 0, 1, 1 };
            event = CellEvent.RAIL;

        } else if (code.equals("0%")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[]{ 28, 2 };
            unlitPos = new int[]{ 28, 2 };
            litPos = new int[]{ 28, 4 };
            railSides = new int[] { 1, 1, 0, 0 };
            event = CellEvent.RAIL;

        } else if (code.equals("0)")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[]{ 29, 2 };
            unlitPos = new int[]{ 29, 2 };
            litPos = new int[]{ 29, 4 };
            railSides = new int[] { 1, 0, 0, 1 };
            event = CellEvent.RAIL;


        } else if (code.equals("0>")) {
            // A rail exit connects on one side only. Its lit sprite is borrowed from a
            // straight rail. A flag at index 0 or 2 uses the "0|" lit sprite (27, 3), and index 1
            // or 3 uses the "0-" lit sprite (27, 4).
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            // Exit sprites sit in row 5 or 6, and each differs from its litPos, which points back
            // into column 27.
            startPos = new int[]{ 27, 6 };
            unlitPos = new int[]{ 27, 6 };
            litPos = new int[]{ 27, 3 };
            railSides = new int[] { 1, 0, 0, 0 };
            // RAILEXIT marks these one-sided pieces apart from the RAIL pieces above, which
            // connect on two sides.
            event = CellEvent.RAILEXIT;

        } else if (code.equals("0@")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[]{ 27, 5 };
            unlitPos = new int[]{ 27, 5 };
            litPos = new int[]{ 27, 3 };
            // The flag sits at index 2, so by the rule above its lit sprite is the "0|" one at
            // (27, 3).
            railSides = new int[] { 0, 0, 1, 0 };
            event = CellEvent.RAILEXIT;

        } else if (code.equals("0<")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[]{ 28, 5 };
            unlitPos = new int[]{ 28, 5 };
            litPos = new int[]{ 27, 4 };
            // Index 3 takes the "0-" lit sprite (27, 4), as index 1 does in "0=" below.
            railSides = new int[] { 0, 0, 0, 1 };
            event = CellEvent.RAILEXIT;

        } else if (code.equals("0=")) {
            contentType = ContentType.FLOOR;
            terrainType = TerrainType.SOLIDFLOOR;
            startPos = new int[]{ 29, 5 };
            unlitPos = new int[]{ 29, 5 };
            litPos = new int[]{ 27, 4 };
            railSides = new int[] { 0, 1, 0, 0 };
            event = CellEvent.RAILEXIT;


        } else if (code.equals("0O")) {
            // The level icon has three distinct sprites in row 0: startPos and solvedPos at column
            // 27, unlitPos at column 28 and litPos at column 29. Along with "SV" below, it is the
            // only tile here that sets isVisible.
            terrainType = TerrainType.SOLIDFLOOR;
            contentType = ContentType.FLOOR;
            isVisible = true;
            // openSides starts as four false values.
            openSides = new boolean[4];
            startPos = new int[]{ 27, 0 };
            solvedPos = new int[]{ 27, 0 };
            unlitPos = new int[]{ 28, 0 };
            litPos = new int[]{ 29, 0 };
            event = CellEvent.LEVELICON;

        }  else if (code.equals("SV")) {
            // The save tile mirrors the level icon's setup but points all four sprite fields at
            // (28, 0), the icon's unlitPos, and uses the SAVEGAME event.
            terrainType = TerrainType.SOLIDFLOOR;
            contentType = ContentType.FLOOR;
            isVisible = true;
            openSides = new boolean[4];
            startPos = new int[]{ 28, 0 };
            solvedPos = new int[]{ 28, 0 };
            unlitPos = new int[]{ 28, 0 };
            litPos = new int[]{ 28, 0 };
            event = CellEvent.SAVEGAME;
        }
    }
}
