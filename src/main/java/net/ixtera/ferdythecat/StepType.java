/*
 * Kinds of step kept in LevelData.type.
 */
package net.ixtera.ferdythecat;

public enum StepType {
	    FRAMESTOP,
	    MOVE,
	    FALL,
	    FACEDIR,
	    CRACK,
}
