/*
 * Holds the player's profile (name, email, device id, rating flag, credit counters, missions and
 * version) in static fields, so one copy is shared by the whole app. Most getters first call
 * load(). On the first call made while DBManager reports ok, load() marks the profile loaded and
 * asks the database for it. Setters change the in-memory value and, when saveOnDb is true, write
 * the whole profile back with db.updateProfile(). The sound setting is kept in shared preferences
 * under SOUND_STATUS rather than read through load().
 */
package amep.games.af_final_naf;

import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.infoinit.Music;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.util.PreferencesHandler;
import amep.games.af_final_naf.util.Utils;

/**
 * Keeps the user profile data in memory and loads/syncs it with the database.
 */

public class UserProfile {
	
	public static boolean LOADED_CORRECTLY = true;
	
	//Database handler
	private static DBManager db = DBManager.getInstance();
	
	//General user info
	private static String username = "Username";
	private static String email = "Email";
	private static String android_id = "id";
	private static int soundEnabled = 0;
	/**
	 * Static fields initialize in textual order, so this line reads USERNAME_NOT_SENT before that
	 * field's own initializer has run. Because the field is not final, the read gets the int
	 * default 0, which is the same as the constant's value.
	 */
	private static int usernameSent = UserProfile.USERNAME_NOT_SENT;
	public static int USERNAME_NOT_SENT = 0;
	public static int USERNAME_SENT = 1;
	
	/**
	 * Set to true before db.getProfile() runs, so any load() call made during that read returns at
	 * once instead of starting the read again.
	 */
	private static boolean loaded = false;
	
	public static void load(){
		// Loads at most once. If the database is not ok, loaded stays false and a later getter
		// tries again.
		if(!loaded && db.isDbOk()){
			loadForced();
		}
	}
	
	/**
	 * Ignores the loaded flag and always reads the profile from the database again.
	 */
	public static void loadForced(){
		loaded = true;
		db.getProfile();
	}
	
	/******************************************
	 * 	     		GETTER AND SETTER				
	 *******************************************/
	
	/**
	 * @return the username
	 */
	public static String getUsername() {
		load();
		return username;
	}

	public static int getUsernameSent() {
		load();
		return usernameSent;
	}

	private static int currentVersion = 0;
	public static int getCurrentVersion() {
		load();
		return currentVersion;
	}
	
	/**
	 * With saveOnDb set, this calls updateProfile without the isDbOk() check that the username,
	 * email, id and boolean sound setters make. The rating, credit and mission setters below work
	 * the same way as this one.
	 */
	public static void setCurrentVersion(int currentVersion, boolean saveOnDb) {
		UserProfile.currentVersion = currentVersion;
		
		if(saveOnDb)
			db.updateProfile();
	}
	
	/**
	 * @param username the username to set
	 */
	public static void setUsername(String username, boolean saveOnDb) {
		// The value passes through Utils.fixString first, so the stored username can differ from
		// the argument.
		UserProfile.username = Utils.fixString(username);
		
		if(saveOnDb && db.isDbOk())
			db.updateProfile();
	}

	/**
	 * @param usernameSent the username sent state to set
	 */
	public static void setUsernameSent(int usernameSent, boolean saveOnDb) {
		UserProfile.usernameSent = usernameSent;
		
		if(saveOnDb && db.isDbOk())
			db.updateProfile();
	}

	/**
	 * @return the email
	 */
	public static String getEmail() {
		load();
		return email;
	}
	
	/**
	 * @param email the email to set
	 */
	public static void setEmail(String email, boolean saveOnDb) {
		UserProfile.email = email;
		
		if(saveOnDb && db.isDbOk())
			db.updateProfile();
	}
	
	/**
	 * @return the android_id
	 */
	public static String getAndroidId() {
		load();
		return android_id;
	}
	
	/**
	 * @param android_id the android_id to set
	 */
	public static void setAndroidId(String android_id, boolean saveOnDb) {
		UserProfile.android_id = android_id;
		
		if(saveOnDb && db.isDbOk())
			db.updateProfile();
	}


