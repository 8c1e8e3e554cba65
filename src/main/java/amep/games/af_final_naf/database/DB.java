/*
 * Keeps the game's local data in two SQLite files under the directory returned by
 * Utils.getDirectorySdPath. mDb holds the player's own data: editor levels and their versions,
 * models, profile, per-level scores, missions and bullet tips. mDbLevels holds the level
 * catalogue, with its records and highscores. The static initialize() builds the CREATE TABLE
 * strings; openOnSD() then copies or refreshes the files, opens both, runs createTables() to
 * create and seed what is missing, and finishes with fixData(), so initialize() has to run before
 * the first openOnSD(). Many rows carry a TIMESTAMP and a HASHCODE from Utils.getToken over a key
 * built from the row's values, and score reads can recompute that key to decide whether to trust
 * the stored score.
 */
package amep.games.af_final_naf.database;

import amep.games.af_final_naf.BulletTip;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.infoinit.Music;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.menu.editormenu.MyLevelInfo;
import amep.games.af_final_naf.menu.editormenu.MyLevelModel;
import amep.games.af_final_naf.menu.editormenu.MyLevelVersion;
import amep.games.af_final_naf.menu.levelmenu.LevelInfo;
import amep.games.af_final_naf.menu.levelmenu.LevelToDownload;
import amep.games.af_final_naf.menu.levelmenu.WorldHighScore;
import amep.games.af_final_naf.util.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

/**
 * Each instance holds a Context and the two database handles. The query and update methods use mDb
 * or mDbLevels directly without checking them, so openOnSD must have returned before any of them
 * is called. Cursors returned by the get methods are left open for the caller to close.
 */
public class DB {
	public static final String TAG = "HappyStoneDB_DB";
	public static final String TAG_Levels = "HappyStoneDBLevels_DB";
	private static final String DATABASE_NAME = "AF_SQLITEDB";
	/**
	 * File names joined to Utils.getDirectorySdPath in openOnSD and getAllVersionDBTemp: the
	 * levels catalogue itself and a scratch copy used to read the version bundled with the app.
	 */
	public static final String DATABASE_NAME_LEVELS_PATH = "af_data_levels";
	public static final String DATABASE_NAME_TEMP = "af_data_levels_temp";
	public static final String DATABASE_NAME_TEMP_ZIP = "af_data_levels_temp_zip";
	/**
	 * Declared length of every records column, and the part size handed to Utils.cutString in
	 * loadMyLevelModel. SQLite keeps varchar lengths only as type names and does not enforce them,
	 * so the splitting, not the column, keeps parts within this size.
	 */
	public static final int RECORDS_MAX_LENGTH_PER_PART = 10000;
	/**
	 * Passed only to SQLiteOpenHelper through DatabaseHelper; the tables themselves are created by
	 * createTables, not by the helper's version mechanism.
	 */
	private static final int DATABASE_VERSION = 2;

	public static final int INSERT_ELEM_DIM = 20;
	public static final int UPDATING_ELEM_DIM = 100;
	/**
	 * fixData uses this as the number of rows per multi-row INSERT. For example, 450 missing score
	 * rows are written as three statements of 200, 200 and 50 rows.
	 */
	public static final int DELETE_ELEM_DIM = 200;

	/**
	 * Editor levels made by the player, stored in mDb and keyed by ID_INTERNAL alone.
	 */
	public static final String TABLE_NAME_MYLEVEL = "MYLEVEL";
	public static final String TABLE_MYLEVEL_ID_INTERNAL = "ID_INTERNAL";
	public static final String TABLE_MYLEVEL_LABEL = "LABEL";
	public static final String TABLE_MYLEVEL_ID_GLOBAL = "ID_GLOBAL";
	public static final String TABLE_MYLEVEL_ID_UNIQUE = "ID_UNIQUE";
	public static final String TABLE_MYLEVEL_VERSION_COUNTER = "VERSION_COUNTER";
	public static final String TABLE_MYLEVEL_LEVEL_STATUS = "LEVEL_STATUS";
	public static final String TABLE_MYLEVEL_REVIEWER_MSG = "REVIEWER_MSG";

	/**
	 * Saved versions of an editor level. The key is (ID_INTERNAL, TYPE), so a level holds at most
	 * one row per VERSIONTYPE value.
	 */
	public static final String TABLE_NAME_MYLEVEL_VERSION = "MYLEVEL_VERSION";
	public static final String TABLE_MYLEVEL_VERSION_ID_INTERNAL = "ID_INTERNAL";
	public static final String TABLE_MYLEVEL_VERSION_TYPE = "TYPE";
	public static final String TABLE_MYLEVEL_VERSION_DATA = "DATA";
	public static final String TABLE_MYLEVEL_VERSION_NUM_VERSION = "NUM_VERSION";
	public static final String TABLE_MYLEVEL_VERSION_COMPLETED_STATUS = "COMPLETED_STATUS";

	/**
	 * Text of a version, split into parts numbered by NUMPROG; the key (ID_INTERNAL, TYPE,
	 * NUMPROG) allows one row per part and type.
	 */
	public static final String TABLE_NAME_MYLEVEL_VERSION_RECORDS = "MYLEVEL_VERSION_RECORDS";
	public static final String TABLE_MYLEVEL_VERSION_RECORDS_ID_INTERNAL = "ID_INTERNAL";
	public static final String TABLE_MYLEVEL_VERSION_RECORDS_NUM_VERSION = "NUM_VERSION";
	public static final String TABLE_MYLEVEL_VERSION_RECORDS_TYPE = "TYPE";
	public static final String TABLE_MYLEVEL_VERSION_RECORDS_LEVEL_RECORDS = "LEVEL_RECORDS";
	public static final String TABLE_MYLEVEL_VERSION_RECORDS_NUMPROG = "NUMPROG";

	/**
	 * Player profile, kept as a single row. It has no key; createTables inserts the row only when
	 * the table is first created, and updateProfile rewrites all rows with the condition 1=1.
	 */
	public static final String TABLE_NAME_PROFILE = "PROFILE";
	public static final String TABLE_PROFILE_USERNAME = "USERNAME";
	public static final String TABLE_PROFILE_EMAIL = "EMAIL";
	public static final String TABLE_PROFILE_SOUND_ENABLED = "SOUND_ENABLED";
	public static final String TABLE_PROFILE_ANDROID_ID = "ANDROID_ID";
	public static final String TABLE_PROFILE_USERNAME_SENT = "USERNAME_SENT";
	public static final String TABLE_PROFILE_CURRENT_VERSION = "CURRENT_VERSION";
	public static final String TABLE_PROFILE_CREDITS_PURCHASED = "CREDITS_PURCHASED";
	public static final String TABLE_PROFILE_CREDITS_WON = "CREDITS_WON";
	public static final String TABLE_PROFILE_CREDITS_LEFT = "CREDITS_LEFT";
	public static final String TABLE_PROFILE_ALREADY_RATED = "ALREADY_RATED";
	public static final String TABLE_PROFILE_MISSIONS_COMPLETED = "MISSIONS_COMPLETED";

	/**
	 * Catalogue levels, queried from mDbLevels. The same DDL is also run against mDb by
	 * createTables.
	 */
	public static final String TABLE_NAME_LEVEL = "LEVEL";
	public static final String TABLE_LEVEL_ID_GLOBAL = "ID_GLOBAL";
	public static final String TABLE_LEVEL_ID_UNIQUE = "ID_UNIQUE";
	public static final String TABLE_LEVEL_AVG_RATING = "AVG_RATING";
	public static final String TABLE_LEVEL_NUM_RATERS = "NUM_RATERS";
	public static final String TABLE_LEVEL_YOUR_RATING = "YOUR_RATING";
	public static final String TABLE_LEVEL_YOUR_RATING_LAST_UPLOAD = "YOUR_RATING_LAST_UPLOAD";
	public static final String TABLE_LEVEL_YOURSCORE = "YOURSCORE";
	public static final String TABLE_LEVEL_PLAYED = "PLAYED";
	public static final String TABLE_LEVEL_HIGHSCORE = "HIGHSCORE";
	public static final String TABLE_LEVEL_AUTHOR = "AUTHOR";
	public static final String TABLE_LEVEL_TO_UPLOAD = "TO_UPLOAD";
	public static final String TABLE_LEVEL_LASTCHANGE = "LASTCHANGE";
	public static final String TABLE_LEVEL_VERSION = "NUM_VERSION";

	/**
	 * Level text parts in the catalogue, keyed by (ID_UNIQUE, NUMPROG). createTables drops a table
	 * of this name from mDb on each open, while getLevelRecordsInfo reads it from mDbLevels.
	 */
	public static final String TABLE_NAME_LEVEL_RECORDS = "LEVEL_RECORDS";
	public static final String TABLE_LEVEL_RECORDS_ID_GLOBAL = "ID_GLOBAL";
	public static final String TABLE_LEVEL_RECORDS_ID_UNIQUE = "ID_UNIQUE";
	public static final String TABLE_LEVEL_RECORDS_RECORDS = "LEVEL_RECORDS";
	public static final String TABLE_LEVEL_RECORDS_NUMPROG = "NUMPROG";

	/**
	 * Editor models, stored as one row per text part with the same MODEL_LABEL. The table has no
	 * key, so updateModel removes every part of a label before inserting the new ones.
	 */
	public static final String TABLE_NAME_LEVEL_MODEL = "LEVEL_MODEL";
	public static final String TABLE_MODEL_LABEL = "MODEL_LABEL";
	public static final String TABLE_MODEL_NUMPROG = "MODEL_NUMPROG";
	public static final String TABLE_MODEL_RECORDS = "MODEL_RECORDS";

	/**
	 * The player's own score per catalogue level, kept in mDb. It reuses the LEVEL column
	 * constants, so the columns listed for it in initialize are named the same as in LEVEL.
	 */
	public static final String TABLE_NAME_LEVEL_SCORES = "LEVEL_SCORES";

	/**
	 * Fifty mission rows, seeded by createTables with TYPE 1 to 50, and located by TYPE in
	 * updateMission.
	 */
	public static final String TABLE_NAME_MISSION = "MISSION";
	public static final String TABLE_MISSION_LEVEL = "LEVEL";
	public static final String TABLE_MISSION_TYPE = "TYPE";
	public static final String TABLE_MISSION_CURRENT_VALUE = "CURRENT_VALUE";
	public static final String TABLE_MISSION_ACTIVE = "ACTIVE";

	/**
	 * A single row whose columns are named by getBulletTipAttrName, which appends the index to the
	 * table name with no separator, giving BULLET_TIP0 to BULLET_TIP49.
	 */
	public static final String TABLE_NAME_BULLET_TIP = "BULLET_TIP";
	public static final String TABLE_BULLET_TIP_STRING = "BULLET_TIP_";
	/**
	 * Number of tip columns. initialize and addDefaultBulletTip build exactly this many, but
	 * loadBulletTipValues uses the length of BulletTip.tips instead.
	 */
	public static final int BULLET_TIP_NUM = 50;

	/**
	 * The highscore rows are written and read in mDbLevels; createTables drops a table of this
	 * name from mDb on every open.
	 */
	public static final String TABLE_NAME_HIGHSCORE = "HIGHSCORE";
	public static final String TABLE_NAME_GLOBAL_HIGHSCORE = "GLOBAL_HIGHSCORE";
	public static final String TABLE_HIGHSCORE_ID_UNIQUE = "ID_UNIQUE";
	public static final String TABLE_HIGHSCORE_USERNAME = "USERNAME";
	public static final String TABLE_HIGHSCORE_SCORE = "SCORE";
	public static final String TABLE_HIGHSCORE_OS = "OS";

	public static final String TABLE_GLOBAL_HIGHSCORE_USERNAME = "USERNAME";
	public static final String TABLE_GLOBAL_HIGHSCORE_SCORE = "SCORE";
	public static final String TABLE_GLOBAL_HIGHSCORE_LEVELS_COMPLETED = "LEVELS_COMPLETED";

