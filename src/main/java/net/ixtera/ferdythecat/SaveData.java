/*
 * Keeps puzzle progress for three save slots in a libGDX Preferences store, plus music, sound and
 * dark-mode flags shared by all slots. Each slot has solved flags, stored as a string of '0' and
 * '1' characters in MIME Base64, and three stats integers stored as comma-separated text. load
 * must run before the other methods, since it fills the static arrays, or creates 200-flag
 * defaults when the "OM" key is absent. saveSlot picks the arrays that the slot-based methods use,
 * and progress writes end in saveStats, which flushes.
 */
package net.ixtera.ferdythecat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import net.ixtera.ferdythecat.board.LevelInfo;

public final class SaveData {
	private static Base64.Encoder encoder = Base64.getMimeEncoder();
	private static Base64.Decoder decoder = Base64.getMimeDecoder();
	public static int saveSlot = 1;
	/**
	 * Opened during class initialisation, so Gdx.app must exist before SaveData is first used.
	 */
	private static Preferences prefs = Gdx.app.getPreferences("ferdy");
	private static boolean[] solved1, solved2, solved3;
	private static int[] stats1, stats2, stats3;
	public static boolean musicOn;
	public static boolean soundOn;
	public static boolean darkMode;
	public static boolean deleteArmed = false;
	public static void load() {
		// Only this key decides whether a save exists. The string keys below are then read and
		// parsed with no fallback values.
		if(!prefs.contains("OM")) {
			solved1 = new boolean[200];
			solved2 = new boolean[200];
			solved3 = new boolean[200];
			stats1 = new int[3];
			stats2 = new int[3];
			stats3 = new int[3];
			musicOn = true;
			soundOn = true;
			darkMode = false;
			prefs.putString("OM", encodeBits(solved1));
			prefs.putString("OF", encodeBits(solved2));
			prefs.putString("OE", encodeBits(solved3));
			prefs.putString("OX", formatStats(stats1));
			prefs.putString("OA", formatStats(stats2));
			prefs.putString("OC", formatStats(stats3));
			prefs.putBoolean("MS", musicOn);
			prefs.putBoolean("AD", soundOn);
			// First-run values are put but not flushed here; they reach storage on the next flush
			// or saveStats.
			prefs.putBoolean("DM", darkMode);
		}
		else {
			solved1 = decodeBits(prefs.getString("OM"));
			solved2 = decodeBits(prefs.getString("OF"));
			solved3 = decodeBits(prefs.getString("OE"));
			stats1 = parseStats(prefs.getString("OX"));
			stats2 = parseStats(prefs.getString("OA"));
			stats3 = parseStats(prefs.getString("OC"));
			musicOn = prefs.getBoolean("MS", true);
			soundOn = prefs.getBoolean("AD", true);
			darkMode = prefs.getBoolean("DM", false);
		}
	}
	
	private static void saveProgress() {
		prefs.putString("OM", encodeBits(solved1));
		prefs.putString("OF", encodeBits(solved2));
		prefs.putString("OE", encodeBits(solved3));
		saveStats();
	}
	
	/**
	 * Writes only the music, sound and dark mode flags, then flushes every pending preference.
	 */
	public static void flush() {
		prefs.putBoolean("MS", musicOn);
		prefs.putBoolean("AD", soundOn);
		prefs.putBoolean("DM", darkMode);
		prefs.flush();
	}
	
	private static void saveStats() {
		prefs.putString("OX", formatStats(stats1));
		prefs.putString("OA", formatStats(stats2));
		prefs.putString("OC", formatStats(stats3));
		prefs.flush();
	}
	
	private static int[] parseStats(String data) {
		int[] arr = new int[3];
		// At least three comma-separated integers are expected, e.g. "4,0,12" gives {4,0,12}.
		// Fewer parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
		// NumberFormatException.
		String[] dataParts = data.split(",");
		for(int i = 0; i <= 2; i++) {
			arr[i] = Integer.parseInt(dataParts[i]);
		}
		return arr;
	}
	
	private static String formatStats(int[] data) {
		return new StringBuilder().append(data[0]).append(",").append(data[1]).append(",").append(data[2]).toString();
	}
	
	/**
	 * Any slot other than 1 or 2 reads slot 3; level indexes the array directly.
	 */
	public static boolean isSolved(int level) {
		if(saveSlot == 1)
			return solved1[level];
		else if(saveSlot == 2)
			return solved2[level];
		else
			return solved3[level];
	}
	
	public static void markSolved(int level) {
		if(saveSlot == 1)
			solved1[level] = true;
		else if(saveSlot == 2)
			solved2[level] = true;
		else if(saveSlot == 3)
			solved3[level] = true;
		// Writes all three slots' flags and stats, not only the current slot.
		saveProgress();
	}
	
