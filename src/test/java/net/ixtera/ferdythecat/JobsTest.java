/*
 * Each test builds a fresh GameHost, which empties stored progress and selects slot 1, then starts
 * FerdyGame, reaches the save menu and resumes an area or plays a level, driving it with taps,
 * held keys or touches. Results are read from the hero's cell, board codes, animation counts, the
 * mocked sounds and songs, and a second preferences object opened on the same file, so saved state
 * is checked as written to disk. Cells and level indices come from the shipped level data, and
 * tests that need the desktop natives skip themselves through assumeTrue.
 */
package net.ixtera.ferdythecat;

import static com.badlogic.gdx.Input.Keys.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;

import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

/** One test a job of the game, each played through FerdyGame with the shipped level data. */
public class JobsTest {

	/**
	 * Opens its own LwjglPreferences on the prefs file, so only flushed progress is seen; the MIME
	 * Base64 string under OM decodes to one character per level, and a '1' at the level's index
	 * counts as solved.
	 */
	private static boolean savedSolved(int level) {
		String bits = new String(Base64.getMimeDecoder().decode(new LwjglPreferences(GameHost.PREFS_FILE).getString("OM")));
		return bits.charAt(level) == '1';
	}

	@Test
	public void startShowsTheTitleWithItsCueForSixSecondsThenTheMenu() {
		// Without the natives BoardRenderer is a mock, so this test is skipped there.
		assumeTrue("the title is drawn with the desktop natives", GameHost.NATIVES);
		GameHost g = new GameHost().start();
		// At 5.5 s the title must still be loading with its cue looping; the next 1.5 s must end
		// the load, which brings up the menu at level index 0 with a save game board.
		g.frames(5500);
		assertTrue(g.game.loading);
		verify(g.sounds.get("Block moving 3")).loop(1.0f);
		g.until(() -> !g.game.loading, 1500).ready();
		assertEquals(0, g.game.levelIndex);
		assertTrue(g.game.board.hasSaveGame);
	}

	@Test
	public void aSlotIsChosenByStandingOnItAndEnterOpensOrResumesIt() {
		GameHost g = new GameHost().menu();
		// Four single steps down from where the menu starts the cat leave it on slot 2; ENTER on
		// that empty slot opens area 1 with the cat at (3, 6).
		g.step(DOWN, DOWN, DOWN, DOWN);
		assertEquals(2, SaveData.saveSlot);
		g.key(ENTER);
		g.ready();
		assertEquals(1, g.game.levelIndex);
		assertArrayEquals(new int[] { 3, 6 }, g.hero());

		g.key(ESCAPE);
		g.ready();
		SaveData.setSlot(3);
		// Slot 3 gets stored stats {10, 4, 2}, so the steps down and ENTER resume area 2 at (10,
		// 4) instead of starting fresh.
		SaveData.setStats(new int[] { 10, 4, 2 });
		g.step(DOWN, DOWN);
		g.key(ENTER);
		g.ready();
		assertEquals(2, g.game.levelIndex);
		assertArrayEquals(new int[] { 10, 4 }, g.hero());

		g.key(ESCAPE);
		g.ready();
		g.step(DOWN, DOWN);
		assertEquals(3, SaveData.saveSlot);
		g.key(ENTER);
		// Checked straight after the key press: ENTER on slot 3 here leaves the menu at index 0
		// with no load transition running.
		assertEquals(0, g.game.levelIndex);
		assertFalse(g.game.levelReady);
	}

	@Test
	public void aHeldArrowMovesACellEachStepAndPushesTheBoxUntilAWallStopsIt() {
		// Icon (3, 6) of area 1 opens level index 8.
		GameHost g = new GameHost().menu().play(1, 3, 6);
		assertEquals(8, g.game.levelIndex);
		g.step(DOWN);
		// Held for 700 ms, RIGHT repeats steps until the cat stops at (9, 5), with the 0B from (8,
		// 5) pushed on to (10, 5).
		g.hold(RIGHT, 700);
		assertArrayEquals(new int[] { 9, 5 }, g.hero());
		assertEquals("0B", g.item(10, 5));
		assertEquals("00", g.item(8, 5));
		assertTrue(g.game.facingRight);
		// Tracing (9, 5) left to (8, 5) and up to (8, 4), the last RIGHT moves nothing, yet
		// facingRight ends true.
		g.step(LEFT, UP, RIGHT);
		assertArrayEquals(new int[] { 8, 4 }, g.hero());
		assertTrue(g.game.facingRight);
	}

