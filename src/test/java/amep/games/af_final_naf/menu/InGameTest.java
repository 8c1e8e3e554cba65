package amep.games.af_final_naf.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amep.games.af_final_naf.BulletTip;
import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameDriver;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.menu.levelmenu.LevelMenu;
import amep.games.af_final_naf.thread.GameThread;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class InGameTest {

	private ActivityController<Game> controller;
	private Game game;
	private View screen;

	/** From the start: main menu, level 1 in the level menu, Play; returns once level 1 is loaded. */
	private void playLevel1() throws Exception {
		controller = GameDriver.launch();
		game = controller.get();
		screen = game.getWindow().getDecorView();
		// The level menu opens on level 1, so the second Play starts it.
		LevelMenu.currentVisualization = LevelMenu.VISUALIZATION_LEVEL;
		LevelMenu.levelSelectedIdGlobal = 1;
		// Read before Play because loading charges one credit, and waitForLevel waits for that
		// drop.
		int credits = UserProfile.getCreditsLeft();
		// The first Play is the main menu's, the second is the level menu's.
		GameDriver.click(screen, "Play");
		GameDriver.click(screen, "Play");
		waitForLevel(credits, 1);
	}

	/** Each game costs a credit once its level is built; the thread runs again when it is loaded. */
	private void waitForLevel(int creditsBefore, int level) throws Exception {
		// Both conditions are needed: the credit drops when the level is built, before the thread
		// leaves LOADING_LEVEL.
		GameDriver.idleUntil(() -> UserProfile.getCreditsLeft() == creditsBefore - 1
				&& SystemInfo.gameThread.getMCurrState() != GameThread.LOADING_LEVEL);
		shadowOf(Looper.getMainLooper()).idle(); // what the load posted (the tip) before running
		assertEquals(MyMenu.INGAME, MenuManager.currentMenu);
		assertEquals(level, GameHandler.levelSelected.id_global);
	}

	private void okTip() {
		// Works whether or not a tip is up.
		if (InGame.tipIsShowing)
			GameDriver.click(screen, "OK");
	}

	private void pause() throws Exception {
		game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The panel turns visible only after the key is handled, hence the wait.
		GameDriver.idleUntil(() -> MyMenu.root_center_ingame_menu.getVisibility() == View.VISIBLE);
	}

	private ArrayList<Button> panelButtons() {
		// The buttons are read only while the panel is shown.
		assertEquals(View.VISIBLE, MyMenu.root_center_ingame_menu.getVisibility());
		return GameDriver.buttons(MyMenu.root_center_ingame_menu, new ArrayList<Button>());
	}

	private Button panelButton(int fromEnd) {
		ArrayList<Button> b = panelButtons();
		// fromEnd 0 is the last button. The order is given by QUIT to NEXT below.
		return b.get(b.size() - 1 - fromEnd);
	}

	@Test
	public void bulletTipShowsOnceAndNotAgainAfterOk() throws Exception {
		// the seen tips are static and may be left by an earlier test in this JVM: none seen yet
		Arrays.fill(BulletTip.tips, BulletTip.TO_LOAD);
		playLevel1();
		try {
			assertTrue(InGame.tipIsShowing);
			// The tip pauses the game and keeps the pause panel hidden.
			assertEquals(GameHandler.PAUSED, GameHandler.mCurrGameState);
			assertEquals(View.GONE, MyMenu.root_center_ingame_menu.getVisibility());
			GameDriver.click(screen, "OK");
			assertFalse(InGame.tipIsShowing);
			assertEquals(0, MyMenu.root_center_tip.getChildCount());
			assertTrue(GameHandler.mCurrGameState != GameHandler.PAUSED);

			pause();
			int credits = UserProfile.getCreditsLeft();
			// Restart charges a credit like Play, so the same wait applies.
			GameDriver.tap(panelButton(RESTART));
			waitForLevel(credits, 1);
			// After OK the bullet tip counts as seen, so the restarted level shows none.
			assertFalse(InGame.tipIsShowing);
			assertEquals(0, MyMenu.root_center_tip.getChildCount());
		} finally {
			controller.pause().stop().destroy();
		}
	}

	// the panel's buttons counted from its last one: quit, restart, resume, sound, help, next
	private static final int QUIT = 0, RESTART = 1, RESUME = 2, HELP = 4, NEXT = 5;

	@Test
	public void panelButtonsDoWhatTheySay() throws Exception {
		playLevel1();
		try {
			okTip();
			pause();
			assertTrue(GameDriver.find(screen, "Pause") != null);
			// Index 0 is the previous-level button.
			assertFalse(panelButtons().get(0).isShown()); // no level before 1
			assertFalse(panelButton(NEXT).isShown()); // level 2 still locked

			GameDriver.tap(panelButton(HELP));
			AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Help", shadowOf(help).getTitle().toString());
			help.dismiss();

			GameDriver.tap(panelButton(RESUME));
			assertEquals(View.GONE, MyMenu.root_center_ingame_menu.getVisibility());
			assertTrue(GameHandler.mCurrGameState != GameHandler.PAUSED);

			// a pause while a shot is loading resumes to the loading shot
			GameDriver.touchPouch(game, MotionEvent.ACTION_DOWN);
			// The state changes on the game thread, so the test waits for LOADING_SHOT before
			// pausing.
			GameDriver.idleUntil(() -> GameHandler.mCurrGameState == GameHandler.LOADING_SHOT);
			pause();
			GameDriver.tap(panelButton(RESUME));
			assertEquals(GameHandler.LOADING_SHOT, GameHandler.mCurrGameState);
			GameDriver.touchPouch(game, MotionEvent.ACTION_UP);

			// three game overs in a row offer to skip the locked next level
			for (int i = 1; i <= InGame.GAME_OVERS_TO_SKIP; i++) {
				// Setting the status directly ends the game without using up the frogs.
				GameHandler.gameStatus = GameHandler.GAME_STATUS_GAME_OVER; // as when the frogs run out
				GameDriver.idleUntil(() -> MyMenu.root_center_ingame_menu.getVisibility() == View.VISIBLE);
				assertTrue(GameDriver.find(screen, "Game over") != null);
				// After a game over there is nothing to resume.
				assertFalse(panelButton(RESUME).isShown());
				// Restarting level 1 keeps the game-over count, so the offer appears only at the
				// GAME_OVERS_TO_SKIP-th one.
				if (i < InGame.GAME_OVERS_TO_SKIP) {
					assertNull(GameDriver.find(screen, "Skip this level"));
					int credits = UserProfile.getCreditsLeft();
					GameDriver.tap(panelButton(RESTART));
					waitForLevel(credits, 1);
				}
			}
			int credits = UserProfile.getCreditsLeft();
			GameDriver.click(screen, "Skip this level");
			AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
			GameDriver.tap(unlock.getButton(DialogInterface.BUTTON_POSITIVE));
			GameDriver.idleUntil(() -> panelButton(NEXT).isShown());
			// Unlocking the skipped level costs 200 credits.
			assertEquals(credits - 200, UserProfile.getCreditsLeft());

			GameDriver.tap(panelButton(NEXT));
			waitForLevel(credits - 200, 2);
			okTip();
			// Moving on to the next level resets the game-over count.
			assertEquals(0, InGame.gameOverCounter);

			// finishing level 2 offers level 3, which it has just unlocked
			GameHandler.gameStatus = GameHandler.GAME_STATUS_FINISHED; // as when the last target breaks
			GameDriver.idleUntil(() -> MyMenu.root_center_ingame_menu.getVisibility() == View.VISIBLE);
			assertTrue(GameDriver.find(screen, "Congratulations!") != null);
			// On level 2 the first button shows, because level 1 lies before it.
			assertTrue(panelButtons().get(0).isShown()); // level 1 is before
			assertTrue(panelButton(NEXT).isShown());
			GameDriver.tap(panelButton(QUIT));
			assertEquals(MyMenu.LEVEL_MENU, MenuManager.currentMenu);
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
