package net.ixtera.ferdythecat;

import net.ixtera.ferdythecat.board.Cell;

final class CellGroup {
	public int[][] cells;
	int[] sortAxis;
	boolean descending;
	final FerdyGame game;
	/**
	 * Every cell restarts at block size 0, is flagged animating, and shares this same axis array as its
	 * target.
	 */
	public CellGroup(FerdyGame g, int[][] cellsArray, int[] axis, boolean dir) {
		game = g;
		cells = cellsArray;
		sortAxis = axis;
		descending = dir;
		for(int[] pos : cells) {
			Cell cellObject = game.board.itemAt(pos[0], pos[1]);
			cellObject.blockSize = 0;
			cellObject.isAnimating = true;
			cellObject.targetPos = sortAxis;
		}
	}

}
