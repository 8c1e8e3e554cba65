package amep.games.af_final_naf.menu.editormenu;

import amep.games.af_final_naf.R;
import amep.games.af_final_naf.database.DB;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.infoinit.SystemInfo;

/**
 * A level of the user (table MYLEVEL) with its last saved, accepted and uploaded versions; a
 * version is null when the level has none of that type.
 */
public class MyLevelInfo {
	/**
	 * DBManager sets this status when the stored hash does not match the row.
	 */
	private static final int STATUS_DAMAGED = 4;

	public int id_internal;
	public int id_global;
	public int id_unique;
	public String label;
	public String reviewerMsg;
	public int levelStatus;
	public int versionCounter;
	public String statusDescription;

	public MyLevelVersion lastSavedVersion;
	public MyLevelVersion lastAcceptedVersion;
	public MyLevelVersion lastUploadedVersion;

	/**
	 * Empty for a level in order; only a damaged level has something to say.
	 */
	public static String getStatusDescription(int levelStatus) {
		if (levelStatus == STATUS_DAMAGED)
			return SystemInfo.context.getResources().getString(R.string.Editor_StatusDamaged);
		return "";
	}

	/**
	 * Asks DBManager on every call; nothing is cached in this object.
	 */
	public String getLevelRecords(int type) {
		return DBManager.getInstance().getLevelRecords(this, type);
	}

	public String getLevelRecordsLastSaved() {
		return getLevelRecords(DB.VERSIONTYPE_LAST_SAVED);
	}
}
