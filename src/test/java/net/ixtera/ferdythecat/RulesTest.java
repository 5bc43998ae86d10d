/*
 * Each test plays a shipped level or area, often rewriting chosen cells through setItemCode or
 * setTerrainCode, and then steps the cat to check which pushes, falls, cracks, merges and
 * completions the game allows. Undo with SPACE is checked to restore both the cat and the changed
 * terrain and items.
 */
package net.ixtera.ferdythecat;

import static com.badlogic.gdx.Input.Keys.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The rules the jobs rest on, played through FerdyGame on shipped levels set up by their squares. */
public class RulesTest {

	@Test
	public void aPushMovesEverythingLinedUpAndJoinedOrNothing() {
		GameHost g = new GameHost().menu().play(6, 10, 6);
		// Three RIGHTs bring the cat to (9, 4) with 0B on (10, 4) and (11, 4); the fourth RIGHT
		// moves none of them.
		g.step(RIGHT, RIGHT, RIGHT);
		assertArrayEquals(new int[] { 9, 4 }, g.hero());
		assertEquals("0B", g.item(10, 4));
		assertEquals("0B", g.item(11, 4));
		g.step(RIGHT);
		assertArrayEquals(new int[] { 9, 4 }, g.hero());
		assertEquals("0B", g.item(11, 4));

		g.game.board.tileAt(8, 5).setItemCode("01");
		g.game.board.tileAt(8, 6).setItemCode("01");
		g.game.board.tileAt(9, 6).setItemCode("0R");
		// With 0R on (9, 6), the two stacked 01 cells at (8, 5) and (8, 6) stay put when the cat
		// pushes at (8, 5), so the cat stays on (7, 5).
		g.step(LEFT, LEFT, DOWN, RIGHT);
		assertArrayEquals(new int[] { 7, 5 }, g.hero());
		assertEquals("01", g.item(8, 5));
		assertEquals("01", g.item(8, 6));
		g.game.board.tileAt(9, 6).setItemCode("00");
		// Once (9, 6) is cleared, the same push moves both 01 cells one column together.
		g.step(RIGHT);
		assertEquals("01", g.item(9, 5));
		assertEquals("01", g.item(9, 6));
	}

	@Test
	public void voidWallsHolesAndArrowsBlockByTheirRules() {
		GameHost g = new GameHost().menu().play(6, 10, 6);
		g.game.board.tileAt(7, 4).setTerrainCode("00");
		g.game.board.tileAt(6, 5).setTerrainCode("0H");
		// Neither the RIGHT onto the 00 terrain nor the DOWN onto 0H moves the cat off (6, 4).
		g.step(RIGHT, DOWN);
		assertArrayEquals(new int[] { 6, 4 }, g.hero());

		g.game.board.tileAt(6, 5).setTerrainCode("0F");
		g.game.board.tileAt(7, 5).setItemCode("0B");
		g.game.board.tileAt(8, 5).setTerrainCode("0H");
		// The cat reaches (6, 5), but 0B is not pushed onto the 0H at (8, 5).
		g.step(DOWN, RIGHT);
		assertArrayEquals(new int[] { 6, 5 }, g.hero());
		assertEquals("0B", g.item(7, 5));

		g.game.board.tileAt(7, 5).setItemCode("01");
		// With 01 in its place the push succeeds: the cat moves to (7, 5), and the 0H under it
		// becomes 0F.
		g.step(RIGHT);
		assertArrayEquals(new int[] { 7, 5 }, g.hero());
		assertEquals("0F", g.terrain(8, 5).code);

		g.game.board.tileAt(7, 5).setTerrainCode("0l");
		g.game.board.tileAt(6, 5).setItemCode("0R");
		// Now standing on 0l with 0R behind it, the cat stays on (7, 5) through 500 ms of held
		// RIGHT.
		g.hold(RIGHT, 500);
		assertArrayEquals(new int[] { 7, 5 }, g.hero());
	}