	/**
	 * @return the sound_enabled
	 */
	public static int getSoundEnabled() {
		// Reads SOUND_STATUS from shared preferences on every call and overwrites the cached
		// field. It needs SystemInfo.context to be set and does not call load().
		soundEnabled = PreferencesHandler.getInt("SOUND_STATUS", SystemInfo.context);
		return soundEnabled;
	}
	
	/**
	 * @param sound whether sound is enabled
	 */
	public static void setSoundEnabled(boolean sound, boolean saveOnDb) {
		// Stores the Music constant rather than the boolean, so getSoundEnabled returns
		// Music.MUSIC_ON or Music.MUSIC_OFF.
		if(sound)
			soundEnabled = Music.MUSIC_ON;
		else
			soundEnabled = Music.MUSIC_OFF;
		
		PreferencesHandler.saveInt("SOUND_STATUS", soundEnabled, SystemInfo.context);
		
		if(saveOnDb && db.isDbOk())
			db.updateProfile();
	}
	
	/**
	 * This overload writes only to preferences and never calls updateProfile, whatever saveOnDb
	 * is.
	 */
	public static void setSoundEnabled(int sound, boolean saveOnDb) {
		soundEnabled = sound;
		PreferencesHandler.saveInt("SOUND_STATUS", soundEnabled, SystemInfo.context);
	}
	

	/**************
	 * RATING	  *
	 **************/
	
	private static int alreadyRated = 0;
	public static int getAlreadyRated() {
		load();
		return alreadyRated;
	}

	public static void setAlreadyRated(int rated, boolean saveOnDb) {
		alreadyRated = rated;
		
		if(saveOnDb)
			db.updateProfile();
	}
	
	/** ------------------
	 * CREDITS PURCHASED - 
	 --------------------*/
	
	private static int creditsPurchased = 0;
	public static int getCreditsPurchased() {
		load();
		return creditsPurchased;
	}

	public static void addCreditsPurchased(int credits_purchased, boolean saveOnDb) {
		// Adds to the current total rather than replacing it: 3000 then 10000 gives 13000.
		creditsPurchased += credits_purchased;
		
		if(saveOnDb)
			db.updateProfile();
	}

	public static void setCreditsPurchased(int creditsPurchased, boolean saveOnDb) {
		UserProfile.creditsPurchased = creditsPurchased;
		
		if(saveOnDb)
			db.updateProfile();
	}
	
	/** ------------
	 * CREDITS LEFT -
	 --------------*/
	
	private static int creditsLeft = 0;
	public static int getCreditsLeft() {
		load();
		return creditsLeft;
	}

	public static void setCreditsLeft(int creditsLeft, boolean saveOnDb) {
		UserProfile.creditsLeft = creditsLeft;
		
		if(saveOnDb)
			db.updateProfile();
	}
	
	public static void addCreditsLeft(int creditsLeft, boolean saveOnDb) {
		UserProfile.creditsLeft += creditsLeft;
		
		if(saveOnDb)
			db.updateProfile();
	}
	
	public static void removeCreditsLeft(int creditsLeft, boolean saveOnDb) {
		// Subtracts with no lower bound: removing 500 from a balance of 300 leaves -200.
		UserProfile.creditsLeft -= creditsLeft;
		
		if(saveOnDb)
			db.updateProfile();
	}
	
	private static int creditsWon = 0;
	public static int getCreditsWon() {
		load();
		return creditsWon;
	}

	public static void setCreditsWon(int w, boolean saveOnDb) {
		creditsWon = w;
		
		if(saveOnDb)
			db.updateProfile();
	}

	public static void addCreditsWon(int w, boolean saveOnDb) {
		creditsWon += w;
		
		if(saveOnDb)
			db.updateProfile();
	}
	
	/***********************
	 * MISSIONS COMPLETED  * 
	 ***********************/
	
	private static int missionsCompleted = 0;
	public static int getMissionsCompleted() {
		load();
		return missionsCompleted;
	}

	public static void setMissionsCompleted(int missionsCompleted, boolean saveOnDb) {
		UserProfile.missionsCompleted = missionsCompleted;
		
		if(saveOnDb)
			db.updateProfile();
	}
	
	public static void addMissionsCompleted(int missionsCompleted, boolean saveOnDb) {
		UserProfile.missionsCompleted += missionsCompleted;
		
		if(saveOnDb)
			db.updateProfile();
	}
}
