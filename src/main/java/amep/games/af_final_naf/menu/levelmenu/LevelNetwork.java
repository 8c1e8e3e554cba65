/*
 * synchronize runs upload, download and install in that order, returning the first non-OK result,
 * or ERROR_STOPPED when downloadToStop is set between steps. install copies the open levels
 * database to a temp file, inserts or updates each downloaded level and replaces its records, can
 * set the DB_INFO version, counts the changes, copies the temp file back and then stores each
 * level's world highscores. The static context, set by synchronize and
 * downloadAndInstallSingleLevel, is read by upload and install, and the counters hold the results
 * of the last install.
 */
package amep.games.af_final_naf.menu.levelmenu;

import amep.games.af_final_naf.GameNetwork;
import amep.games.af_final_naf.database.DB;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.util.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Level sync with the game server: the pending scores are uploaded under the username, then the
 * new and changed levels are written into the temp levels file, which replaces the levels
 * database, and the world highscores of every level are stored.
 */
public class LevelNetwork {

	public static final String SCRIPT_UPLOAD_SCORES = GameNetwork.WEB_PATH + "levels_upload_scores.php";
	public static final String SCRIPT_DOWNLOAD_LEVELS = GameNetwork.WEB_PATH + "levels_download.php";
	public static final String ACTION_UPLOAD = "upload";

	public static Context context;
	/**
	 * Volatile so a stop request from another thread is seen here; it is checked only between the
	 * network steps, not during install.
	 */
	public static volatile boolean downloadToStop = false;
	public static int totalNewLevelsDownloaded = 0;
	public static int[] totalUpdatedLevels;

	public static int synchronize(String username, LevelInfo[] levels, Context context, boolean onlyNewLevels) {
		LevelNetwork.context = context;
		// Reset first so a sync that fails before install reports no new and no updated levels.
		totalNewLevelsDownloaded = 0;
		totalUpdatedLevels = null;

		int result = upload(username, levels);
		if (result != GameNetwork.OK)
			return result;
		if (downloadToStop)
			return GameNetwork.ERROR_STOPPED;

		DBManager db = DBManager.getInstance();
		// Taken before the download: with onlyNewLevels and 40 local levels, only levels with
		// id_global above 40 are installed.
		int oldTotal = db.getTotalLevel();
		Document doc = GameNetwork.sendGet(SCRIPT_DOWNLOAD_LEVELS, "action=download&db_version=" + db.getCurrentLevelDBVersion(), context);
		result = GameNetwork.getResultFromDocument(doc);
		if (result != GameNetwork.OK)
			return result;
		if (downloadToStop)
			return GameNetwork.ERROR_STOPPED;

		// true makes install copy db_version from the document into DB_INFO.
		install(doc, true, onlyNewLevels ? oldTotal : 0);
		return GameNetwork.OK;
	}

	/** Uploads the scores and votes to send (all of them flagged TO_UPLOAD) and clears the flags on success. */
	public static int upload(String username, LevelInfo[] levels) {
		StringBuffer xml = new StringBuffer();
		xml.append("<root>");
		for (int i = 0; i < levels.length; i++) {
			// One level element per level, carrying its two ids, the user's score and rating.
			xml.append("<level><id_unique>" + levels[i].id_unique + "</id_unique><id_global>" + levels[i].id_global
					+ "</id_global><score>" + levels[i].yourscore + "</score><rating>" + levels[i].yourRating + "</rating></level>");
		}
		xml.append("</root>");

		Document doc = GameNetwork.sendPost(ACTION_UPLOAD, SCRIPT_UPLOAD_SCORES, xml.toString(), context, username);
		int result = GameNetwork.getResultFromDocument(doc);
		if (result == GameNetwork.OK)
			DBManager.getInstance().setToUpload(0);
		return result;
	}

	public static int downloadAndInstallSingleLevel(Context context, LevelInfo level) {
		LevelNetwork.context = context;
		// Fetched by id_unique and installed without touching the database version and without
		// skipping any level.
		Document doc = GameNetwork.sendGet(SCRIPT_DOWNLOAD_LEVELS, "action=download&id_unique=" + level.id_unique, context);
		int result = GameNetwork.getResultFromDocument(doc);
		if (result == GameNetwork.OK) {
			install(doc, false, 0);
			// LevelManager keeps this object cached, so it is refreshed in place.
			LevelInfo fresh = DBManager.getInstance().getLevelInfo(level.id_global);
			// Only the server-side fields are copied; the rest of the cached object is kept.
			level.author = fresh.author;
			level.avgRating = fresh.avgRating;
			level.totNumRaters = fresh.totNumRaters;
			level.highscore = fresh.highscore;
			level.version = fresh.version;
			level.worldScores = fresh.worldScores;
		}
		return result;
	}

