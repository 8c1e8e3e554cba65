/*
 * Runs the level update against GameServerStandIn. A local score and a star vote for level 1 are
 * stored first. Update under a fresh username then downloads one new level, uploads the score and
 * the vote, and empties the upload list. A username the server holds for another device is refused
 * by LevelManager.synchronize, and no level is added.
 */
package amep.games.af_final_naf.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameDriver;
import amep.games.af_final_naf.GameNetwork;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.menu.levelmenu.LevelInfo;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;
import amep.games.af_final_naf.menu.levelmenu.LevelMenu;
import amep.games.af_final_naf.menu.levelmenu.WorldHighScore;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.RatingBar;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class LevelUpdateTest {

	private GameServerStandIn server;
	private ActivityController<Game> controller;

	@Before
	public void start() throws Exception {
		server = GameServerStandIn.start();
		controller = GameDriver.launch();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		server.stop();
	}

	@Test
	public void updateBringsTheServersNewLevelAndUploadsThePlayedScoreAndVote() throws Exception {
		Game game = controller.get();
		int levels = LevelManager.getTotalLevelLength();
		// a fresh object: LevelManager's cached one may hold an earlier test's score
		LevelInfo first = DBManager.getInstance().getLevelInfo(1);
		first.setYourscore(2500);
		int played = first.yourscore;

		// the middle of level 1's five stars: a vote of 3, kept on the device until the update sends it
		LevelMenu.currentVisualization = LevelMenu.VISUALIZATION_LEVEL;
		LevelMenu.levelSelectedIdGlobal = 1;
		MenuManager.open(game, MyMenu.LEVEL_MENU);
		GameDriver.click(game.getWindow().getDecorView(), "Rate");
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		GameDriver.tap(GameDriver.find(shadowOf(rate).getView(), RatingBar.class, new ArrayList<>()).get(0));
		GameDriver.tap(rate.getButton(AlertDialog.BUTTON_POSITIVE));
		// The vote is stored on the device at once; it reaches the server only through the update
		// below.
		assertEquals(3, DBManager.getInstance().getLevelInfo(1).getYourRating());

		MenuManager.open(game, MyMenu.LEVEL_MENU);
		GameDriver.tap(GameDriver.find(game.getWindow().getDecorView(), "Update"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		GameDriver.edits(shadowOf(ask).getView(), new ArrayList<>()).get(0).setText("Tester");
		GameDriver.tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		// The first idle runs the dialog's click work, and the join waits for synchThread's
		// exchange with the server. The second idle runs what that thread posted, including the
		// completion alert.
		shadowOf(Looper.getMainLooper()).idle();
		LevelMenu.synchThread.join();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(game.getString(R.string.Network_UpdateCompleteTitle), Game.ALERT_TITLE);
		assertTrue(Game.ALERT_MSG, Game.ALERT_MSG.contains(game.getString(R.string.Network_LevelsDownloaded) + " 1"));
		assertEquals(levels + 1, LevelManager.getTotalLevelLength());
		// The downloaded level carries its records, including at least one FR entry.
		assertTrue(LevelManager.getLevelInfo(levels + 1).getLevelRecords().contains("FR,"));
		// Once uploaded, no level is left waiting to upload.
		assertEquals(0, DBManager.getInstance().getAllLevelsToUpload().length);
		WorldHighScore[] world = DBManager.getInstance().getHighscores(LevelManager.getLevelInfo(1));
		assertEquals("Tester", world[0].username);
		assertEquals(played, world[0].score);
		LevelInfo rated = DBManager.getInstance().getLevelInfo(1);
		assertEquals(1, rated.totNumRaters);
		// One vote of 3 out of 5 stars is stored as 60, so avgRating here is on a 0 to 100 scale:
		// 3 / 5 × 100 = 60.
		assertEquals(60, rated.avgRating);
	}

	@Test
	public void aUsernameHeldByAnotherDeviceIsRefused() throws Exception {
		int levels = LevelManager.getTotalLevelLength();
		assertEquals(GameNetwork.ERROR_USERNAME_ALREADY_EXIST, LevelManager.synchronize("FrogKing", controller.get(), false));
		assertEquals(levels, LevelManager.getTotalLevelLength());
	}
}