	@Test
	public void aSlimePushedIntoAHoleFallsAndLeavesTheMainFloor() {
		GameHost g = new GameHost().menu().play(2, 10, 4);
		// One RIGHT leaves (8, 4) with terrain 0F and no item, starts a fall animation and plays
		// the falling sound; the second RIGHT then stands the cat on that cell.
		g.step(RIGHT);
		assertEquals("0F", g.terrain(8, 4).code);
		assertEquals("00", g.item(8, 4));
		assertTrue(g.animations(AnimationType.FALLANIMATION) > 0);
		verify(g.sounds.get("Block falling 1")).play();
		g.step(RIGHT);
		assertArrayEquals(new int[] { 8, 4 }, g.hero());
	}

	@Test
	public void slimesOfOneCodeMergeAndMoveAsOneBlock() {
		GameHost g = new GameHost().menu().play(3, 10, 6);
		// One RIGHT joins two cells with a merge animation and sound; after the next, 02 sits on
		// both (9, 4) and (10, 4) with the cat right behind at (8, 4).
		g.step(RIGHT);
		assertTrue(g.animations(AnimationType.MERGEANIMATION) > 0);
		verify(g.sounds.get("Block merging B")).play();
		g.step(RIGHT);
		assertEquals("02", g.item(9, 4));
		assertEquals("02", g.item(10, 4));
		assertArrayEquals(new int[] { 8, 4 }, g.hero());
	}

	@Test
	public void aCrackFloorBreaksIntoAHoleWhenTheCatWalksOff() {
		GameHost g = new GameHost().menu().play(4, 10, 6);
		g.step(RIGHT, RIGHT);
		assertEquals("0H", g.terrain(7, 4).code);
		assertTrue(g.animations(AnimationType.TILEANIMATION) > 0);
	}

	@Test
	public void arrowFloorsCarryTheCatAStepAtATime() {
		GameHost g = new GameHost().menu().play(5, 10, 6);
		// A single tap is all the input: the cat reaches column 9 by itself and, 400 ms later, is
		// still on (9, 4), so the carrying has stopped there.
		g.step(RIGHT);
		g.until(() -> g.hero()[0] == 9, 1000);
		g.frames(400);
		assertArrayEquals(new int[] { 9, 4 }, g.hero());
	}

	@Test
	public void aBoxCarriedInTheStepThatReachesTheExitStaysOnTheLevelItLeft() {
		GameHost g = new GameHost().menu();
		SaveData.markSolved(12);
		g.play(5, 10, 6).step(RIGHT);
		g.until(() -> g.hero()[0] == 9, 1000).frames(200);
		// 0B is written straight into the board at (7, 4) just before the step that reaches the
		// exit.
		g.game.board.tileAt(7, 4).setItemCode("0B");
		g.step(RIGHT);
		g.ready();
		// The exit returns to area 5, and every history record left is a FRAMESTOP, so none of the
		// level's moves carries over.
		assertEquals(5, g.game.levelIndex);
		for (Object record : g.game.history)
			assertEquals(StepType.FRAMESTOP, ((LevelData) record).type);
	}

	@Test
	public void heldSpaceTakesBackFacingFallsMovesAndCracksInOrder() {
		// Icon (13, 6) of area 7 opens level 17.
		GameHost g = new GameHost().menu().play(7, 13, 6);
		assertEquals(17, g.game.levelIndex);
		g.step(RIGHT);
		g.until(() -> g.hero()[0] == 8, 1000);
		g.step(RIGHT, LEFT);
		assertEquals("0H", g.terrain(8, 4).code);
		assertEquals("0F", g.terrain(10, 4).code);
		assertFalse(g.game.facingRight);
		// Two seconds of held SPACE undo step after step: the cat is back on (6, 4) facing right,
		// (8, 4) is 0V again, (10, 4) is 0H again and 01 is back on (9, 4).
		g.hold(SPACE, 2000);
		assertArrayEquals(new int[] { 6, 4 }, g.hero());
		assertTrue(g.game.facingRight);
		assertEquals("0V", g.terrain(8, 4).code);
		assertEquals("0H", g.terrain(10, 4).code);
		assertEquals("01", g.item(9, 4));
	}

	@Test
	public void restartLoadsTheLevelAfresh() {
		GameHost g = new GameHost().menu().play(1, 3, 6);
		g.step(DOWN, RIGHT, RIGHT);
		assertEquals("0B", g.item(9, 5));
		// R reloads level 8 from its data, so the cat returns to (6, 4) and the 0B pushed to (9,
		// 5) is back on (8, 5).
		g.key(R);
		g.ready();
		assertEquals(8, g.game.levelIndex);
		assertArrayEquals(new int[] { 6, 4 }, g.hero());
		assertEquals("0B", g.item(8, 5));
		assertEquals("00", g.item(9, 5));
	}

