/*
 * Builds one board occupant from a two-character level code. The constructor stores the game,
 * square and code, then runs one if-else chain of exact, case-sensitive string matches. The
 * matching branch fills in fields inherited from Cell: content type, a two-int startPos, an
 * optional terrain type, one of the shared property maps, and the pushable, moving, falling,
 * crushable, exploded and flat flags. The hero code also writes back into the game object, so
 * building it changes more than this occupant. A code that matches no branch gets only the three
 * stored values.
 */
package net.ixtera.ferdythecat.board;

import net.ixtera.ferdythecat.FerdyGame;

/**
 * Declared final, so occupants cannot be subclassed and every kind must be expressed through the
 * code string and the fields set in this constructor.
 */
public final class Occupant extends Cell {
	
	//Constructor needs to read the code's and assign relevant props to the correct Cell
	public Occupant (FerdyGame game, Square square, String code) {

		// These stores come before the chain because every branch tests this.code; a null code
		// throws NullPointerException at the first equals call, before any type or flag is
		// assigned.
		this.game = game;
		this.square = square;
		this.code = code;
				
		//House of creation -> define each occupants properties
		if (this.code.equals("0C")) {
			// The hero branch is the only one that touches the game as well as this object, and
			// the only pushable occupant that is not crushable. Because game.hero is simply
			// overwritten, a level holding two "0C" codes leaves the game pointing at whichever of
			// them was constructed last.
			this.startPos = new int[] {2,0};
			this.contentType = ContentType.HERO;
			this.isPushable = true;
			this.isMoving = true;
			game.hero = this; //reference for fast lookup
			// facingRight is forced to true on every hero construction, so a newly built hero
			// always starts facing right, whatever direction an earlier hero had.
			game.facingRight = true;
			
			
		} else if (this.code.equals("0R")) {
			// The plain walls "0R", "0w", "0f" and "0P", like "0y" and "0W" further down, get
			// pushMap but never set isMoving. Matching is case-sensitive, so "0w" here and "0W"
			// below are separate kinds with different startPos values.
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {0,4}; //red wall
			this.properties = pushMap;
			
		} else if (this.code.equals("0w")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {0,8}; //white wall

			this.properties = pushMap;
			
		} else if (this.code.equals("0f")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {4,8}; //green wall

			this.properties = pushMap;
			
		} else if (this.code.equals("0P")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {8,8}; //pink wall
			this.properties = pushMap;
			
		} else if (this.code.equals("0Q")) {
			// "0Q" and "0K" use the same WALL and pushMap setup as the plain walls above, but they
			// also set isMoving. This constructor only records that flag, and most wall codes
			// after this point set it too.
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {12,12}; //blue/brown wall
			this.properties = pushMap;
			this.isMoving = true;
			
		} else if (this.code.equals("0K")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {8,12}; //black wall
			this.properties = pushMap;
			this.isMoving = true;

			//Swamp
		}else if (this.code.equals("FS")) {
			// "FS" pairs the SWAMP terrain type with isFalling. Of the two codes that follow, only
			// "Wr" assigns a terrain type. "Ws" leaves terrainType at whatever Cell holds after
			// construction.
			this.contentType = ContentType.WALL;
			this.terrainType = TerrainType.SWAMP;
			this.isFalling = true;
			this.startPos = new int[] {12,8}; //swamp platform
			this.properties = pushMap;
			this.isMoving = true;
			
		}else if (this.code.equals("Ws")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {16,10}; //swamp \ 
			// turnMap is the second shared property map. Each branch only picks one map by
			// reference, so properties points at that map object rather than holding a copy of it.
			this.properties = turnMap;
			this.isMoving = true;
			
		}else if (this.code.equals("Wr")) {
			this.contentType = ContentType.WALL;
			this.terrainType = TerrainType.SWAMP;
			this.startPos = new int[] {16,11}; //swamp \ 
			this.properties = turnMap;
			this.isMoving = true;
			
			//Ship
		}else if (this.code.equals("ST")) {
			// "ST" and "SS" both set isFalling together with the SHIP terrain, while "SH" has the
			// same terrain without isFalling.
			this.contentType = ContentType.WALL;
			this.terrainType = TerrainType.SHIP;
			this.isFalling = true;
			this.startPos = new int[] {4,20}; //grey platform
			this.properties = pushMap;
			this.isMoving = true;
						
		}else if (this.code.equals("SH")) {
			this.contentType = ContentType.WALL;
			this.terrainType = TerrainType.SHIP;
			this.startPos = new int[] {0,20}; //brown platform
			this.properties = pushMap;
			this.isMoving = true;
			
		}else if (this.code.equals("SS")) {
			this.contentType = ContentType.WALL;
			this.terrainType = TerrainType.SHIP;
			this.isFalling = true;
			this.startPos = new int[] {28,8}; //steps
			// "SS" is the first code to take jumpMap instead of pushMap or turnMap. The later
			// jumpMap codes are "YF", "Bl", "Bm", "Br" and "G2" to "G5".
			this.properties = jumpMap;
			this.isMoving = true;

			//Heaven
		}else if (this.code.equals("HC")) {
			// "HC", "H1", "H2" and "H4" are configured identically apart from startPos: WALL,
			// pushMap, isMoving and no terrain type.
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {8,20}; //clouds
			this.properties = pushMap;
			this.isMoving = true;

		} else if (this.code.equals("H1")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {0,16}; //top
			this.properties = pushMap;
			this.isMoving = true;
			
		} else if (this.code.equals("H2")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {4,16}; //near
			this.properties = pushMap;
			this.isMoving = true;
			
		} else if (this.code.equals("H4")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {8,16}; //far
			this.properties = pushMap;
			this.isMoving = true;
	
		} else if (this.code.equals("HP")) {
			this.contentType = ContentType.WALL;
			// "HP" uses turnMap like the pillar-style codes that follow, and it adds isFlat on top
			// of that.
			this.startPos = new int[] {20,9}; //pillar
			this.properties = turnMap;
			this.isMoving = true;
			// "HP" is the only code here that sets isFlat.
			this.isFlat = true;
			
		} else if (this.code.equals("0L")) {
			this.contentType = ContentType.WALL;
			// "0L", "0U", "0g", "Wv" and "Wg" share one configuration: WALL, turnMap and isMoving
			// with no terrain. Only startPos tells them apart, for example {20,10} for "0L"
			// against {20,11} for "0U".
			this.startPos = new int[] {20,10}; //yellow cupboard
			this.properties = turnMap;
			this.isMoving = true;
			
		} else if (this.code.equals("0U")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {20,11}; // child doorway
			this.properties = turnMap;
			this.isMoving = true;
				
		} else if (this.code.equals("0g")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {16,8}; //wooden stick (2nd impl)
			this.properties = turnMap;
			this.isMoving = true;
			
		} else if (this.code.equals("Wv")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {20,8}; //oddly placed \ split screen implementation 
			this.properties = turnMap;
			this.isMoving = true;
				
		} else if (this.code.equals("Wg")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {16,9}; // wooden stick (1st impl)
			this.properties = turnMap;
			this.isMoving = true;
			
		} else if (this.code.equals("0y")) {
			this.contentType = ContentType.WALL;
			// Like the first block of plain walls, "0y" and "0W" get pushMap without isMoving.
			// "0A" and "0h" below add isMoving to the same setup.
			this.startPos = new int[] {4,4}; //yellow wall
			this.properties = pushMap;
			
		} else if (this.code.equals("0W")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {8,4}; //grey wall
			this.properties = pushMap;
			
		} else if (this.code.equals("0A")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {0,12}; //blue/brown wall
			this.properties = pushMap;
			this.isMoving = true;
				
		} else if (this.code.equals("0h")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {4,12}; //blue wall
			this.properties = pushMap;
			this.isMoving = true;
				
		// Moon		
		} else if (this.code.equals("MR")) {
			// "MR", "L1", "L2" and "Fo" are moving pushMap walls with no terrain type, and they
			// differ from each other only in startPos.
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {18,25}; 
			this.properties = pushMap;
			this.isMoving = true;
			
		} else if (this.code.equals("L1")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {20,20}; 
			this.properties = pushMap;
			this.isMoving = true;
			
		} else if (this.code.equals("L2")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {16,20}; 
			this.properties = pushMap;
			this.isMoving = true;
			
		// Fog	
		} else if (this.code.equals("Fo")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {16,16}; 
			this.properties = pushMap;
			this.isMoving = true;
		//Uboot
		} else if (this.code.equals("UB")) {
			// "UB" and "UT" both set UBOOT terrain and isFalling. "UT" assigns no properties map,
			// so its properties field keeps the value Cell provides.
			this.contentType = ContentType.WALL;
			this.terrainType = TerrainType.UBOOT;
			this.isFalling = true;
			this.startPos = new int[] {12,20}; //grey platform
			this.properties = pushMap;
			this.isMoving = true;
			
		} else if (this.code.equals("UT")) {
			this.contentType = ContentType.WALL;
			this.terrainType = TerrainType.UBOOT;
			this.isFalling = true;
			this.startPos = new int[] {15,23}; 
			this.isMoving = true;
				
		} else if (this.code.equals("wf")) {
			this.contentType = ContentType.WALL;
			// The run from "wf" through "0i" sets only contentType, startPos and isMoving, with no
			// properties map. Their pairs step in order: "wf" at {12,4}, then "0m" to "0s" at
			// {12,5} through {16,5}, then "0t" to "0i" at {12,6} through {16,6}.
			this.startPos = new int[] {12,4}; //moving
			this.isMoving = true;
				
		} else if (this.code.equals("0m")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {12,5}; //moving
			this.isMoving = true;
				
		} else if (this.code.equals("0n")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {13,5}; //moving
			this.isMoving = true;
						
		} else if (this.code.equals("0o")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {14,5}; //moving
			this.isMoving = true;
			
		} else if (this.code.equals("0p")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {15,5}; //moving
			this.isMoving = true;
				
		} else if (this.code.equals("0s")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {16,5}; //moving
			this.isMoving = true;
		
		} else if (this.code.equals("0t")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {12,6}; //moving
			this.isMoving = true;
				
		} else if (this.code.equals("0v")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {13,6}; //moving
			this.isMoving = true;
	
		} else if (this.code.equals("0x")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {14,6}; //moving
			this.isMoving = true;
			
		} else if (this.code.equals("0z")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {15,6}; //moving
			this.isMoving = true;
				
		} else if (this.code.equals("0i")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {16,6}; //moving
			this.isMoving = true;
			
			//Autumn
		} else if (this.code.equals("FA")) {
			// "FA", "FE" and "FB" are falling pushMap walls; "FA" uses AUTUMN1 and the other two
			// use AUTUMN2. "FG" and "FH" below carry the same two terrain types but use turnMap
			// and do not set isFalling.
			this.contentType = ContentType.WALL;
			this.terrainType = TerrainType.AUTUMN1;
			this.startPos = new int[] {16,12}; 
			this.isFalling = true;
			this.isMoving = true;
			this.properties = pushMap;
			
		} else if (this.code.equals("FE")) {
			this.contentType = ContentType.WALL;
			this.terrainType = TerrainType.AUTUMN2;
			this.startPos = new int[] {20,12}; 
			this.isMoving = true;
			this.isFalling = true;
			this.properties = pushMap;
			
		} else if (this.code.equals("FB")) {
			this.contentType = ContentType.WALL;
			this.terrainType = TerrainType.AUTUMN2;
			this.startPos = new int[] {20,16}; 
			this.isMoving = true;
			this.isFalling = true;
			this.properties = pushMap;
			
		} else if (this.code.equals("FG")) {
			this.contentType = ContentType.WALL;
			this.terrainType = TerrainType.AUTUMN1;
			this.startPos = new int[] {24,11}; 
			this.isMoving = true;
			this.properties = turnMap;
				
		} else if (this.code.equals("FH")) {
			this.contentType = ContentType.WALL;
			this.terrainType = TerrainType.AUTUMN2;
			this.startPos = new int[] {24,10}; 
			this.isMoving = true;
			this.properties = turnMap;
			
		} else if (this.code.equals("Fr")) {
			this.contentType = ContentType.WALL;
			// "Fr", "Fh", "Fd", "Fa" and "Fw" set no terrain type. Because matching is
			// case-sensitive, "Fa" here is distinct from "FA" above, and the two get different
			// maps and flags.
			this.startPos = new int[] {16,24}; //moving
			this.isMoving = true;
			this.properties = pushMap;
			
		} else if (this.code.equals("Fh")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {8,24}; //moving
			this.isMoving = true;
			this.properties = pushMap;
					
		} else if (this.code.equals("Fd")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {12,24}; //moving
			this.isMoving = true;
			this.properties = pushMap;

		} else if (this.code.equals("Fa")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {20,24}; //moving
			this.isMoving = true;
			this.properties = pushMap;
			
		} else if (this.code.equals("Fw")) {
			this.contentType = ContentType.WALL;
			this.startPos = new int[] {24,9}; //moving
			this.isMoving = true;
			this.properties = turnMap;
			
			//Nuclear	
		} else if (this.code.equals("Y1")) {
			// "Y1" to "Y8" share WALL, isMoving and turnMap. Their pairs form two runs: "Y1" to
			// "Y4" have first value 16 with second values 28 to 31, and "Y5" to "Y8" have first
			// value 20 with the same second values.
			this.startPos = new int[] {16,28}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = turnMap;
						
		} else if (this.code.equals("Y2")) {
			this.startPos = new int[] {16,29}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = turnMap;
						
		} else if (this.code.equals("Y3")) {
			this.startPos = new int[] {16,30}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = turnMap;
		
		} else if (this.code.equals("Y4")) {
			this.startPos = new int[] {16,31}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = turnMap;
		
		} else if (this.code.equals("Y5")) {
			this.startPos = new int[] {20,28}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = turnMap;
		
		} else if (this.code.equals("Y6")) {
			this.startPos = new int[] {20,29}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = turnMap;
		
		} else if (this.code.equals("Y7")) {
			this.startPos = new int[] {20,30}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = turnMap;
		
		} else if (this.code.equals("Y8")) {
			this.startPos = new int[] {20,31}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = turnMap;
			
		} else if (this.code.equals("YL")) {
			// "YL", "YR", "YW" and "YG" keep the turnMap setup of the numbered codes and extend
			// the pairs to second values 32 to 34.
			this.startPos = new int[] {16,32}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = turnMap;
				
		} else if (this.code.equals("YR")) {
			this.startPos = new int[] {20,32}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = turnMap;
		
		} else if (this.code.equals("YW")) {
			this.startPos = new int[] {16,33}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = turnMap;
		
		} else if (this.code.equals("YF")) {
			// "YF" is the one code in this group on jumpMap, and its pair {15,28} sits just before
			// "Y1" at {16,28}.
			this.startPos = new int[] {15,28}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = jumpMap;
			
		} else if (this.code.equals("YG")) {
			this.startPos = new int[] {16,34}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = turnMap; 
					
		} else if (this.code.equals("Bl")) {
			// "Bl", "Bm" and "Br" are jumpMap walls whose first values step 20, 21, 22 with a
			// shared second value of 33.
			this.startPos = new int[] {20,33}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = jumpMap;
		
		} else if (this.code.equals("Bm")) {
			this.startPos = new int[] {21,33}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = jumpMap;
		
		} else if (this.code.equals("Br")) {
			this.startPos = new int[] {22,33}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			this.properties = jumpMap;
			
		} else if (this.code.equals("Bw")) {
			// "Bw" and "Bp", like the "R" codes below, assign no properties map, so only
			// contentType, startPos and isMoving come from this constructor.
			this.startPos = new int[] {20,37}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			
		} else if (this.code.equals("Bp")) {
			this.startPos = new int[] {21,37}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			
		} else if (this.code.equals("R1")) {
			// "R1" to "R9" differ only in startPos. The pairs cover first values 16 to 19 with
			// second values 35 and 36, and "R9" moves on to {16,37}. The numbering does not follow
			// the pair order; "R3" is {19,35} while "R5" is {17,35}.
			this.startPos = new int[] {16,35}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			
		} else if (this.code.equals("R2")) {
			this.startPos = new int[] {16,36}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			
		} else if (this.code.equals("R3")) {
			this.startPos = new int[] {19,35}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			
		} else if (this.code.equals("R4")) {
			this.startPos = new int[] {19,36}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			
		} else if (this.code.equals("R5")) {
			this.startPos = new int[] {17,35}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			
		} else if (this.code.equals("R6")) {
			this.startPos = new int[] {17,36}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			
		} else if (this.code.equals("R7")) {
			this.startPos = new int[] {18,35}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			
		} else if (this.code.equals("R8")) {
			this.startPos = new int[] {18,36}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			
		} else if (this.code.equals("R9")) {
			this.startPos = new int[] {16,37}; 
			this.contentType = ContentType.WALL;
			this.isMoving = true;
				
			//Garden	
		} else if (this.code.equals("G2")) {
			// "G2" to "G5" are moving jumpMap walls whose first value falls as the digit rises:
			// "G2" is {15,16} and "G5" is {12,16}.
			this.startPos = new int[] {15,16};
			this.properties = jumpMap;
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			
		} else if (this.code.equals("G3")) {
			this.startPos = new int[] {14,16};  
			this.properties = jumpMap;
			this.contentType = ContentType.WALL;
			this.isMoving = true;
				
		} else if (this.code.equals("G4")) {
			this.startPos = new int[] {13,16};
			this.properties = jumpMap;
			this.contentType = ContentType.WALL;
			this.isMoving = true;
			
		} else if (this.code.equals("G5")) {
			this.startPos = new int[] {12,16}; 
			this.properties = jumpMap;
			this.contentType = ContentType.WALL;
			this.isMoving = true;
		
			
		}else if (this.code.equals("0B")) {
			// "0B" is the only code given contentType BOX. It is pushable and crushable but sets
			// neither isMoving nor a properties map.
			this.contentType = ContentType.BOX;
			this.isPushable = true;
			this.isCrushable = true;
			this.startPos = new int[] {9,0}; //trample and pushable
	
		}else if (this.code.equals("01")) {
			// All ten slime codes, "01" to "09" and "0*", set the same four flags and pushMap, and
			// isExploded is assigned only in these branches. Their pairs use first value 32 for
			// "01" to "05" and 36 for "06" onward, with the second value stepping by 4 from 8: for
			// example "03" is {32,16}.
			this.contentType = ContentType.SLIME;
			this.isPushable = true;
			this.isExploded = true;
			this.isCrushable = true;
			this.startPos = new int[] {32,8}; //gritty 
			this.properties = pushMap;

		}else if (this.code.equals("02")) {
			this.contentType = ContentType.SLIME;
			this.isPushable = true;
			this.isExploded = true;
			this.isCrushable = true;
			this.startPos = new int[] {32,12}; //shadow grey 
			this.properties = pushMap;
			
		}else if (this.code.equals("03")) {
			this.contentType = ContentType.SLIME;
			this.isPushable = true;
			this.isExploded = true;
			this.isCrushable = true;
			this.startPos = new int[] {32,16}; //brown muck circle
			this.properties = pushMap;
		
		
		}else if (this.code.equals("04")) {
			this.contentType = ContentType.SLIME;
			this.isPushable = true;
			this.isExploded = true;
			this.isCrushable = true;
			this.startPos = new int[] {32,20}; //grey muck circle 
			this.properties = pushMap;

		}else if (this.code.equals("05")) {
			this.contentType = ContentType.SLIME;
			this.isPushable = true;
			this.isExploded = true;
			this.isCrushable = true;
			this.startPos = new int[] {32,24}; //red muck circle 
			this.properties = pushMap;
		
		
		}else if (this.code.equals("06")) {
			this.contentType = ContentType.SLIME;
			this.isPushable = true;
			this.isExploded = true;
			this.isCrushable = true;
			this.startPos = new int[] {36,8}; //big grey muck circle 
			this.properties = pushMap;
		
		
		}else if (this.code.equals("07")) {
			this.contentType = ContentType.SLIME;
			this.isPushable = true;
			this.isExploded = true;
			this.isCrushable = true;
			this.startPos = new int[] {36,12}; //big blue muck circle 
			this.properties = pushMap;
		
		}else if (this.code.equals("08")) {
			this.contentType = ContentType.SLIME;
			this.isPushable = true;
			this.isExploded = true;
			this.isCrushable = true;
			this.startPos = new int[] {36,16}; //big red muck circle 
			this.properties = pushMap;
		
			
		}else if (this.code.equals("09")) {
			this.contentType = ContentType.SLIME;
			this.isPushable = true;
			this.isExploded = true;
			this.isCrushable = true;
			this.startPos = new int[] {36,20}; //big golden muck circle 
			this.properties = pushMap;

			
		}else if (this.code.equals("0*")) {
			this.contentType = ContentType.SLIME;
			this.isPushable = true;
			this.isExploded = true;
			this.isCrushable = true;
			// "0*" is the last branch. A code matching none of the branches gets no contentType,
			// startPos, properties or flags from this constructor, so those fields keep the values
			// Cell provides.
			this.startPos = new int[] {36,24}; //giant golden muck oval 
			this.properties = pushMap;

		}
	}
}
