package net.ixtera.ferdythecat.input;

/**
 * Screen edge from which a Button's column or row offset is measured.
 */
public enum Side {
	/** Use left side as reference. */
	LEFT,
	/** Use right side as reference. */
	RIGHT,
	/** Use top side as reference. */
	TOP,
	/** Use bottom side as reference. */
	BOTTOM;
}
