package net.ixtera.ferdythecat.board;

/**
 * Kinds of event a cell can raise; reordering constants changes their ordinal() and values()
 * order.
 */
public enum CellEvent {

	NONE,      //No event to be processed
	RAIL,      //Ferdy is on a rail and on the right track, must be processiong now, eliminates other events
	RAILEXIT,  //Ferdy is on the rail exit, 
	LEVELICON, //start the level-icon for the crushed animal type
	CRACK,     //Send the crack-gif to the occupant/splish
	ARROW,
	EXIT,      //Exit cell detected. You are en route to exit -> freeze events
	SAVEGAME   //Collision with apple, trigger save -> pop-up -level-screen detected. YOU ARE EN ROUTE TO EXIT. FREEZE EVERYTHING EXCEPT FERDY
	
}
