/*
 * Runs a grid puzzle game as a libGDX application listener: create parses a JSON level list and
 * builds the board, renderer, input handler and sound player, and render then moves through an
 * exit fade, a title screen and the running game. While running, each frame either plays a level
 * transition (levelReady true) until a delay passes and updateState runs, or advances a 180 ms
 * move cycle. When a cycle ends, the CellGroups queued in slides are applied through swapTiles and
 * recorded in history, then falls, merges and tile events are handled, and a new step is taken
 * from a pending undo, undo input or direction input through tryPush. History is a stack of
 * LevelData entries split into frames by FRAMESTOP markers, and processHistory pops one frame
 * back, queuing reversed moves. levelStack and positionStack hold where to return after entering a
 * level from an icon or save tile, and changeLevel pops them.
 */
package net.ixtera.ferdythecat;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import net.ixtera.ferdythecat.board.Board;
import net.ixtera.ferdythecat.board.Cell;
import net.ixtera.ferdythecat.board.CellEvent;
import net.ixtera.ferdythecat.board.ContentType;
import net.ixtera.ferdythecat.board.LevelInfo;
import net.ixtera.ferdythecat.board.Occupant;
import net.ixtera.ferdythecat.board.Square;
import net.ixtera.ferdythecat.input.Direction;
import net.ixtera.ferdythecat.input.InputHandler;
import net.ixtera.ferdythecat.graphics.BoardRenderer;

	public final class FerdyGame implements ApplicationListener {
	    
		/**
		 * levelLoadTime is set when loadLevel ends and times the transition (1000 or 2000 ms);
		 * levelStartTime times the title (6000 ms) and exit fade (1000 ms) and is reset after each
		 * step.
		 */
		public long levelLoadTime = 0L, currentTime, levelStartTime;
		/**
		 * Start of the current 180 ms move step; 0 when the last input cycle accepted no move, so
		 * the next frame ends the step at once.
		 */
		private long lastMoveTime = 0L;
		/**
		 * Elapsed fraction of the 180 ms step, e.g. 90 ms in gives 0.5; set back to 0 when the
		 * step completes.
		 */
		public float moveProgress;
		
		private boolean exiting = false;
		/**
		 * justMoved picks playSlide with a 2000 ms wait over playWipe with 1000 ms; undoing and
		 * instantMove are handed to those renderer calls.
		 */
		public boolean facingRight = true, levelReady = false, instantMove = false, undoing = true, justMoved = false, canUndo = false;
		/**
		 * running is false on the title and while paused, so render skips the game; busy stays
		 * true while processHistory unwinds a frame and blocks new input frames and undo.
		 */
		private boolean running = false, busy = false;
		public float undoHintAlpha = 0f;
		
		public Board board;
		public LevelInfo[] levels;
		
		public BoardRenderer renderer;
		private InputHandler controls;
		public SoundPlayer audio;
		
		/**
		 * CellGroups queued for the current step; replaced by a new list once the step is applied.
		 */
		private ArrayList slides;
		/**
		 * Live animations; each is removed from this list once its duration has elapsed.
		 */
		public ArrayList animations;
		/**
		 * Used as a stack: push and pop work at the head, so the newest LevelData is undone first.
		 */
		public LinkedList history;
		/**
		 * Parallel stacks, pushed together in activateTile and popped together in changeLevel: a
		 * level index and the hero's column and row in it.
		 */
		private LinkedList levelStack, positionStack;
		/**
		 * A FALL entry whose reverse animation is playing; it is restored when the next step ends.
		 */
		public LevelData pendingAction = null;
		
		public Occupant hero;
		/**
		 * Raised when an input cycle queues slides, lowered when an undo queues slides, reset by
		 * loadLevel.
		 */
		private int stepCount;
		public boolean mobile = false, loading = false;
		public int levelIndex;
		private boolean railWalkPending;
	    
		// **********************************************************************************
		// APPLICATION LIFE CYCLE
		// **********************************************************************************
		
        public final void create() {        	
        	// Loaded first because later code reads saved solved flags, slots and stats.
        	SaveData.load();
        	
			// Set platform states
        	ApplicationType type = Gdx.app.getType();
        	// Android only marks the game as mobile; desktop captures the cursor; other platforms
        	// change nothing.
        	switch(type){
        		case Android:
        		    mobile = true;
        			break;
        		case Desktop:
        			Gdx.input.setCursorCatched(true);
        			break;
			default:
				break;
        	}

        	// While loading is set, render shows the title until 6000 ms after levelStartTime, set
        	// below.
        	loading = true;
        	controls = new InputHandler(this);
        	// The internal file "ld" must hold a JSON array; each element becomes one LevelInfo,
        	// and require throws if an element is absent.
        	JsonValue levelList = new JsonReader().parse(Gdx.files.internal("ld").readString());
        	LevelInfo[] parsedLevels = new LevelInfo[levelList.size];
        	for (int i = 0; i < levelList.size; i++) {
        		parsedLevels[i] = new LevelInfo(levelList.require(i));
        	}
        	levels = parsedLevels;
        	levelIndex = 0;
        	
        	// The board starts on level 0; per-level state is set up later by loadLevel in
        	// beginPlay.
        	board = new Board(this, levels[levelIndex]);
        	renderer = new BoardRenderer(this);
            controls.createButtons();
        	audio = new SoundPlayer();
        	levelStartTime = System.currentTimeMillis();     	

            audio.playMergeSound("01");
		}
		
		/**
		 * Called once by render after the title has shown for 6 seconds; creates empty return
		 * stacks and initialises the already built level 0 board.
		 */
		public final void beginPlay(){
        	audio.stepMovingSound();
        	loading = false;
        	running = true;
        	
            levelStack = new LinkedList();
            positionStack = new LinkedList();
            
			loadLevel();
		}
		
		/**
		 * Reinitialises the level, then moves the hero to the given column and row if that differs
		 * from its loaded square and the target terrain is not NONE, leaving item code "00" on the
		 * old square.
		 */
		private void moveHeroTo(int[] position, boolean walkRail) {
			// loadLevel runs first because it resets railWalkPending to false; the flag is set
			// afterwards.
			loadLevel();
			// Only the first two entries are read, so the {x, y, level} stats array from SaveData
			// can be passed directly.
			if (position[0] != hero.square.column || position[1] != hero.square.row) {
				int[] oldpos = hero.square.position;
				Square lt = board.tileAt(position);
				if (lt.terrain.contentType != ContentType.NONE){
					lt.setItem(hero);
					board.tileAt(oldpos).setItemCode("00");
				}
			}
			if (walkRail) railWalkPending = true;
		}

		// **********************************************************************************
		// LEVEL LIFECYCLE METHODS
		// **********************************************************************************
		
		public final void loadLevel() {
			// Drops a direction buffered in the previous level so it cannot move the hero on
			// arrival.
			controls.nextDirection = Direction.NONE;
			slides = new ArrayList();
			animations = new ArrayList();
			history = new LinkedList();
			busy = false;
			canUndo = false;
			undoHintAlpha = 0f;
    		pendingAction = null;
			stepCount = 0;
			
			// The grid is a fixed 20 columns by 12 rows, scanned column by column.
			for (int x = 0; x < 20; x++) {
				for (int y = 0; y < 12; y++) {
					Cell lt = board.terrainAt(x, y);
					Occupant li = lt.square.item;
				    
					if (lt.event == CellEvent.RAIL || lt.event == CellEvent.RAILEXIT || lt.event == CellEvent.LEVELICON){
						// Rail tiles not yet selected show their unlit frame; selected ones keep
						// their current frame.
						if (lt.isSelected == false) lt.startPos = lt.unlitPos;
					}
					if (lt.event == CellEvent.LEVELICON || lt.event == CellEvent.SAVEGAME) {
						
						// Check if teleport is enabled
						int index = board.getTeleport(x,y);
						// A negative index means no linked level, and isEnabled and linkedLevel
						// are left as they were.
						if (index >= 0){
							lt.isEnabled = true;
							lt.linkedLevel = index;
						}
						
						Cell north = board.terrainAt(x, y - 1);
						Cell south = board.terrainAt(x, y + 1);
						Cell east = board.terrainAt(x + 1, y);
						Cell west = board.terrainAt(x - 1, y);
						// A null neighbour, e.g. off the board edge, counts as no rail.
						boolean railWest = west != null && (west.event == CellEvent.RAIL || west.event == CellEvent.LEVELICON || west.event == CellEvent.RAILEXIT);
						boolean railNorth = north != null && (north.event == CellEvent.RAIL || north.event == CellEvent.LEVELICON || north.event == CellEvent.RAILEXIT);
						boolean railSouth = south != null && (south.event == CellEvent.RAIL || south.event == CellEvent.LEVELICON || south.event == CellEvent.RAILEXIT);
						boolean railEast = east != null && (east.event == CellEvent.RAIL || east.event == CellEvent.LEVELICON || east.event == CellEvent.RAILEXIT);
						// Index order is up, +x, down, -x; e.g. rails above and at x-1 give {1,0,0,1}.
						lt.railSides = new int[] { railNorth ? 1 : 0, railEast ? 1 : 0, railSouth ? 1 : 0, railWest ? 1 : 0 };
						
						// Light up if level has been completed or it's an icon
						if ((lt.isEnabled == true && isLevelComplete(lt.linkedLevel)) || lt.event == CellEvent.SAVEGAME) {
							lt.isSelected = true;
							lt.startPos = lt.solvedPos;
						    // Lights every rail reachable from this tile and records which sides
						    // connect.
						    lt.openSides = checkAdjacentRails(x,y,true);
						} 
						else if (li == hero){
							// A hero standing on an unsolved icon lights the icon and its
							// neighbouring rails.
							lt.startPos = lt.litPos;
							lightRail(x, y);
						}
					}
					// Save tiles open all four sides, so the open-side checks in tryPush never
					// block leaving them.
					if (lt.event == CellEvent.SAVEGAME) lt.openSides = new boolean[]{true,true,true,true};
					else if (lt.event == CellEvent.RAILEXIT && li == hero) {
						lt.openSides = checkAdjacentRails(x,y,true);
						lightRail(x, y);
					}
				}
			}

			controls.updateButtonStates();
	        levelReady = true;
	        levelLoadTime = System.currentTimeMillis();
	        railWalkPending = false;
		}

		/**
		 * Runs once after each transition delay: launches the hero off a rail exit, performs a
		 * pending rail walk and picks the level's music.
		 */
		private void updateState() {
			
            renderer.clearBackground();
            levelStartTime = System.currentTimeMillis();
        	
            for (int x = 0; x < 20; x++) {
				for (int y = 0; y < 12; y++) {
					Cell lt = board.terrainAt(x, y);
					Occupant li = lt.square.item;

					// Records stats {0, 0, levelIndex}; the velocity points away from the side
					// with a rail, e.g. a rail on the +x side gives {-1, 0} and faces left. If
					// several sides hold rails, the last one checked wins.
					if (li == hero && lt.event == CellEvent.RAILEXIT){
				    	SaveData.setStats(new int[] {0,0,levelIndex});
						int[] velocity = null;
						if (lt.railSides[0] == 1) velocity = new int[] { 0, 1 };
						if (lt.railSides[1] == 1) {
							velocity = new int[] { -1, 0 };
							setFacing(false, false);
						}
						if (lt.railSides[2] == 1) velocity = new int[] { 0, -1 };
						if (lt.railSides[3] == 1) {
							velocity = new int[] { 1, 0 };
							setFacing(true, false);
						}
						if (velocity != null) {
							tryPush(new int[] { lt.square.column, lt.square.row }, velocity);
							lastMoveTime = System.currentTimeMillis();
						}
					}
				}
			}
            // Set only via moveHeroTo with walkRail, after a first solve. The hero is
            // then walked along the first rail that leads to a target, in the order up, down, +x,
            // -x.
            if (railWalkPending) {
    			int cx = hero.square.column;
    			int cy = hero.square.row;
    			
    			// Each probe starts at a neighbour and may not step back onto the hero's square.
    			boolean l1 = canReachExit(cx, cy - 1, cx, cy);
    			boolean l2 = canReachExit(cx, cy + 1, cx, cy);
    			boolean l3 = canReachExit(cx + 1, cy, cx, cy);
    			boolean l4 = canReachExit(cx - 1, cy, cx, cy);
    			if (l1||l2||l3||l4){
    				int[] velocity;
    				if (l1) {
    					velocity = new int[] { 0, -1 };
    				}
    				else if (l2) {
    					velocity = new int[] { 0, 1 };
    				}				
    				else if (l3) {
    					velocity = new int[] { 1, 0 };
    				}
    				else velocity = new int[] { -1, 0 };

    				tryPush(hero.square.position, velocity);
    				lastMoveTime = System.currentTimeMillis();
    			}
            }
			
    		justMoved = false;

    		// Pick the background song for the current level
    		int song;
    		// Levels 1 to 7 use song levelIndex - 1; levels 8 to 56 share songs in runs of seven,
    		// e.g. level 20 gives (20 - 8) / 7 = 1; level 0 and levels above 56 use song 0.
    		if (levelIndex != 0) {
    			if (levelIndex <= 7) song = levelIndex - 1;
    			else if (levelIndex <= 56) song = (levelIndex - 8) / 7;
    			else song = 0;
    		}
    		else song = 0;
    		audio.songIndex = song;
    		// The track is reloaded only when the song changes, disposing the previous one; with
    		// music off, music stays null.
    		if (audio.musicIndex != audio.songIndex) {
    			if (audio.music != null) {
    				audio.music.dispose();
    				audio.music = null;
    			}
    			audio.musicIndex = audio.songIndex;
    			if (SaveData.musicOn) {
    				audio.music = Gdx.audio.newMusic(Gdx.files.internal(audio.musicTracks[audio.musicIndex]));
    				audio.music.play();
    				audio.music.setLooping(true);
    			}
    		}
    		if (SaveData.musicOn) audio.music.setVolume(audio.musicVolume);
		}
		
		/**
		 * Leaves the current level after an exit is solved (walkRail true on a first solve) or on
		 * undoStep.
		 */
		private void changeLevel(boolean walkRail) {
    		// A board flagged penultimate goes to the next index and forgets all return points.
    		if (board.isPenultimateLevel) {
				undoing = false;
    			levelIndex++;
    			board.loadLevel(levels[levelIndex]);
    			loadLevel();
	            levelStack.clear();
	            positionStack.clear();
	            return;
    		}
    		// Returns to the level and position saved when the icon or save tile was entered.
    		if (levelStack.size() > 0){
    			int returnLevelIndex = (Integer) levelStack.pop();
                int[] returnPosition = (int[]) positionStack.pop();
    			undoing = false;
    			instantMove = false;
                levelIndex = returnLevelIndex;
                board.loadLevel(levels[levelIndex]);
				moveHeroTo(returnPosition, walkRail);
    			return;
    		} else {
				undoing = false;
    			// With nothing to return to, play falls back to level 0.
    			levelIndex = 0;
    			board.loadLevel(levels[levelIndex]);
    			loadLevel();
    		}
    	}

		/**
		 * Entered when the hero reaches a rail exit: a rail on the -x side goes to the previous
		 * level, one on the +x side to the next.
		 */
		private void switchLevel(int[] railSides) {
			
			if (railSides[3] == 1){
	    		levelIndex--;
	    	}
	    	else if (railSides[1] == 1){
	    		levelIndex++;
	    	}

    		// Going back plays the transition as undoing.
    		undoing = railSides[3] == 1;
        	instantMove = false;
    		justMoved = true;
            board.loadLevel(levels[levelIndex]);
            
            int[] newpos = new int[2];
	    	for (int x = 0; x < 20; x++) {
				for (int y = 0; y < 12; y++) {
					Cell lt = board.terrainAt(x, y); 
					// Looks for the matching exit in the new level, one with its rail on the
					// opposite side; if several match, the last in scan order wins.
					if (railSides[3] == 1) {
						if (lt.event == CellEvent.RAILEXIT && lt.railSides[1] == 1) newpos = new int[] { x, y };
					}
					else if (railSides[1] == 1) {
						if (lt.event == CellEvent.RAILEXIT && lt.railSides[3] == 1) newpos = new int[] { x, y };
					} 
				}
	    	}
	    	
	    	// The level is initialised before the hero moves, so loadLevel lights rails around the
	    	// hero's loaded start square.
	    	loadLevel();
			if (newpos[0] != hero.square.column || newpos[1] != hero.square.row) {
		    	int[] oldpos = hero.square.position;
		    	board.tileAt(newpos).setItem(hero);
		    	board.tileAt(oldpos).setItemCode("00");
	    	}
		}

		/**
		 * Reverses a FALL entry by putting each item code back on fixed terrain code "0H", then
		 * keeps unwinding the rest of the frame.
		 */
		private void restoreFallen(LevelData level) {
			if (level.type == StepType.FALL) {
				for (int i = 0; i < level.cells.length; i++) {
					int[] cell = level.cells[i];
					String code = level.codes[i];
					board.tileAt(cell).setItemCode(code);
					board.tileAt(cell).setTerrainCode("0H");
				}
				processHistory();
			}
		}

		// **********************************************************************************
		// RENDER CALL
		// **********************************************************************************
		
		public final void render() {
			// After startExitCountdown the screen fades for one second before the app exits.
			if (exiting) {
				renderer.fadeToBackground();
				currentTime = System.currentTimeMillis();
		        if (currentTime > (levelStartTime + 1000)) {
		        	Gdx.app.exit();
					return;
		        }
			}
			else if (loading){
			    renderer.renderTitle();
			    currentTime = System.currentTimeMillis();
		        if (currentTime > (levelStartTime + 6000)) {
		        	beginPlay();
		        	return;
		        }
			}
	    	else if (running) {

		    	controls.update();
				
		        if (levelReady == false) {
		        	currentTime = System.currentTimeMillis();
		            moveProgress = (currentTime - lastMoveTime) / 180f;
		            
		            // Iterates over a copy because finished animations are removed from the list
		            // inside the loop.
		            Animation[] arrayAnim = (Animation[]) animations.toArray(new Animation[0]);
		    		for (Animation al : arrayAnim) {
		    			long t1 = System.currentTimeMillis();
		    			if (al.type == AnimationType.MERGEANIMATION){
		    				al.progress = (float) (t1 - al.startTime) / al.duration;
		    				// Merge progress rises and falls: raw 0.25 and 0.75 both give 0.5, and
		    				// raw 0.5 gives the peak 1.
		    				if (al.progress > 0.5f) al.progress = 1f - al.progress;
		    				al.progress *= 2f;
		    			}
		    			else if (al.type == AnimationType.FALLANIMATION) {
		    				al.progress = (float) (t1 - al.startTime) / al.duration;	
		    			} 
		    			else if (al.type == AnimationType.UNDOFALLANIMATION) {
		    				// Undoing a fall plays the fall backwards, from 1 down to 0.
		    				al.progress = 1f - (float) (t1 - al.startTime) / al.duration;	
		    			} 
		    			else {
		    				al.progress = (float) (t1 - al.startTime) / al.duration;	
		    			}
	    				if (System.currentTimeMillis() > al.startTime + al.duration){
		    				// Clears only the animation references that still point to this
		    				// animation, since a newer one may have replaced them.
		    				for (Cell lt : (ArrayList<Cell>) al.blocks){
		    					if (lt.animation == al)
		    						lt.animation = null;
		    				}
			    			al.game.animations.remove(al);
		    			}
		    		}

		            // Perform state
		            if (currentTime >= lastMoveTime + 180) {
		                moveProgress = 0f;
		                // The label lets event handling abandon the remaining groups once the
		                // level changes.
		                groups: for (CellGroup group : (ArrayList<CellGroup>) slides) {
		        			ArrayList copy = new ArrayList();
		                	// Cells are swapped one at a time, so order matters; the sorted order
		                	// is reversed for steps toward +x or +y.
		                	Arrays.sort(group.cells, new GroupComparator(group));
		                	if (group.step[1] > 0 || group.step[0] > 0) {
		                		int[][] newlist = new int[group.cells.length][2];
		                		for (int i = 0; i < group.cells.length; i++) {
		                			newlist[i] = group.cells[(group.cells.length - i) - 1];
		                		}
		                		group.cells = newlist;
		                	}
		        			// Before any swap, each slime cell's blockSize is set to the size of its
		        			// connected block; the check at the merge step compares against this
		        			// pre-move size.
		        			for (int[] cell : group.cells) {
		        				Cell lt = board.itemAt(cell);
		        				if (lt.contentType == ContentType.SLIME) {
		        					ArrayList slemblock = new ArrayList();
		        					// A zero velocity means only crushable neighbours with the
		        					// same code join the block, never pushable ones.
		        					collectSameTiles(cell, slemblock, new int[2]);
		        					for (int[] block : (ArrayList<int[]>) slemblock) {
		        						board.itemAt(block).blockSize = slemblock.size();
		        					}
		        				}
		        			}
		        			ArrayList mergeData = new ArrayList();
		        			for (int i = 0; i < group.cells.length; i++) {
		        				int[] cellpos = group.cells[i];
					            int[] destpos = new int[] { cellpos[0] + group.step[0], cellpos[1] + group.step[1] };
		        				mergeData.add(destpos);
		        				board.tileAt(destpos).isMarked = false;
		        				copy.add(destpos);
		        				// lastStep keeps the step vector from targetPos; the rail code
		        				// compares it with step vectors so a rail never sends the hero
		        				// straight back the way it came.
		        				Occupant li = board.swapTiles(cellpos, destpos);
		        				li.lastStep = li.targetPos;
		        				li.targetPos = null;
		        				li.isAnimating = false;
		        			}
		
		        			// groups replayed by undo record no history,
		        			// drop no tiles and trigger no merges or events.
		        			if (!group.isUndo) {
		            			if (copy.size() > 0) {
		            				// Stores the new positions with the negated step, so undo
		            				// moves them back, e.g. (3,4) moved by {1,0} is recorded as
		            				// (4,4) with {-1,0}.
		            				history.push(new LevelData(StepType.MOVE, copy, new int[]{-group.step[0],-group.step[1]}));
		        				}
		            			
		            			// Runs after all swaps so falls see the new positions; the FALL
		            			// entry it pushes sits above the MOVE entry, so undo reverses the
		            			// fall first.
		            			dropTiles(mergeData);	
		            			
		            			// Merge items
		        				for (int[] block : (ArrayList<int[]>) mergeData){
		        					Cell lt = board.itemAt(block);
		        					if (lt.contentType == ContentType.SLIME && (lt.animation == null || lt.animation.progress > 0)){
		        						ArrayList mergeblock = new ArrayList();
			        					collectSameTiles(block, mergeblock, new int[2]);
			        					
		        						// The block grew during this step, e.g. a two-cell slime
		        						// pushed against a one-cell slime has blockSize 2 but a block
		        						// of 3, so it merges.
		        						if (lt.blockSize < mergeblock.size()){
		        							animations.add(new Animation(this,mergeblock,AnimationType.MERGEANIMATION));
		        							audio.playMergeSound(lt.code);
		        						}
		        					}
		        				}
		    	            
		            			// Handle events
		                		for (int i = 0; i < group.cells.length; i++) {
		                			int[] cellpos = group.cells[i];
		    			            int[] destpos = new int[] { cellpos[0] + group.step[0], cellpos[1] + group.step[1] };

		    	            		Cell lt = board.terrainAt(destpos[0], destpos[1]);
		        					Occupant li = lt.square.item;
		        					
			        				if (lt.event == CellEvent.EXIT && li.contentType == ContentType.HERO) {
			        					// True only on the first solve; it reaches moveHeroTo as
			        					// walkRail, which schedules the automatic rail
			        					// walk.
			        					boolean firstSolve = !SaveData.isSolved(levelIndex);
		        						SaveData.markSolved(levelIndex);
		        						changeLevel(firstSolve);
		        						if (SaveData.soundOn) {
		        							// Music is turned down to 0.3 under the solved sound.
		        							if (SaveData.musicOn) audio.music.setVolume(0.3f);
		        							audio.solvedSound.play(0.5f);
		        						}
		        						// The board is another now, so the rest of the old groups are dropped.
		        						break groups;
			            			}
			        				else if (li == hero && lt.event == CellEvent.SAVEGAME) {
			        					// Walking onto a save tile with index 3 or less selects
			        					// that save slot.
			        					if (lt.saveIndex <= 3) SaveData.saveSlot = lt.saveIndex;
			            			}
			        				else if (li != hero || lt.event != CellEvent.LEVELICON) {
			        					if (li == hero && lt.event == CellEvent.RAILEXIT) {
					                		switchLevel(lt.railSides);
					                		break groups;
					                	}
			        				}
		            	        }

		            		}
		                    levelStartTime = currentTime;
		                }
		                slides = new ArrayList();
		                boolean needsMoveObjects = false;
		                // The undo-fall animation started by startFall has had its 180 ms; restore
		                // the tiles and continue unwinding.
		                if (pendingAction != null) {
		                	restoreFallen(pendingAction);
		                	if (slides.size() > 0 ) stepCount--;
		                	pendingAction = null;
		                }
		                else if ((InputHandler.undoPressed || controls.nextDirection == Direction.UNDO) && board.teleports == null && board.hasSaveGame == false) {
		                	if (busy == false) {
			                	// canUndo is computed before unwinding, from whether more than one
			                	// entry remains.
			                	if (history.size() > 1){
			                		canUndo = true;
			                	}
			                	else canUndo = false;
			                	
								// Pops back to the previous FRAMESTOP, queuing reversed moves as
								// undo CellGroups.
								processHistory();
								if (slides.size() > 0 ) stepCount--;
		                	}
		                	controls.nextDirection = Direction.NONE;
		                }
		                else {
				    		// Start a new undo frame before accepting input
				    		if ((busy == false) && (history.size() == 0 || ((LevelData) history.element()).type != StepType.FRAMESTOP)) {
		            			history.push(new LevelData(StepType.FRAMESTOP));
		                	}
			                else {
			                	canUndo = false;
			                    // Keys are checked in the order left, up, right, down; only the
			                    // first held one is used.
			                    if (InputHandler.leftPressed || controls.nextDirection == Direction.LEFT) {
			                        needsMoveObjects = tryPush(hero.square.position, new int[] { -1, 0 });
			                        setFacing(false, false);
			                        controls.currentDirection = Direction.LEFT;
			                    } else if (InputHandler.upPressed || controls.nextDirection == Direction.UP) {
			                        needsMoveObjects = tryPush(hero.square.position, new int[] { 0, -1 });
			                        controls.currentDirection = Direction.UP;
			                    } else if (InputHandler.rightPressed || controls.nextDirection == Direction.RIGHT) {
			                        needsMoveObjects = tryPush(hero.square.position, new int[] { 1, 0 });
			                        setFacing(true, false);
			                        controls.currentDirection = Direction.RIGHT;
			                    } else if (InputHandler.downPressed || controls.nextDirection == Direction.DOWN) {
			                        needsMoveObjects = tryPush(hero.square.position,new int[] { 0, 1 });
			                        controls.currentDirection = Direction.DOWN;
			                    }
			                    // A blocked buffered direction stays queued and is retried on
			                    // later cycles.
			                    if (needsMoveObjects) {
			                        controls.nextDirection = Direction.NONE;
			                    }
			                    for (int x = 0; x < 20; x++) {
			                        for (int y = 0; y < 12; y++) {
			                            Cell lt = board.terrainAt(x, y);
			                        	Occupant li = lt.square.item;
			                            boolean b = false;
			        					// Arrow terrain pushes an idle pushable occupant toward
			        					// the arrow's targetPos.
			        					if (lt.event == CellEvent.ARROW){
			                            	if (li.isPushable && li.isAnimating == false) b = tryPush(li.square.position, lt.targetPos);
			                            }
			                            else if (lt.event == CellEvent.RAIL) {
			                            	// The rail moves the idle hero along any rail side
			                            	// except the one it arrived from, e.g. lastStep {1,0}
			                            	// rules out side 3 and {-1,0}; when several sides
			                            	// qualify, the last one checked wins.
			                            	if (li.contentType == ContentType.HERO && hero.isAnimating == false) {
				                            	int[] oldpos = hero.lastStep;
			                                	int[] velocity = null;
			                                	if (lt.railSides[0] == 1 && (oldpos[0] != 0 || oldpos[1] != 1)) velocity = new int[] { 0, -1 };
			                                	if (lt.railSides[1] == 1 && (oldpos[0] != -1 || oldpos[1] != 0)) {
			                                		velocity = new int[] { 1, 0 };
			                                		setFacing(true, false);
			                                	}
			                                	if (lt.railSides[2] == 1 && (oldpos[0] != 0 || oldpos[1] != -1)) velocity = new int[] { 0, 1 };
			                                	if (lt.railSides[3] == 1 && (oldpos[0] != 1 || oldpos[1] != 0)) {
			                                		velocity = new int[] { -1, 0 };
			                                		setFacing(false, false);
			                                	}
			                                	if (velocity != null) b = tryPush(new int[] { lt.square.column, lt.square.row }, velocity);
			                            	}
			                            }
			                            needsMoveObjects = b || needsMoveObjects;
			                        }
			                    }
		
			                    if (needsMoveObjects) {
			                        // Starts the 180 ms step whose end applies the queued slides.
			                        lastMoveTime = currentTime;
		
			                        // Cracked tile check
			                    	if (hero.square.terrain.event != CellEvent.NONE){
			                    		int cx = hero.square.column;
			                    		int cy = hero.square.row;
			                    		Cell lt = board.terrainAt(cx, cy);
				                    	if (lt.event == CellEvent.CRACK) {
				                    		// The CRACK entry keeps the old code and mend frames
				                    		// for undo; the step's MOVE entry is pushed later and
				                    		// so is undone first.
				                    		history.push(new LevelData(StepType.CRACK, new int[] { cx, cy }, lt.code, lt.mendFrames, lt.mendFaceFrames));
				                    		lt.square.setTerrainCode("0H");
				                			
				                			ArrayList dummylist = new ArrayList();
				                			dummylist.add(new int[] { cx, cy });
				                			animations.add(new Animation(this, dummylist, AnimationType.TILEANIMATION, lt.crackFrames, lt.crackFaceFrames, 360));
				                    	}
			                    	}
			                    } else {
			                    	lastMoveTime = 0L;
			                    }
				    			if (slides.size() > 0 ) stepCount++;
			                }
		                }
			    	}

		            // The moving sound plays only while the first queued group holds more than one
		            // cell.
		            CellGroup group = null;
		            if (slides.size() > 0) group = (CellGroup) slides.get(0);
		            if ((slides.size() > 0) && group.cells.length > 1) {
		            	audio.startMovingSound();
		    		}
		    		else {
		    			audio.stepMovingSound();
		    		}
		            if (!levelReady) {
		            	if (!board.isLastLevel){
			            	renderer.render();
		            	}
		            	else {
		            		renderer.renderWinScreen();
		            	}
		            }
		        } else {
		            // After the slide (2000 ms) or wipe (1000 ms), play resumes and updateState
		            // runs once.
		            if (justMoved == true) renderer.playSlide(undoing);
		            else renderer.playWipe(undoing, instantMove);
		            if ((justMoved == true && (levelLoadTime + 2000 < System.currentTimeMillis())) || (justMoved == false && (levelLoadTime + 1000 < System.currentTimeMillis()))) {
		                levelReady = false;
		                updateState();
		            }
		        }

		        controls.render(renderer);
	        }
		}

		// **********************************************************************************
		// UTILITY METHODS
		// **********************************************************************************
		
		private boolean[] checkAdjacentRails(int cx, int cy, boolean record){
			boolean l1 = linkRails(cx, cy - 1, cx, cy, true);
			boolean l2 = linkRails(cx, cy + 1, cx, cy, true);
			boolean l3 = linkRails(cx + 1, cy, cx, cy, true);
			boolean l4 = linkRails(cx - 1, cy, cx, cy, true);
			return new boolean[]{l1,l3,l2,l4};
		}

		/**
		 * Walks along RAIL tiles, never straight back to the tile (sx, sy) it came from, and
		 * succeeds at a selected exit with a rail on its +x side or at a selected, enabled icon of
		 * an unsolved level.
		 */
		private boolean canReachExit(int cx, int cy, int sx, int sy) {
			if (Board.isInside(cx, cy)) {
		    	Cell lt = board.terrainAt(cx, cy);
				if (lt.event == CellEvent.RAIL) {
					boolean l1 = false;
					boolean l2 = false;
					boolean l3 = false;
					boolean l4 = false;
					// All four branches are evaluated, none skipped once another succeeds.
					if (lt.railSides[0] == 1 && (cx != sx || cy - 1 != sy)) l1 = canReachExit(cx, cy - 1, cx, cy);
					if (lt.railSides[2] == 1 && (cx != sx || cy + 1 != sy)) l2 = canReachExit(cx, cy + 1, cx, cy);
					if (lt.railSides[1] == 1 && (cx + 1 != sx || cy != sy)) l3 = canReachExit(cx + 1, cy, cx, cy);
					if (lt.railSides[3] == 1 && (cx - 1 != sx || cy != sy)) l4 = canReachExit(cx - 1, cy, cx, cy);
					if (l1||l2||l3||l4) return true;
				}
				else if (lt.event == CellEvent.RAILEXIT || lt.event == CellEvent.LEVELICON) {
					if (lt.isSelected == true && ((lt.event == CellEvent.RAILEXIT && lt.railSides[1] == 1) || (lt.event == CellEvent.LEVELICON && lt.isEnabled == true && !SaveData.isSolved(lt.linkedLevel)))) return true;
				}
			}
			return false;
		}
		
		/**
		 * With highlight, lights every visited rail and endpoint and succeeds at any exit or icon;
		 * without it, succeeds only at an already selected endpoint.
		 */
		private boolean linkRails(int cx, int cy, int sx, int sy, boolean highlight) {
			if (Board.isInside(cx, cy)) {
		    	Cell lt = board.terrainAt(cx, cy);
				if (lt.event == CellEvent.RAIL) {
					if (highlight == true) lightRail(cx, cy);
					boolean l1 = false;
					boolean l2 = false;
					boolean l3 = false;
					boolean l4 = false;
					// Every branch is followed, so all connected rails are lit, not just the first
					// path.
					if (lt.railSides[0] == 1 && (cx != sx || cy - 1 != sy)) l1 = linkRails(cx, cy - 1, cx, cy, highlight);
					if (lt.railSides[2] == 1 && (cx != sx || cy + 1 != sy)) l2 = linkRails(cx, cy + 1, cx, cy, highlight);
					if (lt.railSides[1] == 1 && (cx + 1 != sx || cy != sy)) l3 = linkRails(cx + 1, cy, cx, cy, highlight);
					if (lt.railSides[3] == 1 && (cx - 1 != sx || cy != sy)) l4 = linkRails(cx - 1, cy, cx, cy, highlight);
					if (l1||l2||l3||l4) return true;
				}
				else if (lt.event == CellEvent.RAILEXIT || lt.event == CellEvent.LEVELICON) {
					if (highlight == true) {
						lightRail(cx, cy);
						return true;
					}
					else if (lt.isSelected == true) return true;
				}
			}
			return false;
		}

		/**
		 * Marks a rail, exit or icon as selected with its lit frame; icons and save tiles then
		 * open each side whose neighbour is already selected, in the order up, +x, down, -x.
		 */
		private void lightRail(int cx, int cy) {
	    	Cell lt = board.terrainAt(cx, cy);
			if ((lt.event == CellEvent.RAIL || lt.event == CellEvent.RAILEXIT || lt.event == CellEvent.LEVELICON) && lt.isSelected == false) {
				lt.isSelected = true;
				lt.startPos = lt.litPos;
			}
			if (lt.event == CellEvent.LEVELICON || lt.event == CellEvent.SAVEGAME) {
				lt.openSides = new boolean[4];
				if (Board.isInside(cx, cy - 1) && board.terrainAt(cx, cy - 1).isSelected == true) {
					lt.openSides[0] = true;
				}
				if (Board.isInside(cx, cy + 1) && board.terrainAt(cx, cy + 1).isSelected == true) {
					lt.openSides[2] = true; 
				}
				if (Board.isInside(cx + 1, cy) && board.terrainAt(cx + 1, cy).isSelected == true) {
					lt.openSides[1] = true;
				}
				if (Board.isInside(cx - 1, cy) && board.terrainAt(cx - 1, cy).isSelected == true) {
					lt.openSides[3] = true;
				}
			}
	    }

		/**
		 * A level with links is complete when every linked level, index link[2], is complete; all
		 * links are checked, and an empty link array counts as complete.
		 */
		public final boolean isLevelComplete(int level) {
			if (levels[level].links != null){
				boolean b = true;
				for (int[] link : levels[level].links){
					if (isLevelComplete(link[2]) == false) b = false;
				}
				return b;
			}
			return SaveData.isSolved(level);
		}

		public final void activateTile(){
			// Acts only when the hero is idle during play, not mid-transition.
			if (hero.isAnimating == false && levelReady == false) {
				int cx = hero.square.column;
				int cy = hero.square.row;
				Cell lt = board.terrainAt(cx, cy);
				Occupant li = lt.square.item;
				if (li == hero && hero.isAnimating == false && lt.event == CellEvent.LEVELICON) {
					if (lt.isEnabled){
				    	// Saves {column, row, level} and pushes the return point before entering
				    	// the icon's linked level.
				    	SaveData.setStats(new int[] {cx,cy,levelIndex});
						levelStack.push(levelIndex);
						positionStack.push(new int[] {hero.square.column,hero.square.row});
						levelIndex = lt.linkedLevel;
						undoing = true;
						instantMove = false;
			            board.loadLevel(levels[levelIndex]);

						loadLevel();
					}
				}
				else if (li == hero && hero.isAnimating == false && lt.event == CellEvent.SAVEGAME) {
					// Save tiles above index 3 do nothing here.
					if (lt.saveIndex <= 3){
						levelStack.push(levelIndex);
						positionStack.push(new int[] {hero.square.column,hero.square.row});
						SaveData.setSlot(lt.saveIndex);
						undoing = true;
						instantMove = false;
						int[] stats = SaveData.getStats();
						// A slot whose stats hold level 0 starts at level 1; otherwise its saved
						// level loads with the hero placed at the saved column and row.
						if (stats[2] == 0){
				    		levelIndex = 1;
				            board.loadLevel(levels[levelIndex]);
							loadLevel();
						}
						else{
				    		levelIndex = stats[2];
				            board.loadLevel(levels[levelIndex]);

				            // Move hero at loaded hero position
							moveHeroTo(stats, false);
						}
					}
				}
			}
		}

		/**
		 * Leaves the current level during play: returns to the last entry point, or from the last
		 * level with no return point goes through changeLevel's fallback.
		 */
		public final void undoStep(){
			if (!levelReady){		
				if (levelStack.size() > 0) {
		    		changeLevel(false);
		    		return;
		    	}
				else if (board.isLastLevel){
		    		levelStack.clear();
		    		changeLevel(false);
		    	}
			}
		}
		
		/**
		 * A live turn records the old facing as a FACEDIR entry; a turn replayed from history
		 * continues unwinding instead.
		 */
		private void setFacing(boolean dir, boolean updateFromHistory) {
			if (dir != facingRight) {
				if (updateFromHistory == false) history.push(new LevelData(StepType.FACEDIR, facingRight));
				facingRight = dir;
				if (updateFromHistory == true) processHistory();
			}
		}

		/**
		 * Pops one entry at a time and recurses until a FRAMESTOP or an empty stack; a FALL entry
		 * stops the recursion and restoreFallen resumes it after its animation.
		 */
		private void processHistory() {
			if (history.size() > 0) {
				busy = true;
				LevelData lastItem = (LevelData) history.pop();
				if (lastItem.type == StepType.FACEDIR) {
					setFacing(lastItem.facingRight, true);
				} else if (lastItem.type == StepType.CRACK) {
					Square t = board.tileAt(lastItem.position);
					t.setTerrainCode(lastItem.code);
					ArrayList cracklist = new ArrayList();
                	cracklist.add(lastItem.position);
        			animations.add(new Animation(this, cracklist, AnimationType.TILEANIMATION, lastItem.frames, lastItem.faceFrames, 180));
					processHistory();
				} else if (lastItem.type == StepType.FALL) {
					startFall(lastItem);
				} 
				else if (lastItem.type == StepType.MOVE) {
					slides.add(new CellGroup(this, lastItem.cells, lastItem.step, true));
					// Starts a step so the queued undo groups apply 180 ms later.
					lastMoveTime = currentTime;
					processHistory();
				} else if (lastItem.type == StepType.FRAMESTOP) {
					busy = false;
				}
			} else busy = false;
		}

		/**
		 * Moved cells are marked first so each connected block can tell which of its cells just
		 * moved. A block falls only if every moved cell in it lies over a HOLE.
		 */
		public final void dropTiles(ArrayList mergeData) {
			ArrayList pairListA = new ArrayList();
			ArrayList pairListB = new ArrayList();
			ArrayList pairListC = new ArrayList();
			for (int[] block : (ArrayList<int[]>) mergeData){
            	Cell li = board.itemAt(block);
            	// Every destination is marked before any block is examined, so a block sees all
            	// its moved cells.
            	li.hasMoved = true;
			}
			for (int[] block : (ArrayList<int[]>) mergeData) {
            	Cell li = board.itemAt(block);
				if (li.hasMoved) {
					ArrayList bigblock = new ArrayList();
					bigblock.add(block);
					// The block starts with this cell, so a single cell is its own block.
					collectSameTiles(block, bigblock, new int[2]);
					boolean detachWhole = true;
					for (int[] block2 : (ArrayList<int[]>) bigblock) {
						Square t = board.tileAt(block2);
						if (t.item.hasMoved == true && t.terrain.contentType != ContentType.HOLE) detachWhole = false; 
					}
					if (detachWhole == true) {
						ArrayList dumblist = new ArrayList();
						int[] sp = null;
						for (int[] block2 : (ArrayList<int[]>) bigblock) {
							Square t = board.tileAt(block2);
							if (t.item.hasMoved == true) {
								pairListA.add(new int[] { t.column, t.row });
								pairListB.add(t.item.code);
								pairListC.add(t.item.startPos);
								// Parallel lists keep each fallen cell's position, item code and
								// start position for undo.
								t.setTerrainCode(board.dominantCode);
								dumblist.add(block2);
								sp = t.item.startPos;
								t.setItemCode(board.defaultCode);
							}
						}
						animations.add(new Animation(this, dumblist, AnimationType.FALLANIMATION, sp));
	        			if (SaveData.soundOn) audio.fallingSound.play();
					}
				}
			}
			// Marks are cleared so the next step starts clean.
			for (int[] block : (ArrayList<int[]>) mergeData){
            	Cell li = board.itemAt(block);
                li.hasMoved = false;
			}
			if (pairListA.size() > 0) {
				// One FALL entry covers every block that fell this step.
				history.push(new LevelData(StepType.FALL, pairListA, pairListB, pairListC));
			}
		}

		/**
		 * Plays each fallen cell's fall in reverse; the board is restored when the step ends, 180
		 * ms after lastMoveTime.
		 */
		private void startFall(LevelData lastItem) { 
    		pendingAction = lastItem;
    		for (int i = 0; i < lastItem.cells.length; i++) {
    			ArrayList block = new ArrayList();
    			block.add(lastItem.cells[i]);
    			int[] restorePosition = lastItem.sprites[i];
    			animations.add(new Animation(this, block, AnimationType.UNDOFALLANIMATION, restorePosition));
    		}
    		lastMoveTime = System.currentTimeMillis();
		}
		
		/**
		 * Gathers the cell plus every pushable cell in line ahead and every same-code crushable
		 * neighbour, e.g. a hero at (5,5) pushing {1,0} into a box at (6,5) takes both; then
		 * queues them only if every cell may move.
		 */
		private boolean tryPush(int[] position, int[] velocity) {
			boolean moveOk = true;
			int[] sourcePos = position;
			int[] destPos = new int[] { position[0] + velocity[0], position[1] + velocity[1] };
			
			ArrayList group = new ArrayList();
			group.add(sourcePos);

			collectSameTiles(position, group, velocity);
			for (int[] cell : (ArrayList<int[]>) group) {
				int[] newsrcPos = cell;
				int[] newdestPos = new int[] { newsrcPos[0] + velocity[0], newsrcPos[1] + velocity[1] };

				Square s1 = board.tileAt(newsrcPos);
				Square s2 = board.tileAt(newdestPos);
				// Each cell needs floor ahead unless exploded, no wall ahead, no move in another
				// direction already, no arrow pointing against it, and an open side facing the
				// move.
				boolean moveOkay = board.isInside(newsrcPos) && board.isInside(newdestPos)
					&& s1.item.isPushable
					&& (s1.item.isExploded || s2.terrain.contentType == ContentType.FLOOR)
					&& s2.terrain.contentType != ContentType.NONE
					&& s2.item.contentType != ContentType.WALL
					&& (s1.item.isAnimating == false || s1.item.targetPos[0] == velocity[0] && s1.item.targetPos[1] == velocity[1])
					&& (s1.terrain.targetPos == null || s1.terrain.targetPos[0] != -velocity[0] || s1.terrain.targetPos[1] != -velocity[1])
					&& (s1.terrain.openSides == null 
					|| (s1.terrain.openSides[0] || velocity[0] != 0 || velocity[1] != -1)
					&& (s1.terrain.openSides[1] || velocity[0] != 1 || velocity[1] != 0)
					&& (s1.terrain.openSides[2] || velocity[0] != 0 || velocity[1] != 1)
					&& (s1.terrain.openSides[3] || velocity[0] != -1 || velocity[1] != 0));
				if (!moveOkay) {
					moveOk = false;
					break;
				}
			}
			
			if (moveOk == true) {
				// The queued group gets fresh copies of the collected coordinates.
				int[][] list = new int[group.size()][2];
				int idx = 0;
				for (int[] cell : (ArrayList<int[]>)group) {
					list[idx++] = new int[] {cell[0],cell[1]};
				}
			    slides.add(new CellGroup(this, list, velocity, false));
			}
			return moveOk;
		}
		
		/**
		 * Adds matching neighbours recursively; the start cell itself is added only if a
		 * neighbour's recursion finds it.
		 */
		private void collectSameTiles(int[] position, ArrayList group, int[] velocity) {
			int currentX = position[0];
			int currentY = position[1];
			Occupant li = (Occupant) board.itemAt(currentX, currentY);
			
			collectNeighbor(currentX - 1, currentY, position, group, velocity, li);
			collectNeighbor(currentX + 1, currentY, position, group, velocity, li);
			collectNeighbor(currentX, currentY - 1, position, group, velocity, li);
			collectNeighbor(currentX, currentY + 1, position, group, velocity, li);
		}

		private void collectNeighbor(int x, int y, int[] currentCell, ArrayList group, int[] velocity, Occupant li) {
			int[] testPos = new int[] { x, y };
			// A neighbour joins if it is pushable and exactly one velocity step ahead, or if both
			// are crushable with the same code.
			if (!Board.isInside(x, y) || !(board.itemAt(x, y).isPushable && x - currentCell[0] == velocity[0] && y - currentCell[1] == velocity[1] 
					|| li.isCrushable && board.itemAt(x, y).isCrushable && board.itemAt(x, y).code.equals(li.code))) return;
			
			boolean isFound = false;
			// A linear duplicate check keeps each cell once and stops the recursion on visited
			// cells.
			for (int[] p : (ArrayList<int[]>) group) {
				if (p[0] == testPos[0] && p[1] == testPos[1]) isFound = true;
			}
			
			if (!isFound) {
				group.add(testPos);
				collectSameTiles(new int[] { x, y }, group, velocity);
			}
		}

		// **********************************************************************************
		// WINDOW METHODS
		// **********************************************************************************
		
		public final void dispose() {
			renderer.dispose();
		}

		public final void resize(int w, int h) {
	    	renderer.clearBackground();
			renderer.resize();
	        controls.layoutButtons();
	        controls.updateButtonStates();
		}
		
		/**
		 * Clearing running freezes all game updates until resume.
		 */
		public final void pause() {
			if (Gdx.app.getType() == ApplicationType.Desktop) Gdx.input.setCursorCatched(false);
			running = false;
		}
		
		public final void resume() {
			if (Gdx.app.getType() == ApplicationType.Desktop) Gdx.input.setCursorCatched(true);
			renderer.clearBackground();
	        controls.updateButtonStates();
		    running = true;
		}

		/**
		 * render fades and exits one second after this timestamp.
		 */
		public final void startExitCountdown() {
			levelStartTime = System.currentTimeMillis();
			exiting = true;
		}
	}
