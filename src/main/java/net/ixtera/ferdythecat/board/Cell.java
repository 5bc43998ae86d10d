/*
 * Base type for the terrain and item cells held by a Square. It carries their movement, animation,
 * visibility and event fields. The constructor resets every field to a fixed starting value. The
 * class also loads the shared lookup tables once and supplies vectorOf to build their entries.
 */
package net.ixtera.ferdythecat.board;

import java.util.HashMap;

import net.ixtera.ferdythecat.Animation;
import net.ixtera.ferdythecat.FerdyGame;

/**
 * Shared state for terrain and item cells. Every optional field starts null, and each cell begins
 * with a face height of 2 and code "00".
 */
public class Cell {
        /**
         * The tables are static, so every cell reads the same instances; pushMap, turnMap and
         * jumpMap are visible only inside the package, while boxMap is public.
         */
        static final HashMap<String, int[]> pushMap = new PushMap();
    public static final HashMap<String, int[]> boxMap = new BoxMap();
        static final HashMap<String, int[]> turnMap = new TurnMap();
        static final HashMap<String, int[]> jumpMap = new JumpMap();

    static {
        new SlideMap();
    }

    public FerdyGame game;
    /**
     * For items, Square.setItem points this back at the square that now holds the item.
     */
    public Square square;
    public boolean isAnimating;
    public TerrainType terrainType;
    public ContentType contentType;
    public boolean hasMoved;
      public boolean[] openSides;
     public int[][] mendFaceFrames;
    public boolean isMoving;
    public boolean isFlat;
    public boolean isFalling;
    public boolean isPushable;
    public boolean isCrushable;
    public boolean isSelected;
    public boolean isVisible;
    public boolean isEnabled;
    public boolean isExploded;
    public int[] lastStep;
    public int[] startPos;
    public int[] endPos;
    public int[] targetPos;
    public int[] lastPos;
      public int[] unlitPos;
      public int[] solvedPos;
    public int[] railSides;
    public int[] litPos;
    public int linkedLevel;
    public int faceHeight;
    public int blockSize;
    public String code;
    /**
     * Board.loadLevel numbers save-game terrain cells from 1 in column-first order; other cells
     * leave it at the default of 0.
     */
    public int saveIndex;
      public int[][] crackFrames;
      public int[][] crackFaceFrames;
      public int[][] mendFrames;
       public HashMap properties;
      public Animation animation;
      public CellEvent event;
  
    
    /**
     * Along with the javadoc defaults, a new cell starts with both types NONE, event NONE,
     * blockSize 0, and hidden and disabled.
     */
    public Cell() {
        this.terrainType = TerrainType.NONE;
        this.contentType = ContentType.NONE;
        this.startPos = null;
        this.endPos = null;
        this.lastPos = null;
        this.properties = null;
        this.isMoving = false;
        this.isFlat = false;
        this.isFalling = false;
        this.isPushable = false;
        this.isCrushable = false;
        this.isExploded = false;
        this.code = "00";
        this.isAnimating = false;
        this.hasMoved = false;
        this.targetPos = null;
        this.lastStep = null;
        this.openSides = null;
        this.blockSize = 0;
        this.animation = null;
            this.crackFrames = null;
        this.crackFaceFrames = null;
        this.mendFrames = null;
        this.mendFaceFrames = null;
            this.litPos = null;
            this.unlitPos = null;
            this.railSides = null;
            this.solvedPos = null;
        this.isSelected = false;
        this.isVisible = false;
        this.isEnabled = false;
        this.faceHeight = 2;
        this.event = CellEvent.NONE;
    }
    
    /**
     * Returns the varargs array itself, so each call with separate numbers yields a new
     * two-element array.
     */
    static int[] vectorOf(final int... array) {
        return array;
    }
}
