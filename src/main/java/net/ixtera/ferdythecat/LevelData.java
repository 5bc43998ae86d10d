package net.ixtera.ferdythecat;

import java.util.ArrayList;

/**
 * Each constructor fills only the fields its step type uses. The rest stay null.
 */
public final class LevelData {
	public StepType type;
	int[][] cells, walls, edges, pairs;
	int[] bounds, size;
	String name;
	String[] labels;
	public boolean repeat;
	
	public LevelData(StepType steptype) {
		type = steptype;
	}
	public LevelData(StepType steptype, boolean rep) {
		type = steptype;
		repeat = rep;
	}
	public LevelData(StepType steptype, int[]limits, String spriteString, int[][] blocks, int[][] wallSet) {
		type = steptype;
		bounds = limits;
		edges = blocks;
		walls = wallSet;
		name = spriteString;
	}
	public LevelData(StepType steptype, ArrayList cellSet, int[] sizes) {
		type = steptype;
		// When the list fits, toArray fills and returns the pre-sized array.
		cells = (int[][])cellSet.toArray(new int[cellSet.size()][2]);
		size = sizes;
	}
	public LevelData(StepType steptype, ArrayList cellSet, ArrayList labelSet, ArrayList pairSet) {
		type = steptype;
		cells = (int[][])cellSet.toArray(new int[cellSet.size()][2]);
		labels = (String[])labelSet.toArray(new String[labelSet.size()]);
		pairs = (int[][])pairSet.toArray(new int[pairSet.size()][2]);
	}
}