	public static final String TABLE_ALL_HASHCODE = "HASHCODE";
	public static final String TABLE_ALL_TIMESTAMP = "TIMESTAMP";
	/**
	 * Literal default for HASHCODE columns, so a row inserted without an explicit hash holds this
	 * text until a write recomputes it.
	 */
	public static final String HASHCODE_DEFAULT = "HASHCODE";

	/**
	 * Values stored in the TYPE column of the two version tables. Because TYPE is part of their
	 * keys, a level can keep a last-saved, last-uploaded, last-accepted and to-evaluate version
	 * side by side.
	 */
	public static final int VERSIONTYPE_LAST_SAVED = 0;
	public static final int VERSIONTYPE_LAST_UPLOADED = 1;
	public static final int VERSIONTYPE_LAST_ACCEPTED = 2;
	public static final int VERSIONTYPE_TO_EVALUATE = 3;

	/**
	 * These DDL strings stay empty until initialize() fills them; createTables executes whatever
	 * they hold at the time.
	 */
	public static String QUERY_TABLE_NAME_MYLEVEL = "";
	public static String QUERY_TABLE_NAME_MYLEVEL_VERSION = "";
	public static String QUERY_TABLE_NAME_MYLEVEL_VERSION_RECORDS = "";
	public static String QUERY_TABLE_NAME_PROFILE = "";
	public static String QUERY_TABLE_NAME_LEVEL = "";
	public static String QUERY_TABLE_NAME_LEVEL_RECORDS = "";
	public static String QUERY_TABLE_NAME_MODEL = "";
	public static String QUERY_TABLE_BULLET_TIP = "";
	public static String QUERY_TABLE_NAME_LEVEL_SCORES = "";
	public static String QUERY_TABLE_NAME_MISSION = "";

	/**
	 * Rebuilds every CREATE TABLE string from the constants above; calling it again produces the
	 * same strings. It only builds text and touches no database.
	 */
	public static void initialize() {

		StringBuffer sb = new StringBuffer();

		// create the levels table for the editor
		sb.append("CREATE TABLE " + TABLE_NAME_MYLEVEL + " ( ");
		// Columns are appended one per call with a trailing comma; the PRIMARY KEY clause closes
		// the list, so a new column has to go before it.
		sb.append("\t" + TABLE_MYLEVEL_ID_INTERNAL + " integer not null, ");
		sb.append("\t" + TABLE_MYLEVEL_LABEL + " varchar(25) not null, ");
		sb.append("\t" + TABLE_MYLEVEL_ID_GLOBAL + " integer, ");
		sb.append("\t" + TABLE_MYLEVEL_ID_UNIQUE + " integer, ");
		sb.append("\t" + TABLE_MYLEVEL_VERSION_COUNTER + " integer, ");
		sb.append("\t" + TABLE_MYLEVEL_LEVEL_STATUS + " integer, ");
		sb.append("\t" + TABLE_MYLEVEL_REVIEWER_MSG + " varchar(1000), ");
		sb.append(" " + TABLE_ALL_TIMESTAMP + " bigint default 0, ");
		sb.append(" " + TABLE_ALL_HASHCODE + " varchar(50) default  '" + HASHCODE_DEFAULT + "' , ");
		sb.append("\tPRIMARY KEY (" + TABLE_MYLEVEL_ID_INTERNAL + ") ");
		sb.append("); ");

		QUERY_TABLE_NAME_MYLEVEL = sb.toString();

		StringBuffer sbBulletTip = new StringBuffer();

		sbBulletTip.append("CREATE TABLE " + TABLE_NAME_BULLET_TIP + " ( ");

		// Writes the first BULLET_TIP_NUM - 1 columns with a trailing comma and the last one
		// without, because SQL rejects a comma before the closing bracket. With 50 tips this gives
		// columns 0 to 48 in the loop and 49 after it.
		for (int i = 0; i < BULLET_TIP_NUM - 1; i++) {
			sbBulletTip.append(getBulletTipAttrName(i) + " integer default 0, ");
		}
		sbBulletTip.append(getBulletTipAttrName(BULLET_TIP_NUM - 1) + " integer default 0 ");
		sbBulletTip.append(" ) ");
		QUERY_TABLE_BULLET_TIP = sbBulletTip.toString();

		// create the table for the level versions
		StringBuffer sbMyLevelVersion = new StringBuffer();
		// DATA holds the version's own timestamp, filled from MyLevelVersion.timestamp in
		// loadVersionValues, while TIMESTAMP holds the time the row was written.
		sbMyLevelVersion.append("CREATE TABLE " + TABLE_NAME_MYLEVEL_VERSION + " ( ");
		sbMyLevelVersion.append("\t" + TABLE_MYLEVEL_VERSION_ID_INTERNAL + " integer not null, ");
		sbMyLevelVersion.append("\t" + TABLE_MYLEVEL_VERSION_DATA + " bigint, ");
		sbMyLevelVersion.append("\t" + TABLE_MYLEVEL_VERSION_TYPE + " integer, ");
		sbMyLevelVersion.append("   " + TABLE_MYLEVEL_VERSION_COMPLETED_STATUS + " integer, ");
		sbMyLevelVersion.append("\t" + TABLE_MYLEVEL_VERSION_NUM_VERSION + " integer , ");
		sbMyLevelVersion.append(" " + TABLE_ALL_TIMESTAMP + " bigint default 0, ");
		sbMyLevelVersion.append(" " + TABLE_ALL_HASHCODE + " varchar(50) default  '" + HASHCODE_DEFAULT + "' , ");
		// The composite key makes a second insert of the same level and TYPE fail, which is why
		// addVersion reports false in that case and updateVersion is used instead.
		sbMyLevelVersion.append("\tPRIMARY KEY (" + TABLE_MYLEVEL_VERSION_ID_INTERNAL + "," + TABLE_MYLEVEL_VERSION_TYPE + ") ");
		sbMyLevelVersion.append("); ");

		QUERY_TABLE_NAME_MYLEVEL_VERSION = sbMyLevelVersion.toString();

		// create the table for the records of the level versions
		StringBuffer sbMyLevelVersionRecords = new StringBuffer();

		// Records rows repeat NUM_VERSION so that getConditionsSingleVersionByNumVersion can be
		// applied to both version tables with the same condition string.
		sbMyLevelVersionRecords.append("CREATE TABLE " + TABLE_NAME_MYLEVEL_VERSION_RECORDS + " ( ");
		sbMyLevelVersionRecords.append(" " + TABLE_MYLEVEL_VERSION_RECORDS_ID_INTERNAL + " integer not null, ");
		sbMyLevelVersionRecords.append(" " + TABLE_MYLEVEL_VERSION_RECORDS_TYPE + " integer, ");
		sbMyLevelVersionRecords.append(" " + TABLE_MYLEVEL_VERSION_RECORDS_LEVEL_RECORDS + " varchar(" + RECORDS_MAX_LENGTH_PER_PART + "), ");
		sbMyLevelVersionRecords.append(" " + TABLE_MYLEVEL_VERSION_RECORDS_NUMPROG + " integer, ");
		sbMyLevelVersionRecords.append(" " + TABLE_MYLEVEL_VERSION_RECORDS_NUM_VERSION + " integer, ");
		sbMyLevelVersionRecords.append(" " + TABLE_ALL_TIMESTAMP + " bigint default 0, ");
		sbMyLevelVersionRecords.append(" " + TABLE_ALL_HASHCODE + " varchar(50) default  '" + HASHCODE_DEFAULT + "' , ");
		// NUMPROG is the part index given by loadVersionValues, starting at 0 for the first part.
		sbMyLevelVersionRecords.append("\tPRIMARY KEY (" + TABLE_MYLEVEL_VERSION_RECORDS_ID_INTERNAL + "," + TABLE_MYLEVEL_VERSION_RECORDS_TYPE + ","
				+ TABLE_MYLEVEL_VERSION_RECORDS_NUMPROG + ") ");
		sbMyLevelVersionRecords.append("); ");

		QUERY_TABLE_NAME_MYLEVEL_VERSION_RECORDS = sbMyLevelVersionRecords.toString();

		StringBuffer sbProfile = new StringBuffer();

		// The profile DDL has no primary key; the padding whitespace and tabs inside the strings
		// do not change the statement.
		sbProfile.append("\tCREATE TABLE " + TABLE_NAME_PROFILE + " ( \t\t\t\t\t\t\t");
		sbProfile.append("\t\t" + TABLE_PROFILE_USERNAME + " varchar(25), \t                    ");
		sbProfile.append("\t\t" + TABLE_PROFILE_EMAIL + " varchar(255), \t                    ");
		sbProfile.append("\t\t" + TABLE_PROFILE_SOUND_ENABLED + " int,                          ");
		sbProfile.append("\t\t" + TABLE_PROFILE_ANDROID_ID + " varchar(100),                    ");
		sbProfile.append("\t\t" + TABLE_PROFILE_USERNAME_SENT + " integer default 0,            ");
		sbProfile.append("\t\t" + TABLE_PROFILE_CURRENT_VERSION + " integer default 0 ,         ");
		sbProfile.append("\t\t" + TABLE_PROFILE_CREDITS_PURCHASED + " integer default 0,        ");
		sbProfile.append("\t\t" + TABLE_PROFILE_CREDITS_WON + " integer default 0,              ");
		sbProfile.append("\t\t" + TABLE_PROFILE_CREDITS_LEFT + " integer default 0,             ");
		sbProfile.append("\t\t" + TABLE_PROFILE_ALREADY_RATED + " integer default 0,            ");
		sbProfile.append("\t\t" + TABLE_PROFILE_MISSIONS_COMPLETED + " integer default 0,            ");
		sbProfile.append("\t\tVALUES_1 integer default 0,                 ");
		sbProfile.append("\t\tVALUES_2 integer default 0,                 ");
		sbProfile.append("\t\tVALUES_3 integer default 0,                 ");
		sbProfile.append("\t\tVALUES_4 integer default 0,                 ");
		sbProfile.append("\t\tVALUES_5 integer default 0,                 ");
		sbProfile.append("\t\tVALUES_6 integer default 0,                 ");
		sbProfile.append("\t\tVALUES_7 integer default 0,                 ");
		sbProfile.append("\t\tVALUES_8 integer default 0,                 ");
		sbProfile.append("\t\tVALUES_9 integer default 0,                 ");
		sbProfile.append("\t\tVALUES_10 integer default 0,                ");
		sbProfile.append("\t\tSTR_1 varchar(50),                          ");
		sbProfile.append("\t\tSTR_2 varchar(50),                          ");
		sbProfile.append("\t\tSTR_3 varchar(50),                          ");
		sbProfile.append("\t\tSTR_4 varchar(50),                          ");
		sbProfile.append("\t\tSTR_5 varchar(50),                          ");
		sbProfile.append("\t\tSTR_6 varchar(50),                          ");
		sbProfile.append("\t\tSTR_7 varchar(50),                          ");
		sbProfile.append("\t\tSTR_8 varchar(50),                          ");
		sbProfile.append("\t\tSTR_9 varchar(50),                          ");
		sbProfile.append("\t\tSTR_10 varchar(50),                         ");
		sbProfile.append("\t\t" + TABLE_ALL_TIMESTAMP + " bigint default 0,                 ");
		sbProfile.append("\t\t" + TABLE_ALL_HASHCODE + " varchar(50) default  '" + HASHCODE_DEFAULT + "'    ");
		sbProfile.append("\t)                                               ");

		QUERY_TABLE_NAME_PROFILE = sbProfile.toString();

		// create the table with the global level data
		StringBuffer sbLevel = new StringBuffer();
		// Level rows are keyed by ID_UNIQUE, while ID_GLOBAL is the order used by the range and
		// version queries below.
		sbLevel.append("CREATE TABLE " + TABLE_NAME_LEVEL + " ( ");
		sbLevel.append("\t" + TABLE_LEVEL_ID_GLOBAL + " integer not null, ");
		sbLevel.append("\t" + TABLE_LEVEL_ID_UNIQUE + " integer not null, ");
		sbLevel.append("\t" + TABLE_LEVEL_AUTHOR + " varchar(20), ");
		sbLevel.append("\t" + TABLE_LEVEL_AVG_RATING + " integer, ");
		sbLevel.append("\t" + TABLE_LEVEL_NUM_RATERS + " integer, ");
		sbLevel.append("\t" + TABLE_LEVEL_YOUR_RATING + " integer, ");
		sbLevel.append("\t" + TABLE_LEVEL_YOUR_RATING_LAST_UPLOAD + " integer, ");
		sbLevel.append(" " + TABLE_LEVEL_YOURSCORE + " integer, ");
		sbLevel.append("\t" + TABLE_LEVEL_TO_UPLOAD + " integer default 0, ");
		sbLevel.append("   " + TABLE_LEVEL_VERSION + " integer, ");
		sbLevel.append("   " + TABLE_LEVEL_LASTCHANGE + " bigint, ");
		sbLevel.append("   " + TABLE_LEVEL_PLAYED + " int default 0, ");
		sbLevel.append("   " + TABLE_LEVEL_HIGHSCORE + " int default 0, ");
		sbLevel.append(" " + TABLE_ALL_TIMESTAMP + " bigint default 0, ");
		sbLevel.append(" " + TABLE_ALL_HASHCODE + " varchar(50) default  '" + HASHCODE_DEFAULT + "' , ");
		sbLevel.append("\tPRIMARY KEY (" + TABLE_LEVEL_ID_UNIQUE + ") ");
		sbLevel.append("); ");

		QUERY_TABLE_NAME_LEVEL = sbLevel.toString();

		// create the table with the global level records
		StringBuffer sbLevelRecords = new StringBuffer();
		sbLevelRecords.append("CREATE TABLE " + TABLE_NAME_LEVEL_RECORDS + " ( ");
		sbLevelRecords.append(" " + TABLE_LEVEL_RECORDS_ID_GLOBAL + " integer not null, ");
		sbLevelRecords.append(" " + TABLE_LEVEL_RECORDS_ID_UNIQUE + " integer not null, ");
		sbLevelRecords.append(" " + TABLE_LEVEL_RECORDS_RECORDS + " varchar(" + RECORDS_MAX_LENGTH_PER_PART + "), ");
		sbLevelRecords.append(" " + TABLE_LEVEL_RECORDS_NUMPROG + " integer, ");
		sbLevelRecords.append(" " + TABLE_ALL_TIMESTAMP + " bigint default 0, ");
		sbLevelRecords.append(" " + TABLE_ALL_HASHCODE + " varchar(50) default  '" + HASHCODE_DEFAULT + "' , ");
		// One row per (level, part), matching the per-part layout of the editor records table.
		sbLevelRecords.append("\tPRIMARY KEY (" + TABLE_LEVEL_RECORDS_ID_UNIQUE + ", " + TABLE_LEVEL_RECORDS_NUMPROG + ") ");
		sbLevelRecords.append("); ");

		QUERY_TABLE_NAME_LEVEL_RECORDS = sbLevelRecords.toString();

		// create the table with the models
		StringBuffer sbLevelModel = new StringBuffer();
		// No key here, so several rows share a label, one per part numbered by MODEL_NUMPROG.
		sbLevelModel.append("CREATE TABLE " + TABLE_NAME_LEVEL_MODEL + " ( ");
		sbLevelModel.append(" " + TABLE_MODEL_LABEL + " varchar(25), ");
		sbLevelModel.append(" " + TABLE_MODEL_NUMPROG + " integer, ");
		sbLevelModel.append(" " + TABLE_ALL_TIMESTAMP + " bigint default 0, ");
		sbLevelModel.append(" " + TABLE_ALL_HASHCODE + " varchar(50) default  '" + HASHCODE_DEFAULT + "' , ");
		sbLevelModel.append(" " + TABLE_MODEL_RECORDS + " varchar(" + RECORDS_MAX_LENGTH_PER_PART + ") ");
		sbLevelModel.append("); ");

		QUERY_TABLE_NAME_MODEL = sbLevelModel.toString();

		// levelsscores
		StringBuffer sbLevelScores = new StringBuffer();
		// Keyed by ID_UNIQUE. A second insert for the same level fails, and that failure reaches
		// the callers of fixData.
		sbLevelScores.append(" CREATE TABLE " + TABLE_NAME_LEVEL_SCORES + " ( ");
		sbLevelScores.append(" \t" + TABLE_LEVEL_ID_GLOBAL + " integer not null, ");
		sbLevelScores.append(" \t" + TABLE_LEVEL_ID_UNIQUE + " integer not null, ");
		sbLevelScores.append(" \t" + TABLE_LEVEL_YOURSCORE + " integer, ");
		sbLevelScores.append(" \t" + TABLE_LEVEL_TO_UPLOAD + " integer default 0, ");
		sbLevelScores.append("    " + TABLE_ALL_TIMESTAMP + " bigint default 0, ");
		sbLevelScores.append("    " + TABLE_ALL_HASHCODE + " varchar(50) default  '" + HASHCODE_DEFAULT + "' , ");
		// createTables adds an index on ID_GLOBAL only when it migrates an old LEVEL table; the
		// range queries filter on that column.
		sbLevelScores.append(" \tPRIMARY KEY (" + TABLE_LEVEL_ID_UNIQUE + ") ");
		sbLevelScores.append(" ); ");

		QUERY_TABLE_NAME_LEVEL_SCORES = sbLevelScores.toString();

		// mission table
		StringBuffer sbMission = new StringBuffer();
		// Without a key, the seeded rows are told apart only by TYPE; LEVEL defaults to 1 and
		// CURRENT_VALUE and ACTIVE to 0.
		sbMission.append(" CREATE TABLE " + TABLE_NAME_MISSION + " ( ");
		sbMission.append("  " + TABLE_MISSION_TYPE + " integer, ");
		sbMission.append(" " + TABLE_MISSION_LEVEL + " integer default 1, ");
		sbMission.append(" " + TABLE_MISSION_CURRENT_VALUE + " integer default 0, ");
		sbMission.append(" " + TABLE_MISSION_ACTIVE + " integer default 0 ");
		sbMission.append(" ); ");

		QUERY_TABLE_NAME_MISSION = sbMission.toString();

	}

