package net.ixtera.ferdythecat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public final class SoundPlayer {
	private Sound loopSound;
	Sound fallingSound, solvedSound;
	/**
	 * -1 means no track is chosen; other values index musicTracks.
	 */
	int musicIndex = -1;
	int songIndex = 0;
	private Sound mergeASound, mergeAFlatSound, mergeBSound, mergeBFlatSound, mergeCSound, mergeCSharpSound, mergeDSound, mergeDSharpSound, mergeESound, mergeGSound;
	private int loopTimer;
	private boolean looping;
	Music music;
	float musicVolume = 0.45f;
	String[] musicTracks = new String[] { "music/Ferdy The Meadow.ogg", "music/Ferdy The River.ogg", "music/Ferdy The Swamp.ogg", "music/Ferdy The Canyon.ogg", "music/Ferdy The Mountains.ogg", "music/Ferdy The Ocean.ogg", "music/Ferdy The City.ogg" };
	public SoundPlayer() {
		loopSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Block moving 3.mp3"));
		fallingSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Block falling 1.mp3"));
		solvedSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Ferdy - Level Solved 3.mp3"));
		mergeASound = Gdx.audio.newSound(Gdx.files.internal("sounds/Block merging A.mp3"));
		mergeAFlatSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Block merging A flat.mp3"));
		mergeBSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Block merging B.mp3"));
		mergeBFlatSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Block merging B flat.mp3"));
		mergeCSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Block merging C.mp3"));
		mergeCSharpSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Block merging C sharp.mp3"));
		mergeDSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Block merging D.mp3"));
		mergeDSharpSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Block merging D sharp.mp3"));
		mergeESound = Gdx.audio.newSound(Gdx.files.internal("sounds/Block merging E.mp3"));
		mergeGSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Block merging G.mp3"));
	}
	/**
	 * While musicIndex is still -1, no song is chosen yet; the first level's song starts then.
	 */
	public final void updateMusic() {
		if(SaveData.musicOn && musicIndex >= 0) {
			// The old track is disposed first, so each call replaces the music instead of stacking
			// tracks.
			if(music != null)
				music.dispose();
			music = Gdx.audio.newMusic(Gdx.files.internal(musicTracks[musicIndex]));
			music.play();
			music.setLooping(true);
			music.setVolume(musicVolume);
		}
		else {
			if(music != null) {
				music.dispose();
				music = null;
			}
		}
	}
	
	/**
	 * Loads every sound effect once in the constructor and plays one looping background track,
	 * chosen by musicIndex from musicTracks. While music is on and a track is chosen, each
	 * updateMusic call rebuilds the Music object; otherwise updateMusic releases it. The moving
	 * sound is a loop kept alive by a countdown: startMovingSound starts it with 10 ticks, and
	 * stepMovingSound counts one tick per call and stops the loop at zero. A start while already
	 * looping does not reset the countdown. Merge sounds are chosen by a two-character code.
	 */
	public final void startMovingSound() { // on ferdy step start
		if(!looping) {
			// The flag and timer are set even when sound is off, so the countdown runs the same
			// way.
			if(SaveData.soundOn)
				loopSound.loop(1.0f);
			looping = true;
			loopTimer = 10;
		}
	}
	
	public final void stepMovingSound() { // in loop
		if(looping && (loopTimer > 0))
			loopTimer--;
		// Once the timer sits at 0, this branch runs on every later call, including before any
		// start.
		if(loopTimer == 0) {
			loopSound.stop();
			looping = false;
		}
	}
	
	public final void playMergeSound(String code) {
		if(SaveData.soundOn) {
			// "0*" plays A and "01" to "08" each select their own note. Any other code plays G,
			// and a null code throws.
			if(code.equals("0*")) {
				mergeASound.play();
			}
			else if(code.equals("01")) {
				mergeAFlatSound.play();
			}
			else if(code.equals("02")) {
				mergeBSound.play();
			}
			else if(code.equals("03")) {
				mergeBFlatSound.play();
			}
			else if(code.equals("04")) {
				mergeCSound.play();
			}
			else if(code.equals("05")) {
				mergeCSharpSound.play();
			}
			else if(code.equals("06")) {
				mergeDSound.play();
			}
			else if(code.equals("07")) {
				mergeDSharpSound.play();
			}
			else if(code.equals("08")) {
				mergeESound.play();
			}
			else {
				mergeGSound.play();
			}
		}
	}
	
	public final void applyMusicVolume(float multiplier) {
		// Adjusts only a track that is already playing. Volume is floored at 0.001, so a
		// multiplier of 0 never silences it fully; 0.5 gives 0.225.
		if(SaveData.musicOn && (music != null) && (music.isPlaying())) {
			float vol = multiplier * musicVolume;
			if(vol < 0.001f)
				vol = 0.001f;
			music.setVolume(vol);
		}
	}
}
