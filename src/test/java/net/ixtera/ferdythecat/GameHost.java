package net.ixtera.ferdythecat;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.ixtera.ferdythecat.board.Cell;
import net.ixtera.ferdythecat.graphics.BoardRenderer;

import org.mockito.MockedConstruction;
import org.mockito.Mockito;

/**
 * Test host: stands in for the libGDX desktop backend with mocked graphics, GL, input and audio,
 * and real files and preferences (in target/). The game is started the way Main starts it. Where
 * the desktop natives do not load, BoardRenderer is replaced by a mock so the game logic still
 * runs.
 */
final class GameHost {
	static final FileHandle PREFS_FILE = new FileHandle(new File("target/test-prefs/ferdy"));
	static final LwjglPreferences PREFS = new LwjglPreferences(PREFS_FILE);
	static final boolean NATIVES = loadNatives();

	final Application app = mock(Application.class);
	final Set<Integer> held = new HashSet<Integer>();
	final Map<String, Sound> sounds = new HashMap<String, Sound>();
	final List<String> songs = new ArrayList<String>();
	InputProcessor input;
	boolean touched;
	int touchX, touchY;
	FerdyGame game;

	private static boolean loadNatives() {
		try {
			GdxNativesLoader.load();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/** Installs the host and clears the stored progress; SaveData is usable from here on. */
	GameHost() {
		when(app.getType()).thenReturn(Application.ApplicationType.Desktop);
		when(app.getPreferences(anyString())).thenReturn(PREFS);
		Gdx.app = app;
		Gdx.files = new LwjglFiles();
		Graphics graphics = mock(Graphics.class);
		when(graphics.getWidth()).thenReturn(1280);
		when(graphics.getHeight()).thenReturn(720);
		when(graphics.getRawDeltaTime()).thenReturn(0.016f);
		Gdx.graphics = graphics;
		GL10 gl = mock(GL10.class);
		Gdx.gl = gl;
		Gdx.gl10 = gl;
		Gdx.gl11 = null;
		Gdx.gl20 = null;
		Input in = mock(Input.class);
		when(in.isKeyPressed(anyInt())).thenAnswer(a -> held.contains(a.getArgument(0)));
		when(in.isTouched(anyInt())).thenAnswer(a -> touched && (Integer) a.getArgument(0) == 0);
		when(in.getX(anyInt())).thenAnswer(a -> touchX);
		when(in.getY(anyInt())).thenAnswer(a -> touchY);
		Mockito.doAnswer(a -> input = a.getArgument(0)).when(in).setInputProcessor(any());
		Gdx.input = in;
		Audio audio = mock(Audio.class);
		when(audio.newSound(any())).thenAnswer(a -> {
			Sound sound = mock(Sound.class);
			sounds.put(((FileHandle) a.getArgument(0)).nameWithoutExtension(), sound);
			return sound;
		});
		when(audio.newMusic(any())).thenAnswer(a -> {
			songs.add(((FileHandle) a.getArgument(0)).nameWithoutExtension());
			return mock(Music.class);
		});
		Gdx.audio = audio;
		PREFS.clear();
		PREFS.flush();
		SaveData.load();
		SaveData.setSlot(1);
		SaveData.deleteArmed = false;
	}

	/** Creates and sizes the game as the desktop launcher does; the title is running. */
	GameHost start() {
		game = new FerdyGame();
		if (NATIVES) {
			game.create();
		} else {
			try (MockedConstruction<BoardRenderer> renderer = Mockito.mockConstruction(BoardRenderer.class)) {
				game.create();
			}
		}
		game.resize(1280, 720);
		return this;
	}

	/** Starts the game, skips the title with ESC and waits for the save menu. */
	GameHost menu() {
		start();
		key(Keys.ESCAPE);
		return ready();
	}

	/** From the menu, makes the slot's stored place {x, y, level} and opens it with ENTER. */
	GameHost resume(int x, int y, int level) {
		SaveData.setStats(new int[] { x, y, level });
		step(Keys.DOWN, Keys.DOWN);
		key(Keys.ENTER);
		return ready();
	}

	/** Resumes the area at the level icon (x, y) and enters that level. */
	GameHost play(int area, int x, int y) {
		resume(x, y, area);
		key(Keys.ENTER);
		return ready();
	}

	void frames(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			game.render();
			try {
				Thread.sleep(4);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	void key(int keycode) {
		input.keyDown(keycode);
		frames(20);
	}

	/** One short key press a step: each is held until the cat starts a step (or 120 ms), then the step is let end. */
	void step(int... keycodes) {
		for (int keycode : keycodes) {
			held.add(keycode);
			input.keyDown(keycode);
			// held for three frames at least, so a stalled frame cannot cut an undo short
			long end = System.currentTimeMillis() + 120;
			for (int f = 0; f < 3 || !game.hero.isAnimating && System.currentTimeMillis() < end; f++)
				frames(4);
			held.remove(keycode);
			settle();
		}
	}

	/** Holds a key down for the given time, then lets the last step end. */
	void hold(int keycode, long ms) {
		held.add(keycode);
		input.keyDown(keycode);
		frames(ms);
		held.remove(keycode);
		settle();
	}

	/** Renders until the cat's step, or an undone fall, has ended. */
	void settle() {
		frames(20);
		until(() -> !game.hero.isAnimating && game.pendingAction == null, 1000);
		frames(10);
	}

	/** Renders until the condition holds; fails after the given time. */
	GameHost until(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			frames(10);
		}
		return this;
	}

	/** Waits for the running load transition to end. */
	GameHost ready() {
		until(() -> !game.levelReady, 3000);
		frames(30);
		return this;
	}

	int[] hero() {
		return new int[] { game.hero.square.column, game.hero.square.row };
	}

	String item(int x, int y) {
		return game.board.itemAt(x, y).code;
	}

	Cell terrain(int x, int y) {
		return game.board.terrainAt(x, y);
	}

	int animations(AnimationType type) {
		int count = 0;
		for (Object animation : game.animations)
			if (((Animation) animation).type == type)
				count++;
		return count;
	}
}
