package net.ixtera.ferdythecat.input;

import com.badlogic.gdx.math.Rectangle;

import net.ixtera.ferdythecat.FerdyGame;

/**
 * Button placed on a tile grid; bounds use camera coordinates with the origin at the screen
 * centre.
 */
public final class Button {
	/** Button label, if any. */
	public String label;
	/** Button icon tile, if any. */
	public int[] icon;
	/** Column of button on screen grid. */
	private int column;
	/** Row of button on screen grid. */
	private int row;
	/** Width of button in grid cells. */
	private int cellWidth;
	/** Height of button in grid cells. Height is always set to 2. */
	private int cellHeight;
	private FerdyGame game;
	/** The point on the screen from which offsets are measured. */
	private Side hAlign;
	/** The point on the screen from which offsets are measured. */
	private Side vAlign;
	/** Touch hitbox for button. */
	private Rectangle hitArea;
	/** Button border. */
	Rectangle bounds;
	/** Is true if button is pressed. */
	boolean pressed;
	boolean enabled = true;
	/**
	 * Rendered frames of highlight left after a tap; counted down in InputHandler.render.
	 */
	int flash = 0;

	public Button(FerdyGame game, Side hAlign, Side vAlign, int column,
			int row, int cellWidth, int cellHeight, String label,
			int[] icon) {
		this.game = game;

		this.label = label;
		this.icon = icon;

		this.hAlign = hAlign;
		this.vAlign = vAlign;

		this.column = column;
		this.row = row;
		this.cellWidth = cellWidth;
		this.cellHeight = 2;

		// computeHitArea reads bounds, so computeBounds must run first.
		computeBounds();
		computeHitArea();
	}

	/** Compute button pixel coordinates based on grid map and screen size. */
	public final void computeBounds() {
		int x;
		int width;
		// With screenWidth 800, scaledTileSize 32, column 1 and cellWidth 2: LEFT gives x = -400 +
		// 32 = -368; RIGHT gives x = 400 - 32 - 64 = 304, keeping one tile between the right edge
		// and the screen edge.
		if (hAlign == Side.LEFT) {
			x = -(game.renderer.screenWidth / 2) + column
					* game.renderer.scaledTileSize;
			width = cellWidth * game.renderer.scaledTileSize;
		} else {
			width = cellWidth * game.renderer.scaledTileSize;
			x = (game.renderer.screenWidth / 2) - column
					* game.renderer.scaledTileSize - width;
		}

		int y;
		int height;
		if (vAlign == Side.BOTTOM) {
			y = -(game.renderer.screenHeight / 2) + row
					* game.renderer.scaledTileSize;
			height = cellHeight * game.renderer.scaledTileSize;
		} else {
			height = cellHeight * game.renderer.scaledTileSize;
			y = (game.renderer.screenHeight / 2) - row
					* game.renderer.scaledTileSize - height;
		}

		bounds = new Rectangle(x, y, width, height);
	}

	/** Compute touch hitbox coordinates based on button pixel coordinates. */
	public final void computeHitArea() {
		// With scaledTileSize 32, a 64x64 button gets a 96x96 hitbox.
		int expand = game.renderer.scaledTileSize / 2; // Half a tile on each side.
		hitArea = new Rectangle(bounds.x - expand, bounds.y - expand, bounds.width
				+ (expand << 1), bounds.height + (expand << 1));
	}

	/**
	 * @return True if the supplied coordinates match the hitbox of this button.
	 */
	public final boolean hitTest(float touchX, float touchY) {
			if (!(enabled && hitArea.contains(touchX, touchY))) {
				return false;
			}
			return true;
	}

	/** @return True if the button should be drawn. */
	public final boolean isHighlighted() {
		if (!enabled && flash <= 0) {
			return false;
		}
		return true;
	}
}
