/*
 * Reads the bundled levels through DBManager without starting Game, so SystemInfo.context is set
 * by hand before DB.initialize(). It checks that the global ids run 1..n in order. It also checks
 * that each level's records contain ";F" and that each stored highscore equals the maximum that
 * RecordLevel computes from those records.
 */
package amep.games.af_final_naf.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.level.record.RecordLevel;
import amep.games.af_final_naf.menu.levelmenu.LevelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelsDbTest {

	@Test
	public void bundledLevelsOpenThroughDBManager() {
		SystemInfo.context = RuntimeEnvironment.getApplication();
		DB.initialize();
		DBManager dbm = DBManager.getInstance();

		LevelInfo[] levels = dbm.getAllLevels();
		assertTrue(levels.length >= 6);
		assertEquals(levels.length, dbm.getTotalLevel());
		assertEquals(1, dbm.getCurrentLevelDBVersion());
		for (int i = 0; i < levels.length; i++) {
			assertEquals(i + 1, levels[i].id_global);
			String records = dbm.getLevelRecords(levels[i]);
			assertTrue(records.contains(";F"));
			assertEquals(RecordLevel.getMaxScoreLevel(records), levels[i].highscore);
		}
		dbm.closeDB();
	}
}
