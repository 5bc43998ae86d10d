package net.ixtera.ferdythecat.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import net.ixtera.ferdythecat.FerdyGame;
import net.ixtera.ferdythecat.SaveData;
import net.ixtera.ferdythecat.graphics.Anchor;
import net.ixtera.ferdythecat.graphics.BoardRenderer;

/** Conveniently unifies control schemes. */
public final class InputHandler implements InputProcessor {
	/** Pressed states for the current frame; false while the level is not playable. */
	public static boolean leftPressed, upPressed, rightPressed, downPressed, undoPressed;
	private static Color highlightColor = new Color(1f, 1f, 1f, 0.8f);
	private FerdyGame game;
	/**
	 * List of all active {@code Buttons}. Used for unified hittesting, drawing
	 * etc.
	 */
	private ArrayList<Button> buttons;
	/**
	 * A key or tap matching currentDirection leaves nextDirection unchanged.
	 */
	public Direction nextDirection = Direction.NONE;
	public Direction currentDirection = Direction.NONE;
	/**
	 * Set by createButtons, which must run before update, render, updateButtonStates or touchDown
	 * dereference them.
	 */
	private static Button leftButton, rightButton, upButton, downButton, startButton, undoButton,
			escapeButton, restartButton;
	/** Key sequence that marks all levels solved. */
	private static int[] cheatCode = new int[] {
	Keys.L, Keys.A, Keys.Z, Keys.Y,
	Keys.C, Keys.A, Keys.T, Keys.S,
	Keys.D, Keys.I, Keys.E };
	/**
	 * Keeps track of current location in cheat code while user is typing it.
	 */
	private int cheatIndex;

	/** Registers this handler as the input processor. */
	public InputHandler(FerdyGame game) {
		this.game = game;
		// libGDX holds one input processor, so this replaces any registered earlier.
		Gdx.input.setInputProcessor(this);
	}

	/** Detects key and touch input for current frame and updates buttons. */
	public final void update() {
		// While the level is not playable, the flags stay false and button presses are not
		// refreshed.
		if (game.levelReady || game.loading) {
			leftPressed = false;
			rightPressed = false;
			upPressed = false;
			downPressed = false;
			undoPressed = false;

			return;
		}
		for (Button button : buttons) {
			button.pressed = false;
		}

		for (int i = 0; i < 20; i++) {
			if (Gdx.input.isTouched(i)) {
				Vector3 touchPoint = new Vector3(Gdx.input.getX(i), Gdx.input
						.getY(i), 0);
				// Converts screen pixels, with y pointing down, into the camera coordinates that
				// button bounds use.
				game.renderer.camera.unproject(touchPoint);
				for (Button button : buttons) {
					if (button.hitTest(touchPoint.x, touchPoint.y)) {
						button.pressed = true;
					}
				}
			}
		}

		leftPressed = Gdx.input.isKeyPressed(Keys.DPAD_LEFT)
				|| leftButton.pressed;
		rightPressed = Gdx.input.isKeyPressed(Keys.DPAD_RIGHT)
				|| rightButton.pressed;
		upPressed = Gdx.input.isKeyPressed(Keys.DPAD_UP)
				|| upButton.pressed;
		downPressed = Gdx.input.isKeyPressed(Keys.DPAD_DOWN)
				|| downButton.pressed;
		undoPressed = Gdx.input.isKeyPressed(Keys.SPACE)
				|| undoButton.pressed;
	}

	/**
	 * Draws button icons and labels for current frame.
	 * 
	 * @param renderer
	 *            The board renderer.
	 */
	public final void render(BoardRenderer renderer) {
		// Two passes: frames and icons inside one begin/end pair, then labels after batch.end(),
		// so drawText is never called inside that pair.
		if (game.mobile) {
			SpriteBatch batch = renderer.getBatch();
			batch.begin();
			for (Button button : buttons) {
				if (button.isHighlighted()) {
					// Draw button frame.
					boolean highlighted;

					if (button.pressed) {
						highlighted = true;
					} else {
						// A tap sets flash to 3, so the highlight lasts three rendered frames
						// unless the button is held.
						if (button.flash > 0) {
							button.flash--;
							highlighted = true;
						} else {
							highlighted = false;
						}
					}

					if (highlighted) {
						game.renderer.drawRegion(30, 2, button.bounds.x,
						button.bounds.y, button.bounds.width,
						button.bounds.height);
					} else {
						game.renderer.drawRegion(30, 1, button.bounds.x,
						button.bounds.y, button.bounds.width,
						button.bounds.height);
					}

					if (button.icon != null) {
						game.renderer.drawScaledTile(button.icon[0],
							button.icon[1], button.bounds.x, button.bounds.y);
					}
				}
			}
			batch.end();

			for (Button button : buttons) {
				if (button.isHighlighted()) {
					// Draw label.
					int textX = game.renderer.scale;
					if (button.icon != null) {
						textX += game.renderer.scaledTileSize;
					}
					if (button.label != null) {
						if (button.pressed)
							game.renderer.drawText(button.label, button.bounds.x + textX,
							button.bounds.y, Anchor.SCREEN, highlightColor);
						else
							game.renderer.drawText(button.label, button.bounds.x + textX,
							button.bounds.y, Anchor.SCREEN, null);
					}
				}
			}
		}
	}

