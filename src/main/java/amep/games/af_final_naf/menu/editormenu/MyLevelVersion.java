package amep.games.af_final_naf.menu.editormenu;

/**
 * One stored version of a level of the user; its type (saved, uploaded, accepted) is kept by the
 * caller, not here.
 */
public class MyLevelVersion {
	public long timestamp;
	/**
	 * Copied from MyLevelInfo.versionCounter on each save, so it grows by one per save.
	 */
	public int versionNumber;
	/**
	 * 100 once the version was played to the end in the editor's test play.
	 */
	public int completedStatus;
}