	/**
	 * The third element of each row is the level index into the solved array. The result is
	 * {solved, total}, e.g. 3 of 5 gives {3,5}.
	 */
	public static int[] countSolvedIn(int[][] set) {
		int total = set.length;
		int solvedCount = 0;
		// A slot outside 1 to 3 falls back to slot 1 here.
		boolean[] solved = solved1;
		if(saveSlot == 1)
			solved = solved1;
		else if(saveSlot == 2)
			solved = solved2;
		else if(saveSlot == 3)
			solved = solved3;
		for(int[] level : set) {
			if(solved[level[2]])
				solvedCount++;
		}
		return new int[] { solvedCount, total };
	}
	
	public static String percentLabel(int slot, LevelInfo[] areas) {
		int total = 0;
		int solvedCount = 0;
		boolean[] solved = solved1;
		if(slot == 1)
			solved = solved1;
		else if(slot == 2)
			solved = solved2;
		else if(slot == 3)
			solved = solved3;
		// Only areas 1 through 6 are counted.
		for(int i = 1; i < 7; i++) {
			total += areas[i].links.length;
			for(int[] level : areas[i].links) {
				if(solved[level[2]])
					solvedCount++;
			}
		}
		// The cast truncates: 37 of 120 gives 30.83, shown as "(30%)". With no levels, 0f/0 is
		// NaN, which casts to 0, giving "(0%)".
		float percent = ((float)solvedCount / total)*100f;
		return new StringBuilder().append("(").append((int)percent).append("%)").toString();
	}
	
	public static int percentComplete(int slot, LevelInfo[] areas) {
		int total = 0;
		int solvedCount = 0;
		boolean[] solved = solved1;
		if(slot == 1)
			solved = solved1;
		else if(slot == 2)
			solved = solved2;
		else if(slot == 3)
			solved = solved3;
		for(int i = 1; i < 7; i++) {
			total += areas[i].links.length;
			for(int[] level : areas[i].links) {
				if(solved[level[2]])
					solvedCount++;
			}
		}
		int percent = (int)(((float)solvedCount / total)*100f);
		return percent;
	}
	
	/**
	 * One character per flag, so 200 flags become a 200-character string before encoding.
	 */
	private static String encodeBits(boolean[] set) {
		String data = "";
		for(boolean bit : set) {
			if(bit)
				data += "1";
			else
				data += "0";
		}
		return encodeBase64(data);
	}
	
	private static boolean[] decodeBits(String set) {
		String data = decodeBase64(set);
		// The result length follows the stored string, not a fixed 200.
		boolean[] result = new boolean[data.length()];
		for(int i = 0; i < data.length(); i++) {
			result[i] = (data.charAt(i) == '1');
		}
		return result;
		
	}

	public static void markAllSolved() {
		if(saveSlot == 1) {
			for(int i = 0; i < solved1.length; i++)
				solved1[i] = true;
		}
		else if(saveSlot == 2) {
			for(int i = 0; i < solved2.length; i++)
				solved2[i] = true;
		}
		else if(saveSlot == 3) {
			for(int i = 0; i < solved3.length; i++)
				solved3[i] = true;
		}
		saveProgress();
	}

	public static void resetSlot() {
		if(saveSlot == 1) {
			for(int i = 0; i < solved1.length; i++)
				solved1[i] = false;
			// Stats are replaced with a fresh zeroed array, not cleared in place.
			stats1 = new int[3];
		}
		else if(saveSlot == 2) {
			for(int i = 0; i < solved2.length; i++)
				solved2[i] = false;
			stats2 = new int[3];
		}
		else if(saveSlot == 3) {
			for(int i = 0; i < solved3.length; i++)
				solved3[i] = false;
			stats3 = new int[3];
		}
		saveProgress();
	}

	public static void setSlot(int slot) {
		saveSlot = slot;
	}
	
	public static void setStats(int[] data) {
		if(saveSlot == 1) {
			// Keeps the caller's array itself, so later changes to it show in getStats.
			stats1 = data;
		}
		else if(saveSlot == 2) {
			stats2 = data;
		}
		else if(saveSlot == 3) {
			stats3 = data;
		}
		saveStats();
	}
	
	public static int[] getStats() {
		return (saveSlot == 1) ? stats1 : ((saveSlot == 2) ? stats2 : stats3);
	}
	
	/**
	 * The MIME encoder breaks its output into lines of 76 characters, and the MIME decoder skips
	 * those separators when reading back.
	 */
	private static String encodeBase64(String data) {
	    try {
	    	return encoder.encodeToString(data.getBytes("UTF-8"));
	    } catch (UnsupportedEncodingException e) {
	        return null;
	    }
	}
	
	private static String decodeBase64(String data) {
		try {
			  return new String(decoder.decode(data), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			  return null;
			}
	}
	
}
