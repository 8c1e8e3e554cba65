/*
 * Pairs the downloaded top-record array with the user's own record.
 */
package amep.games.af_final_naf.menu.highscores;

public class WorldRecords {
	public WorldRecord[] records;
	public WorldRecord myRecord;
	public WorldRecords(WorldRecord[] records, WorldRecord myRecord) {
		this.records = records;
		this.myRecord = myRecord;
	}
}