	@Test
	public void aBlockFallsOnlyWhenAllItsMovedCellsAreOverHolesAndUndoPutsItBack() {
		GameHost g = new GameHost().menu().play(3, 10, 6);
		g.step(RIGHT, RIGHT);
		// After two RIGHTs the 02 block partly rests on the 0H at (10, 4) and does not fall.
		assertEquals("0H", g.terrain(10, 4).code);
		assertEquals("02", g.item(10, 4));
		// The third push puts both its cells over holes: (10, 4) and (11, 4) both become 0F and
		// the item is gone.
		g.step(RIGHT);
		assertEquals("0F", g.terrain(10, 4).code);
		assertEquals("0F", g.terrain(11, 4).code);
		assertEquals("00", g.item(11, 4));
		// One undo puts the cat back on (8, 4), reopens both holes and restores 02 on (9, 4) and
		// (10, 4).
		g.step(SPACE);
		assertArrayEquals(new int[] { 8, 4 }, g.hero());
		assertEquals("0H", g.terrain(10, 4).code);
		assertEquals("0H", g.terrain(11, 4).code);
		assertEquals("02", g.item(9, 4));
		assertEquals("02", g.item(10, 4));
		assertEquals("00", g.item(11, 4));
	}

	@Test
	public void aCrackBreaksOnlyWhenTheCatLeavesItAndUndoMendsIt() {
		GameHost g = new GameHost().menu().play(4, 10, 6);
		// Standing on (7, 4) leaves its 0V intact; stepping off turns it into 0H, and one undo
		// returns the cat and the 0V.
		g.step(RIGHT, UP);
		assertArrayEquals(new int[] { 7, 4 }, g.hero());
		assertEquals("0V", g.terrain(7, 4).code);
		g.step(RIGHT);
		assertEquals("0H", g.terrain(7, 4).code);
		g.step(SPACE);
		assertArrayEquals(new int[] { 7, 4 }, g.hero());
		assertEquals("0V", g.terrain(7, 4).code);
	}

	@Test
	public void onlyABlockThatGrowsMergesAndOnlyWithItsOwnCode() {
		GameHost g = new GameHost().menu().play(3, 10, 6);
		g.step(RIGHT);
		// Exactly one merge runs after the first RIGHT; after 400 ms the next push starts none,
		// though the block moves again.
		assertEquals(1, g.animations(AnimationType.MERGEANIMATION));
		g.frames(400);
		g.step(RIGHT);
		assertEquals(0, g.animations(AnimationType.MERGEANIMATION));

		g.key(R);
		g.ready();
		// After a restart, (9, 4) holds 01 instead, and the push leaves 02 on (8, 4) without
		// merging.
		g.game.board.tileAt(9, 4).setItemCode("01");
		g.step(RIGHT);
		assertEquals("02", g.item(8, 4));
		assertEquals(0, g.animations(AnimationType.MERGEANIMATION));
	}

	@Test
	public void aFirstSolveInAGroupWalksToItsNextUnsolvedIconAndTheGroupCompletesWithIt() {
		// Stats {5, 6, 14} resume area 14 at icon (5, 6); ENTER and one RIGHT there solve level
		// 15, yet area 14 is not yet complete.
		GameHost g = new GameHost().menu().resume(5, 6, 14);
		assertFalse(g.game.isLevelComplete(14));
		g.key(ENTER);
		g.ready();
		g.step(RIGHT);
		assertTrue(SaveData.isSolved(15));
		assertFalse(g.game.isLevelComplete(14));
		g.ready();
		// The cat walks by itself to the next icon at (12, 6); solving that level leaves the cat
		// there and completes area 14, while level 14 itself is never marked solved.
		g.until(() -> Arrays.equals(g.hero(), new int[] { 12, 6 }), 3000);
		g.key(ENTER);
		g.ready();
		g.step(RIGHT, RIGHT);
		g.ready();
		g.frames(400);
		assertArrayEquals(new int[] { 12, 6 }, g.hero());
		assertTrue(g.game.isLevelComplete(14));
		assertFalse(SaveData.isSolved(14));
	}
}