	/**
	 * Builds a tip column name from its index, e.g. 7 gives BULLET_TIP7; initialize,
	 * addDefaultBulletTip and loadBulletTipValues all name columns through it.
	 */
	public static String getBulletTipAttrName(int index) {
		return TABLE_NAME_BULLET_TIP + index;
	}

	private final Context mCtx;

	/**
	 * The helper's onCreate does nothing and onUpgrade only logs, so schema creation and migration
	 * happen entirely in createTables.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public void onCreate(SQLiteDatabase db) {
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		}
	}

	/**
	 * mDb is the player database opened in openOnSD, mDbLevels the catalogue; both are null until
	 * then and are closed by close().
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private SQLiteDatabase mDbLevels;

	/**
	 * Only stores the context; nothing is opened until openOnSD.
	 */
	public DB(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Each CREATE runs in its own try block. SQLite throws when the table already exists, so the
	 * catch turns creation into a skip. Because any SQLException is swallowed the same way, a
	 * failing statement is silently skipped. Seed rows are inserted only right after a successful
	 * CREATE, so they are added once per table, not on every open.
	 */
	public void createTables() {

		try {
			// try create tables, if exists throws an exception
			mDb.execSQL(QUERY_TABLE_NAME_MYLEVEL);

		} catch (SQLException e) {

		}
		try {
			// try create tables, if exists throws an exception
			mDb.execSQL(QUERY_TABLE_NAME_MYLEVEL_VERSION);
		} catch (SQLException e) {

		}
		// Creating LEVEL in mDb succeeds on a fresh file. It fails when an older layout already
		// has LEVEL there, and that branch then builds LEVEL_SCORES from the old table.
		try {
			// try create tables, if exists throws an exception
			mDb.execSQL(QUERY_TABLE_NAME_LEVEL);
		} catch (SQLException e) {

			StringBuffer query = new StringBuffer();

			// If LEVEL_SCORES already exists, this CREATE throws and the index and copy are
			// skipped, so the copy from LEVEL runs once, on the first open after the upgrade.
			try {
				// try create tables, if exists throws an exception
				mDb.execSQL(QUERY_TABLE_NAME_LEVEL_SCORES);

				// Index on ID_GLOBAL for the range lookups in getTotalStars, getIdGlobalStars and
				// getIdGlobalLocked.
				query.append(" CREATE INDEX LEVEL_SCORES_x_01 ON LEVEL_SCORES(ID_GLOBAL); ");

				mDb.execSQL(query.toString());

				StringBuffer query1 = new StringBuffer();

				// Copies ID_UNIQUE, ID_GLOBAL, YOURSCORE and TO_UPLOAD for every old level row.
				// TIMESTAMP and HASHCODE take their column defaults, not a value from getHash.
				query1.append(" INSERT INTO " + TABLE_NAME_LEVEL_SCORES + "  (" + TABLE_LEVEL_ID_UNIQUE + "," + TABLE_LEVEL_ID_GLOBAL + "," + TABLE_LEVEL_YOURSCORE
						+ "," + TABLE_LEVEL_TO_UPLOAD + ") ");
				query1.append(" SELECT " + TABLE_LEVEL_ID_UNIQUE + "," + TABLE_LEVEL_ID_GLOBAL + "," + TABLE_LEVEL_YOURSCORE + "," + TABLE_LEVEL_TO_UPLOAD + " FROM "
						+ TABLE_NAME_LEVEL + "; ");

				mDb.execSQL(query1.toString());

			} catch (SQLException e1) {

			}
		}
		// On a fresh database the nested branch above did not run, so LEVEL_SCORES is created
		// here; when it already exists this only throws and is ignored.
		try {
			// try create tables, if exists throws an exception
			mDb.execSQL(QUERY_TABLE_NAME_LEVEL_SCORES);
		} catch (SQLException e) {

		}

		// Drops HIGHSCORE from mDb on every open; when the table is absent the error is ignored.
		// Highscore rows are kept in mDbLevels instead.
		try {
			mDb.execSQL(" DROP TABLE " + TABLE_NAME_HIGHSCORE);
		} catch (SQLException e) {

		}
		try {

			// try create tables, if exists throws an exception
			mDb.execSQL(QUERY_TABLE_NAME_PROFILE);

			// Seeds the single profile row with new credits and a device id, only in the same run
			// that created the table.
			addDefaultProfile();

		} catch (SQLException e) {

		}

		try {
			// try create tables, if exists throws an exception
			mDb.execSQL(QUERY_TABLE_BULLET_TIP);

			// Seeds one all-zero tip row, which updateBulletTip later overwrites with the 1=1
			// condition.
			addDefaultBulletTip();

		} catch (SQLException e) {
		}

		// try create tables, if exists throws an exception
		try {
			mDb.execSQL(QUERY_TABLE_NAME_MODEL);
		} catch (SQLException e) {

		}
		try {
			// Same pattern as the HIGHSCORE drop: LEVEL_RECORDS is removed from mDb on every open,
			// while catalogue records are read from mDbLevels.
			mDb.execSQL(" DROP TABLE " + TABLE_NAME_LEVEL_RECORDS);
		} catch (SQLException e) {

		}
		try {
			mDb.execSQL(QUERY_TABLE_NAME_MYLEVEL_VERSION_RECORDS);
		} catch (SQLException e) {

		}

		// try create mission table, if exists throws an exception

		try {
			// After the table is created, fifty rows are inserted with TYPE 1 to 50 at LEVEL 1 and
			// inactive. If one insert throws, the catch skips the rest, and they are not retried
			// because the table then exists.
			mDb.execSQL(QUERY_TABLE_NAME_MISSION);

			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 1 + ",1,0);   ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 2 + ",1,0);   ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 3 + ",1,0);   ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 4 + ",1,0);   ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 5 + ",1,0);   ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 6 + ",1,0);   ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 7 + ",1,0);   ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 8 + ",1,0);   ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 9 + ",1,0);   ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 10 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 11 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 12 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 13 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 14 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 15 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 16 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 17 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 18 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 19 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 20 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 21 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 22 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 23 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 24 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 25 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 26 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 27 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 28 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 29 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 30 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 31 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 32 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 33 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 34 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 35 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 36 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 37 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 38 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 39 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 40 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 41 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 42 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 43 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 44 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 45 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 46 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 47 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 48 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 49 + ",1,0);  ");
			mDb.execSQL("INSERT INTO MISSION (TYPE,LEVEL,ACTIVE) VALUES (" + 50 + ",1,0);  ");

		} catch (SQLException e) {

		}

	}

	/**
	 * Opens both databases, or does nothing when both are already open, and returns this for
	 * chaining. synchronized keeps two threads from copying and opening the files at the same
	 * time. Any exception from the open or refresh steps is rethrown to the caller.
	 */
	protected synchronized DB openOnSD() throws Exception {

		if (mDb == null || !mDb.isOpen() || mDbLevels == null || !mDbLevels.isOpen()) {

			// Player database path: the SD directory plus a fixed file name; the asset named on
			// the next lines is copied there by Utils.CopyDatabase.
			String fullPathName = Utils.getDirectorySdPath(mCtx) + "af_data_naf";

			try {

				File afdata_db = new File(fullPathName);
				Utils.CopyDatabase(mCtx, afdata_db, "af_data.db");

			} catch (Exception ex) {
				// The inner try only prints the copy failure and does not rethrow, so a failed
				// copy is ignored and opening continues with whatever file is at the path.
				try {
					ex.printStackTrace();

				} catch (Exception e) {
					throw e;
				}

			}

			try {

				try {

					// openOrCreateDatabase creates an empty file when none exists, and
					// createTables then builds and seeds the missing tables.
					mDb = SQLiteDatabase.openOrCreateDatabase(fullPathName, null);

					createTables();

				} catch (Exception ex) {

					throw ex;
				}

				// Path reused for the catalogue file; the same variable is read again in the
				// refresh and recovery branches below.
				fullPathName = Utils.getDirectorySdPath(mCtx) + DATABASE_NAME_LEVELS_PATH;

				File dbLev = new File(fullPathName);

				// First run: no catalogue yet, so the bundled one is copied and opened without a
				// version check.
				if (!dbLev.exists()) {

					Utils.CopyDatabase(mCtx, dbLev);

					mDbLevels = SQLiteDatabase.openOrCreateDatabase(fullPathName, null);

				} else {

					try {

						// Opening is followed by an UPDATE on LEVEL that also serves as a probe:
						// if the file is damaged or lacks the table, it throws and the catch below
						// replaces the file.
						mDbLevels = SQLiteDatabase.openOrCreateDatabase(fullPathName, null);

						// test the version of the levels on the sd-card,
						// if it is older than the one in the app replace it

						mDbLevels.execSQL("UPDATE LEVEL SET ID_GLOBAL = 0 WHERE ID_UNIQUE = 0");

						// A scratch copy of the bundled catalogue is written and opened only to
						// read its DB_INFO version for comparison.
						String fullPathNameTemp = Utils.getDirectorySdPath(mCtx) + DATABASE_NAME_TEMP;

						File dbTemp = new File(fullPathNameTemp);

						Utils.CopyDatabase(mCtx, dbTemp);

						SQLiteDatabase dTemp = SQLiteDatabase.openOrCreateDatabase(fullPathNameTemp, null);

						int versionTemp = 0;
						int currVersion = 0;

						// The finally block closes the scratch database even when DB_INFO is
						// missing and the version query throws; that exception then reaches the
						// recovery catch.
						try {
							versionTemp = getCurrentLevelTempDBVersion(dTemp);

							currVersion = getCurrentLevelDBVersion();
						} finally {
							dTemp.close();
						}

						// Replaces the card copy only when the bundled version is higher. For
						// example, card 3 and bundled 4 replace it; card 4 and bundled 4, or card
						// 5 and bundled 4, keep it.
						if (currVersion < versionTemp) {

							mDbLevels.close();

							File dbLev2 = new File(fullPathName);

							Utils.CopyDatabase(mCtx, dbLev2);

							mDbLevels = SQLiteDatabase.openOrCreateDatabase(fullPathName, null);
						}

					} catch (Exception ex) {

						// Recovery path for any failure above: close whatever was opened, copy the
						// bundled catalogue over the file and open it again.
						if (mDbLevels != null)
							mDbLevels.close();

						File dbLev2 = new File(fullPathName);

						Utils.CopyDatabase(mCtx, dbLev2);

						mDbLevels = SQLiteDatabase.openOrCreateDatabase(fullPathName, null);

					}

				}

				// Runs after both handles are set, because fixData reads levels from mDbLevels and
				// writes score rows into mDb.
				fixData();

			} catch (Exception ex) {
				throw ex;
			}
		}

		return this;
	}

	/**
	 * Reads VERSION from the first DB_INFO row of the given database and returns 0 when the table
	 * is empty. The query throws if DB_INFO does not exist, which openOnSD catches and treats as a
	 * damaged catalogue.
	 */
	public int getCurrentLevelTempDBVersion(SQLiteDatabase d) {

		int version = 0;

		Cursor cursor = d.query("DB_INFO", new String[] { "VERSION" }, null, null, null, null, null);

		int size = cursor.getCount();

		if (size > 0) {
			cursor.moveToFirst();

			version = cursor.getInt(cursor.getColumnIndex("VERSION"));
		}

		cursor.close();

		return version;

	}

	/**
	 * Same lookup as getCurrentLevelTempDBVersion, against the open catalogue mDbLevels.
	 */
	public int getCurrentLevelDBVersion() {

		int version = 0;

		Cursor cursor = mDbLevels.query("DB_INFO", new String[] { "VERSION" }, null, null, null, null, null);

		int size = cursor.getCount();

		if (size > 0) {
			cursor.moveToFirst();

			version = cursor.getInt(cursor.getColumnIndex("VERSION"));
		}

		cursor.close();

		return version;

	}

	/**
	 * Adds a LEVEL_SCORES row with score 0 for catalogue levels that have none yet. It takes the
	 * current number of score rows as the highest ID_GLOBAL already covered. For example, with 120
	 * score rows and catalogue levels up to ID_GLOBAL 130, levels 121 to 130 get new rows.
	 */
	public void fixData() {

		if (this.isOpen()) {
			int totOldLevels = this.getTotalNumLevelScoreInfo();

			// The filter compares ID_GLOBAL with a row count, so the step depends on score rows
			// covering ID_GLOBAL 1..N without gaps.
			Cursor cursor = this.mDbLevels.query(TABLE_NAME_LEVEL, new String[] { TABLE_LEVEL_ID_GLOBAL, TABLE_LEVEL_ID_UNIQUE }, TABLE_LEVEL_ID_GLOBAL + " > "
					+ totOldLevels, null, null, null, null);

			int size = cursor.getCount();

			if (size > 0) {
				cursor.moveToFirst();
			}

			// The outer loop advances in blocks of DELETE_ELEM_DIM. The inner loop advances the
			// cursor one row per SELECT, so the cursor and the block counter stay in step.
			for (int i = 0; i < size; i = i + DELETE_ELEM_DIM) {
				StringBuffer query = new StringBuffer();

				// Builds one statement of the shape INSERT INTO LEVEL_SCORES (ID_UNIQUE,
				// ID_GLOBAL, YOURSCORE) SELECT 7 , 121 , 0 UNION ALL SELECT 8 , 122 , 0, with one
				// SELECT per level. This writes many rows in a single execSQL.
				query.append(" INSERT INTO " + TABLE_NAME_LEVEL_SCORES + " (" + TABLE_LEVEL_ID_UNIQUE + ", " + TABLE_LEVEL_ID_GLOBAL + ", " + TABLE_LEVEL_YOURSCORE
						+ ") ");

				for (int j = 0; j < DELETE_ELEM_DIM && i + j < size; j++) {

					if (j != 0) {
						query.append(" UNION ALL ");
					}

					int unique = cursor.getInt(cursor.getColumnIndex(TABLE_LEVEL_ID_UNIQUE));
					int global = cursor.getInt(cursor.getColumnIndex(TABLE_LEVEL_ID_GLOBAL));

					query.append(" SELECT " + unique + " , " + global + " , 0 ");

					cursor.moveToNext();

				}

				// A level whose ID_UNIQUE already has a score row makes the whole block fail with
				// an SQLException, which is not caught here and leaves openOnSD.
				mDb.execSQL(query.toString());

			}

			cursor.close();

		}

	}

	/**
	 * Opens the scratch catalogue copy written by openOnSD and returns each level's NUM_VERSION in
	 * ascending ID_GLOBAL order, starting at index 1 with index 0 left at 0. On any exception it
	 * returns the empty array created first.
	 */
	public int[] getAllVersionDBTemp() {
		int[] result = new int[0];

		try {

			SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(Utils.getDirectorySdPath(mCtx) + DATABASE_NAME_TEMP, null);

			Cursor cursor = d.query(TABLE_NAME_LEVEL, new String[] { TABLE_LEVEL_VERSION },

			null, null, null, null, TABLE_LEVEL_ID_GLOBAL + " ASC ");

			int size = cursor.getCount();

			// The array has size + 1 slots, so result[k] is the version of the k-th level by
			// ID_GLOBAL. That equals the level with ID_GLOBAL k when ids run 1..N.
			result = new int[size + 1];

			if (size > 0) {
				cursor.moveToFirst();
			}

			for (int i = 1; i < size + 1; i++) {
				result[i] = cursor.getInt(cursor.getColumnIndex(TABLE_LEVEL_VERSION));
				cursor.moveToNext();
			}

			cursor.close();
			d.close();

			return result;

		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return result;
	}

	/**
	 * Same 1-based array as getAllVersionDBTemp, read from the open catalogue. It has no exception
	 * handling, so a query failure propagates.
	 */
	public int[] getAllVersionOnLevels() {

		Cursor cursor = mDbLevels.query(TABLE_NAME_LEVEL, new String[] { TABLE_LEVEL_VERSION },

		null, null, null, null, TABLE_LEVEL_ID_GLOBAL + " ASC ");

		int size = cursor.getCount();

		int[] result = new int[size + 1];

		if (size > 0) {
			cursor.moveToFirst();
		}

		for (int i = 1; i < size + 1; i++) {
			result[i] = cursor.getInt(cursor.getColumnIndex(TABLE_LEVEL_VERSION));
			cursor.moveToNext();
		}

		cursor.close();

		return result;
	}

	/**
	 * Closes each handle that was set. isOpen then reports false, and a later openOnSD reopens
	 * both databases.
	 */
	public void close() {
		if (mDb != null)
			mDb.close();
		if (mDbLevels != null)
			mDbLevels.close();
		if (mDbHelper != null)
			mDbHelper.close();
	}

	/**
	 * True only when both handles exist and are open; openOnSD and fixData base their decisions on
	 * this pair.
	 */
	public boolean isOpen() {

		if (mDb == null) {
			return false;
		}

		if (mDbLevels == null) {
			return false;
		}

		return mDb.isOpen() && mDbLevels.isOpen();
	}

	// ////////////////////////////////////////////////////////////
	// /// BULLET TIP TABLE ////////////////////

	public long addDefaultBulletTip() {
		// Inserts one row with every tip column at 0 and returns the new row id, or -1 when
		// SQLiteDatabase.insert fails.
		ContentValues values = new ContentValues();

		for (int i = 0; i < BULLET_TIP_NUM; i++) {

			values.put(getBulletTipAttrName(i), 0);
		}

		return mDb.insert(TABLE_NAME_BULLET_TIP, null, values);
	}

	/**
	 * Writes the current tip values into every row of the table and returns true when at least one
	 * row changed.
	 */
	public boolean updateBulletTip() {
		ContentValues values = loadBulletTipValues();
		return mDb.update(TABLE_NAME_BULLET_TIP, values, "1=1", null) > 0;
	}

	/**
	 * Maps tip i from BulletTip.getTip to column BULLET_TIP i, for as many tips as BulletTip.tips
	 * holds.
	 */
	private ContentValues loadBulletTipValues() {

		ContentValues values = new ContentValues();

		for (int i = 0; i < BulletTip.tips.length; i++) {

			values.put(getBulletTipAttrName(i), BulletTip.getTip(i));
		}

		return values;
	}

	public Cursor getBulletTip() {

		return mDb.query(TABLE_NAME_BULLET_TIP, null, null, null, null, null, null);
	}

	/**
	 * Stores the user's vote on the level and marks its score row to upload.
	 */
	public void setRating(int id_unique, int rating) {
		// The rating goes to the catalogue and the upload flag to the player database. These are
		// two separate statements outside a transaction, with the values bound as parameters.
		mDbLevels.execSQL(" UPDATE " + TABLE_NAME_LEVEL + " SET " + TABLE_LEVEL_YOUR_RATING + " = ? WHERE " + TABLE_LEVEL_ID_UNIQUE + " = ?",
				new Object[] { rating, id_unique });
		mDb.execSQL(" UPDATE " + TABLE_NAME_LEVEL_SCORES + " SET " + TABLE_LEVEL_TO_UPLOAD + " = 1 WHERE " + TABLE_LEVEL_ID_UNIQUE + " = ?",
				new Object[] { id_unique });
	}

	/**
	 * Only raises a stored score: the WHERE clause matches when the old YOURSCORE is lower. For
	 * example, with 500 stored, 450 changes nothing and 700 writes 700. It also sets TO_UPLOAD and
	 * a fresh timestamp and hash. Nothing changes when no row exists for id_unique.
	 */
	public void setScore(int id_unique, int id_global, int score) {

		long timestamp = System.currentTimeMillis();

		// The hash is built from the same id_unique, id_global, score and timestamp written in
		// this statement; getLevelScoreByIdUnique rebuilds it from those columns, so the two must
		// keep using the same getHash overload.
		String query = " UPDATE "
				+ TABLE_NAME_LEVEL_SCORES
				+ "  SET  "
				+ TABLE_LEVEL_YOURSCORE
				+ " = "
				+ score
				+ " , "
				+ TABLE_LEVEL_TO_UPLOAD
				+ " = 1 , "
				+ TABLE_ALL_TIMESTAMP
				+ " = "
				+ timestamp
				+ " , "
				+ TABLE_ALL_HASHCODE
				+ " = '"
				+ getHash(id_unique, id_global, score, timestamp)
				+ "' WHERE "
				+ TABLE_LEVEL_ID_UNIQUE
				+ " = " + id_unique + " AND " + TABLE_LEVEL_YOURSCORE + " < " + score;
		executeQueryOnUserData(query);
	}

	/**
	 * Returns the stored score, or 0 when the level has no row. When
	 * GameHandler.WITH_HASHCODE_SCORE_CHECK is set, the hash is recomputed from the stored
	 * columns, and a mismatch also returns 0.
	 */
	public int getLevelScoreByIdUnique(int id_unique) {
		int score = 0;

		Cursor cursor = mDb.query(TABLE_NAME_LEVEL_SCORES, null,

		TABLE_LEVEL_ID_UNIQUE + "=" + id_unique, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			score = cursor.getInt(cursor.getColumnIndex(TABLE_LEVEL_YOURSCORE));

			if (GameHandler.WITH_HASHCODE_SCORE_CHECK) {
				int id_global = cursor.getInt(cursor.getColumnIndex(TABLE_LEVEL_ID_GLOBAL));
				long timestamp = cursor.getLong(cursor.getColumnIndex(TABLE_ALL_TIMESTAMP));
				String hashcodeDB = cursor.getString(cursor.getColumnIndex(TABLE_ALL_HASHCODE));
				String hashcode = getHash(id_unique, id_global, score, timestamp);

				// Any change to YOURSCORE, ID_GLOBAL or TIMESTAMP that did not go through setScore
				// gives a different key, so the score reads as 0.
				if (!hashcode.equals(hashcodeDB)) {

					score = 0;

				}
			}
		}

		cursor.close();

		return score;
	}

	/**
	 * add a level to the database
	 * 
	 * @return the row id of the new level, -1 if something went wrong
	 */
	public long addLevel(MyLevelInfo level) {
		// ID_INTERNAL comes from the object and is the table key, so inserting an id that already
		// exists returns -1.
		ContentValues values = loadLevelValues(level);

		return mDb.insert(TABLE_NAME_MYLEVEL, null, values);
	}

	/**
	 * Inserts the version row first, then one records row per element of level_records with
	 * NUMPROG 0, 1, 2 and so on. It stops at the first failed insert and leaves earlier rows in
	 * place, since nothing runs in a transaction. A duplicate (level, type) fails at the first
	 * insert, so no records are written. An empty array returns the version insert's result.
	 */
	public boolean addVersion(MyLevelInfo level, MyLevelVersion version, int type, String[] level_records) {

		ContentValues values = loadVersionValues(level, version, type);
		boolean ok = mDb.insert(TABLE_NAME_MYLEVEL_VERSION, null, values) > 0;

		if (ok) {

			ContentValues[] valuesRecords = loadVersionValues(level, version, type, level_records);

			for (int i = 0; i < valuesRecords.length; i++) {
				ok = mDb.insert(TABLE_NAME_MYLEVEL_VERSION_RECORDS, null, valuesRecords[i]) > 0;

				if (!ok) {
					break;
				}

			}

		}

		return ok;
	}

	/**
	 * Inserts one highscore row into the catalogue database and returns its row id, or -1 on
	 * failure.
	 */
	public long addHighScore(LevelInfo level, WorldHighScore highscore) {
		ContentValues values = loadHighScoresValues(level, highscore);

		return mDbLevels.insert(TABLE_NAME_HIGHSCORE, null, values);
	}

	/**
	 * Inserts the default profile row with 300 won and 300 remaining credits, and returns the row
	 * id. The timestamp and hash are set up so that the values loadProfileValues later writes from
	 * UserProfile hash the same way.
	 */
	public long addDefaultProfile() {
		ContentValues values = new ContentValues();

		String id = "";
		try {

			// When ANDROID_ID is null, empty or equal to the one listed value, it is replaced by
			// "XXYY" plus Utils.getUniqueAndroidDeviceId. A failure there is printed and the
			// previous id is kept.
			id = Settings.Secure.getString(SystemInfo.context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if (id == null || "9774d56d682e549c".equals(id) || "".equals(id)) {
				try {
					id = "XXYY" + Utils.getUniqueAndroidDeviceId(SystemInfo.context);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			// Every id gets the AFNAFx prefix, e.g. abc becomes AFNAFxabc. If reading the setting
			// throws, the column gets an empty string and id stays empty for the hash as well.
			id = "AFNAFx" + id;
			values.put(TABLE_PROFILE_ANDROID_ID, id);
		} catch (Exception ex) {
			ex.printStackTrace();

			values.put(TABLE_PROFILE_ANDROID_ID, "");
		}

		values.put(TABLE_PROFILE_USERNAME, "");
		values.put(TABLE_PROFILE_EMAIL, "");
		values.put(TABLE_PROFILE_SOUND_ENABLED, Music.MUSIC_OFF);
		values.put(TABLE_PROFILE_CURRENT_VERSION, 0);
		values.put(TABLE_PROFILE_USERNAME_SENT, 0);
		values.put(TABLE_PROFILE_ALREADY_RATED, 0);
		values.put(TABLE_PROFILE_CREDITS_PURCHASED, 0);
		values.put(TABLE_PROFILE_CREDITS_WON, 300);
		values.put(TABLE_PROFILE_CREDITS_LEFT, 300);
		values.put(TABLE_PROFILE_MISSIONS_COMPLETED, 0);

		long timestamp = System.currentTimeMillis();

		// The arguments are the id, already rated, purchased, won and left credits and missions
		// completed, in the order getHashProfile expects; they must match the values put above.
		String hashcode = getHashProfile(id, 0, 0, 300, 300, 0, timestamp);

		values.put(TABLE_ALL_TIMESTAMP, timestamp);
		values.put(TABLE_ALL_HASHCODE, hashcode);

		return mDb.insert(TABLE_NAME_PROFILE, null, values);
	}

	/**
	 * delete a level from level table
	 * 
	 * @return true if deletion succeed, false otherwise
	 */
	public boolean deleteLevel(MyLevelInfo level) {
		// Removes only the MYLEVEL row; the level's versions and records stay until
		// deleteAllVersion is called.
		String conditions = getConditionsLevel(level);
		return mDb.delete(TABLE_NAME_MYLEVEL, conditions, null) > 0;
	}

	/**
	 * Matches by ID_INTERNAL and NUM_VERSION across all types; the same condition string works on
	 * the records table because it has both columns. It returns false when the version row was
	 * removed but no records rows were found.
	 */
	public boolean deleteVersion(MyLevelInfo level, MyLevelVersion version, int type) {
		String conditions = getConditionsSingleVersionByNumVersion(level, version);

		boolean ok = mDb.delete(TABLE_NAME_MYLEVEL_VERSION, conditions, null) > 0;

		if (ok) {

			ok = mDb.delete(TABLE_NAME_MYLEVEL_VERSION_RECORDS, conditions, null) > 0;
		}

		return ok;
	}

	/**
	 * Removes every version and records row of the level. A level whose versions have no records
	 * rows returns false even though its versions were deleted.
	 */
	public boolean deleteAllVersion(MyLevelInfo level) {
		String conditions = getConditionsAllVersion(level);
		boolean ok = mDb.delete(TABLE_NAME_MYLEVEL_VERSION, conditions, null) > 0;
		if (ok) {

			ok = mDb.delete(TABLE_NAME_MYLEVEL_VERSION_RECORDS, conditions, null) > 0;
		}
		return ok;
	}

	/**
	 * Removes all highscore rows of the level from the catalogue, matched by ID_UNIQUE.
	 */
	public boolean deleteHighScore(LevelInfo level) {
		String conditions = getConditionsAllHighscores(level);
		return mDbLevels.delete(TABLE_NAME_HIGHSCORE, conditions, null) > 0;
	}

	/**
	 * Removes every profile row; addDefaultProfile would be needed to have a row again, since
	 * updateProfile only updates.
	 */
	public boolean deleteProfile() {

		return mDb.delete(TABLE_NAME_PROFILE, "1=1", null) > 0;
	}

	/**
	 * update a given level in the level table
	 * 
	 * @param level
	 *            the level, which has to be in the database
	 * @return true if update succeed, false otherwise
	 */
	public boolean updateLevel(MyLevelInfo level) {
		// Rewrites every column of the row matched by ID_INTERNAL, with a new timestamp and hash;
		// it returns false when no row has that id.
		ContentValues values = loadLevelValues(level);
		String conditions = getConditionsLevel(level);
		return mDb.update(TABLE_NAME_MYLEVEL, values, conditions, null) > 0;
	}

	/**
	 * Sets TO_UPLOAD to the same value on every score row; getAllLevelInfoToUpload picks rows
	 * where it is above 0.
	 */
	public void setToUpload(int value) {

		String query = " UPDATE " + TABLE_NAME_LEVEL_SCORES + " SET " + TABLE_LEVEL_TO_UPLOAD + " = " + value;

		executeQueryOnUserData(query);

	}

	/**
	 * Updates the version row found by level and type. Records are replaced only when a non-empty
	 * array is given: all existing parts are deleted, then new parts are inserted. If no parts
	 * existed, the delete returns 0, ok becomes false and the new parts are not inserted. The
	 * results of the part inserts are not checked.
	 */
	public boolean updateVersion(MyLevelInfo level, MyLevelVersion version, int type, String[] level_records) {
		ContentValues values = loadVersionValues(level, version, type);
		String conditions = getConditionsSingleVersionByType(level, type);

		boolean ok = mDb.update(TABLE_NAME_MYLEVEL_VERSION, values, conditions, null) > 0;

		if (ok && level_records != null && level_records.length > 0) {
			ok = mDb.delete(TABLE_NAME_MYLEVEL_VERSION_RECORDS, conditions, null) > 0;
			if (ok) {
				ContentValues[] valuesRecords = loadVersionValues(level, version, type, level_records);

				for (int i = 0; i < valuesRecords.length; i++) {
					mDb.insert(TABLE_NAME_MYLEVEL_VERSION_RECORDS, null, valuesRecords[i]);

				}
			}
		}

		return ok;
	}

	/**
	 * Replaces a level's highscores by deleting and re-adding them from level.worldScores.
	 * SQLiteDatabase.insert returns -1 on failure instead of throwing, so only a thrown exception
	 * makes this return false, and it leaves already inserted rows in place.
	 */
	public boolean updateHighScore(LevelInfo level) {
		deleteHighScore(level);

		if (level.worldScores != null) {
			for (int i = 0; i < level.worldScores.length; i++) {
				try {
					addHighScore(level, level.worldScores[i]);
				} catch (Exception ex) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Copies the current UserProfile values, with a fresh timestamp and hash, over every profile
	 * row; it returns false when the table is empty.
	 */
	public boolean updateProfile() {
		ContentValues values = loadProfileValues();
		return mDb.update(TABLE_NAME_PROFILE, values, "1=1", null) > 0;
	}

	/**
	 * Deletes all parts stored under the model's label, then inserts the new parts and stops at
	 * the first failed insert. A label with no stored rows makes the delete return 0, so nothing
	 * is inserted; a first save goes through addModel.
	 */
	public boolean updateModel(MyLevelModel model) {
		ContentValues[] values = loadMyLevelModel(model);
		String conditions = getConditionsModel(model);

		boolean ok = mDb.delete(TABLE_NAME_LEVEL_MODEL, conditions, null) > 0;

		if (ok) {
			for (int i = 0; i < values.length; i++) {

				ok = mDb.insert(TABLE_NAME_LEVEL_MODEL, null, values[i]) > 0;

				if (!ok) {
					break;
				}
			}
		}

		return ok;
	}

	// /////////////////////////////////////////////
	// ///////////// EDITOR /////////////////

	/**
	 * return all the level info
	 * 
	 * @return the cursor of the data
	 */
	public Cursor getAllMyLevelInfo() {
		// Returns every editor level with all columns, in table order.
		return mDb.query(TABLE_NAME_MYLEVEL, null, null, null, null, null, null);
	}

	public Cursor getAllMyLevelInfoToDelete() {
		// Status 5 is the deletion mark, the opposite of the filter in getAllMyLevelInfoBasic.
		// Rows with a NULL status match neither query, because SQL comparisons with NULL are never
		// true.
		return mDb.query(TABLE_NAME_MYLEVEL, null, TABLE_MYLEVEL_LEVEL_STATUS + " = 5",

		null, null, null, null);
	}

	/**
	 * return id and label of the levels not marked for deletion, ordered by
	 * label
	 * 
	 * @return the cursor of the data
	 */
	public Cursor getAllMyLevelInfoBasic() {

		return mDb.query(TABLE_NAME_MYLEVEL, new String[] { TABLE_MYLEVEL_ID_INTERNAL, TABLE_MYLEVEL_LABEL },

		TABLE_MYLEVEL_LEVEL_STATUS + " <> 5",

		null, null, null, TABLE_MYLEVEL_LABEL + " ASC ");

	}

	/**
	 * retrieve the level info from the given level
	 * 
	 * @param level
	 *            the level to query with
	 * @return the cursor of the data
	 */
	public Cursor getLevelInfo(MyLevelInfo level) {
		String conditions = getConditionsLevel(level);
		return mDb.query(TABLE_NAME_MYLEVEL, null, conditions, null, null, null, null);
	}

	/**
	 * Looks up an editor level by its ID_INTERNAL key, so the cursor holds at most one row.
	 */
	public Cursor getMyLevelInfo(int id_internal) {
		String conditions = getConditionsMyLevel(id_internal);
		return mDb.query(TABLE_NAME_MYLEVEL, null, conditions, null, null, null, null);
	}

	/**
	 * Looks up editor levels by ID_UNIQUE, which is not a key in MYLEVEL, so several rows may come
	 * back.
	 */
	public Cursor getMyLevelInfoIdUnique(int id_unique) {
		String conditions = getConditionsMyLevelId_Unique(id_unique);
		return mDb.query(TABLE_NAME_MYLEVEL, null, conditions, null, null, null, null);
	}

	/**
	 * Returns every part stored under the label in no particular order; the part index is in
	 * MODEL_NUMPROG.
	 */
	public Cursor getModel(String label) {
		String conditions = getConditionsModel(label);
		return mDb.query(TABLE_NAME_LEVEL_MODEL, null, conditions, null, null, null, null);
	}

	// //////////////////////////////////////////
	// //////// LEVELS ////////////////////////
	public Cursor getAllLevelInfo() {
		// Full catalogue, read from mDbLevels, not from the LEVEL table that createTables may have
		// created in mDb.
		return mDbLevels.query(TABLE_NAME_LEVEL, null, null, null, null, null, null);
	}

	/**
	 * Score rows flagged by setScore, setRating or setToUpload with a value above 0.
	 */
	public Cursor getAllLevelInfoToUpload() {
		return mDb.query(TABLE_NAME_LEVEL_SCORES, null,

		TABLE_LEVEL_TO_UPLOAD + " > 0 ", null, null, null, null);
	}

	/**
	 * Counts catalogue rows by fetching one column and reading the cursor's row count.
	 */
	public int getTotalNumLevelInfo() {

		Cursor c = mDbLevels.query(TABLE_NAME_LEVEL, new String[] { TABLE_LEVEL_ID_GLOBAL },

		null, null, null, null, null);

		int size = c.getCount();

		c.close();

		return size;
	}

	/**
	 * Number of score rows in mDb; fixData treats it as the highest ID_GLOBAL already covered.
	 */
	public int getTotalNumLevelScoreInfo() {
		Cursor c = mDb.query(TABLE_NAME_LEVEL_SCORES, new String[] { TABLE_LEVEL_ID_GLOBAL },

		null, null, null, null, null);

		int size = c.getCount();

		c.close();

		return size;
	}

	/**
	 * Sums only scores above 1000 and counts those levels, returning {total, count}. For example,
	 * scores 500, 1500 and 2500 give {4000, 2}. The score > 0 test inside always holds given that
	 * filter.
	 */
	public long[] getTotalHighscore() {

		Cursor c = mDb.query(TABLE_NAME_LEVEL_SCORES, new String[] { TABLE_LEVEL_YOURSCORE },

		TABLE_LEVEL_YOURSCORE + " > 1000 ",

		null, null, null, null);

		int size = c.getCount();

		long levelsTotalScore = 0;
		long levelsDone = 0;

		if (size > 0) {
			c.moveToFirst();

			for (int i = 0; i < size; i++) {

				int score = c.getInt(c.getColumnIndex(TABLE_LEVEL_YOURSCORE));

				if (score > 0) {
					levelsTotalScore += score;
					levelsDone++;
				}

				c.moveToNext();

			}
		}

		c.close();

		return new long[] { levelsTotalScore, levelsDone };
	}

	/**
	 * Pairs each player score with the catalogue highscore of the same level by position. Both
	 * cursors are sorted by ID_GLOBAL over the same range, so the pairing holds only when both
	 * hold the same levels. If their counts differ, it returns 0.
	 */
	public float getTotalStars(int startIdGlobal, int endIdGlobal) {

		Cursor cY = mDb.query(TABLE_NAME_LEVEL_SCORES, new String[] { TABLE_LEVEL_YOURSCORE },

		TABLE_LEVEL_ID_GLOBAL + " >= " + startIdGlobal + " AND " + TABLE_LEVEL_ID_GLOBAL + " <= " + endIdGlobal,

		null, null, null, TABLE_LEVEL_ID_GLOBAL + " ASC ");

		Cursor cH = mDbLevels.query(TABLE_NAME_LEVEL, new String[] { TABLE_LEVEL_HIGHSCORE },

		TABLE_LEVEL_ID_GLOBAL + " >= " + startIdGlobal + " AND " + TABLE_LEVEL_ID_GLOBAL + " <= " + endIdGlobal,

		null, null, null, TABLE_LEVEL_ID_GLOBAL + " ASC ");

		int size = cY.getCount();

		int size2 = cH.getCount();

		float totalStars = 0;

		if (size > 0 && size == size2) {
			cY.moveToFirst();
			cH.moveToFirst();

			for (int i = 0; i < size; i++) {

				int yourscore = cY.getInt(cY.getColumnIndex(TABLE_LEVEL_YOURSCORE));
				int highscore = cH.getInt(cH.getColumnIndex(TABLE_LEVEL_HIGHSCORE));

				// Float division scaled to 5. For example, 800 of 1000 gives 4.0, which
				// LevelInfo.getScoreStars turns into stars. A highscore of 0 gives Infinity, or
				// NaN for 0/0, rather than an exception.
				float rate = (((float) yourscore) / ((float) highscore)) * 5f;

				totalStars += LevelInfo.getScoreStars(rate);

				cY.moveToNext();
				cH.moveToNext();

			}
		}

		cY.close();
		cH.close();

		return totalStars;
	}

	/**
	 * Same positional pairing and rate as getTotalStars, but it returns each level's stars keyed
	 * by ID_GLOBAL. The map is empty when the two counts differ or the range is empty.
	 */
	public HashMap<Integer, Float> getIdGlobalStars(int startIdGlobal, int endIdGlobal) {

		Cursor cY = mDb.query(TABLE_NAME_LEVEL_SCORES, new String[] { TABLE_LEVEL_ID_GLOBAL, TABLE_LEVEL_YOURSCORE },

		TABLE_LEVEL_ID_GLOBAL + " >= " + startIdGlobal + " AND " + TABLE_LEVEL_ID_GLOBAL + " <= " + endIdGlobal,

		null, null, null, TABLE_LEVEL_ID_GLOBAL + " ASC ");

		Cursor cH = mDbLevels.query(TABLE_NAME_LEVEL, new String[] { TABLE_LEVEL_HIGHSCORE },

		TABLE_LEVEL_ID_GLOBAL + " >= " + startIdGlobal + " AND " + TABLE_LEVEL_ID_GLOBAL + " <= " + endIdGlobal,

		null, null, null, TABLE_LEVEL_ID_GLOBAL + " ASC ");

		int size = cY.getCount();

		int size2 = cH.getCount();

		float stars = 0;

		HashMap<Integer, Float> map = new HashMap<Integer, Float>();

		if (size > 0 && size == size2) {
			cY.moveToFirst();
			cH.moveToFirst();

			for (int i = 0; i < size; i++) {

				int idGlobal = cY.getInt(cY.getColumnIndex(TABLE_LEVEL_ID_GLOBAL));

				int yourscore = cY.getInt(cY.getColumnIndex(TABLE_LEVEL_YOURSCORE));
				int highscore = cH.getInt(cH.getColumnIndex(TABLE_LEVEL_HIGHSCORE));

				float rate = (((float) yourscore) / ((float) highscore)) * 5f;

				stars = LevelInfo.getScoreStars(rate);

				map.put(idGlobal, stars);

				cY.moveToNext();
				cH.moveToNext();

			}
		}

		cY.close();
		cH.close();

		return map;
	}

	/**
	 * Decides for each level in the range whether it is locked (true) or open (false). Both
	 * queries start one level early, at startIdGlobal - 1, so the level before the first one in
	 * the range is available for the previous-level rule.
	 */
	public HashMap<Integer, Boolean> getIdGlobalLocked(int startIdGlobal, int endIdGlobal) {

		Cursor cY = mDb.query(TABLE_NAME_LEVEL_SCORES, new String[] { TABLE_LEVEL_ID_GLOBAL, TABLE_LEVEL_YOURSCORE },

		TABLE_LEVEL_ID_GLOBAL + " >= " + (startIdGlobal - 1) + " AND " + TABLE_LEVEL_ID_GLOBAL + " <= " + endIdGlobal,

		null, null, null, TABLE_LEVEL_ID_GLOBAL + " ASC ");

		Cursor cH = mDbLevels.query(TABLE_NAME_LEVEL, new String[] { TABLE_LEVEL_AUTHOR },

		TABLE_LEVEL_ID_GLOBAL + " >= " + (startIdGlobal - 1) + " AND " + TABLE_LEVEL_ID_GLOBAL + " <= " + endIdGlobal,

		null, null, null, TABLE_LEVEL_ID_GLOBAL + " ASC ");

		int size = cY.getCount();

		int size2 = cH.getCount();

		HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		// The arrays are filled only when the two cursors have the same count; otherwise they keep
		// their defaults.
		int[] ids = new int[size];
		int[] scores = new int[size];
		String[] authors = new String[size];

		if (size > 0 && size == size2) {
			cY.moveToFirst();
			cH.moveToFirst();

			for (int i = 0; i < size; i++) {

				ids[i] = cY.getInt(cY.getColumnIndex(TABLE_LEVEL_ID_GLOBAL));

				scores[i] = cY.getInt(cY.getColumnIndex(TABLE_LEVEL_YOURSCORE));

				authors[i] = cH.getString(cH.getColumnIndex(TABLE_LEVEL_AUTHOR));

				cY.moveToNext();
				cH.moveToNext();

			}
		}

		cY.close();
		cH.close();

		// Index 0 is the extra level fetched before the range, so it is skipped. For a range
		// starting at 1, the first fetched row is kept and handled by the ID_GLOBAL <= 1 rule.
		int start = 1;

		if (startIdGlobal == 1) {
			start = 0;
		}

		for (int i = start; i < size; i++) {

			// Rules in order: ID_GLOBAL 1 or lower is open; a level the player scored on is open;
			// a level whose author is this player, once the username has been sent, is open; a
			// level whose previous level scored above 10 is open; anything else is locked. For
			// example, with a range of 5 to 8, level 6 with score 0 is open if level 5 scored 30.
			if (ids[i] <= 1) {
				// initial part done always
				map.put(ids[i], false);

			} else if (scores[i] > 0) {

				map.put(ids[i], false);
			} else if (authors[i].equals(UserProfile.getUsername()) && UserProfile.getUsernameSent() == UserProfile.USERNAME_SENT) {
				map.put(ids[i], false);

			} else if (scores[i - 1] > 10) {

				map.put(ids[i], false);
			} else {
				map.put(ids[i], true);
			}
		}
		return map;
	}

	/**
	 * return all the rows of the given table
	 * 
	 * @return the cursor of the data
	 */
	public Cursor getAllFromTable(String tableName) {
		// Reads any table by name, but only from the player database mDb.
		return mDb.query(tableName, null, null, null, null, null, null);
	}

	/**
	 * retrieve the level info from the given level
	 * 
	 * @param level
	 *            the level to query with
	 * @return the cursor of the data
	 */
	public Cursor getLevelInfo(LevelInfo level) {
		// Looks up one catalogue level by its ID_UNIQUE key; the int overload below matches by
		// ID_GLOBAL instead.
		String conditions = getConditionsLevel(level);
		return mDbLevels.query(TABLE_NAME_LEVEL, null, conditions, null, null, null, null);
	}

	public Cursor getLevelInfo(int id_global) {
		String conditions = getConditionsLevel(id_global);
		return mDbLevels.query(TABLE_NAME_LEVEL, null, conditions, null, null, null, null);
	}

	/**
	 * Returns the catalogue text parts of one level in no specified order; NUMPROG gives each
	 * part's position.
	 */
	public Cursor getLevelRecordsInfo(LevelInfo level) {
		String conditions = getConditionsLevelRecords(level);
		return mDbLevels.query(TABLE_NAME_LEVEL_RECORDS, null, conditions, null, null, null, null);
	}

	/**
	 * The ByType lookups use the (level, TYPE) key and return at most one version row. The
	 * ByNumVersion lookups match NUM_VERSION and may return one row per type.
	 */
	public Cursor getLevelVersionByType(MyLevelInfo level, int type) {
		return mDb.query(TABLE_NAME_MYLEVEL_VERSION, null, getConditionsSingleVersionByType(level, type), null, null, null, null);
	}

	public Cursor getLevelVersionRecordsByType(MyLevelInfo level, int type) {
		return mDb.query(TABLE_NAME_MYLEVEL_VERSION_RECORDS, null, getConditionsSingleVersionByType(level, type), null, null, null, null);
	}

	public Cursor getLevelVersionByNumVersion(MyLevelInfo level, MyLevelVersion version) {
		return mDb.query(TABLE_NAME_MYLEVEL_VERSION, null, getConditionsSingleVersionByNumVersion(level, version), null, null, null, null);
	}

	public Cursor getLevelVersionRecordsByNumVersion(MyLevelInfo level, MyLevelVersion version) {
		return mDb.query(TABLE_NAME_MYLEVEL_VERSION_RECORDS, null, getConditionsSingleVersionByNumVersion(level, version), null, null, null, null);
	}

	/**
	 * Highscore rows of one level, read from the catalogue database.
	 */
	public Cursor getLevelHighScores(LevelInfo level) {
		return mDbLevels.query(TABLE_NAME_HIGHSCORE, null, getConditionsAllHighscores(level), null, null, null, null);
	}

	public Cursor getAllModels() {
		return mDb.query(TABLE_NAME_LEVEL_MODEL, null, null, null, null, null, null);
	}

	public Cursor getAllModelsLabels() {
		// Grouping by label returns one row per distinct model, however many parts each model has.
		return mDb.query(TABLE_NAME_LEVEL_MODEL, new String[] { TABLE_MODEL_LABEL }, null, null, TABLE_MODEL_LABEL, null, null);
	}

	/**
	 * Inserts every part of a new model and stops at the first failure. It returns false when the
	 * model yields no parts, because ok starts false.
	 */
	public boolean addModel(MyLevelModel model) {
		ContentValues[] values = loadMyLevelModel(model);
		boolean ok = false;

		for (int i = 0; i < values.length; i++) {

			ok = (mDb.insert(TABLE_NAME_LEVEL_MODEL, null, values[i]) > 0);

			if (!ok) {
				break;
			}
		}

		return ok;
	}

	/**
	 * Returns the profile table; createTables seeds exactly one row in it.
	 */
	public Cursor getProfile() {

		return mDb.query(TABLE_NAME_PROFILE, null, null, null, null, null, null);
	}

	public Cursor getAllGlobalHighscore() {

		return mDb.query(TABLE_NAME_GLOBAL_HIGHSCORE, null, null, null, null, null, null);
	}

	/*
	 * Missions methods
	 */

	public Cursor getAllMissions() {

		// Returns all mission rows; after seeding there are fifty, with TYPE 1 to 50.
		return mDb.query(TABLE_NAME_MISSION, null, null, null, null, null, null);
	}

	/**
	 * Overwrites the mission with the given TYPE, including its TYPE column, and returns false
	 * when no row has that type.
	 */
	public boolean updateMission(int type, int level, int active, int current_value) {
		ContentValues values = loadMissionValues(type, level, active, current_value);

		return mDb.update(TABLE_NAME_MISSION, values, TABLE_MISSION_TYPE + " = " + type, null) > 0;
	}

	// /////////////////////////////////////////////////////
	// /////// VALUES /////////////////////////////////////

	private ContentValues loadMissionValues(int type, int level, int active, int current_value) {
		// TYPE is put as well, so the update writes it back unchanged.
		ContentValues values = new ContentValues();

		values.put(TABLE_MISSION_TYPE, type);
		values.put(TABLE_MISSION_LEVEL, level);
		values.put(TABLE_MISSION_ACTIVE, active);
		values.put(TABLE_MISSION_CURRENT_VALUE, current_value);

		return values;
	}

	/**
	 * A new timestamp is taken on every call, so each insert or update of a level also changes its
	 * hash.
	 */
	private ContentValues loadLevelValues(MyLevelInfo level) {
		ContentValues values = new ContentValues();
		values.put(TABLE_MYLEVEL_ID_INTERNAL, level.id_internal);

		values.put(TABLE_MYLEVEL_LABEL, level.label);
		values.put(TABLE_MYLEVEL_ID_GLOBAL, level.id_global);
		values.put(TABLE_MYLEVEL_ID_UNIQUE, level.id_unique);

		values.put(TABLE_MYLEVEL_VERSION_COUNTER, level.versionCounter);
		values.put(TABLE_MYLEVEL_LEVEL_STATUS, level.levelStatus);

		// REVIEWER_MSG is put only when it is non-null. On update, a null message leaves the
		// stored text in place instead of clearing it.
		if (level.reviewerMsg != null) {
			values.put(TABLE_MYLEVEL_REVIEWER_MSG, level.reviewerMsg);
		}

		long timestamp = System.currentTimeMillis();
		String hashcode = getHash(level, timestamp);

		values.put(TABLE_ALL_TIMESTAMP, timestamp);
		values.put(TABLE_ALL_HASHCODE, hashcode);

		return values;
	}

	/**
	 * Joins the level's id, label, global and unique ids, version counter and status with fixed
	 * text and the timestamp into one key and returns Utils.getToken of it. A change to any of
	 * these fields or to the timestamp gives a different key.
	 */
	public String getHash(MyLevelInfo level, long timestamp) {
		String key = "Fkfjlg5" + level.id_internal + "_" + level.label + "_lkk" + level.id_global + "_" + level.id_unique + "_" + level.versionCounter + "_09oi"
				+ level.levelStatus + "_" + timestamp + "--AyFnish";
		return Utils.getToken(key);
	}

	/**
	 * Builds the version row for one level and type. DATA gets the version's own timestamp,
	 * TIMESTAMP the write time used in the hash.
	 */
	private ContentValues loadVersionValues(MyLevelInfo level, MyLevelVersion version, int type) {
		ContentValues values = new ContentValues();

		values.put(TABLE_MYLEVEL_VERSION_ID_INTERNAL, level.id_internal);
		values.put(TABLE_MYLEVEL_VERSION_DATA, version.timestamp);
		values.put(TABLE_MYLEVEL_VERSION_NUM_VERSION, version.versionNumber);
		values.put(TABLE_MYLEVEL_VERSION_TYPE, type);
		values.put(TABLE_MYLEVEL_VERSION_COMPLETED_STATUS, version.completedStatus);

		long timestamp = System.currentTimeMillis();
		String hashcode = getHash(level, version, type, timestamp);

		values.put(TABLE_ALL_TIMESTAMP, timestamp);
		values.put(TABLE_ALL_HASHCODE, hashcode);

		return values;
	}

	/**
	 * Key over level id, version number, type, completed status and timestamp, passed to
	 * Utils.getToken like the other hash overloads.
	 */
	public String getHash(MyLevelInfo level, MyLevelVersion version, int type, long timestamp) {

		String key = "Fir6" + level.id_internal + "_" + version.versionNumber + "_" + type + "_kjlkj" + version.completedStatus + "_opi98_" + timestamp + "--Angrnis6";
		return Utils.getToken(key);
	}

	/**
	 * Produces one row per element of level_records, with NUMPROG equal to the array index, so the
	 * part order is kept. Each part reads the clock separately, so parts of one save can carry
	 * different timestamps.
	 */
	private ContentValues[] loadVersionValues(MyLevelInfo level, MyLevelVersion version, int type, String[] level_records) {
		ContentValues[] values = new ContentValues[level_records.length];

		for (int i = 0; i < values.length; i++) {

			values[i] = new ContentValues();

			values[i].put(TABLE_MYLEVEL_VERSION_RECORDS_ID_INTERNAL, level.id_internal);
			values[i].put(TABLE_MYLEVEL_VERSION_RECORDS_NUM_VERSION, version.versionNumber);
			values[i].put(TABLE_MYLEVEL_VERSION_RECORDS_TYPE, type);
			values[i].put(TABLE_MYLEVEL_VERSION_RECORDS_NUMPROG, i);
			values[i].put(TABLE_MYLEVEL_VERSION_RECORDS_LEVEL_RECORDS, level_records[i]);

			long timestamp = System.currentTimeMillis();
			String hashcode = getHash(level, type, i, level_records[i], timestamp);

			values[i].put(TABLE_ALL_TIMESTAMP, timestamp);
			values[i].put(TABLE_ALL_HASHCODE, hashcode);

		}

		return values;
	}

	/**
	 * Key over level id, type, part number, the part's text and timestamp, so each part's hash
	 * depends on its own content.
	 */
	public String getHash(MyLevelInfo level, int type, int numprog, String records, long timestamp) {
		String key = "Firs-567" + level.id_internal + "_" + type + "_" + numprog + "_" + records + "_" + timestamp + "-yH76";
		return Utils.getToken(key);
	}

	/**
	 * Key over the stored rating, score, upload, version and played fields of a catalogue level
	 * plus the timestamp.
	 */
	public String getHash(LevelInfo level, long timestamp) {
		String key = "First----4-567" + level.id_global + "_" + level.id_unique + "_" + level.avgRating + "_" + level.totNumRaters + "_" + level.yourRating + "_"
				+ level.yourRatingLastUploaded + "_" + level.yourscore + "_" + level.toUpload + "_" + level.version + "_" + level.played + "_" + timestamp
				+ "--AappyFinck876";
		return Utils.getToken(key);
	}

	/**
	 * Builds its key in the same field order as the LevelInfo overload. Ids, voters, score and
	 * version come from the download, the average rating from the parameter and the rest from the
	 * local level. The two overloads therefore agree when those values match.
	 */
	public String getHash(LevelInfo level, LevelToDownload levelDownload, long timestamp, int avgRating) {
		String key = "First----4-567" + levelDownload.id_global + "_" + levelDownload.id_unique + "_" + avgRating + "_" + levelDownload.totVoters + "_"

		+ level.yourRating + "_" + level.yourRatingLastUploaded

		+ "_" + levelDownload.yourscore + "_" + level.toUpload + "_" + levelDownload.version + "_" + level.played + "_" + timestamp + "--AappyFinck876";
		return Utils.getToken(key);
	}

	/**
	 * Shared by setScore and getLevelScoreByIdUnique; any change here makes every stored score
	 * fail the hash check.
	 */
	public String getHash(int id_unique, int id_global, int score, long timestamp) {
		String key = "Fer-r6ut567" + id_unique + "ftsdfh_" + id_global + "fghsd_" + score + "_" + timestamp + "--lktu6u5098kj";
		return Utils.getToken(key);
	}

	/**
	 * Key for one part of a catalogue level's text, built like the editor-records overload but
	 * with the global and unique ids.
	 */
	public String getHash(LevelInfo level, int numprog, String records, long timestamp) {
		String key = "Fert--r6ut567" + level.id_global + "fth_" + level.id_unique + "fgh_" + numprog + "_" + records + "_" + timestamp + "--lktu6u5098kj";
		return Utils.getToken(key);
	}

	/**
	 * One highscore row keyed to the level by ID_UNIQUE, with the player name, score and OS from
	 * the WorldHighScore.
	 */
	private ContentValues loadHighScoresValues(LevelInfo level, WorldHighScore highscore) {
		ContentValues values = new ContentValues();

		values.put(TABLE_HIGHSCORE_ID_UNIQUE, level.id_unique);
		values.put(TABLE_HIGHSCORE_USERNAME, highscore.username);
		values.put(TABLE_HIGHSCORE_SCORE, highscore.score);
		values.put(TABLE_HIGHSCORE_OS, highscore.os);

		return values;
	}

	/**
	 * Reads every profile field from UserProfile. The hash is computed from the same getters that
	 * fill the columns, in the argument order of getHashProfile.
	 */
	private ContentValues loadProfileValues() {
		ContentValues values = new ContentValues();

		values.put(TABLE_PROFILE_USERNAME, UserProfile.getUsername());
		values.put(TABLE_PROFILE_EMAIL, UserProfile.getEmail());
		values.put(TABLE_PROFILE_SOUND_ENABLED, UserProfile.getSoundEnabled());
		values.put(TABLE_PROFILE_USERNAME_SENT, UserProfile.getUsernameSent());

		values.put(TABLE_PROFILE_CURRENT_VERSION, UserProfile.getCurrentVersion());
		values.put(TABLE_PROFILE_ANDROID_ID, UserProfile.getAndroidId());
		values.put(TABLE_PROFILE_ALREADY_RATED, UserProfile.getAlreadyRated());
		values.put(TABLE_PROFILE_CREDITS_PURCHASED, UserProfile.getCreditsPurchased());
		values.put(TABLE_PROFILE_CREDITS_WON, UserProfile.getCreditsWon());
		values.put(TABLE_PROFILE_CREDITS_LEFT, UserProfile.getCreditsLeft());
		values.put(TABLE_PROFILE_MISSIONS_COMPLETED, UserProfile.getMissionsCompleted());

		long timestamp = System.currentTimeMillis();
		String hashcode = getHashProfile(UserProfile.getAndroidId(), UserProfile.getAlreadyRated(), UserProfile.getCreditsPurchased(), UserProfile.getCreditsWon(),
				UserProfile.getCreditsLeft(), UserProfile.getMissionsCompleted(), timestamp);

		values.put(TABLE_ALL_TIMESTAMP, timestamp);
		values.put(TABLE_ALL_HASHCODE, hashcode);

		return values;
	}

	/**
	 * Concatenates the id, credit fields and timestamp with fixed text and returns Utils.getToken
	 * of the key; addDefaultProfile and loadProfileValues both rely on this argument order.
	 */
	public String getHashProfile(String android_id, int already_rated, int credits_purchased, int credits_won, int credits_left, int mission_completed, long timestamp) {
		String key = "Fisdfr" + android_id + "FrfsfRM54fwes67"

		+ already_rated + "_df" + credits_purchased + "t54y_y54" + credits_won + "gre4_" + credits_left + "dklfgj8954" + timestamp + "--Anishdgfdc76";
		return Utils.getToken(key);
	}

	private ContentValues[] loadMyLevelModel(MyLevelModel model) {
		// Utils.cutString splits the model text with RECORDS_MAX_LENGTH_PER_PART as the size, and
		// each piece becomes one row with its index as MODEL_NUMPROG.
		String[] records = Utils.cutString(model.records, RECORDS_MAX_LENGTH_PER_PART);

		ContentValues[] values = new ContentValues[records.length];

		for (int i = 0; i < values.length; i++) {

			values[i] = new ContentValues();
			values[i].put(TABLE_MODEL_LABEL, model.label);
			values[i].put(TABLE_MODEL_RECORDS, records[i]);
			values[i].put(TABLE_MODEL_NUMPROG, i);
			long timestamp = System.currentTimeMillis();

			String hashcode = getHash(model, i, records[i], timestamp);

			values[i].put(TABLE_ALL_TIMESTAMP, timestamp);
			values[i].put(TABLE_ALL_HASHCODE, hashcode);

		}

		return values;
	}

	/**
	 * Gives the same key as the MyLevelModel overload for the same label, so a part's hash can be
	 * checked from the label alone.
	 */
	public String getHash(String modelLabel, int numprog, String records, long timestamp) {
		String key = "FirFRM567" + modelLabel + "_" + numprog + "_" + records + "_" + timestamp + "--Anishc76";
		return Utils.getToken(key);
	}

	public String getHash(MyLevelModel model, int numprog, String records, long timestamp) {
		String key = "FirFRM567" + model.label + "_" + numprog + "_" + records + "_" + timestamp + "--Anishc76";
		return Utils.getToken(key);
	}

	// /////////////////////////////////////////////
	// ///////// CONDITIONS //////////////////////

	private String getConditionsLevel(MyLevelInfo level) {
		// The condition builders join column names with int values directly, so numeric conditions
		// need no quoting; only the model label, a string, is quoted.
		return TABLE_MYLEVEL_ID_INTERNAL + "=" + level.id_internal;
	}

	private String getConditionsMyLevel(int id_internal) {
		return TABLE_MYLEVEL_ID_INTERNAL + "=" + id_internal;
	}

	private String getConditionsMyLevelId_Unique(int id_unique) {
		return TABLE_MYLEVEL_ID_UNIQUE + "=" + id_unique;
	}

	private String getConditionsLevel(LevelInfo level) {
		return TABLE_LEVEL_ID_UNIQUE + "=" + level.id_unique;
	}

	private String getConditionsLevel(int id_global) {
		return TABLE_LEVEL_ID_GLOBAL + "=" + id_global;
	}

	private String getConditionsLevelRecords(LevelInfo level) {
		return TABLE_LEVEL_RECORDS_ID_UNIQUE + "=" + level.id_unique;
	}

	private String getConditionsSingleVersionByNumVersion(MyLevelInfo level, MyLevelVersion version) {
		StringBuffer conditions = new StringBuffer();
		conditions.append(TABLE_MYLEVEL_VERSION_ID_INTERNAL + "=" + level.id_internal);
		conditions.append(" AND ");
		conditions.append(TABLE_MYLEVEL_VERSION_NUM_VERSION + "=" + version.versionNumber);
		return conditions.toString();
	}

	private String getConditionsSingleVersionByType(MyLevelInfo level, int type) {
		StringBuffer conditions = new StringBuffer();
		conditions.append(TABLE_MYLEVEL_VERSION_ID_INTERNAL + "=" + level.id_internal);
		conditions.append(" AND ");
		conditions.append(TABLE_MYLEVEL_VERSION_TYPE + "=" + type);
		return conditions.toString();
	}

	private String getConditionsAllVersion(MyLevelInfo level) {
		StringBuffer conditions = new StringBuffer();
		conditions.append(TABLE_MYLEVEL_VERSION_ID_INTERNAL + "=" + level.id_internal);
		return conditions.toString();
	}

	private String getConditionsAllHighscores(LevelInfo level) {
		StringBuffer conditions = new StringBuffer();
		conditions.append(TABLE_HIGHSCORE_ID_UNIQUE + "=" + level.id_unique);
		return conditions.toString();
	}

	private String getConditionsModel(MyLevelModel model) {
		StringBuffer conditions = new StringBuffer();
		// quotes in the label are doubled so they stay inside the SQL literal
		conditions.append(TABLE_MODEL_LABEL + "='" + String.valueOf(model.label).replace("'", "''") + "'");
		// String.valueOf turns a null label into the text null, so a null label matches rows
		// labelled null instead of throwing.
		return conditions.toString();
	}

	private String getConditionsModel(String label) {
		StringBuffer conditions = new StringBuffer();
		// quotes in the label are doubled so they stay inside the SQL literal
		conditions.append(TABLE_MODEL_LABEL + "='" + String.valueOf(label).replace("'", "''") + "'");
		return conditions.toString();
	}

	/**
	 * Runs raw SQL on the player database; setScore and setToUpload send their UPDATE statements
	 * through here.
	 */
	public void executeQueryOnUserData(String query) {
		mDb.execSQL(query);
	}

	/**
	 * Runs raw SQL on the catalogue database; nothing in this class calls it, and it is open to
	 * callers outside.
	 */
	public void executeQueryOnLevels(String query) {
		mDbLevels.execSQL(query);
	}
}
