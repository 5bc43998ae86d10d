/*
 * Holds one step of a given StepType. Each constructor fills only the fields its kind of step
 * uses, leaving the rest null or false.
 */
package net.ixtera.ferdythecat;

import java.util.ArrayList;

public final class LevelData {
	public StepType type;
	int[][] cells, faceFrames, frames, sprites;
	int[] position, step;
	String code;
	String[] codes;
	public boolean facingRight;
	
	public LevelData(StepType steptype) {
		type = steptype;
	}
	public LevelData(StepType steptype, boolean facingRight) {
		type = steptype;
		this.facingRight = facingRight;
	}
	public LevelData(StepType steptype, int[] position, String code, int[][] frames, int[][] faceFrames) {
		type = steptype;
		this.position = position;
		this.frames = frames;
		this.faceFrames = faceFrames;
		this.code = code;
	}
	public LevelData(StepType steptype, ArrayList cellSet, int[] step) {
		type = steptype;
		// toArray places the list's own int[] elements into the new array, replacing the
		// preallocated inner arrays. cells therefore shares those arrays with cellSet.
		cells = (int[][])cellSet.toArray(new int[cellSet.size()][2]);
		this.step = step;
	}
	public LevelData(StepType steptype, ArrayList cellSet, ArrayList codeSet, ArrayList spriteSet) {
		type = steptype;
		cells = (int[][])cellSet.toArray(new int[cellSet.size()][2]);
		codes = (String[])codeSet.toArray(new String[codeSet.size()]);
		sprites = (int[][])spriteSet.toArray(new int[spriteSet.size()][2]);
	}
}
