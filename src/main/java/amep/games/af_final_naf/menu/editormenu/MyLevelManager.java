package amep.games.af_final_naf.menu.editormenu;

import amep.games.af_final_naf.database.DBManager;

/**
 * The user's levels in the database: each has one saved version, rewritten on every save.
 */
public class MyLevelManager {

	private static DBManager db = DBManager.getInstance();

	/**
	 * The models stored the first time the database is opened: label and records.
	 */
	private static final String[][] MODELS = {
		{ "Ground", "G,3416,40,6832,80,0" },
		{ "Ground and slingshot", "G,3416,40,6832,80,0;FR,400,80,0-0-0" },
	};

	/**
	 * Runs on every opening of the database.
	 */
	public static void initialize() {
		// Only an empty models table gets the defaults, so running on every opening does not add
		// them twice.
		if (db.getAllModelsLabels().length == 0)
			for (int i = 0; i < MODELS.length; i++)
				db.addModel(new MyLevelModel(MODELS[i][0], MODELS[i][1]));
	}

	public static MyLevelInfo getLevel(int id_internal) {
		return db.getMyLevel(id_internal);
	}

	/**
	 * Stores a new empty level under the next free id, counting the levels marked for deletion
	 * too since they still hold their ids.
	 */
	public static MyLevelInfo createLevel(String label) {
		MyLevelInfo[] levels = db.getAllMyLevels();
		MyLevelInfo level = new MyLevelInfo();
		// The new id is one above the highest id in use, not the count: ids 1, 2 and 5 give 6, and
		// no levels give 1.
		level.id_internal = 1;
		for (int i = 0; i < levels.length; i++)
			if (levels[i].id_internal >= level.id_internal)
				level.id_internal = levels[i].id_internal + 1;
		level.label = label;
		level.lastSavedVersion = new MyLevelVersion();
		level.lastSavedVersion.timestamp = System.currentTimeMillis();

		// Only the saved slot is filled, with an empty string; the other two entries stay null.
		String[] records = new String[3];
		records[DBManager.VERSION_LAST_SAVED_INDEX] = "";
		db.addLevel(level, records);
		return level;
	}

	/**
	 * Replaces the saved version with the given records; every save is a new version number.
	 */
	public static boolean saveLevel(MyLevelInfo level, String records, int completedStatus) {
		// Each save takes the next number: a counter at 3 becomes 4 and the saved version is
		// numbered 4.
		level.versionCounter++;
		level.lastSavedVersion.versionNumber = level.versionCounter;
		level.lastSavedVersion.timestamp = System.currentTimeMillis();
		level.lastSavedVersion.completedStatus = completedStatus;

		// As in createLevel, only the saved slot carries records.
		String[] r = new String[3];
		r[DBManager.VERSION_LAST_SAVED_INDEX] = records;
		return db.updateLevel(level, r);
	}
}
