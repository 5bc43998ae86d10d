/*
 * Draws every frame of the game with libGDX: the 20-by-12 puzzle board in layered passes, the
 * level transitions, the title and win screens, and text built from a tile-sheet font. All drawing
 * goes through one SpriteBatch and one ShapeRenderer on a single tileset texture, with grid cells
 * placed around the origin, which an OrthographicCamera built from only a viewport size puts at
 * the window centre. Each frame method sets both projection matrices from camera.combined, clears,
 * then draws; the transitions write the shared fields transitionProgress, wipeStep and reversed,
 * which renderBoard, isTileVisible and isColumnReached then read. Many passes first build a
 * stencil mask with colour writes off and then draw only where that mask was set. drawText begins
 * and ends the batch itself, so callers end the batch around every text call.
 */
package net.ixtera.ferdythecat.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.HashMap;

import net.ixtera.ferdythecat.AnimationType;
import net.ixtera.ferdythecat.FerdyGame;
import net.ixtera.ferdythecat.SaveData;
import net.ixtera.ferdythecat.board.Board;
import net.ixtera.ferdythecat.board.Cell;
import net.ixtera.ferdythecat.board.CellEvent;
import net.ixtera.ferdythecat.board.ContentType;
import net.ixtera.ferdythecat.board.Square;

public final class BoardRenderer {
    private FerdyGame game;
    private Board board;
    /**
     * Public and replaced by resize; every frame method reads camera.combined afresh, so a
     * replaced camera takes effect on the next frame.
     */
    public OrthographicCamera camera;
    private SpriteBatch batch;
    private Texture tilesetTexture;
    private Texture tileTexture;
    private ShapeRenderer shapes;
    /**
     * When true, frames clear to the level colour over the whole window; when false they clear to
     * black and fill a 22-by-16-cell rectangle, and resize then forces scale to 3.
     */
    private boolean fullScreen = true;
    public int screenWidth;
    public int screenHeight;
    /**
     * Dark colour used as the fade target in fadeToBackground and as the fill behind the title
     * screen.
     */
    public static final Color background;
    private static Color highlightColor;
    private static Color accentColor;
    private static Color hintColor;
    private static Color creditColor;
    private static Color nameColor;
    private static Color dimYellow;
    private static Color dimWhite;
    private static Color errorColor;
    private static Color levelColor;
    private static Color promptColor;
    private static Color solvedColor;
    private static Color faintWhite;

    static {
        // Color.valueOf reads a six-digit hex RGB string, while the rest are RGBA floats; the
        // three colours with alpha .5 come out half-transparent because SpriteBatch blends by
        // default.
        background = Color.valueOf("00001b");
        highlightColor = new Color(1f, 1f, 0.7f, 1f);
        accentColor = new Color(1f, 0.5f, 0.8f, 1f);
        hintColor = new Color(1f, 1f, 0.7f, 1f);
        creditColor = new Color(1f, 1f, 0.7f, 1f);
        nameColor = new Color(1f, 1f, 0.4f, 1f);
        dimYellow = new Color(1f, 1f, 0.0f, .5f);
        dimWhite = new Color(1f, 1f, 1f, .5f);
        errorColor = new Color(1f, 0.3f, 0.3f, 1f);
        levelColor = new Color(1f, 1f, 0.2f, 1f);
        promptColor = new Color(1f, 1f, 0.7f, 1f);
        solvedColor = new Color(0.2f, 1f, 0.2f, 1f);
        faintWhite = new Color(1, 1f, 1f, .5f);
    }


    /**
     * Size in texture pixels of one tileset cell; every source coordinate is a cell index times
     * this value, and font glyphs use half of it as their width.
     */
    private int tileSize = 12;
    /**
     * Integer zoom from texture pixels to screen pixels, set by resize; it stays 1 until the first
     * resize.
     */
    public int scale = 1;
    /**
     * Screen size of one cell, computed once here as 12 and afterwards only by resize, so any code
     * that changes scale must recompute it as well.
     */
    public int scaledTileSize = tileSize * scale;
    /**
     * Fraction of the running transition, written by playWipe, playSlide and fadeToBackground from
     * elapsed milliseconds; it is not clamped here, so it passes 1 if a transition is drawn past
     * its nominal length.
     */
    private float transitionProgress;
    /**
     * Threshold compared with i + j in isTileVisible and with 19 minus the column in
     * isColumnReached; set by playWipe and playSlide and left at its last value afterwards.
     */
    private int wipeStep;
    /**
     * Flips which side of the wipe threshold is visible; the transitions set it to forward for the
     * outgoing level and to its negation for the incoming one, so the two levels take
     * complementary cells.
     */
    private boolean reversed = false;
    /**
     * Maps a one-character string, or a punctuation name, to the {column, row} of its glyph;
     * columns count half-width cells and rows count full cells.
     */
    private HashMap glyphIndex;

    /**
     * Builds the glyph table, sets initial GL state and creates the camera, batch, shape renderer
     * and tileset texture. scale stays 1 until resize runs, so any frame drawn before that uses 12
     * screen pixels per cell.
     */
    public BoardRenderer(FerdyGame g) {

        this.glyphIndex = new HashMap();
        // Lowercase letters sit in glyph row 39 at columns 0 to 25 in alphabet order; uppercase
        // letters use row 38, digits row 41 and punctuation names row 40.
        this.glyphIndex.put("a", new int[]{0, 39});
        this.glyphIndex.put("b", new int[]{1, 39});
        this.glyphIndex.put("c", new int[]{2, 39});
        this.glyphIndex.put("d", new int[]{3, 39});
        this.glyphIndex.put("e", new int[]{4, 39});
        this.glyphIndex.put("f", new int[]{5, 39});
        this.glyphIndex.put("g", new int[]{6, 39});
        this.glyphIndex.put("h", new int[]{7, 39});
        this.glyphIndex.put("i", new int[]{8, 39});
        this.glyphIndex.put("j", new int[]{9, 39});
        this.glyphIndex.put("k", new int[]{10, 39});
        this.glyphIndex.put("l", new int[]{11, 39});
        this.glyphIndex.put("m", new int[]{12, 39});
        this.glyphIndex.put("n", new int[]{13, 39});
        this.glyphIndex.put("o", new int[]{14, 39});
        this.glyphIndex.put("p", new int[]{15, 39});
        this.glyphIndex.put("q", new int[]{16, 39});
        this.glyphIndex.put("r", new int[]{17, 39});
        this.glyphIndex.put("s", new int[]{18, 39});
        this.glyphIndex.put("t", new int[]{19, 39});
        this.glyphIndex.put("u", new int[]{20, 39});
        this.glyphIndex.put("v", new int[]{21, 39});
        this.glyphIndex.put("w", new int[]{22, 39});
        this.glyphIndex.put("x", new int[]{23, 39});
        this.glyphIndex.put("y", new int[]{24, 39});
        this.glyphIndex.put("z", new int[]{25, 39});

        this.glyphIndex.put("A", new int[]{0, 38});
        this.glyphIndex.put("B", new int[]{1, 38});
        this.glyphIndex.put("C", new int[]{2, 38});
        this.glyphIndex.put("D", new int[]{3, 38});
        this.glyphIndex.put("E", new int[]{4, 38});
        this.glyphIndex.put("F", new int[]{5, 38});
        this.glyphIndex.put("G", new int[]{6, 38});
        this.glyphIndex.put("H", new int[]{7, 38});
        this.glyphIndex.put("I", new int[]{8, 38});
        this.glyphIndex.put("J", new int[]{9, 38});
        this.glyphIndex.put("K", new int[]{10, 38});
        this.glyphIndex.put("L", new int[]{11, 38});
        this.glyphIndex.put("M", new int[]{12, 38});
        this.glyphIndex.put("N", new int[]{13, 38});
        this.glyphIndex.put("O", new int[]{14, 38});
        this.glyphIndex.put("P", new int[]{15, 38});
        this.glyphIndex.put("Q", new int[]{16, 38});
        this.glyphIndex.put("R", new int[]{17, 38});
        this.glyphIndex.put("S", new int[]{18, 38});
        this.glyphIndex.put("T", new int[]{19, 38});
        this.glyphIndex.put("U", new int[]{20, 38});
        this.glyphIndex.put("V", new int[]{21, 38});
        this.glyphIndex.put("W", new int[]{22, 38});
        this.glyphIndex.put("X", new int[]{23, 38});
        this.glyphIndex.put("Y", new int[]{24, 38});
        this.glyphIndex.put("Z", new int[]{25, 38});

        this.glyphIndex.put("0", new int[]{0, 41});
        this.glyphIndex.put("1", new int[]{1, 41});
        this.glyphIndex.put("2", new int[]{2, 41});
        this.glyphIndex.put("3", new int[]{3, 41});
        this.glyphIndex.put("4", new int[]{4, 41});
        this.glyphIndex.put("5", new int[]{5, 41});
        this.glyphIndex.put("6", new int[]{6, 41});
        this.glyphIndex.put("7", new int[]{7, 41});
        this.glyphIndex.put("8", new int[]{8, 41});
        this.glyphIndex.put("9", new int[]{9, 41});

        // drawText translates each punctuation character into one of these names before the
        // lookup, so a new glyph needs both an entry here and a matching branch there.
        this.glyphIndex.put("dot", new int[]{0, 40});
        this.glyphIndex.put("comma", new int[]{1, 40});
        this.glyphIndex.put("colon", new int[]{2, 40});
        this.glyphIndex.put("semicolon", new int[]{3, 40});
        this.glyphIndex.put("minus", new int[]{4, 40});
        this.glyphIndex.put("apostrophe", new int[]{5, 40});
        this.glyphIndex.put("quote", new int[]{6, 40});
        this.glyphIndex.put("parenthesis_open", new int[]{7, 40});
        this.glyphIndex.put("parenthesis_close", new int[]{8, 40});
        this.glyphIndex.put("rarr", new int[]{9, 40});
        this.glyphIndex.put("larr", new int[]{10, 40});
        this.glyphIndex.put("squarebracket_open", new int[]{11, 40});
        this.glyphIndex.put("squarebracket_close", new int[]{12, 40});
        this.glyphIndex.put("equal", new int[]{13, 40});
        this.glyphIndex.put("curlybracket_open", new int[]{14, 40});
        this.glyphIndex.put("curlybracket_close", new int[]{15, 40});
        this.glyphIndex.put("slash", new int[]{16, 40});
        this.glyphIndex.put("backslash", new int[]{17, 40});
        this.glyphIndex.put("exclamation", new int[]{18, 40});
        this.glyphIndex.put("question", new int[]{19, 40});
        this.glyphIndex.put("hash", new int[]{20, 40});
        this.glyphIndex.put("percent", new int[]{21, 40});


        FPSLogger fpsLogger = new FPSLogger();
        // Black clear colour until clearBackground or a transition sets the level colour; render's
        // full-screen branch clears with whichever colour was set last.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glEnable(GL20.GL_BLEND);

        this.game = g;
        this.board = g.board;

        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = Gdx.graphics.getHeight();
        // The viewport is given in screen pixels, so one world unit is one pixel and the origin
        // lies at the centre of the window.
        this.camera = new OrthographicCamera(this.screenWidth, this.screenHeight);
        this.batch = new SpriteBatch();
        this.shapes = new ShapeRenderer();
        this.tilesetTexture = new Texture(Gdx.files.internal("ts"));
        // Nearest filtering keeps the pixel-art edges sharp when cells are magnified by scale.
        this.tilesetTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        this.tileTexture = SaveData.darkMode ? this.tilesetTexture : this.tilesetTexture;

    }

