/*
 * Ties a set of board cells to one timed animation. initialize collects the cells at the given
 * positions: item cells for merges, and terrain cells for fall, undo-fall and tile animations. It
 * points each of those cells back at this object and sets a default duration by type. progress
 * starts at 0, or at 1 for undo falls. Where frame tables are supplied, currentStartFrame and
 * currentEndFrame map progress to one frame.
 */
package net.ixtera.ferdythecat;

import net.ixtera.ferdythecat.board.Cell;

import java.util.ArrayList;

public final class Animation {
	FerdyGame game;
	public AnimationType type;
    public float progress;
    public int duration;
    public ArrayList blocks;
    public int[] fallingSprite;
    long startTime;
	private int[][] startFrames;
	private int[][] endFrames;
	
	// picks the frame that matches the current progress
	public final int[] currentStartFrame() {
		int frameCount = startFrames.length;
		// The index is progress divided by each frame's share. With 4 frames and progress 0.6 that
		// is 0.6 / 0.25 = 2.4, giving frame 2. At progress 1.0 it gives 4, which the check below
		// clamps to the last frame, 3.
		int frameIndex = (int)Math.floor(progress / (1f / frameCount));
		if(frameIndex > frameCount - 1)
			frameIndex = frameCount - 1;
		return startFrames[frameIndex];
	}
	
	public final int[] currentEndFrame() {
		int frameCount = endFrames.length;
		int frameIndex = (int)Math.floor(progress / (1f / frameCount));
		if(frameIndex > frameCount - 1)
			frameIndex = frameCount - 1;
		return endFrames[frameIndex];
	}

	
	public Animation(FerdyGame g, ArrayList positions, AnimationType tp) {
		initialize(g, positions, tp, null);
	}
	
	public Animation(FerdyGame g, ArrayList positions, AnimationType tp, int[] tg) {
		initialize(g, positions, tp, tg);
	}
	
	public Animation(FerdyGame g, ArrayList positions, AnimationType tp, int[][] startFrs, int[][] endFrs, int dur) {
		// initialize runs first, so the dur passed here overrides the type's default duration.
		initialize(g, positions, tp, null);
		startFrames = startFrs;
		endFrames = endFrs;
		duration = dur;
	}
	
    private void initialize(FerdyGame g, ArrayList positions, AnimationType tp, int[] tg) {
        game = g;
        type = tp;
        blocks = new ArrayList();
        // Types not handled below leave blocks empty and duration unchanged.
        if(type == AnimationType.MERGEANIMATION) {
			for(int[] pos : (ArrayList<int[]>)positions) {
				Cell cellObject = game.board.itemAt(pos);
				blocks.add(cellObject);
				cellObject.animation = this;
			}
			// Merges get twice the duration of the other types, 360 against 180.
			duration = 6 * 60;
			}
		else if((type == AnimationType.FALLANIMATION) || (type == AnimationType.UNDOFALLANIMATION) || (type == AnimationType.TILEANIMATION)) {
        	for(int[] pos : (ArrayList<int[]>)positions) {
				Cell cellObject = game.board.terrainAt(pos[0], pos[1]);
				blocks.add(cellObject);
				cellObject.animation = this;
			}
			duration = 3 * 60;
		}
        
        startTime = System.currentTimeMillis();
        progress = 0f;
        fallingSprite = tg;
        // Undo falls begin at the end, progress 1.
        if(type == AnimationType.UNDOFALLANIMATION) {
        	progress = 1f;
		}
        
	}
}
