package amep.games.af_final_naf.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameDriver;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.draw.Scaler;
import amep.games.af_final_naf.draw.Scroller;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.level.NewLevel;
import amep.games.af_final_naf.menu.InGame;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;
import amep.games.af_final_naf.menu.levelmenu.LevelMenu;
import amep.games.af_final_naf.thread.GameThread;
import amep.games.af_final_naf.world.fionda.Fionda;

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

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class PlayLevelTest {
	private Game game;

	/** A touch at a world point, turned into screen pixels by the current camera, into Game's own touch path. */
	private void touch(int action, double x, double y) {
		float k = ScreenInfo.SCREEN_RATIO_HEIGHT * Scaler.getScaleFactor();
		MotionEvent e = MotionEvent.obtain(0, 0, action, Math.round((x - Scroller.getXtranslateFactor()) * k),
				Math.round(ScreenInfo.DEVICE_SCREEN_HEIGHT - (y - Scroller.getYtranslateFactor()) * k), 0);
		assertTrue(game.dispatchTouchEvent(e));
		e.recycle();
	}

	/** Waits until no target is left, or the world sleeps and the camera stands still; true if targets are left. */
	private boolean waitForRest() throws Exception {
		float[] last = new float[3];
		GameDriver.idleUntil(() -> {
			float[] now = { Scroller.getXtranslateFactor(), Scroller.getYtranslateFactor(), Scaler.getScaleFactor() };
			boolean still = Arrays.equals(now, last) && !GameHandler.getEnableWorldUpdate();
			System.arraycopy(now, 0, last, 0, 3);
			return GameWorld.objm.targets == 0 || still;
		});
		return GameWorld.objm.targets > 0;
	}

	/**
	 * Grabs the pouch, pulls it 200 back and 4 degrees down, lets go: a flat full-speed shot into level 1's
	 * house (walls at x 1500/1700 under a roof, a target on and one under it), which pulls of 0..8 degrees clear.
	 */
	private void shoot() {
		Fionda f = GameWorld.objm.fionde[0];
		double top = f.centerY + Fionda.HEIGHT / 2, a = Math.toRadians(4);
		double x = f.centerX - 200 * Math.cos(a), y = top - 200 * Math.sin(a);
		touch(MotionEvent.ACTION_DOWN, f.centerX, top);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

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
			((View) GameDriver.find(screen, "Levels\n1-" + LevelManager.getTotalLevelLength()).getParent()).performClick();
			assertEquals(R.drawable.my_button_level_0_star, background(GameDriver.find(screen, "1")));
			GameDriver.click(screen, "1");
			int credits = UserProfile.getCreditsLeft();
			GameDriver.click(screen, "Play");
			GameDriver.idleUntil(() -> UserProfile.getCreditsLeft() == credits - 1
					&& SystemInfo.gameThread.getMCurrState() != GameThread.LOADING_LEVEL);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(MyMenu.INGAME, MenuManager.currentMenu);
			assertEquals(1, GameHandler.levelSelected.id_global);
			if (InGame.tipIsShowing)
				GameDriver.click(screen, "OK");

			int frogs = GameWorld.objm.fionde[0].bullets.length, shots = 1;
			waitForRest();
			shoot();
			GameDriver.idleUntil(() -> NewLevel.score > 0);
			for (; shots < frogs && waitForRest(); shots++)
				shoot();

			GameDriver.idleUntil(() -> MyMenu.root_center_ingame_menu.getVisibility() == View.VISIBLE);
			assertEquals(GameHandler.GAME_STATUS_FINISHED, GameHandler.gameStatus);
			int score = NewLevel.score, bonus = (frogs - shots) * ObjectManager.BONUS_PER_BULLET, total = score + bonus;
			assertTrue(bonus > 0);
			assertNotNull(GameDriver.find(screen, "Congratulations!"));
			assertNotNull(GameDriver.find(screen, "Bonus : " + bonus + "\nScore : " + score + "\nTotal : " + total));
			assertEquals(credits - 1 + 10, UserProfile.getCreditsLeft());
			assertEquals(total, DBManager.getInstance().getLevelInfo(1).getYourscore());

			// the level menu shows the new score, and the level's tile its stars
			ArrayList<Button> panel = GameDriver.buttons(MyMenu.root_center_ingame_menu, new ArrayList<Button>());
			panel.get(panel.size() - 1).performClick(); // quit
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(MyMenu.LEVEL_MENU, MenuManager.currentMenu);
			assertNotNull(GameDriver.find(screen, String.valueOf(total)));
			game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			int stars = background(GameDriver.find(screen, "1"));
			assertTrue(stars == R.drawable.my_button_level_4_star || stars == R.drawable.my_button_level_5_star);
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