	@Test
	public void reachingTheExitSavesTheSolveAndTheCatWalksOnToTheNextArea() {
		GameHost g = new GameHost().menu().play(1, 3, 6);
		// The music is captured before the solve because the lowered volume is verified on that
		// object.
		Music music = g.game.audio.music;
		// These five steps solve level 8; the mark is checked both in SaveData and in the flushed
		// file.
		g.step(RIGHT, RIGHT, DOWN, RIGHT, RIGHT);
		assertTrue(SaveData.isSolved(8));
		assertTrue(savedSolved(8));
		verify(g.sounds.get("Ferdy - Level Solved 3")).play(0.5f);
		verify(music).setVolume(0.3f);
		// After the solve the cat is placed on area 1 at (3, 6), then without input moves on to
		// area 2 and walks to (10, 4).
		g.ready();
		assertEquals(1, g.game.levelIndex);
		assertArrayEquals(new int[] { 3, 6 }, g.hero());
		g.until(() -> g.game.levelIndex == 2, 5000).ready();
		g.until(() -> Arrays.equals(g.hero(), new int[] { 10, 4 }), 3000);
	}

	@Test
	public void railsCarryTheCatBetweenAreasAndUnsolvedIconsStayClosed() {
		GameHost g = new GameHost().menu();
		SaveData.markSolved(9);
		g.resume(10, 4, 2);
		// With level 9 marked solved, one LEFT from (10, 4) in area 2 sends the cat to area 1,
		// where it comes to rest on (3, 6).
		g.step(LEFT);
		g.until(() -> g.game.levelIndex == 1, 4000).ready();
		g.until(() -> Arrays.equals(g.hero(), new int[] { 3, 6 }), 4000);
		// RIGHT leaves the cat on (3, 6), while ENTER there still opens level 8.
		g.step(RIGHT);
		assertArrayEquals(new int[] { 3, 6 }, g.hero());
		g.key(ENTER);
		g.ready();
		assertEquals(8, g.game.levelIndex);
	}

	@Test
	public void escapeLeavesALevelForItsAreaAndAnAreaForTheMenu() {
		GameHost g = new GameHost().menu().play(1, 3, 6);
		// Each ESCAPE climbs one step: level 8 back to area 1 on its icon (3, 6), then area 1 back
		// to the menu at (3, 2).
		g.key(ESCAPE);
		g.ready();
		assertEquals(1, g.game.levelIndex);
		assertArrayEquals(new int[] { 3, 6 }, g.hero());
		g.key(ESCAPE);
		g.ready();
		assertEquals(0, g.game.levelIndex);
		assertArrayEquals(new int[] { 3, 2 }, g.hero());
	}

	@Test
	public void aClickOnTheEscapeButtonLeavesALevel() {
		assumeTrue("the touch point is mapped by the camera", GameHost.NATIVES);
		GameHost g = new GameHost().menu().play(1, 3, 6);
		// the middle of the escape button: five cells wide, two high, one cell in from the top right
		g.input.touchDown(1280 - 36 - 90, 36 + 36, 0, 0);
		// With 36 px cells, x = 1280 - 36 - 90 = 1154 and y = 36 + 36 = 72, counted down from the
		// top as touch coordinates are; this wait lets the return to area 1 end.
		g.ready();
		assertEquals(1, g.game.levelIndex);
	}

	@Test
	public void theMenuTogglesSoundAndMusicDeletesProgressAndQuits() {
		GameHost g = new GameHost().menu();
		// S and M switch sound and music off, the music becomes null, and both settings already
		// reach the file under AD and MS.
		g.key(S);
		g.key(M);
		assertFalse(SaveData.soundOn);
		assertFalse(SaveData.musicOn);
		assertNull(g.game.audio.music);
		LwjglPreferences saved = new LwjglPreferences(GameHost.PREFS_FILE);
		assertFalse(saved.getBoolean("AD"));
		assertFalse(saved.getBoolean("MS"));

		// D with nothing solved leaves deletion unarmed; once level 8 is solved, D arms it and K
		// wipes the slot both in memory and on disk.
		g.key(D);
		assertFalse(SaveData.deleteArmed);
		SaveData.markSolved(8);
		g.key(D);
		assertTrue(SaveData.deleteArmed);
		g.key(K);
		assertFalse(SaveData.isSolved(8));
		assertFalse(savedSolved(8));

		g.key(Q);
		// 1.1 s of frames run before exit is verified on the mocked Application.
		g.frames(1100);
		verify(g.app, atLeastOnce()).exit();
	}

