/*
 * Plays two levels end to end from the menus. Level 1 is entered from the level group and won with
 * GameDriver.shootToTheEnd. The test then checks the bonus for unused frogs, the score lines, the
 * credit reward, the stored score, and the score and star tile in the level menu. Level 12 is
 * unlocked by number and won twice, once from Play and once from restart, and the rating request
 * appears only after the first win.
 */
package amep.games.af_final_naf.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameDriver;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.level.NewLevel;
import amep.games.af_final_naf.menu.InGame;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;
import amep.games.af_final_naf.menu.levelmenu.LevelMenu;
import amep.games.af_final_naf.thread.GameThread;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class PlayLevelTest {
	private Game game;

	/**
	 * Returns the resource id the view's background drawable was created from; the level tiles
	 * show their stars this way.
	 */
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void level1FromTheMenuIsWonByShooting() throws Exception {
		LevelMenu.currentVisualization = LevelMenu.VISUALIZATION_GLOBAL; // as at a first start
		ActivityController<Game> controller = GameDriver.launch();
		game = controller.get();
		View screen = game.getWindow().getDecorView();
		try {
			GameDriver.click(screen, "Play");
			assertEquals(MyMenu.LEVEL_MENU, MenuManager.currentMenu);
			GameDriver.tap((View) GameDriver.find(screen, "Levels\n1-" + LevelManager.getTotalLevelLength()).getParent());
			// A level never played shows the zero-star tile.
			assertEquals(R.drawable.my_button_level_0_star, background(GameDriver.find(screen, "1")));
			GameDriver.click(screen, "1");
			int credits = UserProfile.getCreditsLeft();
			GameDriver.click(screen, "Play");
			// The game counts as ready once play has cost one credit and the thread has left
			// LOADING_LEVEL. The idle then runs what the load posted, such as the tip.
			GameDriver.idleUntil(() -> UserProfile.getCreditsLeft() == credits - 1
					&& SystemInfo.gameThread.getMCurrState() != GameThread.LOADING_LEVEL);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(MyMenu.INGAME, MenuManager.currentMenu);
			assertEquals(1, GameHandler.levelSelected.id_global);
			if (InGame.tipIsShowing)
				GameDriver.click(screen, "OK");

			// frogs counts the bullets of fionde[0] before any shot, and shootToTheEnd returns how
			// many shots it fired.
			int frogs = GameWorld.objm.fionde[0].bullets.length, shots = GameDriver.shootToTheEnd(game);
			assertEquals(GameHandler.GAME_STATUS_FINISHED, GameHandler.gameStatus);
			// Each unused frog earns BONUS_PER_BULLET. For example, 5 frogs, 2 shots and a bonus
			// of 1000 give 3 × 1000 = 3000, added to the level score for the total.
			int score = NewLevel.score, bonus = (frogs - shots) * ObjectManager.BONUS_PER_BULLET, total = score + bonus;
			assertTrue(bonus > 0);
			assertNotNull(GameDriver.find(screen, "Congratulations!"));
			assertNotNull(GameDriver.find(screen, "Bonus : " + bonus + "\nScore : " + score + "\nTotal : " + total));
			assertNotNull(GameDriver.find(MyMenu.root_top, game.getString(R.string.InGame_Score) + score));
			// A win pays 10 credits on top of the one spent to play, so 50 credits become 59.
			assertEquals(credits - 1 + 10, UserProfile.getCreditsLeft());
			assertEquals(total, DBManager.getInstance().getLevelInfo(1).getYourscore());

			// the level menu shows the new score, and the level's tile its stars
			ArrayList<Button> panel = GameDriver.buttons(MyMenu.root_center_ingame_menu, new ArrayList<Button>());
			// The last button on the panel is quit.
			GameDriver.tap(panel.get(panel.size() - 1)); // quit
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(MyMenu.LEVEL_MENU, MenuManager.currentMenu);
			assertNotNull(GameDriver.find(screen, String.valueOf(total)));
			// Back leaves the level's own view, so tile 1 can be found again showing its stars.
			game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			int stars = background(GameDriver.find(screen, "1"));
			// Either high star tile is accepted, so the check does not depend on exactly where the
			// total falls.
			assertTrue(stars == R.drawable.my_button_level_4_star || stars == R.drawable.my_button_level_5_star);
		} finally {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void level12UnlockedAndWonAsksForARatingOnce() throws Exception {
		LevelMenu.currentVisualization = LevelMenu.VISUALIZATION_GLOBAL;
		ActivityController<Game> controller = GameDriver.launch();
		game = controller.get();
		View screen = game.getWindow().getDecorView();
		try {
			GameDriver.click(screen, "Unlock a level");
			AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
			// The number typed in the unlock dialog's first field picks the level to unlock.
			GameDriver.edits(unlock.getWindow().getDecorView(), new ArrayList<EditText>()).get(0).setText("12");
			GameDriver.tap(unlock.getButton(AlertDialog.BUTTON_POSITIVE));
			// This closes the confirmation dialog that the unlock shows.
			ShadowAlertDialog.getLatestAlertDialog().dismiss(); // "UNLOCKED!!"
			GameDriver.click(screen, "Play");
			GameDriver.tap((View) GameDriver.find(screen, "Levels\n1-12").getParent());
			GameDriver.click(screen, "12");
			for (int round = 1; round <= 2; round++) {
				int credits = UserProfile.getCreditsLeft();
				if (round == 1)
					GameDriver.click(screen, "Play");
				else {
					ArrayList<Button> panel = GameDriver.buttons(MyMenu.root_center_ingame_menu, new ArrayList<Button>());
					// Second from the end of the panel is restart.
					GameDriver.tap(panel.get(panel.size() - 2)); // restart
				}
				GameDriver.idleUntil(() -> UserProfile.getCreditsLeft() == credits - 1
						&& SystemInfo.gameThread.getMCurrState() != GameThread.LOADING_LEVEL);
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(12, GameHandler.levelSelected.id_global);
				if (InGame.tipIsShowing)
					GameDriver.click(screen, "OK");
				// getLatestAlertDialog keeps returning this same dialog if no new one appears. The
				// second round relies on that to show that no rating request was made.
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				GameDriver.shootToTheEnd(game);
				assertEquals(GameHandler.GAME_STATUS_FINISHED, GameHandler.gameStatus);
				AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
				if (round == 1) {
					assertEquals("RATE THIS APP!!!", shadowOf(rating).getTitle().toString());
					GameDriver.tap(rating.getButton(AlertDialog.BUTTON_POSITIVE));
					// Accepting the request records the profile as rated. Round two then checks
					// that no new request appears.
					assertEquals(1, UserProfile.getAlreadyRated());
				} else
					assertSame(before, rating);
			}
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