	/** Update button states based on current board and game state. */
	public final void updateButtonStates() {
		// Update button states.
		undoButton.enabled = game.board.teleports == null
				&& !game.board.hasSaveGame;
		// Undo and restart share one condition and start uses its negation, so start is enabled
		// exactly when the other two are not.
		restartButton.enabled = game.board.teleports == null
				&& !game.board.hasSaveGame;
		startButton.enabled = game.board.teleports != null
				|| game.board.hasSaveGame;

		// If the board has save games, the back key is left to the system. Otherwise it is caught.
		if (game.board.hasSaveGame ) {
			Gdx.input.setCatchBackKey(false);
		} else {
			Gdx.input.setCatchBackKey(true);
		}

			leftButton.enabled = true;
			rightButton.enabled = true;
			upButton.enabled = true;
			downButton.enabled = true;
		
	}

	/**
	 * Recreate all active buttons. Should only be called when switching between
	 * boards.
	 */
	public final void createButtons() {
		// A fresh list each call; list order is draw order in render.
		buttons = new ArrayList<>();

		// Offsets in tiles from the bottom-left: 2x2 pads at columns 1, 4, 7 and rows 1, 4, 7 form
		// a cross with one free tile between neighbours; undo sits above at row 10.
		leftButton = new Button(game, Side.LEFT, Side.BOTTOM, 1, 0 + 4, 2, 2, null,
				new int[] { 31, 4 }); // Ferdy left
		upButton = new Button(game, Side.LEFT, Side.BOTTOM, 1 + 3, 0 + 7, 2, 2, null,
				new int[] { 32, 4 }); // Ferdy up
		rightButton = new Button(game, Side.LEFT, Side.BOTTOM, 1 + 6, 0 + 4, 2, 2, null,
				new int[] { 33, 4 }); // Ferdy right
		downButton = new Button(game, Side.LEFT, Side.BOTTOM, 1 + 3, 0 + 0 + 1, 2, 2, null,
				new int[] { 34, 4 }); // Ferdy down

		undoButton = new Button(game, Side.LEFT, Side.BOTTOM, 1, 0 + 10, 5, 2, "undo",
				new int[] { 30, 3 });
		escapeButton = new Button(game, Side.RIGHT, Side.TOP, 1, 1, 5, 2, "escape", null);
		restartButton = new Button(game, Side.LEFT, Side.TOP, 1, 1, 5, 2, "restart", null);
		startButton = new Button(game, Side.RIGHT, Side.BOTTOM, 1, 1, 5, 2, "start!", null);

		buttons.add(leftButton);
		buttons.add(upButton);
		buttons.add(rightButton);
		buttons.add(downButton);
		buttons.add(undoButton);
		buttons.add(escapeButton);
		buttons.add(restartButton);
		buttons.add(startButton);
	}

	/** Recompute button bounds and hitboxes. */
	public final void layoutButtons() {
		// Bounds are fixed pixels, so call this after screenWidth, screenHeight or scaledTileSize
		// change; createButtons must have run.
		for (Button button : buttons) {
			button.computeBounds();
			button.computeHitArea();
		}
	}