	/**
	 * The temp file is written while the levels database is open, because opening it again
	 * overwrites the temp file with the bundled database. Levels with id_global up to skipUpTo are
	 * left out.
	 */
	private static void install(Document doc, boolean newDbVersion, int skipUpTo) {
		DBManager db = DBManager.getInstance();
		String sd = Utils.getDirectorySdPath(context);
		db.openDB();
		Utils.copyReplaceFile(sd + DB.DATABASE_NAME_LEVELS_PATH, sd + DB.DATABASE_NAME_TEMP);

		SQLiteDatabase temp = SQLiteDatabase.openOrCreateDatabase(sd + DB.DATABASE_NAME_TEMP, null);
		NodeList rows = doc.getElementsByTagName("level");
		for (int i = 0; i < rows.getLength(); i++) {
			Element e = (Element) rows.item(i);
			LevelToDownload l = new LevelToDownload(Utils.getXMLElementValue(e, "id_unique"), Utils.getXMLElementValue(e, "id_global"),
					Utils.getXMLElementValue(e, "version"), Utils.getXMLElementValue(e, "author"), Utils.getXMLElementValue(e, "total_voters"),
					Utils.getXMLElementValue(e, "total_rating"), Utils.getXMLElementValue(e, "higher_score"), Utils.getXMLElementValue(e, "your_score"));
			if (l.id_global <= skipUpTo)
				continue;
			String[] id = new String[] { "" + l.id_unique };

			ContentValues v = new ContentValues();
			v.put(DB.TABLE_LEVEL_ID_GLOBAL, l.id_global);
			v.put(DB.TABLE_LEVEL_ID_UNIQUE, l.id_unique);
			v.put(DB.TABLE_LEVEL_AUTHOR, l.author);
			v.put(DB.TABLE_LEVEL_NUM_RATERS, l.totVoters);
			v.put(DB.TABLE_LEVEL_AVG_RATING, l.totRating);
			v.put(DB.TABLE_LEVEL_HIGHSCORE, l.highscore);
			v.put(DB.TABLE_LEVEL_VERSION, l.version);
			// Updates the row with this id_unique, or inserts one when no row matched.
			if (temp.update(DB.TABLE_NAME_LEVEL, v, DB.TABLE_LEVEL_ID_UNIQUE + " = ?", id) == 0)
				temp.insert(DB.TABLE_NAME_LEVEL, null, v);

			// Old parts are deleted before the new ones go in, so a shorter level leaves no stale
			// parts.
			temp.delete(DB.TABLE_NAME_LEVEL_RECORDS, DB.TABLE_LEVEL_RECORDS_ID_UNIQUE + " = ?", id);
			// Each part is stored with its index j in NUMPROG, so the parts can be joined back in
			// order.
			String[] parts = Utils.cutString(Utils.getXMLElementValue(e, "records"), DB.RECORDS_MAX_LENGTH_PER_PART);
			for (int j = 0; j < parts.length; j++) {
				ContentValues r = new ContentValues();
				r.put(DB.TABLE_LEVEL_RECORDS_ID_GLOBAL, l.id_global);
				r.put(DB.TABLE_LEVEL_RECORDS_ID_UNIQUE, l.id_unique);
				r.put(DB.TABLE_LEVEL_RECORDS_RECORDS, parts[j]);
				r.put(DB.TABLE_LEVEL_RECORDS_NUMPROG, j);
				temp.insert(DB.TABLE_NAME_LEVEL_RECORDS, null, r);
			}
		}
		if (newDbVersion) {
			ContentValues v = new ContentValues();
			v.put("VERSION", new Integer(Utils.getSingleElementFromParent(doc, "db_version")));
			temp.update("DB_INFO", v, null, null);
		}
		// The temp database is closed before the counts are read and before it is copied over the
		// levels file.
		temp.close();

		// Element 0 is the new-level count and the rest are the updated counts: {3, 1, 2} gives 3
		// new and {1, 2} updated.
		int[] changes = db.changesDuringUpdate();
		totalNewLevelsDownloaded = changes[0];
		totalUpdatedLevels = new int[changes.length - 1];
		System.arraycopy(changes, 1, totalUpdatedLevels, 0, totalUpdatedLevels.length);

		// The levels database is closed before its file is replaced, and fixData runs on the
		// replaced file.
		db.closeDB();
		Utils.copyReplaceFile(sd + DB.DATABASE_NAME_TEMP, sd + DB.DATABASE_NAME_LEVELS_PATH);
		db.fixData();

		// Up to LevelInfo.TOP_HIGHSCORE_NUMBER world highscores per level, grouped by id_unique.
		HashMap<Integer, ArrayList<WorldHighScore>> scores = new HashMap<Integer, ArrayList<WorldHighScore>>();
		NodeList hs = doc.getElementsByTagName("highscore");
		for (int i = 0; i < hs.getLength(); i++) {
			Element e = (Element) hs.item(i);
			Integer idUnique = new Integer(Utils.getXMLElementValue(e, "id_unique"));
			if (!scores.containsKey(idUnique))
				scores.put(idUnique, new ArrayList<WorldHighScore>());
			WorldHighScore w = new WorldHighScore(Utils.getXMLElementValue(e, "username"), new Integer(Utils.getXMLElementValue(e, "score")));
			w.os = new Integer(Utils.getXMLElementValue(e, "os"));
			// Only the first TOP_HIGHSCORE_NUMBER entries per level, in document order, are kept;
			// later ones are dropped.
			if (scores.get(idUnique).size() < LevelInfo.TOP_HIGHSCORE_NUMBER)
				scores.get(idUnique).add(w);
		}
		for (Integer idUnique : scores.keySet()) {
			// A bare LevelInfo carrying only id_unique and the scores is enough for
			// updateAllHighscore.
			LevelInfo level = new LevelInfo();
			level.id_unique = idUnique;
			level.worldScores = scores.get(idUnique).toArray(new WorldHighScore[0]);
			db.updateAllHighscore(level);
		}
	}

}