	@Test
	public void theCheatOnAnAreaMarksEveryLevelSolved() {
		GameHost g = new GameHost().menu().resume(3, 6, 1);
		// Typed on area 1, the word marks every level from index 8 to the last as solved; its S
		// does not act as the sound toggle, as the unchanged soundOn shows.
		for (int key : new int[] { L, A, Z, Y, C, A, T, S, D, I, E })
			g.key(key);
		for (int level = 8; level < g.game.levels.length; level++)
			assertTrue(SaveData.isSolved(level));
		assertTrue(SaveData.soundOn);
	}

	@Test
	public void solvingTheFinalPuzzleShowsTheWinScreenAndEscapeGoesToTheMenu() {
		GameHost g = new GameHost().menu().play(7, 13, 6);
		// Level 17 again, but now the steps run on to its exit, which loads level 18, the last
		// level; ESCAPE from there goes to the menu.
		g.step(RIGHT);
		g.until(() -> g.hero()[0] == 8, 1000);
		g.step(RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(18, g.game.levelIndex);
		assertTrue(g.game.board.isLastLevel);
		g.ready();
		g.frames(100);
		g.key(ESCAPE);
		g.ready();
		assertEquals(0, g.game.levelIndex);
	}

	@Test
	public void eachLevelPlaysItsSongAndMusicOffPlaysNone() {
		GameHost g = new GameHost().menu();
		// The menu loads the first song; resuming area 3 adds the swamp song, and entering level
		// 10 from it adds the meadow song again.
		assertEquals(Arrays.asList("Ferdy The Meadow"), g.songs);
		g.resume(10, 6, 3);
		assertEquals("Ferdy The Swamp", g.songs.get(g.songs.size() - 1));
		g.key(ENTER);
		g.ready();
		assertEquals(10, g.game.levelIndex);
		assertEquals("Ferdy The Meadow", g.songs.get(g.songs.size() - 1));
		// With music off, the return to area 3 loads no fourth song and leaves no music object.
		g.key(M);
		g.key(ESCAPE);
		g.ready();
		assertEquals(3, g.game.levelIndex);
		assertEquals(3, g.songs.size());
		assertNull(g.game.audio.music);
	}

	@Test
	public void progressSlotPlacesAndSettingsComeBackAfterARestart() {
		GameHost g = new GameHost().menu();
		// Slot 2 opens area 1, solves level 8 with the same five steps and turns music off;
		// start() then builds a new FerdyGame over the same file without the constructor's wipe.
		g.step(DOWN, DOWN, DOWN, DOWN);
		g.key(ENTER);
		g.ready();
		g.key(ENTER);
		g.ready();
		g.step(RIGHT, RIGHT, DOWN, RIGHT, RIGHT);
		g.key(M);
		g.start();
		LwjglPreferences saved = new LwjglPreferences(GameHost.PREFS_FILE);
		// OA holds stats as x,y,level joined by commas, here the area 1 icon the cat came back to;
		// only slot 2 has level 8 solved.
		assertEquals("3,6,1", saved.getString("OA"));
		assertFalse(saved.getBoolean("MS"));
		assertFalse(SaveData.musicOn);
		SaveData.setSlot(2);
		assertTrue(SaveData.isSolved(8));
		SaveData.setSlot(1);
		assertFalse(SaveData.isSolved(8));
	}

	@Test
	public void musicSwitchedOnDuringTheTitleStartsWithTheFirstSong() {
		GameHost g = new GameHost().start();
		// Two presses of M during the title end with music on, and the menu then loads just the
		// first song, once.
		g.key(M);
		g.key(M);
		assertTrue(SaveData.musicOn);
		g.key(ESCAPE);
		g.ready();
		assertEquals(Arrays.asList("Ferdy The Meadow"), g.songs);
	}

	@Test
	public void aHeldClickOnAPadStopsWhenReleased() {
		assumeTrue("the touch point is mapped by the camera", GameHost.NATIVES);
		GameHost g = new GameHost().menu().play(1, 3, 6);
		g.step(RIGHT, RIGHT);
		int[] found = g.hero();
		// the middle of the left pad: two cells wide, one cell in and four up from the bottom left
		g.touchX = 72;
		// Here y = 720 - 144 - 36 = 540, in top-down screen pixels.
		g.touchY = 720 - 4 * 36 - 36;
		g.touched = true;
		g.input.touchDown(g.touchX, g.touchY, 0, 0);
		// touched, touchX and touchY feed the mocked Input polling, so the pad counts as pressed
		// for these 200 ms and released once touched is false.
		g.frames(200);
		g.touched = false;
		g.settle();
		int[] stopped = g.hero();
		assertTrue(stopped[0] < found[0]);
		// 400 ms more without touch must not move the cat; one RIGHT then moves it exactly one
		// column.
		g.frames(400);
		assertArrayEquals(stopped, g.hero());
		g.step(RIGHT);
		assertArrayEquals(new int[] { stopped[0] + 1, stopped[1] }, g.hero());
	}
}
