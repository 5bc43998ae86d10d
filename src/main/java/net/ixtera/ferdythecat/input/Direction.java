package net.ixtera.ferdythecat.input;

/** Movement direction. */
public enum Direction {
	/** No direction / stopped. */
	NONE,
	/** Spotmove left. */
	LEFT,
	/** Spotmove right. */
	RIGHT,
	/** Spotmove up. */
	UP,
	/** Spotmove down. */
	DOWN,
	/** Undo move. */
	UNDO;
}
