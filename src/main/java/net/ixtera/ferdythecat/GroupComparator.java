package net.ixtera.ferdythecat;

import java.util.Comparator;

final class GroupComparator implements Comparator<int[]> {
	private CellGroup group;
	GroupComparator(CellGroup gr) {
		group = gr;
	}
	
	/**
	 * Sorts ascending along y when the step has any nonzero y, otherwise along x. The group's
	 * isUndo flag is not read here.
	 */
	@Override
	public final int compare(int[] pos1, int[] pos2) {
		// sort along y when the group moves vertically, otherwise along x
		if(group.step[1] != 0)
			return pos1[1] - pos2[1];
		else
			return pos1[0] - pos2[0];
	}
 }
