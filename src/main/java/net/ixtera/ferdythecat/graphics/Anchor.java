package net.ixtera.ferdythecat.graphics;

/**
 * Horizontal anchor passed to drawText; button labels use SCREEN.
 */
public enum Anchor {
	/** Pivot point is set to the left. */
	LEFT,
	/** Pivot point is set to the center. */
	CENTER,
	/** Do not pivot, but use screen max left. */
	SCREEN;
}