    /**
     * The batch is shared with callers; they must not leave it begun when calling drawText or any
     * frame method here, because those call begin themselves and SpriteBatch throws if begun
     * twice.
     */
    public final SpriteBatch getBatch() {
        return this.batch;
    }

    /**
     * Only sets the GL clear colour to the level colour with alpha 1; the actual clearing happens
     * at the next glClear with the colour bit, as in render's full-screen branch.
     */
    public final void clearBackground() {
        Color level = board.getCurrentColor();
        Gdx.gl.glClearColor(level.r, level.g, level.b, 1f);
    }

    /**
     * Draws one frame of a diagonal wipe between the previous and the newly loaded level, lasting
     * one second from levelLoadTime. Both levels go through renderBoard with opposite reversed
     * flags, so while the level is ready most passes take each cell from only one of them, split
     * along i + j = wipeStep. forward grows the new level from cell (0,0) at the top left;
     * diagonal also paints the boundary line.
     */
    public final void playWipe(boolean forward, boolean diagonal) {
        this.batch.setProjectionMatrix(this.camera.combined);
        this.shapes.setProjectionMatrix(this.camera.combined);
        // Elapsed seconds since the level load: 250 ms gives 0.25, and it reaches 1 after one
        // second.
        this.transitionProgress = ( System.currentTimeMillis() - game.levelLoadTime ) / 1000f;
        // tileSize * 2 + 10 is 34, past the largest i + j of 30 on the grid, so the wipe finishes
        // beyond the board. At 0.25 forward gives (int)(34 * 0.25) = 8; backward gives (int)(34 *
        // 0.75) = 25, counting down from 34.
        this.wipeStep = (int) ( ( this.tileSize * 2 + 10 ) * ( forward ? this.transitionProgress : ( 1 - this.transitionProgress ) ) );
        Color newColor = board.getCurrentColor();
        Color oldColor = board.getPreviousColor();
        // cpy keeps the board's colour intact, because lerp writes its result into the Color it is
        // called on.
        Color currentColor = oldColor.cpy().lerp( newColor, this.transitionProgress );

        // Full-screen clears straight to the blended colour; otherwise the window is cleared to
        // black and only the play area is filled with it.
        if ( this.fullScreen ) {
            Gdx.gl.glClearColor( currentColor.r, currentColor.g, currentColor.b, 1f );
            Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );
        }
        else {
            Gdx.gl.glClearColor( 0f, 0f, 0f, 1f );
            Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );
            this.fillBackground( currentColor );
        }

        // Background stripes
        if ( this.game.board.hasSaveGame || ( this.game.board.previousLevel == null ? false : this.game.board.previousLevel.ready ) ) {
            // renderStripes has further conditions of its own, so this call may still draw
            // nothing.
            this.renderStripes();
        }

        // Previous level, if there is one
        if ( this.game.board.previousLevel != null ) {
            // Switches the board's contents to the outgoing level for this render; revertToSaved
            // below switches back before the new level is drawn.
            this.board.revertToPrevious();
            this.reversed = forward;
            this.renderBoard();
            // renderBoard leaves the stencil from its last mask pass in place, so it is cleared
            // here before the new level builds its own masks.
            Gdx.gl.glClear( GL20.GL_STENCIL_BUFFER_BIT );
        }

        // New level
        this.board.revertToSaved();
        // Opposite of the previous level's flag: going forward, the new level shows cells with i +
        // j below wipeStep and the old level the rest, so with wipeStep 17 cell (5,4) comes from
        // the new level and (15,4) from the old.
        this.reversed = !forward;
        this.renderBoard();

        if ( diagonal ) {
            // Highlight the current wipe diagonal
            Color lightColor = currentColor.cpy().lerp( Color.WHITE, 0.4f );
            // Fills each grid position whose i + j equals wipeStep; once wipeStep passes 30
            // nothing matches and the line disappears. drawRect runs its own shape pass, which
            // works here because renderBoard has already ended the batch.
            for ( int i = 0; i < 20; i++ ) {
                for ( int j = 0; j < 12; j++ ) {
                    if ( i + j == this.wipeStep ) {
                        this.drawRect( i, j, lightColor );
                    }
                }
            }
        }
    }

    /**
     * Column filter for playSlide: not reversed it accepts columns from 19 - wipeStep upward,
     * reversed those up to 19 - wipeStep. With wipeStep 5 that is 14 to 19, or 0 to 14; column 19
     * - wipeStep passes both tests, so both levels draw it at the seam.
     */
    private boolean isColumnReached(int i) {
        if ( this.reversed ) {
            if ( i <= 19 - this.wipeStep ) {
                return true;
            }
            else
                return false;
        }
        else if ( i >= 19 - this.wipeStep ) {
            return true;
        }
        return false;
    }

    /**
     * Slides the previous level out and the new level in sideways over two seconds while lowering
     * the music. Drawing is clipped by a stencil rectangle as wide as the 20-column board and as
     * tall as the window, so shifted tiles outside the board never show. Only terrain and non-hero
     * items are drawn, without wall faces, shadows or borders.
     */
    public final void playSlide(boolean forward) {
        this.batch.setProjectionMatrix(this.camera.combined);
        this.shapes.setProjectionMatrix(this.camera.combined);
        // Half the rate of playWipe: 1000 ms gives 0.5.
        this.transitionProgress = ( System.currentTimeMillis() - game.levelLoadTime ) / 2000f;
        // Music volume falls from 1 toward 0 as the slide progresses.
        this.game.audio.applyMusicVolume((1-this.transitionProgress));

        // 16 + 4 is 20, the board width; at 0.5 going forward wipeStep is 10, and isColumnReached
        // then passes just the columns that still land on the board after shifting.
        this.wipeStep = (int) ( ( 16 + 4 ) * ( forward ? this.transitionProgress : ( 1 - this.transitionProgress ) ) );
        Color newColor = board.getCurrentColor();
        Color oldColor = board.getPreviousColor();
        Color currentColor = oldColor.cpy().lerp( newColor, this.transitionProgress );

        if ( this.fullScreen ) {
            Gdx.gl.glClearColor( currentColor.r, currentColor.g, currentColor.b, 1f );
            Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );
        }
        else {
            Gdx.gl.glClearColor( 0f, 0f, 0f, 1f );
            Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );
            this.fillBackground( currentColor );
        }

        // Mask pass: with the stencil test on, every drawn fragment writes 1 into the stencil, and
        // colour writes are off so the mask itself stays invisible.
        this.batch.begin();

        Gdx.gl10.glEnable( GL10.GL_STENCIL_TEST );
        Gdx.gl10.glEnable( GL10.GL_ALPHA_TEST );
        Gdx.gl10.glStencilFunc( GL10.GL_ALWAYS, 1, 0xFFFFFFFF );
        Gdx.gl10.glStencilOp( GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE );

        Gdx.gl10.glColorMask(false, false, false, false);

        // #################################
        // ##                             ##
        // ##          Drawing            ##
        // ##                             ##
        // ##            Mask             ##
        // ##                             ##
        // #################################

        this.drawRegion( 32, 0, -this.scaledTileSize * 10, -this.screenHeight / 2, this.scaledTileSize * 20, this.screenHeight );

        // end flushes the buffered mask sprite while colour writes are still off; without this
        // flush it would be drawn later, after the state below is switched, as a visible
        // rectangle.
        this.batch.end();
        this.batch.begin();

        // From here colour is written again and fragments pass only where the stencil holds 1,
        // leaving the stencil unchanged.
        Gdx.gl10.glColorMask(true, true, true, true);
        Gdx.gl10.glStencilOp( GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP );
        Gdx.gl10.glStencilFunc(GL10.GL_EQUAL, 1, 0xff);

        float xOffset = 0;

        // Previous level slides out
        if ( this.game.board.previousLevel != null ) {
            this.board.revertToPrevious();
            this.reversed = forward;

            if ( forward ) {
                // Forward, the old level moves right by 20 * progress cells; at 0.5 that is 10, so
                // its columns 0 to 9 (those isColumnReached passes with reversed true and wipeStep
                // 10) fill board columns 10 to 19.
                xOffset = 20 * this.transitionProgress;
            }
            else {
                xOffset = -20 * this.transitionProgress;
            }

            for ( int i = 0; i < 20; i++ ) {
                for ( int j = 0; j < 12; j++ ) {
                    if ( this.isColumnReached( i ) ) {
                        this.drawMovingTile( i, j, xOffset );
                        this.drawMovingLayer( i, j, xOffset );
                    }
                }
            }
        }
        
        // New level slides in
        this.board.revertToSaved();
        this.reversed = !forward;

        if ( forward ) {
            // Forward, the new level starts 20 cells to the left and arrives at 0; at 0.5 the
            // offset is -10, so columns 9 to 19 land on -1 to 9 and the stencil clips the one at
            // -1.
            xOffset = -20 + 20 * this.transitionProgress;
        }
        else {
            xOffset = 20 - 20 * this.transitionProgress;
        }

        for ( int i = 0; i < 20; i++ ) {
            for ( int j = 0; j < 12; j++ ) {
                if ( this.isColumnReached( i ) ) {
                    this.drawMovingTile( i, j, xOffset );
                    this.drawMovingLayer( i, j, xOffset );
                }
            }
        }


        // The stencil test is turned off and the stencil cleared so later passes start from an
        // empty mask.
        this.batch.end();
        
        Gdx.gl10.glDisable( GL10.GL_STENCIL_TEST );

        Gdx.gl.glClear( GL20.GL_STENCIL_BUFFER_BIT );
    }

    /**
     * Fades the clear colour from the level colour to background over one second from
     * levelStartTime and lowers the music to match; nothing else is drawn in this frame.
     */
    public final void fadeToBackground() {
        this.batch.setProjectionMatrix(this.camera.combined);
        this.shapes.setProjectionMatrix(this.camera.combined);
        // Measured from levelStartTime, whereas the wipe and slide measure from levelLoadTime.
        this.transitionProgress = ( System.currentTimeMillis() - this.game.levelStartTime ) / 1000f;
        this.game.audio.applyMusicVolume((1-this.transitionProgress));
        
        Color newColor = background;
        // cpy keeps the board's colour unchanged, because lerp writes into its receiver.
        Color currentColor = board.getCurrentColor().cpy().lerp( newColor, this.transitionProgress );

        if ( this.fullScreen ) {
            Gdx.gl.glClearColor( currentColor.r, currentColor.g, currentColor.b, 1f );
            Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );
        }
        else {
            Gdx.gl.glClearColor( 0f, 0f, 0f, 1f );
            Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );
            this.fillBackground( currentColor );
        }
        
    }

    /**
     * Draws a normal frame: background, optional stripes, the board, the level name, and,
     * depending on game state, the undo hint, the key help, the hovered level's info or the
     * save-menu options. The undo hint, key help and menu options appear only when game.mobile is
     * false. All text is drawn after renderBoard has ended the batch, because drawText begins it
     * itself.
     */
    public final void render() {
        this.batch.setProjectionMatrix(this.camera.combined);
        this.shapes.setProjectionMatrix(this.camera.combined);
        // The full-screen branch sets no colour and relies on the one left by clearBackground or a
        // transition.
        if ( this.fullScreen ) {
            Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );
        }
        else {
            Gdx.gl.glClearColor( 0f, 0f, 0f, 1f );
            Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );

            Color newColor = board.getCurrentColor();
            this.fillBackground( newColor );
        }

        if ( this.game.board.hasSaveGame ) {
            this.renderStripes();
        }

        this.renderBoard();

        String levelName = board.getLevelName();

        // Level index 0 or below gets plain yellow, a level with teleports the accent colour and
        // any other level the hint colour; the name is centred, so the x argument 0 has no effect
        // and y 0 puts it on the top text row.
        if ( this.game.levelIndex <= 0 ) {
            this.drawText(levelName, 0f, 0f, Anchor.CENTER, Color.YELLOW);
        }
        else if ( this.game.board.teleports != null ) {
            this.drawText(levelName, 0f, 0f, Anchor.CENTER, BoardRenderer.accentColor);
        }
        else {
            this.drawText(levelName, 0f, 0f, Anchor.CENTER, BoardRenderer.hintColor);
        }

        // undoHintAlpha rises toward 1 while undo is possible and falls toward 0 otherwise. It moves at
        // 2000/180 ≈ 11.1 per second, so a full fade takes 90 ms. It is clamped to 0–1 and scales
        // the undo hint's alpha.
        float delta = Gdx.graphics.getRawDeltaTime();
        if ( !this.game.mobile ) {
            if ( this.game.canUndo ) {
                if ( this.game.undoHintAlpha < 1 ) {
                    this.game.undoHintAlpha += delta * 2000 / 180;
                    if ( this.game.undoHintAlpha > 1 ) this.game.undoHintAlpha = 1;
                }
            } else {
                if ( this.game.undoHintAlpha > 0 ) {
                    this.game.undoHintAlpha -= delta * 2000 / 180;
                    if ( this.game.undoHintAlpha < 0 ) this.game.undoHintAlpha = 0;
                }
            }

            // The undo hint and the key help are shown only on levels without links.
            if ( this.game.board.level.links == null ) {
                if ( this.game.canUndo || this.game.undoHintAlpha > 0 ) {
                    this.batch.begin();
                    // The copy keeps the shared static colour unchanged; with undoHintAlpha at 0.5
                    // the tile is drawn at half of the colour's alpha.
                    Color hintColor = BoardRenderer.hintColor.cpy();
                    hintColor.a *= this.game.undoHintAlpha;
                    this.batch.setColor(hintColor);
                    // Grid position (0, -1.5) puts the tile at the left board edge, above row 0.
                    this.drawTileAt(0f, -1.5f, 30, 3);
                    this.batch.setColor(Color.WHITE);
                    this.batch.end();
                }
                if ( this.board.level.stupidInfo ) {
                    // Each help line is two strings of equal length drawn over each other, one
                    // with the words and one with the keys; spaces are skipped by drawText but
                    // still advance, so both strings centre on the same start and their characters
                    // interleave.
                    this.drawText("  restart      leave", 0f, 14.5f, Anchor.CENTER, BoardRenderer.dimYellow);
                    this.drawText("R:         ESC:     ", 0f, 14.5f, Anchor.CENTER, BoardRenderer.dimWhite);
                    this.drawText("         move        undo", 0f, 13.5f, Anchor.CENTER, BoardRenderer.dimYellow);
                    this.drawText("        :      SPACE:    ", 0f, 13.5f, Anchor.CENTER, BoardRenderer.dimWhite);
                    this.batch.begin();

                    Color color = BoardRenderer.dimWhite;
                    this.batch.setColor(color);
                    // These four tiles end exactly where the colon of the move line begins: the
                    // 25-character centred line starts at -6.25 cells, its colon at index 8 sits
                    // at -2.25 cells, and the tile at x 6.75 spans -3.25 to -2.25. Tile row 12 and
                    // text row 13.5 both put their bottom edge at -6.5 cells.
                    this.drawTileAt(3.75f, 12f, 31, 4);
                    this.drawTileAt(4.75f, 12f, 32, 4);
                    this.drawTileAt(5.75f, 12f, 33, 4);
                    this.drawTileAt(6.75f, 12f, 34, 4);
                    this.batch.setColor(Color.WHITE);
                    this.batch.end();

                }
            }
        }
        // The hover info below needs a level with links or a save game, and the hero idle on an
        // enabled cell more than 50 ms after the level started.
        if ( this.game.board.level.links != null || this.game.board.hasSaveGame ) {
        if ( !this.game.hero.isAnimating && this.game.hero.square.terrain.isEnabled && this.game.currentTime > this.game.levelStartTime + 50 ) {
            // The level linked from the cell under the hero; the displayed number is that index
            // minus 7, so level 8 shows "Level 1".
            int levelIndex = this.game.hero.square.terrain.linkedLevel;
            if ( !this.game.board.hasSaveGame ) {
                String st = "Level " + ( levelIndex - 7 ) + " - " +
                    ( this.game.levels.length > levelIndex ? this.game.levels[levelIndex].name : "" );
                // A plain target level shows SOLVED or a start prompt; a target that has links of
                // its own shows a solved count over those linked levels instead.
                if (this.game.levels[levelIndex].links == null) {
                    this.drawText(st, 0f, 13.5f, Anchor.CENTER, levelColor);

                    if (this.game.isLevelComplete( levelIndex ) ) {
                        this.drawText("SOLVED!", 0f, 14.5f, Anchor.CENTER, solvedColor);
                    } else if ( !this.game.mobile ) { // hit ENTER to start
                        this.drawText("Hit ENTER To Start!", 0f, 14.5f, Anchor.CENTER, promptColor);
                    }
                }
                else {
                    this.drawText(st, 0f, 13.5f, Anchor.CENTER, accentColor);
                    // stats[0] is shown as the number solved and stats[1] as the total: 0 gives
                    // the start prompt (not on mobile), 3 of 5 prints (3/5 solved), and 5 of 5
                    // prints COMPLETED!.
                    int[] stats = SaveData.countSolvedIn(this.game.levels[levelIndex].links);
                    if (stats[0] == 0) {
                        if ( !this.game.mobile ) this.drawText("Hit ENTER To Start!", 0f, 14.5f, Anchor.CENTER, promptColor);
                    }
                    else if (stats[0] < stats[1]) {
                        this.drawText("(" + stats[0] + "/" + stats[1] + " solved)", 0f, 14.5f, Anchor.CENTER, errorColor);
                    }
                    else {
                        this.drawText("COMPLETED!", 0f, 14.5f, Anchor.CENTER, solvedColor);
                    }
                }
            }
            else {
                // On a save-game board only the armed-delete prompt appears here, again as a key
                // string and a word string drawn over each other.
                if ( SaveData.deleteArmed ) {
                    this.drawText("K:              ", 0f, 14.5f, Anchor.CENTER, BoardRenderer.dimYellow);
                    this.drawText("  Confirm Delete", 0f, 14.5f, Anchor.CENTER, Color.MAGENTA);
                }
            }
        }

        // Menu options: the key labels start at text x 6.5 and each takes two half-cell glyphs, so
        // the values at 7.5 begin right after them.
        if ( !this.game.mobile && this.game.board.hasSaveGame && !SaveData.deleteArmed ) {
            this.drawText( "S:",         6.5f, 12.5f, Anchor.LEFT, BoardRenderer.dimYellow );
            this.drawText( "M:",         6.5f, 13.5f,  Anchor.LEFT, BoardRenderer.dimYellow );
            this.drawText( "Q:",         6.5f, 14.5f,  Anchor.LEFT, BoardRenderer.dimYellow );
            if ( SaveData.musicOn ) {
                this.drawText( "Music is on",   7.5f, 13.5f, Anchor.LEFT, BoardRenderer.dimWhite);
            } else {
                this.drawText( "Music is off",   7.5f,  13.5f, Anchor.LEFT, BoardRenderer.dimWhite);
            }

            if ( SaveData.soundOn ) {
                this.drawText( "Sound is on",   7.5f, 12.5f,  Anchor.LEFT, BoardRenderer.dimWhite);
            } else {
                this.drawText( "Sound is off",   7.5f,  12.5f, Anchor.LEFT, BoardRenderer.dimWhite);
            }

            this.drawText( "Exit Game",   7.5f, 14.5f,  Anchor.LEFT, BoardRenderer.dimWhite);
            // 4 / 2 is integer 2, so x is 19.5 and the four half-cell glyphs end 10.5 cells right
            // of the origin, half a cell inside the 22-cell background width.
            this.drawText( "v1.0",   11 + 10.5f - 4 / 2, 14.5f,  Anchor.LEFT, BoardRenderer.faintWhite);
            this.batch.begin();
            Color color = BoardRenderer.faintWhite;
            this.batch.setColor(color);
            // Tile row j lines up with text row j + 1.5, so these icons sit beside the music line
            // (13.5) and the sound line (12.5); the overlays below mark whichever is off.
            this.drawTileAt(  12.5f +0.5f, 12f, 32, 3 );
            this.drawTileAt( 12.5f + 0.5f, 11f, 33, 3 );
            this.batch.setColor(Color.WHITE);
            if ( !SaveData.musicOn ) this.drawTileAt( 12.5f +0.5f, 12f, 32, 2 );
            if ( !SaveData.soundOn ) this.drawTileAt( 12.5f +0.5f, 11f, 32, 2 );
            this.batch.end();
        }

        }
    }

    /**
     * Draws three animated colour strips behind the save-slot menu, clipped to a band with stepped
     * corners, with the hero's walking frames on top. It draws only while the hero stands still on
     * a cell with saveIndex 3 or less, more than 50 ms after level start, and before the level is
     * ready.
     */
    private void renderStripes() {
        if ( (!this.game.hero.isAnimating) && this.game.currentTime - this.game.levelStartTime > 50
            && !this.game.levelReady && this.game.hero.square.terrain.saveIndex <= 3 ) {
            // Repeats every 12 s: 3000 ms into the cycle gives 0.25.
            float stripeAnim = ( this.game.currentTime - this.game.levelStartTime ) % 12000 / (float)12000;
            // Band index from the save stats, clamped to 0; all three strips share it unless the
            // slot is complete.
            int stripeNum = SaveData.getStats()[2] - 1;
            if ( stripeNum < 0 ) stripeNum = 0;
            int stripe2 = stripeNum;
            int stripe3 = stripeNum;
            int percentComplete = SaveData.percentComplete( SaveData.saveSlot, this.game.levels );
            if ( percentComplete == 100 ) {
                // Cycle through all stripe colors once everything is solved
                float stripeAnim2 = ( this.game.currentTime - this.game.levelStartTime )  % 84000 / (float)84000;
                // The 84 s cycle split seven ways gives each band 12 s in front: at 30 s
                // stripeAnim2 is about 0.357 and stripeNum is (int)2.5 = 2, followed by bands 3
                // and 4.
                stripeNum = (int)( stripeAnim2 * (float)7 );
                stripe2 = ( stripeNum + 1 ) % 7;
                stripe3 = ( stripeNum + 2 ) % 7;
            }
            // Three cells tall, 72 px at scale 2.
            int stripeWidth = 3 * this.scaledTileSize;
            // The double negation makes the band's bottom edge 3.5 cells above the origin.
            float stripeYOffset = -(float)this.scaledTileSize * -3.5f;
            // stripeWidth / 3 is one cell, shifted left 3 bits to make each strip 8 cells wide,
            // 192 px at scale 2.
            int stripeXDelta = ( stripeWidth / 3 ) << 3;
            int stripeXStart = -16 * this.scaledTileSize / 2;
            // The strips sit side by side from -8 cells and move left one strip width per 12 s
            // cycle; the mask spans -8 to +8 cells, so the first two strips cover it at the start
            // of a cycle and the last two at the end. At anim 0.5 and scale 2: X1 = -192 - 96 =
            // -288, X2 = -96, X3 = 96.
            int stripeX1 = (int)( stripeXStart - stripeXDelta * stripeAnim );
            int stripeX2 = (int)( stripeXStart + stripeXDelta - stripeXDelta * stripeAnim );
            int stripeX3 = (int)( stripeXStart + stripeXDelta * 2 - stripeXDelta * stripeAnim );
            // One scaled texture pixel, the step used to cut the mask's corners.
            int stripeXOffset = this.scale;

            this.batch.begin();

            Gdx.gl10.glEnable( GL10.GL_STENCIL_TEST );
            Gdx.gl10.glEnable( GL10.GL_ALPHA_TEST );
            Gdx.gl10.glStencilFunc( GL10.GL_ALWAYS, 1, 0xFFFFFFFF );
            Gdx.gl10.glStencilOp( GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE );

            Gdx.gl10.glColorMask(false, false, false, false);

            // #################################
            // ##                             ##
            // ##          Drawing            ##
            // ##                             ##
            // ##            Mask             ##
            // ##                             ##
            // #################################

            this.drawRegion( 32, 0, -this.scaledTileSize * 8, stripeYOffset + stripeXOffset * 2, this.scaledTileSize * 16, stripeWidth - stripeXOffset * 4);
            // Together with the rectangle above, these build the band outline: one inset two
            // pixels at top and bottom, one inset two pixels at left and right, and one inset one
            // pixel on every side, which steps each corner in by a pixel per row.
            this.drawRegion( 32, 0, -this.scaledTileSize * 8 + stripeXOffset * 2, stripeYOffset, this.scaledTileSize * 16 - stripeXOffset * 4, stripeWidth );
            this.drawRegion( 32, 0, -this.scaledTileSize * 8 + stripeXOffset, stripeYOffset + stripeXOffset, this.scaledTileSize * 16 - stripeXOffset * 2, stripeWidth - stripeXOffset * 2);

            // Flushes the mask before colour writes come back on.
            this.batch.end();
            this.batch.begin();

            Gdx.gl10.glColorMask(true, true, true, true);
            Gdx.gl10.glStencilOp( GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP );
            Gdx.gl10.glStencilFunc(GL10.GL_EQUAL, 1, 0xff);

            // #################################
            // ##                             ##
            // ##          Drawing            ##
            // ##                             ##
            // ##          Masked             ##
            // ##                             ##
            // #################################

            this.drawCell( this.tileSize * 24, this.tileSize * ( 12 + stripeNum * 3 ), this.tileSize * 8, this.tileSize * 3,
            		stripeX1, stripeYOffset, stripeXDelta, stripeWidth );
            // Band n is taken from an 8-by-3-cell block at cell column 24, row 12 + 3n, and drawn
            // 8 cells wide and 3 cells tall.
            this.drawCell( this.tileSize * 24, this.tileSize * ( 12 + stripe2 * 3 ), this.tileSize * 8, this.tileSize * 3,
            		stripeX2, stripeYOffset, stripeXDelta, stripeWidth );
            this.drawCell( this.tileSize * 24, this.tileSize * ( 12 + stripe3 * 3 ), this.tileSize * 8, this.tileSize * 3,
            		stripeX3, stripeYOffset, stripeXDelta, stripeWidth );

            // stripeAnim % 0.1 switches halfway through each tenth of the 12 s cycle, so the
            // frames alternate every 0.6 s; they are the hero's right-facing frames 3 and 2 of row
            // 0, drawn three cells square and centred on x 0.
            if ( stripeAnim % 0.1f > 0.05f ) {
                this.drawCell( this.tileSize * 3, this.tileSize * 0, this.tileSize, this.tileSize,
                        -this.scaledTileSize * 3 / 2, stripeYOffset - ( this.scale * 3 ), this.scaledTileSize * 3, this.scaledTileSize * 3 );
            }
            else {
                this.drawCell( this.tileSize * 2, this.tileSize * 0, this.tileSize, this.tileSize,
                        -this.scaledTileSize * 3 / 2, stripeYOffset - ( this.scale * 3 ), this.scaledTileSize * 3, this.scaledTileSize * 3 );
            }

            this.batch.end();

            Gdx.gl10.glDisable( GL10.GL_STENCIL_TEST );
            // Cleared so renderBoard's masks, drawn next, start from an empty stencil.
            Gdx.gl.glClear( GL20.GL_STENCIL_BUFFER_BIT );
        }
    }

    /**
     * Draws the title sequence over the background colour: for the first 3 s the title art stands
     * centred while the hero walks in place behind it, then title and hero move right together
     * across the screen, with the moving sound started and later stepped.
     */
    public final void renderTitle() {
        Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );
        this.batch.setProjectionMatrix(this.camera.combined);
        this.shapes.setProjectionMatrix(this.camera.combined);
        Color newColor = background;
        this.fillBackground( newColor );

        this.batch.begin();

        // Six-second timeline, not clamped: 3000 ms gives 0.5.
        float titleAnim = ( this.game.currentTime - this.game.levelStartTime ) / (float)6000;
        int titleWidth = this.screenWidth + this.scaledTileSize * 30;
        // Runs from -titleWidth / 2 at 0 to +titleWidth / 2 at 1 and is 0 at 0.5, so the switch to
        // the moving branch below does not jump; the extra 30 cells in titleWidth let the art and
        // the trailing hero leave the screen completely.
        int titleX = (int)( -titleWidth / 2 + titleWidth * titleAnim );
        int titleY = ( -this.scaledTileSize * 3 - this.scaledTileSize / 2 );

        if ( titleAnim < 0.5f ) {
            // The title art is one source cell from row 30 drawn six cells square, with a
            // 4-by-4-cell block from row 31 drawn four cells square over it.
            this.drawCell( 0, this.tileSize * 30, this.tileSize, this.tileSize,
                    -3 * this.scaledTileSize, -3 * this.scaledTileSize, 6 * this.scaledTileSize, 6 * this.scaledTileSize );
            this.drawMarker( 0, 31, 4, 4, -this.scaledTileSize * 2, -this.scaledTileSize * 2);
        } else {
            this.drawCell( 0, this.tileSize * 30, this.tileSize, this.tileSize,
                    titleX - 3 * this.scaledTileSize, -3 * this.scaledTileSize, 6 * this.scaledTileSize, 6 * this.scaledTileSize );
            this.drawMarker( 0, 31, 4, 4, titleX - this.scaledTileSize * 2, -this.scaledTileSize * 2);
        }

        // These calls repeat on every frame within each range, not once.
        if ( titleAnim >= 0.5f && titleAnim <= 0.9f ) {
            this.game.audio.startMovingSound();
        }
        else if ( titleAnim > 0.9f ) {
            this.game.audio.stepMovingSound();
        }

        // Walking cat follows the title
        if ( titleAnim % 0.2f < 0.1f ) {
            // Each 0.2 of the timeline (1.2 s) shows frame 2 for the first half and frame 3 for
            // the second; the hero trails the title by 9 cells less 6 scaled pixels.
            this.drawCell(this.tileSize * 2, 0, this.tileSize, this.tileSize,
                    titleX - 9f * this.scaledTileSize + this.scale * 6, titleY, 6 * this.scaledTileSize, 6 * this.scaledTileSize);
        } else {
            this.drawCell(this.tileSize * 3, 0, this.tileSize, this.tileSize,
                    titleX - 9f * this.scaledTileSize + this.scale * 6, titleY, 6 * this.scaledTileSize, 6 * this.scaledTileSize);
        }
        this.batch.end();
    }

    /**
     * Draws the closing screen: four colour strips cycling through all seven bands behind a band
     * 20 cells wide, the hero's walking frames, a congratulations message, and credits that change
     * page every 12 s.
     */
    public final void renderWinScreen() {
        this.batch.setProjectionMatrix(this.camera.combined);
        this.shapes.setProjectionMatrix(this.camera.combined);
        if ( this.fullScreen ) {
            Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );
        }
        else {
            Gdx.gl.glClearColor( 0f, 0f, 0f, 1f );
            Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );
            Color newColor = board.getCurrentColor();
            this.fillBackground( newColor );
        }

        {
            // Dynamic background
            float stripeAnim = ( this.game.currentTime - this.game.levelStartTime ) % 12000 / (float)12000;
            float stripeAnim2 = ( this.game.currentTime - this.game.levelStartTime )  % 84000 / (float)84000;
            // Bands cycle as in the complete case of renderStripes; a fourth strip is needed
            // because this mask is 20 cells wide, and four 8-cell strips from -10 cells cover 32
            // cells, still spanning the mask after shifting 8 cells left.
            int stripeNum = (int)( stripeAnim2 * (float)7 );
            int stripe2 = ( stripeNum + 1 ) % 7;
            int stripe3 = ( stripeNum + 2 ) % 7;
            int stripe4 = ( stripeNum + 3 ) % 7;
            int stripeWidth = 3 * this.scaledTileSize;
            // 3 cells above the origin, half a cell lower than the menu band.
            float stripeYOffset = -(float)this.scaledTileSize * -3.0f;
            int stripeXDelta = ( stripeWidth / 3 ) << 3;
            int stripeXStart = -20 * this.scaledTileSize / 2;
            int stripeX1 = (int)( stripeXStart - stripeXDelta * stripeAnim );
            int stripeX2 = (int)( stripeXStart + stripeXDelta - stripeXDelta * stripeAnim );
            int stripeX3 = (int)( stripeXStart + stripeXDelta * 2 - stripeXDelta * stripeAnim );
            int stripeX4 = (int)( stripeXStart + stripeXDelta * 3 - stripeXDelta * stripeAnim );
            int stripeXOffset = this.scale;

            this.batch.begin();

            Gdx.gl10.glEnable( GL10.GL_STENCIL_TEST );
            Gdx.gl10.glEnable( GL10.GL_ALPHA_TEST );
            Gdx.gl10.glStencilFunc( GL10.GL_ALWAYS, 1, 0xFFFFFFFF );
            Gdx.gl10.glStencilOp( GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE );

            Gdx.gl10.glColorMask(false, false, false, false);

            // #################################
            // ##                             ##
            // ##          Drawing            ##
            // ##                             ##
            // ##            Mask             ##
            // ##                             ##
            // #################################

            this.drawRegion( 32, 0, -this.scaledTileSize * 10, stripeYOffset + stripeXOffset * 2, this.scaledTileSize * 20, stripeWidth - stripeXOffset * 4);
            this.drawRegion( 32, 0, -this.scaledTileSize * 10 + stripeXOffset * 2, stripeYOffset, this.scaledTileSize * 20 - stripeXOffset * 4, stripeWidth );
            this.drawRegion( 32, 0, -this.scaledTileSize * 10 + stripeXOffset, stripeYOffset + stripeXOffset, this.scaledTileSize * 20 - stripeXOffset * 2, stripeWidth - stripeXOffset * 2);

            this.batch.end();
            this.batch.begin();

            Gdx.gl10.glColorMask(true, true, true, true);
            Gdx.gl10.glStencilOp( GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP );
            Gdx.gl10.glStencilFunc(GL10.GL_EQUAL, 1, 0xff);

            // #################################
            // ##                             ##
            // ##          Drawing            ##
            // ##                             ##
            // ##          Masked             ##
            // ##                             ##
            // #################################

            this.drawCell( this.tileSize * 24, this.tileSize * ( 12 + stripeNum * 3 ), this.tileSize * 8, this.tileSize * 3,
            		stripeX1, stripeYOffset, stripeXDelta, stripeWidth );
            this.drawCell( this.tileSize * 24, this.tileSize * ( 12 + stripe2 * 3 ), this.tileSize * 8, this.tileSize * 3,
            		stripeX2, stripeYOffset, stripeXDelta, stripeWidth );
            this.drawCell( this.tileSize * 24, this.tileSize * ( 12 + stripe3 * 3 ), this.tileSize * 8, this.tileSize * 3,
            		stripeX3, stripeYOffset, stripeXDelta, stripeWidth );
            this.drawCell( this.tileSize * 24, this.tileSize * ( 12 + stripe4 * 3 ), this.tileSize * 8, this.tileSize * 3,
            		stripeX4, stripeYOffset, stripeXDelta, stripeWidth );
            if ( stripeAnim % 0.1f > 0.05f ) {
                this.drawCell( this.tileSize * 3, this.tileSize * 0, this.tileSize, this.tileSize,
                        -this.scaledTileSize * 3 / 2, stripeYOffset - ( this.scale * 3 ), this.scaledTileSize * 3, this.scaledTileSize * 3 );
            }
            else {
                this.drawCell( this.tileSize * 2, this.tileSize * 0, this.tileSize, this.tileSize,
                        -this.scaledTileSize * 3 / 2, stripeYOffset - ( this.scale * 3 ), this.scaledTileSize * 3, this.scaledTileSize * 3 );
            }

            this.batch.end();

            Gdx.gl10.glDisable( GL10.GL_STENCIL_TEST );
            Gdx.gl.glClear( GL20.GL_STENCIL_BUFFER_BIT );
        }

        // Centred text ignores x; y 0 is the top text row and y 14 is near the bottom.
        this.drawText("Congratulations!", 0f, 0f, Anchor.CENTER, BoardRenderer.accentColor);
        this.drawText("You solved all the levels!", 0f, 14f, Anchor.CENTER, BoardRenderer.accentColor);
        {
            // Credits rotate through four pages
            int subPart = (int)( ( ( this.game.currentTime - this.game.levelStartTime + 6 * 1000 ) % ( 48 * 1000 ) ) / (float)( 48 * 1000 ) * 4 );
            // subPart shifts time by 6 s, wraps at 48 s and splits into four 12 s pages, so the
            // first page lasts only 6 s after the screen starts: at 0 ms it is (6000 / 48000) * 4
            // = 0.5, page 0, and at 6000 ms it is 1, page 1.
            if ( subPart == 0 ) {
                this.drawText("Ferdy The Cat", 0f, 6f, Anchor.CENTER, BoardRenderer.creditColor);
            }
            else if ( subPart == 1 ) {
                this.drawText("Robin Calder", 0f, 6f, Anchor.CENTER, BoardRenderer.nameColor);
                this.drawText("Game Design", 0f, 7f, Anchor.CENTER, BoardRenderer.creditColor);
                this.drawText("Artwork", 0f, 8f, Anchor.CENTER, BoardRenderer.creditColor);
                this.drawText("Programming", 0f, 9f, Anchor.CENTER, BoardRenderer.creditColor);
            }
            else if ( subPart == 2 ) {
                this.drawText("Jordan Vale", 0f, 6f, Anchor.CENTER, BoardRenderer.nameColor);
                this.drawText("Music", 0f, 7f, Anchor.CENTER, BoardRenderer.creditColor);
                this.drawText("SFX", 0f, 8f, Anchor.CENTER, BoardRenderer.creditColor);
            }
            else if ( subPart == 3 ) {
                this.drawText("Thank you for playing!", 0f, 6f, Anchor.CENTER, BoardRenderer.nameColor);
                this.drawText("(c) 2014", 0f, 7f, Anchor.CENTER, BoardRenderer.creditColor);
                this.drawText("studio.example", 0f, 8f, Anchor.CENTER, BoardRenderer.creditColor);
            }

        }
    }


    /**
     * Fills one grid cell through its own shape pass; the batch must be ended while it runs, or
     * sprite and shape output come out of order. At scale 2 cell (0,0) starts at (-240, 132).
     */
    private void drawRect( int i, int j, Color lightColor ) {
        this.shapes.begin(ShapeRenderer.ShapeType.Filled);
        this.shapes.setColor( lightColor );

        int xOffset = -10 * this.scaledTileSize + i * this.scaledTileSize;
        int yOffset = (int)( 6.5f * this.scaledTileSize - j * this.scaledTileSize - this.scaledTileSize );
        this.shapes.rect( xOffset, yOffset, this.tileSize * this.scale, this.tileSize * this.scale );
        this.shapes.end();
    }
    
    /**
     * While game.justMoved is set every cell is visible. Otherwise, not reversed, a cell shows
     * when i + j is below wipeStep, and reversed inverts that; with wipeStep 10, cell (3,4) shows
     * unreversed and (6,5) only reversed.
     */
    private boolean isTileVisible( int i, int j ) {
        if ( !this.game.justMoved &&
                !( ( i + j < this.wipeStep ) ^ this.reversed ) )
                return false;
        return true;
    }

    /**
     * Draws the board in a fixed order: top faces (plus save-slot labels before the level is
     * ready), north and east wall faces, south and west wall faces with shadows, shrinking falling
     * cells, items and hero, then borders around empty areas. Later passes overdraw earlier ones,
     * so this order decides what is on top. While game.levelReady is set, cells failing
     * isTileVisible are skipped in every pass but the south/west mask. It ends with the batch
     * ended and the stencil test off.
     */
    private void renderBoard() {
        // Top faces of the terrain
        this.batch.begin();
        for ( int i = 0; i < 20; i++ ) {
            for ( int j = 0; j < 12; j++ ) {
                if ( this.game.levelReady && !this.isTileVisible(i, j) )
                    continue;
                Cell cell = this.board.terrainAt(i, j);
                int[] coords = cell.startPos;
                // Save-slot and exit labels are drawn only on menu cells before the level is
                // ready; the batch is ended around them because drawText begins it itself.
                if ( cell.event == CellEvent.SAVEGAME && !this.game.levelReady ) {
                    this.batch.end();
                    // Slots with saveIndex 3 or below get a name and a progress label; a higher
                    // saveIndex is the exit entry.
                    if ( cell.saveIndex <= 3 ) {
                        Color color = BoardRenderer.faintWhite;
                        int adjust = 1;
                        // The label lights up only while the hero stands still on this cell, more
                        // than 50 ms after the level started. It turns magenta when deleteArmed is
                        // set.
                        if ( cell.square.item == this.game.hero && !this.game.hero.isAnimating && this.game.currentTime > this.game.levelStartTime + 50 ) {
                            color = BoardRenderer.highlightColor;
                            if ( SaveData.deleteArmed ) color = Color.MAGENTA;
                        }
                        // Text x i + 2.5 and y j + 1.5 place the label one and a half cells right
                        // of the cell's left edge and level with its row, since text x t lines up
                        // with tile x t - 1 and text y t with tile row t - 1.5.
                        drawText("SAVE SLOT " + cell.saveIndex, i + 2.5f, j + 0.5f + adjust, Anchor.LEFT, color);
                        if ( cell.square.item == this.game.hero && !this.game.hero.isAnimating && this.game.currentTime > this.game.levelStartTime + 50 ) {
                            color = BoardRenderer.solvedColor;
                            if ( SaveData.deleteArmed ) color = Color.MAGENTA;
                        }
                        // The percent label starts at text x i + 8.5, six cells after the slot
                        // name.
                        String percentLabel = SaveData.percentLabel(cell.saveIndex, this.game.levels);
                        this.drawText(percentLabel, i + 8.5f, j + 0.5f + adjust, Anchor.LEFT, color);
                        this.batch.begin();
                        // The delete hint appears only for the hovered slot with some progress,
                        // and only while delete is not armed.
                        if ( cell.square.item == this.game.hero && !this.game.hero.isAnimating && this.game.currentTime > this.game.levelStartTime + 50
                            && SaveData.percentComplete( cell.saveIndex, this.game.levels ) > 0 && !SaveData.deleteArmed ) {
                            this.batch.end();
                            // Half a cell after the percent label ends: a 3-character label spans
                            // i + 8.5 to i + 10, so D: starts at i + 10.5; the tile below uses the
                            // same number on the tile grid, which is one cell further right, just
                            // past the two glyphs of D:.
                            this.drawText("D:", i + 8 + 1 + ( percentLabel.length()) / (float)2, j + 0.5f + adjust, Anchor.LEFT, BoardRenderer.dimYellow);
                            this.batch.begin();
                            Color color2 = BoardRenderer.faintWhite;
                            this.batch.setColor(color2);
                            this.drawTileAt( i + 8 + 1 + ( percentLabel.length()) / (float)2, j, 31, 3 );
                            this.batch.setColor(Color.WHITE);
                        }
                    }
                    else {
                        Color color = BoardRenderer.faintWhite;
                        if ( cell.square.item == this.game.hero &&
                            !this.game.hero.isAnimating &&
                            this.game.currentTime > this.game.levelStartTime + 50 ) {
                            color = BoardRenderer.highlightColor;
                        }

                        this.drawText("EXIT GAME", i + 2.5f, j + 0.5f + 1f, Anchor.LEFT, color);

                        this.batch.begin();
                        this.batch.setColor(Color.WHITE);
                    }
                }
                // An animated cell replaces its static top-face coordinates with the current
                // frame.
                if ( cell.animation != null && cell.animation.type == AnimationType.TILEANIMATION) {
                    coords = cell.animation.currentStartFrame();
                }
                // A cell with no top-face coordinates draws nothing in this pass.
                if ( coords != null ) {
                    this.drawTile( i, j, coords[0], coords[1]);
                }
            }
        }
        this.batch.end();

        // Stencil mask for north and east wall faces
        this.batch.begin();
        Gdx.gl10.glEnable( GL10.GL_STENCIL_TEST );
        Gdx.gl10.glEnable( GL10.GL_ALPHA_TEST );
        Gdx.gl10.glStencilFunc( GL10.GL_ALWAYS, 1, 0xFFFFFFFF );
        Gdx.gl10.glStencilOp( GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE );

        Gdx.gl10.glColorMask(false, false, false, false);
        for ( int i = 0; i < 20; i++ ) {
            for ( int j = 0; j < 12; j++ ) {
                if ( this.game.levelReady && !this.isTileVisible(i, j) )
                    continue;
                Square square = this.board.tileAt(i, j);
                Cell cell = this.board.terrainAt(i, j);
                int faceHeight = cell.faceHeight;
                int[] coords = cell.lastPos;
                // Only raised cells with lastPos get north and east faces, as strips faceHeight
                // texture pixels thick written into the stencil; with faceHeight 3 at scale 2 the
                // north strip is the top 6 px of the 24 px cell.
                if ( coords != null && !cell.isFlat ) {
                    if ( square.getNorth() != null && Square.isDifferent(cell, square.getNorth().terrain ) ) {
                        this.batch.draw(this.tileTexture,
                                -10 * this.scaledTileSize + i * this.scaledTileSize,
                                (int)( 6.5f * this.scaledTileSize - j * this.scaledTileSize - this.scaledTileSize ) + this.scaledTileSize - faceHeight * this.scale,
                                this.tileSize * this.scale,
                                faceHeight * this.scale,
                                32, 0, this.tileSize, this.tileSize, false, false);
                    }
                    if ( square.getEast() != null && Square.isDifferent(cell, square.getEast().terrain ) ) {
                        this.batch.draw(this.tileTexture,
                                -10 * this.scaledTileSize + i * this.scaledTileSize + this.scaledTileSize - faceHeight * this.scale,
                                (int)( 6.5f * this.scaledTileSize - j * this.scaledTileSize - this.scaledTileSize ),
                                faceHeight * this.scale,
                                this.tileSize * this.scale,
                                32, 0, this.tileSize, this.tileSize, false, false);
                    }
                }
            }
        }
        this.batch.end();

        this.batch.begin();
        // The lastPos tiles drawn next appear only inside those strips.
        Gdx.gl10.glColorMask(true, true, true, true);
        Gdx.gl10.glStencilOp( GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP );
        Gdx.gl10.glStencilFunc(GL10.GL_EQUAL, 1, 0xff);

        // Draw the last-position tiles inside the mask
        for ( int i = 0; i < 20; i++ ) {
            for ( int j = 0; j < 12; j++ ) {
                if ( this.game.levelReady && !this.isTileVisible(i, j) )
                    continue;
                Cell cell = this.board.terrainAt(i, j);
                int[] coords = cell.lastPos;
                if ( coords != null ) {
                    this.drawTile(i, j, coords[0], coords[1]);
                }
            }
        }
        this.batch.end();

        // Cleared so the south/west mask starts from zero.
        Gdx.gl10.glDisable( GL10.GL_STENCIL_TEST );
        Gdx.gl.glClear( GL20.GL_STENCIL_BUFFER_BIT );

        // Stencil mask for south and west wall faces and shadows
        this.batch.begin();
        Gdx.gl10.glEnable( GL10.GL_STENCIL_TEST );
        Gdx.gl10.glEnable( GL10.GL_ALPHA_TEST );
        Gdx.gl10.glStencilFunc( GL10.GL_ALWAYS, 1, 0xFFFFFFFF );
        Gdx.gl10.glStencilOp( GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE );

        Gdx.gl10.glColorMask(false, false, false, false);
        // This pass also covers column 20 and row -1, one step east and north of the board, and
        // does not consult isTileVisible; cell and square are checked for null below for that
        // reason.
        for ( int i = 0; i <= 20; i++ ) {
            for ( int j = -1; j < 12; j++ ) {
                Square square = this.board.tileAt(i, j);
                Cell cell = this.board.terrainAt(i, j);
                int faceHeight = 0;

                int[] coords = null;
                if ( cell != null ) {
                    coords = cell.endPos;
                    faceHeight = cell.faceHeight;
                }
                if ( coords != null && !cell.isFlat ) {
                    // South strip along the bottom edge and west strip along the left edge,
                    // faceHeight texture pixels thick.
                    if ( square.getSouth() != null && Square.isDifferent(cell, square.getSouth().terrain ) ) {
                        this.batch.draw(this.tileTexture,
                                -10 * this.scaledTileSize + i * this.scaledTileSize,
                                (int)( 6.5f * this.scaledTileSize - j * this.scaledTileSize - this.scaledTileSize ),
                                this.tileSize * this.scale,
                                faceHeight * this.scale,
                                32, 0, this.tileSize, this.tileSize, false, false);
                    }
                    if ( square.getWest() != null && Square.isDifferent(cell, square.getWest().terrain ) ) {
                        this.batch.draw(this.tileTexture,
                                -10 * this.scaledTileSize + i * this.scaledTileSize,
                                (int)( 6.5f * this.scaledTileSize - j * this.scaledTileSize - this.scaledTileSize ),
                                faceHeight * this.scale,
                                this.tileSize * this.scale,
                                32, 0, this.tileSize, this.tileSize, false, false);
                    }
                }

                // Shadows for items and for empty squares next to walls
                if ( square == null
                    || square.item.contentType != ContentType.NONE && !square.item.isMoving
                    || square.terrain.contentType == ContentType.NONE
                        && ( square.getSouth() != null && square.getSouth().terrain.endPos != null
                            || square.getWest() != null && square.getWest().terrain.endPos != null
                            || square.getSouthWest() != null && square.getSouthWest().terrain.endPos != null ) ) {
                    // A shadow goes where there is no square, under any resting item, and on empty
                    // terrain touching terrain with end faces to the south, west or south-west; it
                    // covers the cell plus a two-pixel margin left and below, at scale 2 and cell
                    // (0,0) a 28 px square from (-244, 128). Like the faces it goes only into the
                    // stencil and shows as part of the end-position tiles drawn next.
                    int x = -10 * this.scaledTileSize + i * this.scaledTileSize - 2 * this.scale;
                    int y = (int)( 6.5f * this.scaledTileSize - j * this.scaledTileSize - this.scaledTileSize ) - 2 * this.scale;
                    int width = this.tileSize * this.scale + 2 * this.scale;
                    int height = this.tileSize * this.scale + 2 * this.scale;

                    // A moving item's shadow follows it: the offset reduces to targetPos *
                    // moveProgress cells, so targetPos {0, 1} at progress 0.25 and scale 2 moves y
                    // down by 24 - 18 = 6 px; y is subtracted because rows grow downward.
                    if ( square != null && square.item.isAnimating ) {
                        int[] offset = square.item.targetPos;
                        if ( offset[0] == 0 ) {
                            y -= ( this.scaledTileSize * offset[1] - offset[1] * ( 1 - this.game.moveProgress ) * this.scaledTileSize );
                        }
                        else {
                            x += ( this.scaledTileSize * offset[0] - offset[0] * ( 1 - this.game.moveProgress ) * this.scaledTileSize );
                        }
                    }
                    this.batch.draw(this.tileTexture,
                            x,
                            y,
                            width,
                            height,
                            32, 0, this.tileSize, this.tileSize, false, false);
                }

            }
        }
        this.batch.end();

        // endPos tiles show only inside the faces and shadows just masked.
        this.batch.begin();
        Gdx.gl10.glColorMask(true, true, true, true);
        Gdx.gl10.glStencilOp( GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP );
        Gdx.gl10.glStencilFunc(GL10.GL_EQUAL, 1, 0xff);

        // Draw the end-position tiles inside the mask
        for ( int i = 0; i < 20; i++ ) {
            for ( int j = 0; j < 12; j++ ) {
                if ( this.game.levelReady && !this.isTileVisible(i, j) )
                    continue;
                Cell cell = this.board.terrainAt(i, j);
                int[] coords = cell.endPos;
                if ( cell.animation != null && cell.animation.type == AnimationType.TILEANIMATION ) {
                    coords = cell.animation.currentEndFrame();
                }
                if ( coords != null ) {
                    this.drawTile(i, j, coords[0], coords[1]);
                }
            }
        }
        this.batch.end();

        // The test is turned off but this mask stays in the stencil buffer; playWipe clears it
        // before drawing the next level.
        Gdx.gl10.glDisable( GL10.GL_STENCIL_TEST );
        this.batch.begin();

        // Falling cells shrink towards their center
        for ( int i = 0; i < 20; i++ ) {
            for ( int j = 0; j < 12; j++ ) {
                Cell cell = this.board.terrainAt(i, j);
                if ( ( cell.animation != null ) && (cell.animation.type == AnimationType.FALLANIMATION ||
                    cell.animation.type == AnimationType.UNDOFALLANIMATION )) {
                    if ( this.game.levelReady && !this.isTileVisible(i, j) )
                        continue;
                    float pr = cell.animation.progress;
                    // The shrinking square is at most 8 of the 12 texture pixels and stays
                    // centred: at progress 0.5 size is 4 and offset 4. Two-pixel strips of endPos
                    // art go above and right of it, and of lastPos art below and left.
                    int size = (int)( 8 * ( 1 - pr ) );
                    int offset = ( ( this.tileSize - size ) / 2 );
                    this.drawGridCell( i, j, cell.animation.fallingSprite[0], cell.animation.fallingSprite[1], offset, offset, size, size);
                    if ( cell.endPos != null ) {
                        this.drawGridCell( i, j, cell.endPos[0], cell.endPos[1], offset, offset - 2, size, 2);
                        this.drawGridCell( i, j, cell.endPos[0], cell.endPos[1], offset + size, offset, 2, size);
                    }
                    if ( cell.lastPos != null ) {
                        this.drawGridCell( i, j, cell.lastPos[0], cell.lastPos[1], offset, offset + size, size, 2);
                        this.drawGridCell( i, j, cell.lastPos[0], cell.lastPos[1], offset - 2, offset, 2, size);
                    }
                }
            }
        }

        // Items and the hero
        for ( int i = 0; i < 20; i++ ) {
            for ( int j = 0; j < 12; j++ ) {
                if ( this.game.levelReady && !this.isTileVisible(i, j) )
                    continue;
                Square square = this.board.tileAt(i, j);
                // Inside the board every tileAt and itemAt result is dereferenced without a check.
                Cell item = this.board.itemAt(i, j);
                Square east = square.getEast();
                Square north = square.getNorth();
                Square south = square.getSouth();
                Square west = square.getWest();
                int[] coords = item.startPos;
                if ( item.contentType == ContentType.HERO ) {
                    // The hero is drawn only before the level is ready.
                    if ( !this.game.levelReady ) {
                        // Frames 0/1 face left, 2/3 face right
                        int frame = this.game.facingRight ? 2 : 0;
                        boolean stepFrame;
                        // While moving across a cell with no event, the step frame shows on cells
                        // whose column + row is odd, so it alternates as the hero crosses cells;
                        // on a disabled cell, or moving over an event cell, the base frame is
                        // kept.
                        if ( item.isAnimating && square.terrain.event == CellEvent.NONE
                            && ( item.square.column + item.square.row ) % 2 == 1 ) {
                            stepFrame = true;
                        }
                        else if ( !square.terrain.isEnabled || item.isAnimating ) {
                            stepFrame = false;
                        }
                        else {
                            // Idle: the base frame for the first 360 ms, then a toggle every 360
                            // ms; 1000 ms gives 1000 % 720 = 280, base frame, and 1100 ms gives
                            // 380, step frame.
                            long elapsed = this.game.currentTime - this.game.levelStartTime;
                            stepFrame = elapsed > 360 && elapsed % 720 > 360;
                        }
                        this.drawFacingTile( i, j, frame + ( stepFrame ? 1 : 0 ), 0, item.isAnimating, item.targetPos );
                    }
                } else if ( coords != null ) {
                    // Items without properties use their start coordinates directly; items with
                    // properties pick a variant from which neighbours connect.
                    if ( item.properties == null ) {
                        this.drawFacingTile( i, j, coords[0], coords[1], item.isAnimating, item.targetPos );
                    } else {
                        // Merging logic
                        boolean isEast = east != null && ( east.item.code.equals(item.code) || east.item.isFalling && item.terrainType == east.item.terrainType );
                        boolean isNorth = north != null && ( north.item.code.equals(item.code) || north.item.isFalling && item.terrainType == north.item.terrainType );
                        boolean isSouth = south != null && ( south.item.code.equals(item.code) || south.item.isFalling && item.terrainType == south.item.terrainType );
                        boolean isWest = west != null && ( west.item.code.equals(item.code) || west.item.isFalling && item.terrainType == west.item.terrainType );
                        // A neighbour connects if its item has the same code, or is falling with
                        // the same terrain type; the key lists north, east, south, west, so
                        // connections north and south give 1010. An item whose key is missing from
                        // properties is not drawn.
                        String key = (isNorth ? "1" : "0") + (isEast ? "1" : "0") + (isSouth ? "1" : "0") + (isWest ? "1" : "0");
                        int[] mergeOffset = (int[]) item.properties.get(key);
                        if ( mergeOffset != null ) {
                            this.drawFacingTile( i, j, coords[0] + mergeOffset[0], coords[1] + mergeOffset[1], item.isAnimating, item.targetPos );
                            if ( item.animation != null && item.animation.type == AnimationType.MERGEANIMATION ) {
                                // The merge overlay uses the same variant offset from base cell
                                // (32, 28) and the same move offset as the item under it.
                                int[] mergeCoords = new int[]{32, 28};
                                int screenX = -10 * this.scaledTileSize + i * this.scaledTileSize;
                                int screenY = (int)( 6.5f * this.scaledTileSize - j * this.scaledTileSize - this.scaledTileSize );
                                if ( item.isAnimating ) {
                                    if ( item.targetPos[0] == 0 ) {
                                        screenY -= ( this.scaledTileSize * item.targetPos[1] - item.targetPos[1] * ( 1 - this.game.moveProgress ) * this.scaledTileSize );
                                    } else {
                                        screenX += ( this.scaledTileSize * item.targetPos[0] - item.targetPos[0] * ( 1 - this.game.moveProgress ) * this.scaledTileSize );
                                    }
                                }
                                // Fade the merge overlay with the animation progress
                                this.batch.setColor( 1f, 1f, 1f, item.animation.progress );
                                // Alpha equals the merge animation's progress, so the overlay
                                // fades in as it runs; the batch colour is reset to white right
                                // after.
                                this.batch.draw( this.tileTexture,
                                        screenX,
                                        screenY,
                                        this.scaledTileSize,
                                        this.scaledTileSize,
                                        ( mergeCoords[0] + mergeOffset[0] ) * this.tileSize,
                                        ( mergeCoords[1] + mergeOffset[1] ) * this.tileSize,
                                        this.tileSize,
                                        this.tileSize,
                                        false, false);
                                this.batch.setColor( Color.WHITE );
                            }
                        }
                    }
                }
            }
        }

        // Borders around the void
        for ( int i = -1; i <= 20; i++ ) {
            for ( int j = -1; j <= 12; j++ ) {
                if ( this.game.levelReady && !this.isTileVisible(i, j) )
                    continue;
                Square square = this.board.tileAt(i, j);
                // Border pieces go on missing or empty squares, including the ring one cell beyond
                // the board, and only on levels with border set.
                if ( this.board.level.border && ( square == null || square.terrain.contentType == ContentType.NONE ) ) {
                    int[] coords = new int[]{0, 35};
                    int[] coords2 = new int[]{5, 36};
                    // Margin width in screen pixels: 5 texture pixels at the current scale, 10 at
                    // scale 2.
                    int offset = (int)( 5 * this.scale );
                    HashMap map = Cell.boxMap;
                    // Each condition is 1 when that neighbour is missing or empty and 0 when it
                    // has terrain: condition is east, 2 north, 3 south, 4 west, 5 north-east, 6
                    // north-west, 7 south-east and 8 south-west.
                    int condition = 1;
                    int condition2 = 1;
                    int condition3 = 1;
                    int condition4 = 1;
                    int condition5 = 1;
                    int condition6 = 1;
                    int condition7 = 1;
                    int condition8 = 1;
                    if ( this.board.tileEast( i, j ) != null ) {
                        condition = this.board.tileEast(i, j).terrain.contentType != ContentType.NONE? 0 : 1;
                    }
                    if ( this.board.tileNorth(i, j) != null ) {
                        condition2 = this.board.tileNorth(i, j).terrain.contentType != ContentType.NONE ? 0 : 1;
                    }
                    if ( this.board.tileSouth(i, j) != null ) {
                        condition3 = this.board.tileSouth(i, j).terrain.contentType != ContentType.NONE ? 0 : 1;
                    }
                    if ( this.board.tileWest(i, j) != null ) {
                        condition4 = this.board.tileWest(i, j).terrain.contentType != ContentType.NONE ? 0 : 1;
                    }
                    if ( this.board.tileNorthEast(i, j) != null ) {
                        condition5 = this.board.tileNorthEast(i, j).terrain.contentType != ContentType.NONE ? 0 : 1;
                    }
                    if ( this.board.tileNorthWest(i, j) != null ) {
                        condition6 = this.board.tileNorthWest(i, j).terrain.contentType != ContentType.NONE ? 0 : 1;
                    }
                    if ( this.board.tileSouthEast(i, j) != null ) {
                        condition7 = this.board.tileSouthEast(i, j).terrain.contentType != ContentType.NONE ? 0 : 1;
                    }
                    if ( this.board.tileSouthWest(i, j) != null ) {
                        condition8 = this.board.tileSouthWest(i, j).terrain.contentType != ContentType.NONE ? 0 : 1;
                    }
                    // Key in north, east, south, west order; terrain only to the north gives 0111,
                    // which Cell.boxMap turns into an offset from base cell (0, 35).
                    String key = String.valueOf(condition2) + String.valueOf(condition) + String.valueOf(condition3) + String.valueOf(condition4);
                    // Draw island margin...
                    if ( square != null && square.item.contentType != ContentType.NONE ) {
                        // An item on an empty square gets margins filled in the board colour on
                        // each side that faces terrain, plus a corner square where both adjacent
                        // sides are open but the diagonal has terrain; the batch is ended around
                        // this shape pass.
                        this.batch.end();
                        this.shapes.begin(ShapeRenderer.ShapeType.Filled);
                        this.shapes.setColor( this.board.getCurrentColor() );
                        int x = -10 * this.scaledTileSize + i * this.scaledTileSize;
                        int y = (int)( 6.5f * this.scaledTileSize - j * this.scaledTileSize - this.scaledTileSize );

                        if ( condition2 == 0 ) {
                            this.shapes.rect( x, y + this.scaledTileSize - offset, this.scaledTileSize, offset );
                        }
                        if ( condition == 0 ) {
                            this.shapes.rect( x + this.scaledTileSize - offset, y, offset, this.scaledTileSize );
                        }
                        if ( condition3 == 0 ) {
                            this.shapes.rect( x, y, this.scaledTileSize, offset );
                        }
                        if ( condition4 == 0 ) {
                            this.shapes.rect( x, y, offset, this.scaledTileSize );
                        }
                        if ( condition != 0 && condition3 != 0 && condition7 == 0 ) {
                            this.shapes.rect( x + this.scaledTileSize - offset, y, offset, offset );
                        }
                        if ( condition4 != 0 && condition3 != 0 && condition8 == 0 ) {
                            this.shapes.rect( x, y, offset, offset );
                        }
                        if ( condition != 0 && condition2 != 0 && condition5 == 0 ) {
                            this.shapes.rect( x + this.scaledTileSize - offset, y + this.scaledTileSize - offset, offset, offset );
                        }
                        if ( condition4 != 0 && condition2 != 0 && condition6 == 0 ) {
                            this.shapes.rect( x, y + this.scaledTileSize - offset, offset, offset );
                        }

                        this.shapes.end();

                        this.batch.begin();
                    }

                    // A key missing from boxMap draws no edge tile, only the corner pieces below.
                    int[] boxOffset = (int[]) map.get(key);
                    if ( boxOffset != null ) {
                        this.drawTile( i, j, coords[ 0 ] + boxOffset[ 0 ], coords[ 1 ] + boxOffset[ 1 ] );
                    }
                    // Inner corners are quarters of base cell (5, 36): xOffset and yOffset 0.5
                    // pick the right or bottom quarter, so south-east uses (0.5, 0.5) and
                    // north-west (0, 0).
                    if ( condition != 0 && condition3 != 0 && condition7 == 0 ) {
                        this.drawTileOffset(i, j, coords2[0], coords2[1], 0.5f, 0.5f, 0.5f);
                    }
                    if ( condition4 != 0 && condition3 != 0 && condition8 == 0 ) {
                        this.drawTileOffset(i, j, coords2[0], coords2[1], 0f, 0.5f, 0.5f);
                    }
                    if ( condition != 0 && condition2 != 0 && condition5 == 0 ) {
                        this.drawTileOffset(i, j, coords2[0], coords2[1], 0.5f, 0f, 0.5f);
                    }
                    if ( condition4 != 0 && condition2 != 0 && condition6 == 0 ) {
                        this.drawTileOffset(i, j, coords2[0], coords2[1], 0f, 0f, 0.5f);
                    }
                }

            }
        }

        this.batch.end();
    }

    /**
     * Terrain top face for playSlide, shifted xOffset cells sideways; a rail-exit cell shows cell
     * (27, 2) in place of its own art.
     */
    private void drawMovingTile(int i, int j, float xOffset) {
        Cell cell = this.board.terrainAt(i, j);
        int[] coords = cell.startPos;
        if ( cell.animation != null && cell.animation.type == AnimationType.TILEANIMATION) {
            coords = cell.animation.currentStartFrame();
        }
        if ( cell.event == CellEvent.RAILEXIT ) {
            coords = new int[]{27, 2};
        }
        if ( coords != null ) {
            this.drawTileAt( i + xOffset, j, coords[0], coords[1] );
        }
    }

    /**
     * Non-hero item for playSlide, using the same neighbour merge as renderBoard but without a
     * move offset and with the merge overlay at full opacity. Neighbours are read at their
     * unshifted grid positions, so the slide does not change which variant is chosen.
     */
    private void drawMovingLayer(int i, int j, float xOffset) {
        // item render
        Square square = this.board.tileAt(i, j);
        Cell item = this.board.itemAt(i, j);
        Square east = square.getEast();
        Square north = square.getNorth();
        Square south = square.getSouth();
        Square west = square.getWest();
        int[] coords = item.startPos;
        if ( item.contentType != ContentType.HERO && coords != null ) {
            if ( item.properties == null ) {
                this.drawTileAt( i + xOffset, j, coords[0], coords[1] );
            } else {
                // Merging logic
                boolean isEast = east != null && ( east.item.code.equals(item.code) || east.item.isFalling && item.terrainType == east.item.terrainType );
                boolean isNorth = north != null && ( north.item.code.equals(item.code) || north.item.isFalling && item.terrainType == north.item.terrainType );
                boolean isSouth = south != null && ( south.item.code.equals(item.code) || south.item.isFalling && item.terrainType == south.item.terrainType );
                boolean isWest = west != null && ( west.item.code.equals(item.code) || west.item.isFalling && item.terrainType == west.item.terrainType );
                String key = (isNorth ? "1" : "0") + (isEast ? "1" : "0") + (isSouth ? "1" : "0") + (isWest ? "1" : "0");
                int[] mergeOffset = (int[]) item.properties.get(key);
                if ( mergeOffset != null ) {
                    this.drawTileAt( i + xOffset, j, coords[0] + mergeOffset[0], coords[1] + mergeOffset[1] );
                    if ( item.animation != null && item.animation.type == AnimationType.MERGEANIMATION ) {
                        int[] mergeCoords = new int[]{32, 28};
                        this.drawTileAt( i + xOffset, j, mergeCoords[0] + mergeOffset[0], mergeCoords[1] + mergeOffset[1] );
                    }
                }
            }
        }
    }

    /**
     * Draws one quarter of a cell: xOffset and yOffset of 0 or 0.5 select the left/right and
     * top/bottom half both on screen and in the source cell, at half size. halfSize is 6 texture
     * pixels and halfScale is scaledTileSize / 2, 12 at scale 2.
     */
    private void drawTileOffset(int i, int j, int x, int y, float xOffset, float yOffset, float pr) {
        int halfSize = (int)(this.tileSize * 0.5f);
        int halfScale = (int)(this.scaledTileSize * 0.5f);

        this.batch.draw( this.tileTexture,
                (int)( -10 * this.scaledTileSize + i * this.scaledTileSize + this.scaledTileSize * xOffset ),
                (int)( 6.5f * this.scaledTileSize - j * this.scaledTileSize - this.scaledTileSize * yOffset - halfScale),
                halfScale,
                halfScale,
                (int)( x * this.tileSize + this.tileSize * xOffset ),
                (int)( y * this.tileSize + this.tileSize * yOffset ),
                halfSize,
                halfSize,
                false, false);
    }

    /**
     * Stretches one source cell (i, j) over a rectangle given directly in screen pixels; the mask
     * passes use it with cell (32, 0) to draw plain rectangles into the stencil.
     */
    public final void drawRegion( int i, int j, float xOffset, float zOffset, float xScale, float zScale ) {
        int cellSize = this.tileSize;
        int x = i * this.tileSize;
        int y = j * this.tileSize;
    	this.batch.draw(
    			this.tileTexture,
    			xOffset,
    			zOffset,
                xScale,
                zScale,
                x,
                y,
                cellSize,
                cellSize,
    			false,
    			false);
    }

    /**
     * Draws a 4-by-4-cell block of the texture starting at cell (cellX, cellY) into a four-cell
     * square at the given screen position.
     */
    private void drawMarker( int cellX, int cellY, int i, int j, float xOffset, float zOffset ) {
        int cellWidth = this.tileSize << 2;
        int cellHeight = this.tileSize << 2;
        int x = cellX * this.tileSize;
        int y = cellY * this.tileSize;
        float screenWidth = 4 * this.scaledTileSize;
        float screenHeight = 4 * this.scaledTileSize;
        this.batch.draw( this.tileTexture,
                xOffset,
                zOffset,
                screenWidth,
                screenHeight,
                x,
                y,
                cellWidth,
                cellHeight,
                false, false);
    }

    /**
     * Draws source cell (i, j) at one cell's screen size, at a position given in screen pixels.
     */
    public final void drawScaledTile( int i, int j, float xOffset, float zOffset ) {
        int cellSize = this.tileSize;
        int x = i * this.tileSize;
        int y = j * this.tileSize;
        int screenScaleA = this.scaledTileSize;
        int screenScaleB = this.scaledTileSize;
        this.batch.draw( this.tileTexture,
                xOffset,
                zOffset,
                screenScaleA,
                screenScaleB,
                x,
                y,
                cellSize,
                cellSize,
                false, false);
    }

    /**
     * Pass-through to the batch: source rectangle in texture pixels, destination in screen pixels,
     * with no scaling applied for the caller.
     */
    private void drawCell(int srcX, int srcY, int srcWidth, int srcHeight, float x, float y, int width, int height) {
        this.batch.draw( this.tileTexture,
                x,
                y,
                width,
                height,
                srcX,
                srcY,
                srcWidth,
                srcHeight,
                false, false);
    }

    /**
     * Copies a sub-rectangle of source cell (x, y) to the same relative spot in grid cell (i, j);
     * offsets and sizes are texture pixels from the cell's top left and are multiplied by scale on
     * screen. screenY subtracts the height because screen y points up while zOffset counts down:
     * scale 2, cell (0,0), offsets 4, size 4 gives an 8 px square at (-232, 140).
     */
    private void drawGridCell(int i, int j, int x, int y, int xOffset, int zOffset, int xScale, int zScale) {
        int screenWidth = xScale * this.scale;
        int screenHeight = zScale * this.scale;
        int screenX = -10 * this.scaledTileSize + i * this.scaledTileSize + xOffset * this.scale;
        int screenY = ( int )( 6.5f * this.scaledTileSize - j * this.scaledTileSize - zOffset * this.scale - screenHeight );
        x = x * this.tileSize + xOffset;
        y = y * this.tileSize + zOffset;
        this.batch.draw( this.tileTexture,
                screenX,
                screenY,
                screenWidth,
                screenHeight,
                x,
                y,
                xScale,
                zScale,
                false, false);
    }

    /**
     * Like drawTile plus the move offset of an animating piece. arrowOffset is a one-cell step,
     * and a zero x component means a vertical move; the offset s * d - d * (1 - p) * s reduces to
     * d * p * s, growing from 0 to one cell as moveProgress goes from 0 to 1.
     */
    private void drawFacingTile(int i, int j, int x, int y, boolean isAnimating, int[] arrowOffset ) {
        int screenX = -10 * this.scaledTileSize + i * this.scaledTileSize;
        int screenY = ( int )( 6.5f * this.scaledTileSize - j * this.scaledTileSize - this.scaledTileSize );

        // Apply offset to game characters
        if ( isAnimating ) {
            if ( arrowOffset[0] == 0 ) {
                screenY -= ( this.scaledTileSize * arrowOffset[1] - arrowOffset[1] * ( 1 - this.game.moveProgress ) * this.scaledTileSize );
            } else {
                screenX += ( this.scaledTileSize * arrowOffset[0] - arrowOffset[0] * ( 1 - this.game.moveProgress ) * this.scaledTileSize );
            }
        }

        x = x * this.tileSize;
        y = y * this.tileSize;

        int screenWidth = this.scaledTileSize;
        int screenHeight = this.scaledTileSize;
        
        this.batch.draw( this.tileTexture,
                screenX,
                screenY,
                screenWidth,
                screenHeight,
                x,
                y,
                this.tileSize,
                this.tileSize,
                false, false);
    }

    /**
     * Draws source cell (x, y) into grid cell (i, j). Columns start 10 cells left of the origin
     * and rows run downward from 6.5 cells above it, so at scale 1 cell (0,0) is at (-120, 66) and
     * cell (19,11) at (108, -66).
     */
    private void drawTile(int i, int j, int x, int y) {
        int screenX = -10 * this.scaledTileSize + i * this.scaledTileSize;
        int screenY = ( int )( 6.5f * this.scaledTileSize - j * this.scaledTileSize - this.scaledTileSize );

        x = x * this.tileSize;
        y = y * this.tileSize;

        int screenWidth = this.scaledTileSize;
        int screenHeight = this.scaledTileSize;

        this.batch.draw( this.tileTexture,
                screenX,
                screenY,
                screenWidth,
                screenHeight,
                x,
                y,
                this.tileSize,
                this.tileSize,
                false, false);
    }

    /**
     * Same as drawTile with fractional grid positions, used for sliding and for icons placed
     * between cells; the casts truncate toward zero, so i 3.75 at scale 2 gives -240 + 90 = -150.
     */
    private void drawTileAt( float i, float j, int x, int y) {
        int screenX = (int) ( -10 * this.scaledTileSize + i * this.scaledTileSize  );
        int screenY = ( int )( 6.5f * this.scaledTileSize - j * this.scaledTileSize - this.scaledTileSize  );

        x = x * this.tileSize;
        y = y * this.tileSize;

        int screenWidth = this.scaledTileSize;
        int screenHeight = this.scaledTileSize;

        this.batch.draw( this.tileTexture,
                screenX,
                screenY,
                screenWidth,
                screenHeight,
                x,
                y,
                this.tileSize,
                this.tileSize,
                false, false);
    }


    /**
     * Fills the play area through its own shape pass, falling back to the board colour when color
     * is null.
     */
    private void fillBackground(Color color) {
        this.shapes.begin(ShapeRenderer.ShapeType.Filled);
        if ( color == null ) color = board.getCurrentColor();
        this.shapes.setColor( color );
        if ( this.fullScreen ) {
            int screenHeight = this.screenHeight;
            int screenWidth = this.screenWidth;
            this.shapes.rect( -screenWidth / 2, -screenHeight / 2, screenWidth, screenHeight );
        }
        else {
            // 22 by 16 cells centred on the origin, enough for the 20-by-12 board and the text
            // rows around it.
            int screenWidth = 22 * this.scaledTileSize;
            int screenHeight = 16 * this.scaledTileSize;
            this.shapes.rect( -screenWidth / 2, -screenHeight / 2, screenWidth, screenHeight );
        }
        this.shapes.end();
    }

    /**
     * Releases the GL resources made in the constructor; no drawing method may run afterwards.
     */
    public final void dispose() {
        this.batch.dispose();
        this.tileTexture.dispose();
        this.shapes.dispose();
    }

    /**
     * Re-reads the window size, rebuilds the camera and picks the largest integer scale at which a
     * 22-by-16-cell area fits.
     */
    public final void resize() {
        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = Gdx.graphics.getHeight();
        this.camera = new OrthographicCamera(this.screenWidth, this.screenHeight);

        // Integer divisions: 1280 by 720 gives min(1280 / 264, 720 / 192) = min(4, 3) = 3. A
        // window narrower than 264 or lower than 192 pixels yields 0, and every cell then has size
        // 0.
        this.scale = Math.min(this.screenWidth / (this.tileSize * 22), this.screenHeight / (this.tileSize * 16));
        if ( !this.fullScreen )
            this.scale = 3;

        // Must follow the scale change, because every drawing method reads scaledTileSize.
        this.scaledTileSize = this.tileSize * this.scale;
        // Resets the clear colour to the level colour for the next clear.
        this.clearBackground();
    }

    /**
     * Draws a string in the tileset font, each character half a cell wide and one cell tall, and
     * begins and ends the batch itself, so it must be called with the batch ended. LEFT places the
     * first glyph at text grid (x, y), CENTER ignores x and centres the string on x 0, and SCREEN
     * takes x and y as raw pixels.
     */
    public final void drawText(String text, float x, float y, Anchor originX, Color color) {
        this.batch.begin();
        if ( color != null )
            this.batch.setColor(color);
        // Spaces draw nothing but still advance half a cell, which the overlaid help strings rely
        // on.
        for ( int ind = 0; ind < text.length(); ind++ ) {
            String character = Character.toString(text.charAt(ind));
            if ( !character.equals(" ") ) {
                // Punctuation becomes its glyph-table name; letters and digits are looked up as
                // they are.
                if (character.equals(".")) {
                    character = "dot";
                } else if (character.equals(",")) {
                    character = "comma";
                } else if (character.equals(":")) {
                    character = "colon";
                } else if (character.equals(";")) {
                    character = "semicolon";
                } else if (character.equals("-")) {
                    character = "minus";
                } else if (character.equals("\"")) {
                    character = "apostrophe";
                } else if (character.equals("'")) {
                    character = "quote";
                } else if (character.equals("(")) {
                    character = "parenthesis_open";
                } else if (character.equals(")")) {
                    character = "parenthesis_close";
                } else if (character.equals(">")) {
                    character = "rarr";
                } else if (character.equals("<")) {
                    character = "larr";
                } else if (character.equals("[")) {
                    character = "squarebracket_open";
                } else if (character.equals("]")) {
                    character = "squarebracket_close";
                } else if (character.equals("=")) {
                    character = "equal";
                } else if (character.equals("{")) {
                    character = "curlybracket_open";
                } else if (character.equals("}")) {
                    character = "curlybracket_close";
                } else if (character.equals("/")) {
                    character = "slash";
                } else if (character.equals("\\")) {
                    character = "backslash";
                } else if (character.equals("!")) {
                    character = "exclamation";
                } else if (character.equals("?")) {
                    character = "question";
                } else if (character.equals("#")) {
                    character = "hash";
                } else if (character.equals("%")) {
                    character = "percent";
                }
                // A character with no table entry, such as '+', gives null, and the next line then
                // throws NullPointerException.
                int[] coords = (int[]) this.glyphIndex.get(character);

                // Glyph columns count half cells, so 'c' at {2, 39} starts at texture x 12 and y
                // 468 with tileSize 12.
                int tileWidth = coords[0] * this.tileSize / 2;
                // Top left
                int tileHeight = coords[1] * this.tileSize;

                // Text grid: x 0 is 11 cells left of the origin and y 0 is 7 cells above it, with
                // each later character half a cell further right.
                float screenX = -11 * this.scaledTileSize + x * this.scaledTileSize + ind * this.scaledTileSize / 2;
                float screenY = 7 * this.scaledTileSize - y * this.scaledTileSize;

                if (originX == Anchor.CENTER) {
                    // The string is length / 2 cells wide, so it starts length / 4 cells left of
                    // 0; 16 characters at scale 2 start at -96 px.
                    screenX = ind * this.scaledTileSize / 2 - text.length() * this.scaledTileSize / 4;
                } else if (originX == Anchor.SCREEN) {
                    screenX = x + ind * this.scaledTileSize / 2;
                    screenY = y;
                }

                this.batch.draw(this.tileTexture,
                        screenX, screenY,
                        this.scaledTileSize / 2, this.scaledTileSize, tileWidth, tileHeight,
                        this.tileSize / 2, this.tileSize, false, false);
            }
        }
        // Restores white only when a colour was set, so a null colour leaves the batch tint as it
        // was.
        if ( color != null )
            this.batch.setColor(Color.WHITE);

        this.batch.end();
    }
}
