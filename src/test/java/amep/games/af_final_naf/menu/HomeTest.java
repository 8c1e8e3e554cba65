/*
 * Drives the main menu through Robolectric. Four buttons each open their own menu, Back leaves
 * Credits, and Sound flips the stored setting. Three buttons open dialogs with fixed titles. After
 * the activity is destroyed and launched again, the sound setting and its icon still match.
 */
package amep.games.af_final_naf.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameDriver;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.infoinit.Music;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class HomeTest {

	@Test
	public void mainMenuOpensItsScreensAndDialogs() throws Exception {
		ActivityController<Game> controller = GameDriver.launch();
		Game game = controller.get();
		View screen = game.getWindow().getDecorView();
		try {
			assertEquals(MyMenu.MAIN_MENU, MenuManager.currentMenu);

			String[] screens = { "Play", "Level editor", "Highscores", "Credits" };
			int[] menus = { MyMenu.LEVEL_MENU, MyMenu.EDITOR_MENU, MyMenu.HIGHSCORE_MENU, MyMenu.CREDITS_MENU };
			// Labels and menus are paired by index. After each button except Credits, the test
			// reopens the main menu directly, so Credits stays open for the Back check that
			// follows the loop.
			for (int i = 0; i < screens.length; i++) {
				GameDriver.click(screen, screens[i]);
				assertEquals(screens[i], menus[i], MenuManager.currentMenu);
				if (menus[i] != MyMenu.CREDITS_MENU)
					MenuManager.open(game, MyMenu.MAIN_MENU);
			}
			assertNotNull(GameDriver.find(screen, "Credits"));
			GameDriver.click(screen, "Back");
			assertEquals(MyMenu.MAIN_MENU, MenuManager.currentMenu);

			int sound = UserProfile.getSoundEnabled();
			GameDriver.click(screen, "Sound");
			int chosen = UserProfile.getSoundEnabled();
			// Only a change is checked, so this holds whichever sound setting the profile started
			// with.
			assertNotEquals(sound, chosen);

			String[] dialogs = { "Buy credits", "Unlock a level", "Report a bug" };
			String[] titles = { "IN APP PURCHASE!", "Choose level to unlock:", "Bug report" };
			for (int i = 0; i < dialogs.length; i++) {
				GameDriver.click(screen, dialogs[i]);
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				assertTrue(dialogs[i], d.isShowing());
				assertEquals(titles[i], shadowOf(d).getTitle().toString());
				d.dismiss();
			}

			// the sound choice survives a restart, and the icon says it
			controller.pause().stop().destroy();
			controller = GameDriver.launch();
			assertEquals(chosen, UserProfile.getSoundEnabled());
			View icon = GameDriver.find(controller.get().getWindow().getDecorView(), "Sound");
			// The expected drawable follows the stored value: MUSIC_ON maps to sound_enabled, and
			// any other value maps to sound_disabled.
			assertEquals(chosen == Music.MUSIC_ON ? R.drawable.sound_enabled : R.drawable.sound_disabled,
					shadowOf(icon.getBackground()).getCreatedFromResId());
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