	public final boolean keyDown(int keycode) {
		if (!(game.levelReady || game.loading)) {
			if (game.board.teleports != null
					&& !game.board.hasSaveGame) {
				// Tracked only while board.teleports is set and the board has no save game. A
				// mismatching key resets to 0 without being tested as the first key, so it cannot
				// start a new attempt.
				if (keycode == cheatCode[cheatIndex]) {
					// User is typing cheat code.
					cheatIndex++;
					// Cheat code complete, solve all levels.
					if (cheatIndex == cheatCode.length) {
						SaveData.markAllSolved();
						game.board.loadLevel(game.levels[game.levelIndex]);
						game.instantMove = true;
						game.loadLevel();
						cheatIndex = 0;
					}
				} else {
					cheatIndex = 0;
				}
			}

			if (keycode == Keys.UP || keycode == Keys.DPAD_UP) {
				if (currentDirection != Direction.UP) {
					nextDirection = Direction.UP;
				}
			} else if (keycode == Keys.DOWN || keycode == Keys.DPAD_DOWN) {
				if (currentDirection != Direction.DOWN) {
					nextDirection = Direction.DOWN;
				}
			} else if (keycode == Keys.RIGHT || keycode == Keys.DPAD_RIGHT) {
				if (currentDirection != Direction.RIGHT) {
					nextDirection = Direction.RIGHT;
				}
			} else if (keycode == Keys.LEFT || keycode == Keys.DPAD_LEFT) {
				if (currentDirection != Direction.LEFT) {
					nextDirection = Direction.LEFT;
				}
			} else if (keycode == Keys.SPACE) {
				if (currentDirection != Direction.UNDO) {
					nextDirection = Direction.UNDO;
				}
			}

			// && binds tighter than ||: ENTER always activates, SPACE only when the board is
			// one with save games or teleports, and such a SPACE may also have queued UNDO above.
			if (keycode == Keys.ENTER
					|| (game.board.hasSaveGame || game.board.teleports != null)
					&& keycode == Keys.SPACE) {
				game.activateTile();
			} else if (keycode == Keys.ESCAPE || keycode == Keys.BACK) {
				game.undoStep();
			} else if (keycode == Keys.R) {
				// Reset level (if not activated).
				if (!game.levelReady
						&& game.board.game.pendingAction == null) {
					game.undoing = false;
					game.instantMove = true;
					game.board.loadLevel(game.levels[game.levelIndex]);
					game.loadLevel();
				}
			}
		}

		if (game.loading && keycode == Keys.ESCAPE) {
			game.beginPlay();
		}

		if (keycode == Keys.Q
				&& game.board.hasSaveGame
				&& !game.levelReady && !game.loading) {
			game.startExitCountdown();
		}

		// Resets the current save slot once armed with D.
		if (keycode == Keys.K
				&& game.board.hasSaveGame) {
			// This runs before the D check below clears deleteArmed, so K resets only when the key
			// just before it was D.
			if (SaveData.deleteArmed) {
				SaveData.resetSlot();
			}
		}

		// Arms the reset if the current slot has any progress; any other key disarms it.
		if (keycode == Keys.D
				&& game.board.hasSaveGame
				&& SaveData.percentComplete(SaveData.saveSlot, game.levels) > 0)
			SaveData.deleteArmed = true;
		else
			SaveData.deleteArmed = false;

		if (keycode == Keys.M) {
			SaveData.musicOn = !SaveData.musicOn;
			SaveData.flush();
			game.audio.updateMusic();
		}

		// While the cheat code is tracked, an S that matches has already advanced cheatIndex, so
		// it does not toggle sound.
		if (keycode == Keys.S && cheatIndex == 0) {
			SaveData.soundOn = !SaveData.soundOn;
			SaveData.flush();
		}

		return false;
	}

	public final boolean keyUp(int keycode) {
		return false;
	}

	public final boolean keyTyped(char character) {
		return false;
	}

	/**
	 * Else-if chain: a tap fires at most one button, tested left, up, right, down, undo, start,
	 * escape, restart; a direction equal to currentDirection falls through to the later tests.
	 */
	public final boolean touchDown(int x, int y, int pointer, int button) {
		Vector3 touchPoint = new Vector3(x, y, 0);
		game.renderer.camera.unproject(touchPoint);
		if (leftButton.hitTest(touchPoint.x, touchPoint.y)
				&& currentDirection != Direction.LEFT) {
			nextDirection = Direction.LEFT;
			leftButton.flash = 3;
		} else if (upButton.hitTest(touchPoint.x, touchPoint.y)
				&& currentDirection != Direction.UP) {
			nextDirection = Direction.UP;
			upButton.flash = 3;
		} else if (rightButton.hitTest(touchPoint.x, touchPoint.y)
				&& currentDirection != Direction.RIGHT) {
			nextDirection = Direction.RIGHT;
			rightButton.flash = 3;
		} else if (downButton.hitTest(touchPoint.x, touchPoint.y)
				&& currentDirection != Direction.DOWN) {
			nextDirection = Direction.DOWN;
			downButton.flash = 3;
		} else if (undoButton.hitTest(touchPoint.x, touchPoint.y)
				&& currentDirection != Direction.UNDO) {
			nextDirection = Direction.UNDO;
			undoButton.flash = 3;
		} else if (startButton.hitTest(touchPoint.x, touchPoint.y)) {
			game.activateTile();
				startButton.flash = 3;
		} else if (escapeButton.hitTest(touchPoint.x, touchPoint.y)) {
				game.undoStep();
				escapeButton.flash = 3;
		} else if (restartButton.hitTest(touchPoint.x, touchPoint.y)) {
			// Reset level (if not activated).
			if (!game.levelReady
					&& game.board.game.pendingAction == null) {
				game.undoing = false;
				game.instantMove = true;
				game.board.loadLevel(game.levels[game.levelIndex]);
				game.loadLevel();
			}
				restartButton.flash = 3;
		}
		return false;
	}

	public final boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	public final boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	public final boolean mouseMoved(int x, int y) {
		return false;
	}

	public final boolean scrolled(int amount) {
		return false;
	}
}
