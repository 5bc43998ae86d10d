/*
 * Animation kinds; each chooses Animation's cell layer and default duration.
 */
package net.ixtera.ferdythecat;

public enum AnimationType {
	MERGEANIMATION,
	FALLANIMATION,
	UNDOFALLANIMATION,
	TILEANIMATION,
}
