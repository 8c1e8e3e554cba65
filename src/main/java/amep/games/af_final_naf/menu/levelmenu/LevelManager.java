package amep.games.af_final_naf.menu.levelmenu;

import amep.games.af_final_naf.GameNetwork;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.database.DBManager;

import android.content.Context;

import java.util.HashMap;

public class LevelManager {

	private static DBManager db = DBManager.getInstance();

	// cached level information
	private static LevelInfo level;

	// get info of a level
	public static LevelInfo getLevelInfo(int id_global) {
		// check if I have it in the memory
		LevelInfo l = null;
		if (level != null && level.id_global == id_global)
			l = level;
		// or in the database
		else {
			l = db.getLevelInfo(id_global);
			level = l;
		}
		return l;
	}

	public static int getTotalLevelLength() {
		return db.getTotalLevel();
	}

	// check if a level can be played
	public static boolean isLocked(int id_global) {
		LevelInfo info = getLevelInfo(id_global);
		// first level is always available
		// the first level of every block of 80 needs a score of at least 1000
		if (info.id_global <= 1) {
			return false;
		} else if ((info.id_global - 1) % 80 == 0 && info.yourscore < 1000) {
			return true;
		} else if (info.yourscore > 0) {
			// if it was already played, so accessible
			return false;
		} else {
			// if you uploaded it, you can play it
			if (info.author.equals(UserProfile.getUsername())
					&& UserProfile.getUsernameSent() == UserProfile.USERNAME_SENT) {
				return false;
			}
			// Recursion here reads id_global-1, which also replaces the single cached level.
			LevelInfo prevInfo = getLevelInfo(id_global - 1);
			// if you already played the previous level
			return !(prevInfo.yourscore > 10);
		}
	}

	public static boolean isNextLevelLocked(int id_global) {
		if (id_global >= getTotalLevelLength())
			return true;
		return isLocked(id_global + 1);
	}

	public static boolean isPreviousLevelLocked(int id_global) {
		if (id_global == 1)
			return true;
		return isLocked(id_global - 1);
	}

	public static int[] getTotalStarsAchieved(int id_global_start, int id_global_end) {
		float totalStars = db.getTotalStars(id_global_start, id_global_end);
		// This returns the whole part and two decimal digits; for example, 12.75 gives {12, 75}.
		return new int[] { (int) totalStars, (int) ((totalStars * 100) % 100) };
	}

	public static int synchronize(String username, Context context, boolean onlyNewLevels) {
		// UNKNOWN_ERROR is returned when the database gives no list of levels to upload.
		int error = GameNetwork.UNKNOWN_ERROR;
		boolean toUploadEverything = false;
		LevelInfo[] levelsToUploadArray;
		if (toUploadEverything) {
			levelsToUploadArray = db.getAllLevels();
		} else {
			levelsToUploadArray = db.getAllLevelsToUpload();
		}
		if (levelsToUploadArray != null) {
			error = LevelNetwork.synchronize(username, levelsToUploadArray, context, onlyNewLevels);
		}
		return error;
	}
	
	public static long[] getTotalHighscore() {
		return db.getTotalHighscore();
	}

	public static void vote(int vote, int id_global) {
		getLevelInfo(id_global).setYourRating(vote);
	}

	public static void initialize() {}

	public static HashMap<Integer, Float> getIdGlobalStars(int startIdGlobal, int endIdGlobal) {
		return db.getIdGlobalStars(startIdGlobal, endIdGlobal);
	}
	
	public static HashMap<Integer, Boolean> getIdGlobalLocked(int startIdGlobal, int endIdGlobal) {
		return db.getIdGlobalLocked(startIdGlobal, endIdGlobal);
	}

}
