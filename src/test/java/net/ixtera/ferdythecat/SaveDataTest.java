/*
 * Runs SaveData against the preferences file that GameHost installs, checking that solves, stats
 * and settings survive a flush and reload and that slots stay apart. Progress percentages are
 * computed over the shipped level list, which is read straight from the internal file "ld".
 */
package net.ixtera.ferdythecat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import net.ixtera.ferdythecat.board.LevelInfo;

import org.junit.Test;

/** SaveData on the stand-in host's real preferences file; no game is started. */
public class SaveDataTest {

	private static LevelInfo[] shippedLevels() {
		// Needs Gdx.files, so each caller builds a GameHost first; each element of the JSON array
		// becomes one LevelInfo in file order.
		JsonValue list = new JsonReader().parse(Gdx.files.internal("ld").readString());
		LevelInfo[] levels = new LevelInfo[list.size];
		for (int i = 0; i < list.size; i++)
			levels[i] = new LevelInfo(list.get(i));
		return levels;
	}

	@Test
	public void solvedLevelsStatsAndSettingsRoundTripThroughThePreferences() {
		new GameHost();
		SaveData.setSlot(2);
		SaveData.markSolved(9);
		SaveData.setStats(new int[] { 10, 4, 2 });
		SaveData.musicOn = false;
		SaveData.darkMode = true;
		// After the flush, musicOn and darkMode are changed back and slot 1 marks level 199, all
		// without another flush.
		SaveData.flush();
		SaveData.musicOn = true;
		SaveData.darkMode = false;
		SaveData.setSlot(1);
		SaveData.markSolved(199);

		LwjglPreferences saved = new LwjglPreferences(GameHost.PREFS_FILE);
		assertEquals("10,4,2", saved.getString("OA"));
		assertFalse(saved.getBoolean("MS"));
		// load restores musicOn false and darkMode true from the stored settings, while slot 1
		// still has 199 solved and slot 2 keeps 9 and its stats.
		SaveData.load();
		assertFalse(SaveData.musicOn);
		assertTrue(SaveData.darkMode);
		assertTrue(SaveData.isSolved(199));
		assertFalse(SaveData.isSolved(9));
		SaveData.setSlot(2);
		assertTrue(SaveData.isSolved(9));
		assertFalse(SaveData.isSolved(199));
		assertArrayEquals(new int[] { 10, 4, 2 }, SaveData.getStats());
	}

	@Test
	public void percentagesCountTheLinksOfAreasOneToSixForTheGivenSlot() {
		new GameHost();
		LevelInfo[] levels = shippedLevels();
		// The first argument picks slot 1, which starts empty and so shows 0%.
		assertEquals("(0%)", SaveData.percentLabel(1, levels));
		for (int level : new int[] { 8, 9, 10, 11, 17 })
			SaveData.markSolved(level);
		// Marking levels 8, 9, 10, 11 and 17 raises slot 1 to 66, while empty slot 2 stays at 0.
		assertEquals("(66%)", SaveData.percentLabel(1, levels));
		assertEquals(66, SaveData.percentComplete(1, levels));
		assertEquals(0, SaveData.percentComplete(2, levels));
		assertArrayEquals(new int[] { 1, 2 }, SaveData.countSolvedIn(levels[7].links));
	}

	@Test
	public void markAllAndResetChangeOnlyTheCurrentSlot() {
		new GameHost();
		SaveData.setSlot(3);
		// markAllSolved touches only slot 3, so slot 1 has level 150 unsolved.
		SaveData.markAllSolved();
		assertTrue(SaveData.isSolved(150));
		SaveData.setSlot(1);
		SaveData.markSolved(8);
		SaveData.setStats(new int[] { 3, 6, 1 });
		assertFalse(SaveData.isSolved(150));

		// resetSlot clears slot 1's solves and zeroes its stats to {0, 0, 0}, and slot 3 still has
		// level 150 solved.
		SaveData.resetSlot();
		assertFalse(SaveData.isSolved(8));
		assertArrayEquals(new int[] { 0, 0, 0 }, SaveData.getStats());
		SaveData.setSlot(3);
		assertTrue(SaveData.isSolved(150));
		// The reset persists through load.
		SaveData.load();
		SaveData.setSlot(1);
		assertFalse(SaveData.isSolved(8));
		assertArrayEquals(new int[] { 0, 0, 0 }, SaveData.getStats());
	}
}
