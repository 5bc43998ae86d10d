package net.ixtera.ferdythecat.board;

import java.util.HashMap;

import net.ixtera.ferdythecat.Animation;
import net.ixtera.ferdythecat.FerdyGame;

/**
 * Shared state for terrain and item cells. Every optional field starts null, and each cell begins
 * with two lives and code "00".
 */
public class Cell {
        /**
         * Each table maps all sixteen four-digit strings of 0s and 1s to a pair of numbers. A key
         * outside that set returns null.
         */
        static final HashMap<String, int[]> pushMap = new PushMap();
    public static final HashMap<String, int[]> boxMap = new BoxMap();
        static final HashMap<String, int[]> turnMap = new TurnMap();
        static final HashMap<String, int[]> jumpMap = new JumpMap();

    static {
        new SlideMap();
    }

    public FerdyGame game;
    public Square square;
    public boolean isAnimating;
    public TerrainType terrainType;
    public ContentType contentType;
    public boolean isHidden;
      public boolean[] openSides;
     public int[][] history;
    public boolean isMoving;
    public boolean isStuck;
    public boolean isFalling;
    public boolean isPushable;
    public boolean isCrushable;
    public boolean isSelected;
    public boolean isVisible;
    public boolean isEnabled;
    public boolean isExploded;
    public int[] spawnPos;
    public int[] startPos;
    public int[] endPos;
    public int[] targetPos;
    public int[] lastPos;
      public int[] offsetPos;
      public int[] anchor;
    public int[] velocity;
    public int[] bounds;
    public int depth;
    public int lives;
    public int frame;
    public String code;
    public int saveIndex;
      public int[][] pathPoints;
      public int[][] routes;
      public int[][] waypoints;
       public HashMap properties;
      public Animation sprite;
      public CellEvent event;
  
    
    public Cell() {
        this.terrainType = TerrainType.NONE;
        this.contentType = ContentType.NONE;
        this.startPos = null;
        this.endPos = null;
        this.lastPos = null;
        this.properties = null;
        this.isMoving = false;
        this.isStuck = false;
        this.isFalling = false;
        this.isPushable = false;
        this.isCrushable = false;
        this.isExploded = false;
        this.code = "00";
        this.isAnimating = false;
        this.isHidden = false;
        this.targetPos = null;
        this.spawnPos = null;
        this.openSides = null;
        this.frame = 0;
        this.sprite = null;
            this.pathPoints = null;
        this.routes = null;
        this.waypoints = null;
        this.history = null;
            this.bounds = null;
            this.offsetPos = null;
            this.velocity = null;
            this.anchor = null;
        this.isSelected = false;
        this.isVisible = false;
        this.isEnabled = false;
        this.lives = 2;
        this.event = CellEvent.NONE;
    }
    
    /**
     * Returns the varargs array itself. Each call builds a new array, so table entries never share
     * storage.
     */
    static int[] vectorOf(final int... array) {
        return array;
    }
}
