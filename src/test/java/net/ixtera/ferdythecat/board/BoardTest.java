/*
 * Builds small levels in memory as JSON and checks that LevelInfo reads its fields and defaults
 * and that Board picks a floor code, numbers its save cells and finds the hero and its place in
 * the level list. No libGDX host is started.
 */
package net.ixtera.ferdythecat.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonReader;

import java.util.Arrays;

import net.ixtera.ferdythecat.FerdyGame;

import org.junit.Test;

/** LevelInfo parsing and Board loading; pure logic, no libGDX host. */
public class BoardTest {

	/** A level of void with the given cells, each {x, y} followed by its four-character code. */
	private static LevelInfo level(String extra, Object... cells) {
		// A map is 12 rows of 80 characters, four per cell, so 20 cells wide, with every character
		// '0' by default.
		char[][] rows = new char[12][80];
		for (char[] row : rows)
			Arrays.fill(row, '0');
		for (int i = 0; i < cells.length; i += 2) {
			int[] pos = (int[]) cells[i];
			((String) cells[i + 1]).getChars(0, 4, rows[pos[1]], pos[0] * 4);
		}
		// extra is pasted in before mapString, so any fields it holds must end with ", ".
		StringBuilder json = new StringBuilder("{\"Name\": \"Test\", " + extra + "\"mapString\": [");
		for (int y = 0; y < 12; y++)
			json.append(y > 0 ? ", \"" : "\"").append(rows[y]).append('"');
		return new LevelInfo(new JsonReader().parse(json.append("]}").toString()));
	}

	@Test
	public void levelInfoReadsItsFieldsAndDefaults() {
		LevelInfo plain = level("");
		assertTrue(plain.border);
		assertFalse(plain.stupidInfo);
		assertEquals(Color.BLACK, plain.color);
		assertNull(plain.links);
		// An empty links array reads as null, just like a missing one.
		assertNull(level("\"links\": [], ").links);
		// A named colour or a hex colour without alpha both come back with alpha FF, and a link's
		// pos and target flatten to {4, 5, 9}.
		assertEquals(Color.valueOf("008000FF"), level("\"bgcolor\": \"green\", ").color);

		LevelInfo full = level("\"border\": false, \"stupidinfo\": true, \"bgcolor\": \"#102030\", "
				+ "\"links\": [{\"pos\": [4, 5], \"target\": 9}], ");
		assertFalse(full.border);
		assertTrue(full.stupidInfo);
		assertEquals(Color.valueOf("102030FF"), full.color);
		assertEquals(Arrays.toString(new int[] { 4, 5, 9 }), Arrays.toString(full.links[0]));
		assertEquals(12, full.mapRows.length);
	}

	@Test
	public void aBoardTakesItsMostCommonFloorAndNumbersSaveCellsColumnByColumn() {
		LevelInfo level = level("", new int[] { 1, 1 }, "0G0C", new int[] { 2, 1 }, "0G00", new int[] { 3, 1 }, "0G00",
				new int[] { 1, 2 }, "0F00", new int[] { 4, 2 }, "0F00", new int[] { 2, 2 }, "0V00", new int[] { 3, 2 }, "0V00",
				new int[] { 5, 1 }, "SV00", new int[] { 2, 7 }, "SV00", new int[] { 2, 3 }, "SV00");
		FerdyGame game = new FerdyGame();
		LevelInfo last = level("");
		game.levels = new LevelInfo[] { level, last };
		Board board = new Board(game, level);
		// dominantCode comes out 0F, even though 0G covers three cells to 0F's two.
		assertEquals("0F", board.dominantCode);
		assertTrue(board.hasSaveGame);
		assertTrue(level.ready);
		// Save cells are numbered column by column, then row by row: (2, 3) is 1, (2, 7) is 2 and
		// (5, 1) is 3.
		assertEquals(1, board.terrainAt(2, 3).saveIndex);
		assertEquals(2, board.terrainAt(2, 7).saveIndex);
		assertEquals(3, board.terrainAt(5, 1).saveIndex);
		// The board is the next to last of the two levels, and the hero is the item at (1, 1).
		assertTrue(board.isPenultimateLevel);
		assertTrue(game.hero == board.itemAt(1, 1));

		// Loading the last level sets isLastLevel, finds no save cells and keeps the first level
		// as previousLevel.
		board.loadLevel(last);
		assertTrue(board.isLastLevel);
		assertFalse(board.hasSaveGame);
		assertTrue(board.previousLevel == level);
	}
}
