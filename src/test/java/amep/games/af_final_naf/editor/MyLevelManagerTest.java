/*
 * Checks that a level made with MyLevelManager survives a round trip through the database. A
 * record string over 20000 characters is saved twice, then read back with its label, undamaged
 * status, version count, completed status and full text.
 */
package amep.games.af_final_naf.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amep.games.af_final_naf.database.DB;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.menu.editormenu.MyLevelInfo;
import amep.games.af_final_naf.menu.editormenu.MyLevelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyLevelManagerTest {

	@Test
	public void savedLevelLoadsBackWhole() {
		// The context is set before DB.initialize runs, so the database is opened against the test
		// application.
		SystemInfo.context = RuntimeEnvironment.getApplication();
		DB.initialize();
		MyLevelInfo first = MyLevelManager.createLevel("First");
		MyLevelInfo level = MyLevelManager.createLevel("Long one");
		// Level ids are handed out in sequence, so two creations in a row differ by one.
		assertEquals(first.id_internal + 1, level.id_internal);
		assertEquals("", MyLevelManager.getLevel(level.id_internal).getLevelRecordsLastSaved());

		// longer than one stored part (10000 characters)
		StringBuilder records = new StringBuilder("B,1;G,3416,40,6832,80,0;FR,400,80,0-1-2");
		// Each appended wall record is 20 characters, for example ";W,1000,130,40,100,0". 1200 of
		// them add 24000 characters, so the string spans more than two stored parts.
		for (int i = 0; i < 1200; i++)
			records.append(";W,").append(1000 + i).append(",130,40,100,0");
		assertTrue(records.length() > 20000);
		assertTrue(MyLevelManager.saveLevel(level, records.toString(), 100));
		// Saving the same level a second time raises its versionNumber to 2, which is checked
		// below.
		assertTrue(MyLevelManager.saveLevel(level, records.toString(), 100));

		MyLevelInfo loaded = MyLevelManager.getLevel(level.id_internal);
		assertEquals("Long one", loaded.label);
		assertEquals(0, loaded.levelStatus); // not damaged: the stored hashes match
		assertEquals(2, loaded.lastSavedVersion.versionNumber);
		assertEquals(100, loaded.lastSavedVersion.completedStatus);
		assertEquals(records.toString(), loaded.getLevelRecordsLastSaved());
	}
}
