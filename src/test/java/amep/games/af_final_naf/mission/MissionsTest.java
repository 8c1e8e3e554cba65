/*
 * Follows one mission through play. The wood mission is set one block short and listed with the
 * count left and its reward. A SKIP costing 400 credits is refused for a player with fewer
 * credits. Winning level 1 then completes the mission, pays its credits, and removes it from a
 * list that still holds NUM_MISSIONS entries. The missions helper opens the list dialog from
 * whichever screen shows a Missions button and checks its title.
 */
package amep.games.af_final_naf.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameDriver;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.menu.InGame;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;
import amep.games.af_final_naf.menu.levelmenu.LevelMenu;
import amep.games.af_final_naf.thread.GameThread;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class MissionsTest {

	/** Taps Missions on the screen and returns the list's dialog. */
	private static AlertDialog missions(View screen) {
		GameDriver.click(screen, "Missions");
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ACTUAL MISSIONS", shadowOf(list).getTitle().toString());
		return list;
	}

	@Test
	public void missionsProgressInPlayPayOnCompletionAndCostCreditsToSkip() throws Exception {
		LevelMenu.currentVisualization = LevelMenu.VISUALIZATION_GLOBAL;
		ActivityController<Game> controller = GameDriver.launch();
		Game game = controller.get();
		View screen = game.getWindow().getDecorView();
		try {
			// a player one wooden block short of the wood mission
			Mission wood = MissionManager.getMissionByType(Mission.MISSION_TYPE_02);
			assertTrue(MissionManager.missions.contains(wood));
			// Setting the value to the threshold minus one leaves exactly one block to go, which
			// the list shows as "1 left". saveOnDB stores that progress.
			wood.mission_current_value = wood.mission_threshold - 1;
			wood.saveOnDB();
			String woodText = "Destroy at least " + wood.mission_threshold + " wooden blocks";

			GameDriver.click(screen, "Play");
			AlertDialog list = missions(screen);
			View listView = list.getWindow().getDecorView();
			assertNotNull(GameDriver.find(listView, "2. " + woodText + "  \n  1 left - " + wood.mission_credits + " Credits"));

			// SKIP costs 400 credits, more than a new player has
			int credits = UserProfile.getCreditsLeft();
			// The refusal check below only means something if the starting balance is below the
			// 400-credit SKIP cost.
			assertTrue(credits < 400);
			// The second button in the list's view is the one that opens the SKIPPING dialog for
			// this entry.
			GameDriver.tap(GameDriver.buttons(listView, new ArrayList<Button>()).get(1));
			AlertDialog skip = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("SKIPPING:", shadowOf(skip).getTitle().toString());
			GameDriver.tap(skip.getButton(AlertDialog.BUTTON_POSITIVE));
			AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(GameDriver.find(refused.getWindow().getDecorView(), "YOU DON'T HAVE ENOUGH CREDITS!!"));
			refused.dismiss();
			// A refused skip leaves the mission in the list and the balance unchanged.
			assertTrue(MissionManager.missions.contains(wood));
			assertEquals(credits, UserProfile.getCreditsLeft());

			// level 1 is a house of wood: winning it completes the mission and pays its credits
			GameDriver.tap((View) GameDriver.find(screen, "Levels\n1-" + LevelManager.getTotalLevelLength()).getParent());
			GameDriver.click(screen, "1");
			GameDriver.click(screen, "Play");
			// Play counts as ready when it has cost one credit and the game thread has left
			// LOADING_LEVEL. The idle that follows runs what the load posted.
			GameDriver.idleUntil(() -> UserProfile.getCreditsLeft() == credits - 1
					&& SystemInfo.gameThread.getMCurrState() != GameThread.LOADING_LEVEL);
			GameDriver.idle();
			if (InGame.tipIsShowing)
				GameDriver.click(screen, "OK");
			GameDriver.shootToTheEnd(game);
			AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("CONGRATULATIONS!", shadowOf(done).getTitle().toString());
			GameDriver.tap(done.getButton(AlertDialog.BUTTON_POSITIVE));
			// The balance is the start, minus 1 to play, plus 10 for the win, plus the mission's
			// reward. For example, with 300 credits and a 50-credit mission: 300 - 1 + 10 + 50 =
			// 359.
			assertEquals(credits - 1 + 10 + wood.mission_credits, UserProfile.getCreditsLeft());
			// The profile's completed count goes from none to 1, and the finish panel's list below
			// reports the same number.
			assertEquals(1, UserProfile.getMissionsCompleted());
			assertFalse(MissionManager.missions.contains(wood));

			// the finish panel's Missions shows the new list
			listView = missions(screen).getWindow().getDecorView();
			assertNotNull(GameDriver.find(listView, "MISSIONS COMPLETED: 1"));
			for (String text : GameDriver.texts(listView, new ArrayList<String>()))
				assertFalse(text, text.contains(woodText));
			// The wood mission is gone, yet the list still holds NUM_MISSIONS entries, so another
			// mission has taken its place.
			assertEquals(MissionManager.NUM_MISSIONS, MissionManager.missions.size());
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
