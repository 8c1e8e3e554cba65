/*
 * Checks that the level menu keeps an opened level group when the activity is recreated. After the
 * group spanning all levels is opened, recreate leaves the level menu current and the last level's
 * tile still shown. Tapping tile 1 then switches to the level view with level 1 selected.
 */
package amep.games.af_final_naf.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameDriver;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;
import amep.games.af_final_naf.menu.levelmenu.LevelMenu;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class LevelMenuTest {

	@Test
	public void aLevelGroupIsShownAgainWhenTheActivityIsRecreated() throws Exception {
		// Starting from the group view makes the group button appear after Play.
		LevelMenu.currentVisualization = LevelMenu.VISUALIZATION_GLOBAL;
		ActivityController<Game> controller = GameDriver.launch();
		try {
			View screen = controller.get().getWindow().getDecorView();
			GameDriver.click(screen, "Play");
			// The label of the group holding every level ends with the total level count, for
			// example "Levels\n1-12" when there are 12 levels.
			String last = String.valueOf(LevelManager.getTotalLevelLength());
			// The label text is found on a child view, so the tap is sent to its parent.
			GameDriver.tap((View) GameDriver.find(screen, "Levels\n1-" + last).getParent());
			assertNotNull(GameDriver.find(screen, last));

			controller.recreate();
			GameDriver.waitForLoading();
			assertEquals(MyMenu.LEVEL_MENU, MenuManager.currentMenu);
			// recreate builds a new activity, so its decor view must be fetched again before
			// searching it.
			screen = controller.get().getWindow().getDecorView();
			assertNotNull(GameDriver.find(screen, last));
			GameDriver.click(screen, "1");
			assertEquals(LevelMenu.VISUALIZATION_LEVEL, LevelMenu.currentVisualization);
			assertEquals(1, LevelMenu.levelSelectedIdGlobal);
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
