/*
 * Reads and writes the game's stored data through a single DB object: the user profile, bullet
 * tips, level scores and world highscores, user-made levels with their saved, accepted and
 * uploaded versions, level models and missions. Most methods first call openDB, which opens the
 * store only when it is closed and then reloads the profile and both level managers through
 * initCommon, so callers do not manage the connection. Record text is stored as numbered parts. On
 * read, the parts are sorted by their NUMPROG value and joined back together. Many reads recompute
 * a hash over a row, and when it differs from the stored HASHCODE and the matching GameHandler
 * flag is on, they overwrite some loaded values rather than fail. One instance is shared through
 * getInstance.
 */
package amep.games.af_final_naf.database;

import amep.games.af_final_naf.BulletTip;
import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.Initializer;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.menu.editormenu.MyLevelInfo;
import amep.games.af_final_naf.menu.editormenu.MyLevelManager;
import amep.games.af_final_naf.menu.editormenu.MyLevelModel;
import amep.games.af_final_naf.menu.editormenu.MyLevelVersion;
import amep.games.af_final_naf.menu.levelmenu.LevelInfo;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;
import amep.games.af_final_naf.menu.levelmenu.WorldHighScore;
import amep.games.af_final_naf.mission.Mission;
import amep.games.af_final_naf.util.Utils;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager 
{
	// ************************ COSTANTI ************************
	public static int VERSION_LAST_UPLOADED_INDEX = 0;
	public static int VERSION_LAST_EVALUATED_INDEX = 0;
	public static int VERSION_LAST_ACCEPTED_INDEX = 1;
	public static int VERSION_LAST_SAVED_INDEX = 2;
	
	// ************************ VARIABILI ************************
	private static DBManager instance = null;
	/**
	 * Set by initCommon and cleared by closeDB, so it tells readers whether the profile and level
	 * managers were loaded since the last open.
	 */
	public boolean commonInitialized = false;
	
	/**
	 * Every query and write goes through this store, and its open state drives both openDB and
	 * isDbOk.
	 */
	private final DB db;
	
	// ************************ COSTRUTTORI ************************
	private DBManager(){
		this.db = new DB(SystemInfo.context);
	}

	/**
	 * Lazy singleton with no locking; the first call must come after SystemInfo.context is set,
	 * because the constructor creates DB with it.
	 */
	public static DBManager getInstance() 
	{
		if(instance == null)
			instance = new DBManager();
		return instance;
	}

	// ************************ METODI GET ************************
	public boolean isDbOk() {
		// Until the initializer marks the database ready, this reports false without trying to
		// open anything.
		if(!Initializer.dbInitialized)
			return false;
		
		// A closed store gets one reopen attempt, and the result is false only if it is still
		// closed afterwards.
		if (!db.isOpen()) {
			openDB();
			if ( !db.isOpen() )
				return false;
		}
		return true;
	}
	
	// ************************ METODI PUBBLICI ************************
	public void openDB(){
		// Opening and the reload happen only when the store is closed, so calling this at the
		// start of every method costs one isOpen check once the store is open.
		if ( !db.isOpen() ) {
			try {
				// If opening throws, initCommon is skipped and the exception is printed rather
				// than passed on.
				db.openOnSD();
				initCommon();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * openDB runs this after each successful open, so the loads run again after closeDB followed
	 * by a reopen.
	 */
	public void initCommon(){
		UserProfile.loadForced();
		LevelManager.initialize();
		MyLevelManager.initialize();
		
		commonInitialized = true;
	}

	/**
	 * The flag is cleared even when the store was already closed.
	 */
	public void closeDB(){
		if ( db.isOpen() )
			db.close();
		commonInitialized = false;
	}

	public int getCurrentLevelDBVersion() {
		openDB();
		return db.getCurrentLevelDBVersion();
	}
	
	/**
	 * In the result, index 0 holds how many more entries the temp version list has than the
	 * current one, and the remaining entries are the indexes whose version went up. Example: old
	 * [0,1,2,3] and new [0,1,3,3,1] give changes [2] and a count of 5-4=1, so the result is [1,2].
	 */
	public int[] changesDuringUpdate(){
		openDB();
		int[] oldVersions = db.getAllVersionOnLevels();
		int[] newVersions = db.getAllVersionDBTemp();
		ArrayList<Integer> changes = new ArrayList<Integer>();
		
		int i;
		// Index 0 is never compared. Only indexes inside the old list are checked, so entries past
		// its end count only toward the total.
		for(i=1; i<oldVersions.length; i++)
			if(oldVersions[i]<newVersions[i])
				changes.add(i);
		
		// This is negative when the temp list is shorter than the current one.
		int totalNewLevels = newVersions.length-oldVersions.length;
		
		// The extra slot holds the count at index 0.
		int[] res = new int[changes.size()+1];
		res[0] = totalNewLevels;
		for(i=1; i<res.length; i++)
			res[i] = changes.get(i-1);
		return res;
	}

	public void fixData() {
		openDB();
		db.fixData();
	}

	public void updateBulletTip(){
		openDB();
		db.updateBulletTip();
	}

	/**
	 * Fills BulletTip.tips from the stored row, first inserting the default row when the table is
	 * empty.
	 */
	public void getBulletTip(){
		openDB();
		Cursor cursor = db.getBulletTip();
		
		// The cursor is closed and the query run again so that the newly added default row is
		// read.
		if (cursor.getCount()==0){
			db.addDefaultBulletTip();
			cursor.close();
			cursor = db.getBulletTip();
		}
		
		// Only the first row is used. Each of the BULLET_TIP_NUM slots comes from the column that
		// DB.getBulletTipAttrName names for it.
		if ( cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<DB.BULLET_TIP_NUM; i++)
				BulletTip.tips[i] = cursor.getInt( cursor.getColumnIndex( DB.getBulletTipAttrName(i) ));
		}
		cursor.close();
	}

	/**
	 * levels and level_records are parallel arrays, and each level is stored with the record slots
	 * at its own index.
	 */
	public void addLevels(MyLevelInfo[] levels, String[][] level_records) {
		openDB();
		for(int i=0; i<levels.length; i++)
			addLevel(levels[i], level_records[i]);
	}
	
	/**
	 * Stores the level row, then one version row for each non-null version, using the record
	 * string from that version's slot. Example: with only lastSavedVersion set, a single
	 * addVersion call is made with level_records[2].
	 */
	public void addLevel(MyLevelInfo level, String[] level_records) {
		openDB();
		db.addLevel(level);
		
		if(level.lastUploadedVersion!=null)
			addVersion(level, level.lastUploadedVersion, DB.VERSIONTYPE_LAST_UPLOADED, level_records[VERSION_LAST_UPLOADED_INDEX]);
		if(level.lastAcceptedVersion!=null)
			addVersion(level, level.lastAcceptedVersion, DB.VERSIONTYPE_LAST_ACCEPTED, level_records[VERSION_LAST_ACCEPTED_INDEX]);
		if(level.lastSavedVersion!=null)
			addVersion(level, level.lastSavedVersion, DB.VERSIONTYPE_LAST_SAVED, level_records[VERSION_LAST_SAVED_INDEX]);
	}
	
	/**
	 * Versions are removed only after the level row delete reports success. The result is false if
	 * either step fails.
	 */
	public boolean deleteLevel(MyLevelInfo level) {
		openDB();
		boolean ok = db.deleteLevel(level);
		if(ok)
			ok = deleteAllVersion(level);
		return ok;
	}
	
	/**
	 * Passing null records updates only the level row. Otherwise each version update runs only
	 * while every earlier step succeeded, so the first failure skips the rest and is returned.
	 */
	public boolean updateLevel(MyLevelInfo level, String[] level_records) {
		openDB();
		boolean ok = db.updateLevel(level);
		if(level_records!=null){
			if(ok && level.lastUploadedVersion!=null)
				ok = updateVersion(level, level.lastUploadedVersion, DB.VERSIONTYPE_LAST_UPLOADED, 
						level_records[VERSION_LAST_UPLOADED_INDEX]);
			if(ok && level.lastAcceptedVersion!=null)
				ok = updateVersion(level, level.lastAcceptedVersion, DB.VERSIONTYPE_LAST_ACCEPTED, 
						level_records[VERSION_LAST_ACCEPTED_INDEX]);
			if(ok && level.lastSavedVersion!=null)
				ok = updateVersion(level, level.lastSavedVersion, DB.VERSIONTYPE_LAST_SAVED, 
						level_records[VERSION_LAST_SAVED_INDEX]);
		}
		return ok;
	}

	public void addVersion(MyLevelInfo level, MyLevelVersion version, int type, String level_records) {
		openDB();
		// Record text is cut into 10000-character parts before storing.
		db.addVersion(level, version, type, Utils.cutString(level_records, DB.RECORDS_MAX_LENGTH_PER_PART));
	}
	
	/**
	 * Tries an insert first. If the DB reports false, it falls back to updateVersion with the
	 * uncut text, because updateVersion cuts the text itself.
	 */
	public void addUpdateVersion(MyLevelInfo level, MyLevelVersion version, int type, String level_records) {
		openDB();
		boolean ok = db.addVersion(level, version, type, Utils.cutString(level_records, DB.RECORDS_MAX_LENGTH_PER_PART));
		if(!ok)
			updateVersion(level, version, type, level_records);
	}
	
	public boolean deleteAllVersion(MyLevelInfo level) {
		openDB();
		return db.deleteAllVersion(level);
	}

	public boolean deleteVersion(MyLevelInfo level, MyLevelVersion version, int type) {
		openDB();
		return db.deleteVersion(level, version, type);
	}

	/**
	 * Null records give false without touching the database. Text is cut into 10000-character
	 * parts, as on insert.
	 */
	public boolean updateVersion(MyLevelInfo level, MyLevelVersion version, int type, String level_records) {
		openDB();
		boolean ok = false;
		if(level_records!=null)
			ok = db.updateVersion(level, version, type, Utils.cutString(level_records, DB.RECORDS_MAX_LENGTH_PER_PART));
		return ok;
	}
	
	/**
	 * Loads every user level together with its three versions, so each row costs three more
	 * queries through getVersionByType.
	 */
	public MyLevelInfo[] getAllMyLevels(){
		openDB();
		Cursor cursor = db.getAllMyLevelInfo();
		int length = cursor.getCount();
		
		ArrayList<MyLevelInfo> levelsTemp = new ArrayList<MyLevelInfo>();
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<length; i++) {
				MyLevelInfo level = new MyLevelInfo();
				level.id_global = cursor.getInt( cursor.getColumnIndex( "ID_GLOBAL" ));
				level.id_internal = cursor.getInt( cursor.getColumnIndex( "ID_INTERNAL" ));
				level.id_unique = cursor.getInt( cursor.getColumnIndex( "ID_UNIQUE" ));
				level.label = cursor.getString( cursor.getColumnIndex( "LABEL" ));
				level.reviewerMsg = cursor.getString( cursor.getColumnIndex( "REVIEWER_MSG" ));
				level.levelStatus = cursor.getInt( cursor.getColumnIndex( "LEVEL_STATUS" ));
				level.versionCounter = cursor.getInt( cursor.getColumnIndex( "VERSION_COUNTER" ));
				// The description is taken from the stored status before the hash check, so a
				// level flagged below keeps the description of its stored status.
				level.statusDescription = MyLevelInfo.getStatusDescription(level.levelStatus);
				
				// a stored hash that doesn't match the row marks the level as tampered
				long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
				String hashcodeDB = cursor.getString(cursor.getColumnIndex("HASHCODE"));
				String hashcode = db.getHash(level, timestamp);
				// A level that fails the check is still listed. Only its status and counter are
				// overwritten, and only while the my-level flag is on.
				if(!hashcode.equals(hashcodeDB) && GameHandler.WITH_HASHCODE_MY_LEVEL_CHECK){
					level.levelStatus = 4;
					level.versionCounter = -1000;
				}
				
				// Each slot stays null when no version of that type is stored.
				level.lastSavedVersion = getVersionByType(level, DB.VERSIONTYPE_LAST_SAVED);
				level.lastAcceptedVersion = getVersionByType(level, DB.VERSIONTYPE_LAST_ACCEPTED);
				level.lastUploadedVersion = getVersionByType(level, DB.VERSIONTYPE_LAST_UPLOADED);
				
				levelsTemp.add(level);
				cursor.moveToNext();
			}
		}

		// The list is copied into an array of its size, so an empty table gives an empty array,
		// not null.
		MyLevelInfo[] levels = new MyLevelInfo[levelsTemp.size()];
		for(int i=0; i<levels.length; i++)
			levels[i] = levelsTemp.get(i);
		cursor.close();
		return levels;
	}
	
	/**
	 * Maps rows the same way as getAllMyLevels but over the to-delete query and without a hash
	 * check, so these levels keep their stored status and counter.
	 */
	public MyLevelInfo[] getAllMyLevelsToDelete(){
		openDB();
		Cursor cursor = db.getAllMyLevelInfoToDelete();
		int length = cursor.getCount();
		
		ArrayList<MyLevelInfo> levelsTemp = new ArrayList<MyLevelInfo>();
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<length; i++) {
				MyLevelInfo level = new MyLevelInfo();
				level.id_global = cursor.getInt( cursor.getColumnIndex( "ID_GLOBAL" ));
				level.id_internal = cursor.getInt( cursor.getColumnIndex( "ID_INTERNAL" ));
				level.id_unique = cursor.getInt( cursor.getColumnIndex( "ID_UNIQUE" ));
				level.label = cursor.getString( cursor.getColumnIndex( "LABEL" ));
				level.reviewerMsg = cursor.getString( cursor.getColumnIndex( "REVIEWER_MSG" ));
				level.levelStatus = cursor.getInt( cursor.getColumnIndex( "LEVEL_STATUS" ));
				level.versionCounter = cursor.getInt( cursor.getColumnIndex( "VERSION_COUNTER" ));
				level.statusDescription = MyLevelInfo.getStatusDescription(level.levelStatus);
				
				level.lastSavedVersion = getVersionByType(level, DB.VERSIONTYPE_LAST_SAVED);
				level.lastAcceptedVersion = getVersionByType(level, DB.VERSIONTYPE_LAST_ACCEPTED);
				level.lastUploadedVersion = getVersionByType(level, DB.VERSIONTYPE_LAST_UPLOADED);
				
				levelsTemp.add(level);
				cursor.moveToNext();
			}
		}

		MyLevelInfo[] levels = new MyLevelInfo[levelsTemp.size()];
		for(int i=0; i<levels.length; i++)
			levels[i] = levelsTemp.get(i);
		cursor.close();
		return levels;
	}
	
	/**
	 * Maps ID_INTERNAL to LABEL. If two rows share an id, the later row's label replaces the
	 * earlier one.
	 */
	public HashMap<Integer, String> getTotalMyLevelInfoBasic(){
		openDB();
		Cursor cursor = db.getAllMyLevelInfoBasic();
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		int length = cursor.getCount();
		
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<length; i++) {
				int id = cursor.getInt( cursor.getColumnIndex( "ID_INTERNAL" ));
				String label = cursor.getString( cursor.getColumnIndex( "LABEL" ));
				map.put(id, label);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		return map;
	}
	
	/**
	 * With no matching row, the result is a new MyLevelInfo with default fields rather than null,
	 * and no version lookups are made.
	 */
	public MyLevelInfo getMyLevel(int id_internal) {
		openDB();
		Cursor cursor = db.getMyLevelInfo(id_internal);
		int length = cursor.getCount();
		
		MyLevelInfo level = new MyLevelInfo();
		if ( length > 0 ) {
			cursor.moveToFirst();
			level.id_global = cursor.getInt( cursor.getColumnIndex( "ID_GLOBAL" ));
			level.id_internal = cursor.getInt( cursor.getColumnIndex( "ID_INTERNAL" ));
			level.id_unique = cursor.getInt( cursor.getColumnIndex( "ID_UNIQUE" ));
			level.label = cursor.getString( cursor.getColumnIndex( "LABEL" ));
			level.reviewerMsg = cursor.getString( cursor.getColumnIndex( "REVIEWER_MSG" ));
			level.levelStatus = cursor.getInt( cursor.getColumnIndex( "LEVEL_STATUS" ));
			level.versionCounter = cursor.getInt( cursor.getColumnIndex( "VERSION_COUNTER" ));
			level.statusDescription = MyLevelInfo.getStatusDescription(level.levelStatus);
			
			long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
			String hashcodeDB = cursor.getString(cursor.getColumnIndex("HASHCODE"));
			// Applies the same hash rule as getAllMyLevels, over the row just read.
			String hashcode = db.getHash(level, timestamp);
			if(!hashcode.equals(hashcodeDB) && GameHandler.WITH_HASHCODE_MY_LEVEL_CHECK){
				level.levelStatus = 4;
				level.versionCounter = -1000;
			}
			
			level.lastSavedVersion = getVersionByType(level, DB.VERSIONTYPE_LAST_SAVED);
			level.lastAcceptedVersion = getVersionByType(level, DB.VERSIONTYPE_LAST_ACCEPTED);
			level.lastUploadedVersion = getVersionByType(level, DB.VERSIONTYPE_LAST_UPLOADED);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		return level;
	}
	
	public MyLevelInfo getMyLevelIdUnique(int id_unique) {
		openDB();
		Cursor cursor = db.getMyLevelInfoIdUnique(id_unique);
		int length = cursor.getCount();
		
		MyLevelInfo level = new MyLevelInfo();
		// Preset to -1 and overwritten only when a row is found, so callers can recognise a
		// missing level.
		level.id_unique = -1;
		if ( length > 0 ) {
			cursor.moveToFirst();
			level.id_global = cursor.getInt( cursor.getColumnIndex( "ID_GLOBAL" ));
			level.id_internal = cursor.getInt( cursor.getColumnIndex( "ID_INTERNAL" ));
			level.id_unique = cursor.getInt( cursor.getColumnIndex( "ID_UNIQUE" ));
			level.label = cursor.getString( cursor.getColumnIndex( "LABEL" ));
			level.reviewerMsg = cursor.getString( cursor.getColumnIndex( "REVIEWER_MSG" ));
			level.levelStatus = cursor.getInt( cursor.getColumnIndex( "LEVEL_STATUS" ));
			level.versionCounter = cursor.getInt( cursor.getColumnIndex( "VERSION_COUNTER" ));
			level.statusDescription = MyLevelInfo.getStatusDescription(level.levelStatus);
			
			long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
			String hashcodeDB = cursor.getString(cursor.getColumnIndex("HASHCODE"));
			String hashcode = db.getHash(level, timestamp);
			if(!hashcode.equals(hashcodeDB) && GameHandler.WITH_HASHCODE_MY_LEVEL_CHECK){
				level.levelStatus = 4;
				level.versionCounter = -1000;
			}
			
			level.lastSavedVersion = getVersionByType(level, DB.VERSIONTYPE_LAST_SAVED);
			level.lastAcceptedVersion = getVersionByType(level, DB.VERSIONTYPE_LAST_ACCEPTED);
			level.lastUploadedVersion = getVersionByType(level, DB.VERSIONTYPE_LAST_UPLOADED);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		return level;
	}
	
	/**
	 * Returns null when no version of this type exists. The DATA column supplies the version's
	 * timestamp, while the separate TIMESTAMP column feeds the hash.
	 */
	private MyLevelVersion getVersionByType(MyLevelInfo level, int type){
		openDB();
		MyLevelVersion version = null;
		Cursor cursor = db.getLevelVersionByType(level, type);
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			version = new MyLevelVersion();
			version.timestamp = cursor.getLong( cursor.getColumnIndex( "DATA" ));
			version.versionNumber = cursor.getInt( cursor.getColumnIndex( "NUM_VERSION" ));
			version.completedStatus = cursor.getInt( cursor.getColumnIndex( "COMPLETED_STATUS" ));
			
			long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
			String hashcodeDB = cursor.getString(cursor.getColumnIndex("HASHCODE"));
			String hashcode = db.getHash(level, version, type, timestamp);
			// On a mismatch with the flag on, only completedStatus is reset, and the version is
			// still returned.
			if(!hashcode.equals(hashcodeDB) && GameHandler.WITH_HASHCODE_MY_LEVEL_CHECK)
				version.completedStatus = 0;
		}
		cursor.close();
		return version;
	}
	
	public void updateScore(LevelInfo level) {
		openDB();
		// The score row is addressed by both the unique and the global id.
		db.setScore(level.id_unique, level.id_global, level.yourscore);
	}
	
	public void updateRating(LevelInfo level) {
		openDB();
		db.setRating(level.id_unique, level.yourRating);
	}
	
	public void setToUpload(int value) {
		openDB();
		db.setToUpload(value);
	}
	
	public void addHighscore(LevelInfo level, WorldHighScore highscore){
		openDB();
		db.addHighScore(level, highscore);
	}
	
	public boolean updateAllHighscore(LevelInfo level) {
		openDB();
		return db.updateHighScore(level);
	}

	/**
	 * Besides its own row, each level gets its own score from a separate lookup and its world
	 * scores through getHighscores, which adds two queries per row.
	 */
	public LevelInfo[] getAllLevels(){
		openDB();
		Cursor cursor = db.getAllLevelInfo();
		int length = cursor.getCount();
		
		LevelInfo[] levels = new LevelInfo[length];
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<levels.length; i++) {
				levels[i] = new LevelInfo();
				levels[i].id_global = cursor.getInt( cursor.getColumnIndex( "ID_GLOBAL" ));
				levels[i].id_unique = cursor.getInt( cursor.getColumnIndex( "ID_UNIQUE" ));
				levels[i].author = cursor.getString( cursor.getColumnIndex( "AUTHOR" ));
				levels[i].avgRating = cursor.getInt( cursor.getColumnIndex( "AVG_RATING" ));
				levels[i].totNumRaters = cursor.getInt( cursor.getColumnIndex( "NUM_RATERS" ));
				levels[i].yourscore = db.getLevelScoreByIdUnique(levels[i].id_unique);
				levels[i].highscore = cursor.getInt( cursor.getColumnIndex( "HIGHSCORE" ));
				levels[i].worldScores = getHighscores(levels[i]);
				levels[i].version = cursor.getInt( cursor.getColumnIndex( "NUM_VERSION" ));
				
				// The shown highscore is raised to the top world score when the stored one is
				// unset or lower, relying on getHighscores sorting highest first. Examples: stored
				// 0 with top 1200 gives 1200, and stored 1500 with top 1200 keeps 1500.
				if(levels[i].worldScores!=null && levels[i].worldScores.length>0
						&& (levels[i].highscore<=0 || levels[i].highscore<levels[i].worldScores[0].score))
					levels[i].highscore = levels[i].worldScores[0].score;
				cursor.moveToNext();
			}
		}
		cursor.close();
		return levels;
	}
	
	/**
	 * The rating comes from getLevelInfo by id_global, one extra query per row. The score comes
	 * from this cursor and is zeroed when its hash fails under the global-level flag.
	 */
	public LevelInfo[] getAllLevelsToUpload(){
		openDB();
		Cursor cursor = db.getAllLevelInfoToUpload();
		int length = cursor.getCount();
		
		LevelInfo[] levels = new LevelInfo[length];
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<levels.length; i++) {
				levels[i] = new LevelInfo();
				levels[i].id_global = cursor.getInt( cursor.getColumnIndex( "ID_GLOBAL" ));
				levels[i].id_unique = cursor.getInt( cursor.getColumnIndex( "ID_UNIQUE" ));
				levels[i].toUpload = cursor.getInt( cursor.getColumnIndex( "TO_UPLOAD" ));
				levels[i].yourscore = cursor.getInt( cursor.getColumnIndex( "YOURSCORE" ));
				levels[i].yourRating = getLevelInfo(levels[i].id_global).yourRating;
				
				long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
				String hashcodeDB = cursor.getString(cursor.getColumnIndex("HASHCODE"));
				String hashcode = db.getHash(levels[i].id_unique, levels[i].id_global, levels[i].yourscore, timestamp);
				if(!hashcode.equals(hashcodeDB) && GameHandler.WITH_HASHCODE_GLOBAL_LEVEL_CHECK)
					levels[i].yourscore = 0;
				
				cursor.moveToNext();
			}
		}
		cursor.close();
		return levels;
	}
	
	public int getTotalLevel() {
		openDB();
		return db.getTotalNumLevelInfo();
	}
	
	public long[] getTotalHighscore() {
		openDB();
		return db.getTotalHighscore();
	}
	
	public float getTotalStars(int startIdGlobal, int endIdGlobal) {
		openDB();
		return db.getTotalStars(startIdGlobal, endIdGlobal);
	}
	
	public HashMap<Integer, Float> getIdGlobalStars(int startIdGlobal, int endIdGlobal){
		openDB();
		return db.getIdGlobalStars(startIdGlobal, endIdGlobal);
	}
	
	public HashMap<Integer, Boolean> getIdGlobalLocked(int startIdGlobal, int endIdGlobal){
		openDB();
		return db.getIdGlobalLocked(startIdGlobal, endIdGlobal);
	}
	
	public LevelInfo getLevelInfo(int id_global) {
		openDB();
		Cursor cursor = db.getLevelInfo(id_global);
		int length = cursor.getCount();
		
		LevelInfo level = new LevelInfo();
		// Stays -1 when no row matches, which marks the level as missing.
		level.id_global = -1;
		if ( length > 0 ) {
			cursor.moveToFirst();
			level.id_global = cursor.getInt( cursor.getColumnIndex( "ID_GLOBAL" ));
			level.id_unique = cursor.getInt( cursor.getColumnIndex( "ID_UNIQUE" ));
			level.author = cursor.getString( cursor.getColumnIndex( "AUTHOR" ));
			level.avgRating = cursor.getInt( cursor.getColumnIndex( "AVG_RATING" ));
			level.totNumRaters = cursor.getInt( cursor.getColumnIndex( "NUM_RATERS" ));
			level.yourscore = db.getLevelScoreByIdUnique(level.id_unique);
			level.highscore = cursor.getInt( cursor.getColumnIndex( "HIGHSCORE" ));
			level.worldScores = getHighscores(level);
			level.version = cursor.getInt( cursor.getColumnIndex( "NUM_VERSION" ));
			level.yourRating = cursor.getInt( cursor.getColumnIndex( "YOUR_RATING" ));
			
			if(level.worldScores!=null && level.worldScores.length>0 
					&& (level.highscore<=0 || level.highscore<level.worldScores[0].score))
				level.highscore = level.worldScores[0].score;
		}
		
		cursor.close();
		return level;
	}
	
	/**
	 * Returns the scores sorted highest first with pos numbered from 1, or an empty array when
	 * there are none.
	 */
	public WorldHighScore[] getHighscores(LevelInfo level) {
		openDB();
		Cursor cursor = db.getLevelHighScores(level);
		int length = cursor.getCount();
		
		WorldHighScore[] highscores = new WorldHighScore[length];
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<highscores.length; i++) {
				highscores[i] = new WorldHighScore();
				highscores[i].score = cursor.getInt( cursor.getColumnIndex( "SCORE" ));
				// A failure reading OS is ignored. The entry keeps os at its default and is still
				// used.
				try{
					highscores[i].os = cursor.getInt( cursor.getColumnIndex( "OS" ));
				}catch(Exception e){}
				highscores[i].username = cursor.getString( cursor.getColumnIndex( "USERNAME" ));
				cursor.moveToNext();
			}
			
			// A pairwise swap sort, descending. Example scores 5,9,7: for i=0, 5 and 9 swap to
			// give 9,5,7. For i=1, 5 and 7 swap to give 9,7,5. The ranks are then 1,2,3. Equal
			// scores are never swapped.
			for(int i=0; i<highscores.length; i++)
				for(int j=i; j<highscores.length; j++)
					if(highscores[i].score<highscores[j].score){
						WorldHighScore temp = highscores[i];
						highscores[i] = highscores[j];
						highscores[j] = temp;
					}
			
			for(int i=0; i<highscores.length; i++){
				highscores[i].pos = i+1;
			}
		}
		
		cursor.close();
		return highscores;
	}
	
	public void updateProfile(){
		// The write is skipped while LOADED_CORRECTLY is false, which getProfile sets after a hash
		// mismatch.
		if (UserProfile.LOADED_CORRECTLY)
		{
			openDB();
			db.updateProfile();
		}
	}
	
	/**
	 * Loads the profile row into UserProfile, first adding a default row when none exists.
	 */
	public void getProfile(){
		openDB();
		Cursor cursor = db.getProfile();
		if (cursor.getCount()==0){
			db.addDefaultProfile();
			cursor.close();
			cursor = db.getProfile();			
		}
		
		if ( cursor.getCount() > 0 ) 
		{
			cursor.moveToFirst();
			UserProfile.setUsername( cursor.getString( cursor.getColumnIndex( "USERNAME" )), false);
			UserProfile.setEmail( cursor.getString( cursor.getColumnIndex( "EMAIL" )), false);
			UserProfile.setSoundEnabled( cursor.getInt( cursor.getColumnIndex( "SOUND_ENABLED" ) ), false );
			UserProfile.setUsernameSent( cursor.getInt( cursor.getColumnIndex( "USERNAME_SENT" )), false);
			UserProfile.setCurrentVersion (cursor.getInt( cursor.getColumnIndex( "CURRENT_VERSION" )), false);
			UserProfile.setAndroidId( cursor.getString( cursor.getColumnIndex( "ANDROID_ID" )), false);
			UserProfile.setAlreadyRated( cursor.getInt( cursor.getColumnIndex( "ALREADY_RATED" )), false);
			
			UserProfile.setCreditsWon( cursor.getInt( cursor.getColumnIndex( "CREDITS_WON" )), false);
			UserProfile.setCreditsLeft( cursor.getInt( cursor.getColumnIndex( "CREDITS_LEFT" )), false);
			UserProfile.setCreditsPurchased( cursor.getInt( cursor.getColumnIndex( "CREDITS_PURCHASED" )), false);
			UserProfile.setMissionsCompleted( cursor.getInt( cursor.getColumnIndex( "MISSIONS_COMPLETED" )), false);
			
			// on a hash mismatch the profile is reset and nothing will be saved
			long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
			String hashcodeDB = cursor.getString(cursor.getColumnIndex("HASHCODE"));
			// The hash is built from UserProfile's getters after the setters above have run, so
			// the setters must stay before this call.
			String hashcode = db.getHashProfile(UserProfile.getAndroidId(), UserProfile.getAlreadyRated(), 
					UserProfile.getCreditsPurchased(), UserProfile.getCreditsWon(), 
					UserProfile.getCreditsLeft(), UserProfile.getMissionsCompleted(), timestamp);
			if(!hashcode.equals(hashcodeDB) && GameHandler.WITH_HASHCODE_PROFILE_CHECK){
				UserProfile.setCreditsLeft(0, false);
				UserProfile.setCreditsWon(0, false);
				UserProfile.setMissionsCompleted(0, false);
				UserProfile.LOADED_CORRECTLY = false;
				
				// The text is left in ALERT_MSG for whatever handles message 0 on Game.alert.
				Game.ALERT_MSG = "Problems loading SDCARD Profile:"+"\nNothing will be saved.\nContact us via email";
				Game.alert.sendEmptyMessage(0);
			}else
				UserProfile.LOADED_CORRECTLY = true;
		}		
		cursor.close();
	}
	
	/**
	 * Builds one Mission per row in cursor order. An empty table gives an empty array.
	 */
	public Mission[] getAllMissions() {
		openDB();
		Cursor cursor = db.getAllMissions();
		int length = cursor.getCount();
		
		Mission[] missions = new Mission[length];
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<missions.length; i++) {
				int type = cursor.getInt( cursor.getColumnIndex( "TYPE" ));
				int level = cursor.getInt( cursor.getColumnIndex( "LEVEL" ));
				int active = cursor.getInt( cursor.getColumnIndex( "ACTIVE" ));
				int current_value = cursor.getInt( cursor.getColumnIndex( "CURRENT_VALUE" ));
				missions[i] = new Mission(type, level, active, current_value);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		return missions;
	}
	
	public boolean updateMission(int type, int level, int active, int current_value){
		openDB();
		return db.updateMission(type, level, active, current_value);
	}

	/**
	 * Joins one version's record parts in NUMPROG order, with no hash check. Example: parts "b"
	 * (1), "c" (2) and "a" (0) join as "abc". No rows give "".
	 */
	public String getLevelRecords(MyLevelInfo level, MyLevelVersion version) {
		openDB();
		Cursor cursor = db.getLevelVersionRecordsByNumVersion(level, version);
		int length = cursor.getCount();
		
		int numProg[] = new int[length];
		String [] level_records = new String[length];
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<level_records.length; i++) {
				level_records[i] = cursor.getString( cursor.getColumnIndex( "LEVEL_RECORDS" ));
				numProg[i] = cursor.getInt( cursor.getColumnIndex( "NUMPROG" ));
				cursor.moveToNext();
			}
		}
		
		// An ascending swap sort on NUMPROG that moves each part together with its number, so the
		// two arrays stay aligned.
		for(int i=0; i<level_records.length; i++)
			for(int j=i; j<level_records.length; j++)
				if(numProg[i]>numProg[j]){
					int tempInt = numProg[i];
					String temp = level_records[i];
					
					level_records[i] = level_records[j];
					numProg[i] = numProg[j];
					
					level_records[j] = temp;
					numProg[j] = tempInt;
				}
		
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<level_records.length; i++)
			sb.append(level_records[i]);
		cursor.close();
		return sb.toString();
	}
	
	/**
	 * Joins a global level's record parts the same way as the version overload.
	 */
	public String getLevelRecords(LevelInfo level) {
		openDB();
		Cursor cursor = db.getLevelRecordsInfo(level);
		int length = cursor.getCount();
		
		int numProg[] = new int[length];
		String [] level_records = new String[length];
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<level_records.length; i++) {
				level_records[i] = cursor.getString( cursor.getColumnIndex( "LEVEL_RECORDS" ));
				numProg[i] = cursor.getInt( cursor.getColumnIndex( "NUMPROG" ));
				cursor.moveToNext();
			}
		}
		
		for(int i=0; i<level_records.length; i++)
			for(int j=i; j<level_records.length; j++)
				if(numProg[i]>numProg[j]){
					int tempInt = numProg[i];
					String temp = level_records[i];
					
					level_records[i] = level_records[j];
					numProg[i] = numProg[j];
					
					level_records[j] = temp;
					numProg[j] = tempInt;
				}
		
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<level_records.length; i++)
			sb.append(level_records[i]);
		cursor.close();
		return sb.toString();
	}
	
	/**
	 * Works like the other overloads for the version of the given type. Each part whose hash fails
	 * is blanked while the flag is on, so it drops out of the joined text and the other parts
	 * remain.
	 */
	public String getLevelRecords(MyLevelInfo level, int type) {
		openDB();
		Cursor cursor = db.getLevelVersionRecordsByType(level, type);
		int length = cursor.getCount();
		
		int numProg[] = new int[length];
		String [] level_records = new String[length];
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<level_records.length; i++) {
				level_records[i] = cursor.getString( cursor.getColumnIndex( "LEVEL_RECORDS" ));
				numProg[i] = cursor.getInt( cursor.getColumnIndex( "NUMPROG" ));
				
				long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
				String hashcodeDB = cursor.getString(cursor.getColumnIndex("HASHCODE"));
				String hashcode = db.getHash(level, type, numProg[i], level_records[i], timestamp);
				if(!hashcode.equals(hashcodeDB) && GameHandler.WITH_HASHCODE_MY_LEVEL_CHECK)
					level_records[i] = "";
				
				cursor.moveToNext();
			}
		}
		
		for(int i=0; i<level_records.length; i++)
			for(int j=i; j<level_records.length; j++)
				if(numProg[i]>numProg[j]){
					int tempInt = numProg[i];
					String temp = level_records[i];
					
					level_records[i] = level_records[j];
					numProg[i] = numProg[j];
					
					level_records[j] = temp;
					numProg[j] = tempInt;
				}
		
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<level_records.length; i++)
			sb.append(level_records[i]);
		cursor.close();
		return sb.toString();
	}

	public void addModel(MyLevelModel model) {
		openDB();
		db.addModel(model);
	}
	
	public void updateModel(MyLevelModel model) {
		openDB();
		db.updateModel(model);
	}
	
	/**
	 * Each row is one part of a model. Rows are grouped by MODEL_LABEL in first-seen order, and
	 * each group's parts are sorted by MODEL_NUMPROG and joined, giving one model per distinct
	 * label. Example: rows (A,1,"y"), (B,0,"p"), (A,0,"x") give A as "xy" and B as "p".
	 */
	public MyLevelModel[] getAllModels(){
		openDB();
		Cursor cursor = db.getAllModels();
		int length = cursor.getCount();
		
		ArrayList<MyLevelModel> modelsTemp = new ArrayList<MyLevelModel>();
		String[] labels = new String[length];
		String[] records = new String[length];
		int[] numProg = new int[length];
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<length; i++) {
				labels[i] = cursor.getString( cursor.getColumnIndex( "MODEL_LABEL" ));
				records[i] = cursor.getString( cursor.getColumnIndex( "MODEL_RECORDS" ));
				numProg[i] = cursor.getInt( cursor.getColumnIndex( "MODEL_NUMPROG" ));
				
				long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
				String hashcodeDB = cursor.getString(cursor.getColumnIndex("HASHCODE"));
				String hashcode = db.getHash(labels[i], numProg[i], records[i], timestamp);
				// A part that fails its hash is blanked, as in getLevelRecords.
				if(!hashcode.equals(hashcodeDB) && GameHandler.WITH_HASHCODE_MY_LEVEL_CHECK)
					records[i] = "";
				
				cursor.moveToNext();
			}
		}
		
		ArrayList<String> uniqueLabels = new ArrayList<String>();
		for(int i=0; i<labels.length; i++)
			if(!uniqueLabels.contains(labels[i]))
				uniqueLabels.add(labels[i]);
		
		for(int i=0; i<uniqueLabels.size(); i++){
			String labelC = uniqueLabels.get(i);
			
			ArrayList<String> recordsC = new ArrayList<String>();
			ArrayList<Integer> numProgC = new ArrayList<Integer>();
			for(int j=0; j<records.length; j++)
				if(labels[j].equals(labelC)){
					recordsC.add(records[j]);
					numProgC.add(numProg[j]);
				}
			
			String[] recordsTemp = new String[recordsC.size()];
			for(int j=0; j<recordsTemp.length; j++)
				recordsTemp[j] = recordsC.get(j);
			
			int[] numProgTemp = new int[numProgC.size()];
			for(int j=0; j<numProgTemp.length; j++)
				numProgTemp[j] = numProgC.get(j);
			
			for(int j=0; j<recordsTemp.length; j++)
				for(int k=j; k<recordsTemp.length; k++)
					if(numProgTemp[j]>numProgTemp[k]){
						int tempInt = numProgTemp[j];
						String temp = recordsTemp[j];
						
						recordsTemp[j] = recordsTemp[k];
						numProgTemp[j] = numProgTemp[k];
						
						recordsTemp[k] = temp;
						numProgTemp[k] = tempInt;
					}
			
			StringBuffer sb = new StringBuffer();
			for(int j=0; j<recordsTemp.length; j++)
				sb.append(recordsTemp[j]);
			modelsTemp.add(new MyLevelModel(labelC, sb.toString()));
		}

		MyLevelModel[] models = new MyLevelModel[modelsTemp.size()];
		for(int i=0; i<models.length; i++)
			models[i] = modelsTemp.get(i);
		cursor.close();
		return models;
	}
	
	/**
	 * Returns one entry per cursor row, in cursor order.
	 */
	public String[] getAllModelsLabels(){
		openDB();
		Cursor cursor = db.getAllModelsLabels();
		int length = cursor.getCount();
		
		String[] models = new String[length];
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<length; i++) {
				models[i] = cursor.getString( cursor.getColumnIndex( "MODEL_LABEL" ));
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		return models;
	}
	
	/**
	 * Applies the same grouping as getAllModels to the rows for one label. Returns the first model
	 * built, or null when no rows come back.
	 */
	public MyLevelModel getModel(String label){
		openDB();
		Cursor cursor = db.getModel(label);
		int length = cursor.getCount();
		
		ArrayList<MyLevelModel> modelsTemp = new ArrayList<MyLevelModel>();
		String[] labels = new String[length];
		String[] records = new String[length];
		int[] numProg = new int[length];
		if ( length > 0 ) {
			cursor.moveToFirst();
			for ( int i=0; i<length; i++) {
				labels[i] = cursor.getString( cursor.getColumnIndex( "MODEL_LABEL" ));
				records[i] = cursor.getString( cursor.getColumnIndex( "MODEL_RECORDS" ));
				numProg[i] = cursor.getInt( cursor.getColumnIndex( "MODEL_NUMPROG" ));
				
				long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
				String hashcodeDB = cursor.getString(cursor.getColumnIndex("HASHCODE"));
				String hashcode = db.getHash(labels[i], numProg[i], records[i], timestamp);
				if(!hashcode.equals(hashcodeDB) && GameHandler.WITH_HASHCODE_MY_LEVEL_CHECK)
					records[i] = "";
				
				cursor.moveToNext();
			}
		}
		
		ArrayList<String> uniqueLabels = new ArrayList<String>();
		for(int i=0; i<labels.length; i++)
			if(!uniqueLabels.contains(labels[i]))
				uniqueLabels.add(labels[i]);
		
		for(int i=0; i<uniqueLabels.size(); i++){
			String labelC = uniqueLabels.get(i);
			
			ArrayList<String> recordsC = new ArrayList<String>();
			ArrayList<Integer> numProgC = new ArrayList<Integer>();
			for(int j=0; j<records.length; j++)
				if(labels[j].equals(labelC)){
					recordsC.add(records[j]);
					numProgC.add(numProg[j]);
				}
			
			String[] recordsTemp = new String[recordsC.size()];
			for(int j=0; j<recordsTemp.length; j++)
				recordsTemp[j] = recordsC.get(j);
			
			int[] numProgTemp = new int[numProgC.size()];
			for(int j=0; j<numProgTemp.length; j++)
				numProgTemp[j] = numProgC.get(j);
			
			for(int j=0; j<recordsTemp.length; j++)
				for(int k=j; k<recordsTemp.length; k++)
					if(numProgTemp[j]>numProgTemp[k]){
						int tempInt = numProgTemp[j];
						String temp = recordsTemp[j];
						
						recordsTemp[j] = recordsTemp[k];
						numProgTemp[j] = numProgTemp[k];
						
						recordsTemp[k] = temp;
						numProgTemp[k] = tempInt;
					}
			
			StringBuffer sb = new StringBuffer();
			for(int j=0; j<recordsTemp.length; j++)
				sb.append(recordsTemp[j]);
			modelsTemp.add(new MyLevelModel(labelC, sb.toString()));
		}

		MyLevelModel[] models = new MyLevelModel[modelsTemp.size()];
		for(int i=0; i<models.length; i++)
			models[i] = modelsTemp.get(i);
		cursor.close();
		return (models.length==0? null : models[0]);
	}

	/**
	 * Refuses when this level already scores 10 or more, or when the previous level scores above
	 * 10. Level 1 skips the second check. Example: for level 5 at 0 with level 4 at 10 the update
	 * runs, and with level 4 at 25 it returns false.
	 */
	public boolean unlockLevel(int idGlobal) {
		LevelInfo level = getLevelInfo(idGlobal);
		if(level.yourscore>=10)
			return false;
		else if(idGlobal>1){
			LevelInfo previous = getLevelInfo(idGlobal-1);
			if(previous.yourscore>10)
				return false;
		}
		
		// Unlocking stores a score of 10. A failed update returns false.
		try{
			String query = " UPDATE LEVEL_SCORES SET YOURSCORE = 10 WHERE ID_GLOBAL = "+idGlobal;
			db.executeQueryOnUserData(query);
		}catch(Exception e){ return false; }
		return true;
	}
	
	/**
	 * Sets the score without any of unlockLevel's checks; false when the update fails.
	 */
	public boolean unlockGroupLevel(int idGlobal) {
		// Unlike the other data methods, this one does not call openDB first.
		try{
			String query = " UPDATE LEVEL_SCORES SET YOURSCORE = 10 WHERE ID_GLOBAL = "+idGlobal;
			db.executeQueryOnUserData(query);
		}catch(Exception e){ return false; }
		return true;
	}
}
