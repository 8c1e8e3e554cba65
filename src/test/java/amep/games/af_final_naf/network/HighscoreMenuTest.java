/*
 * Checks the highscore menu against GameServerStandIn. Opening the menu lists the server's top two
 * scores and marks this user "Not ranked yet". An upload under a name the server already holds is
 * refused and leaves that mark. An upload under a new name ranks the user third with their total
 * score.
 */
package amep.games.af_final_naf.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameDriver;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.menu.highscores.HighscoreMenu;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.server.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class HighscoreMenuTest {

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

	/**
	 * Types the name into the menu's first text field and taps upload. It then waits for the
	 * network thread, runs what it posted to the main looper, and returns the menu's texts.
	 */
	private List<String> uploadAs(View screen, String username) throws InterruptedException {
		GameDriver.edits(MyMenu.root_center_menu, new ArrayList<>()).get(0).setText(username);
		GameDriver.tap(GameDriver.find(screen, "Upload your score"));
		HighscoreMenu.networkThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return GameDriver.texts(MyMenu.root_center_menu, new ArrayList<>());
	}

	@Test
	public void listsTheWorldRecordsAndTheUsersOwnAfterUpload() throws Exception {
		Game game = controller.get();
		View screen = game.getWindow().getDecorView();
		// Gives level 1 a score of 2500, so the user has a total to upload.
		DBManager.getInstance().getLevelInfo(1).setYourscore(2500);

		MenuManager.open(game, MyMenu.HIGHSCORE_MENU);
		// Opening the menu fetches the list on networkThread. The join waits for that fetch, and
		// the idle applies its results to the views.
		HighscoreMenu.networkThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = GameDriver.texts(MyMenu.root_center_menu, new ArrayList<>());
		assertTrue(texts.toString(), texts.containsAll(List.of("1.", "FrogKing", "254300", "2.", "LilyPad", "131750", "Not ranked yet")));

		texts = uploadAs(screen, "FrogKing");
		assertEquals(game.getString(R.string.Network_UsernameAlreadyExistTitle), Game.ALERT_TITLE);
		assertTrue(texts.contains("Not ranked yet"));

		texts = uploadAs(screen, "Tester");
		int mine = texts.indexOf("Your record");
		// After the "Your record" label come the rank and the name. The entry at mine + 4 is the
		// score, which must equal the first value from LevelManager.getTotalHighscore.
		assertEquals(List.of("3.", "Tester"), texts.subList(mine + 1, mine + 3));
		assertEquals("" + LevelManager.getTotalHighscore()[0], texts.get(mine + 4));
	}
}
