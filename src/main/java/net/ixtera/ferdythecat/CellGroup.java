package net.ixtera.ferdythecat;

import net.ixtera.ferdythecat.board.Cell;

final class CellGroup {
	public int[][] cells;
	int[] step;
	boolean isUndo;
	/**
	 * Every cell restarts at block size 0, is flagged animating, and shares this same step array as its
	 * target.
	 */
	public CellGroup(FerdyGame game, int[][] cells, int[] step, boolean isUndo) {
		this.cells = cells;
		this.step = step;
		this.isUndo = isUndo;
		for(int[] pos : cells) {
			Cell cellObject = game.board.itemAt(pos[0], pos[1]);
			cellObject.blockSize = 0;
			cellObject.isAnimating = true;
			cellObject.targetPos = step;
		}
	}

}
