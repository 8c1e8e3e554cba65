/*
 * Runs a test play of the level open in the editor. onCreate builds an InGamePauseMenu panel with
 * restart, resume, back-to-editor and help actions, moves the panel's view into this menu's root,
 * makes the next-bullet box and starts the level in the first editor-play mode. The showAlert
 * methods store the panel text in static fields and post a message to panelHandler, which then
 * shows the panel. initialize must run before any alert or next-bullet message is sent, because it
 * creates the handlers.
 */
package amep.games.af_final_naf.menu;

import amep.games.af_final_naf.BulletTip;
import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.level.NewLevel;
import amep.games.af_final_naf.menu.editormenu.EditorInfo;
import amep.games.af_final_naf.menu.editormenu.MyLevelManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Menu 7, the test play of the edited level, with its pause/finish/game-over panel. The first
 * play checks the saved level; an unplayable one goes back to the editor (EditorInGame).
 * Finishing marks the level completed, which is stored when the test play is left.
 */
public class EditorInGamePlay extends MyMenu {

	/**
	 * Created in initialize and handled only while this menu is current, so a message that arrives
	 * after leaving does nothing.
	 */
	public static Handler nextBulletInfoHandler_show;
	public static Handler nextBulletInfoHandler_hide;

	private static final int PANEL_PAUSE = 0;
	private static final int PANEL_FINISH = 1;
	private static final int PANEL_GAME_OVER = 2;

	private static Handler panelHandler;
	/**
	 * Written by the showAlert methods just before posting and read by panelHandler; a second
	 * alert sent before the first is handled overwrites this text.
	 */
	private static String panelTitle;
	private static String panelMsg;
	private static InGamePauseMenu panel;
	private static LinearLayout nextBulletLayout;

	public EditorInGamePlay() {
		super(MyMenu.EDITOR_MENU_IN_GAME_PLAY);
	}

	public void initialize(final Context c) {
		// A Handler made with no looper binds to the thread that runs initialize, so handleMessage
		// runs there even when the game thread sends the message.
		panelHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				// The menu may have changed between the post and its handling; the panel is then
				// left alone.
				if (MenuManager.currentMenu != MyMenu.EDITOR_MENU_IN_GAME_PLAY)
					return;
				// Previous and next are always passed false and the score is always 0, whatever
				// the panel kind; only the pause flag depends on m.what.
				panel.show(c, false, false, m.what == PANEL_PAUSE, 0, panelTitle, panelMsg);
				// hidePanel set this root to GONE, so it must be made visible again or the panel
				// stays unseen.
				MyMenu.root_center_editoringameplay_menu.setVisibility(View.VISIBLE);
			}
		};

		nextBulletInfoHandler_show = new Handler() {
			@Override
			public void handleMessage(Message m) {
				if (MenuManager.currentMenu == MyMenu.EDITOR_MENU_IN_GAME_PLAY)
					InGame.showNextBullet(nextBulletLayout);
			}
		};

		nextBulletInfoHandler_hide = new Handler() {
			@Override
			public void handleMessage(Message m) {
				if (MenuManager.currentMenu == MyMenu.EDITOR_MENU_IN_GAME_PLAY)
					InGame.hideNextBullet(nextBulletLayout);
			}
		};
	}

	@Override
	public void onCreate(final Context c) {
		panel = new InGamePauseMenu();
		// The listeners are restart, resume, two null slots (the ones InGame fills with previous
		// and next level), back to the editor, and help.
		panel.set(c, false, new View.OnClickListener() {
			public void onClick(View v) {
				hidePanel();
				GameHandler.restartLevel();
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				hidePanel();
				GameHandler.unpause();
			}
		}, null, null, new View.OnClickListener() {
			public void onClick(View v) {
				MenuManager.open(c, MyMenu.EDITOR_MENU_IN_GAME);
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				BulletTip.createHelpTipDialog(c);
			}
		});
		// The panel builds itself into InGame's root; it is moved into this menu's own.
		View v = MyMenu.root_center_ingame_menu.getChildAt(0);
		// An Android view must leave its old parent before addView, which otherwise throws.
		MyMenu.root_center_ingame_menu.removeView(v);
		MyMenu.root_center_editoringameplay_menu.addView(v);
		// Starts hidden, and the root stays GONE until an alert arrives.
		hidePanel();

		nextBulletLayout = InGame.createNextBulletLayout(c);

		// Runs last, after the panel and the next-bullet box exist, because the handlers use both.
		GameHandler.initializeLevel(GameHandler.EDITOR_PLAY_FIRST);
	}

	@Override
	public void onDestroy(Context c) {
		// Stops the game thread before the level is read and the views are cleared.
		SystemInfo.gameThread.pause();
		// Saves only when this session reached 100 and the stored version is not yet completed.
		// For example 100 against a stored 0 saves, 100 against 100 does not, and 0 never saves.
		if (EditorInfo.statusCompleted == 100 && EditorInfo.level.lastSavedVersion.completedStatus != 100)
			MyLevelManager.saveLevel(EditorInfo.level, EditorInfo.editing_records.levelRecords, EditorInfo.statusCompleted);
		hidePanel();
		MenuManager.removeAllChilds(MyMenu.root_center_editoringameplay_menu);
		MenuManager.removeAllChilds(MyMenu.root_center_ingame_menu_background);
		MenuManager.removeAllChilds(MyMenu.root_right_missions);
		MenuManager.removeAllChilds(MyMenu.root_left);
	}

	public void onWindowFocusChanged(Context c, boolean hasFocus) {
	}

	@Override
	public boolean onKeyDown(Context c, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * BACK and MENU pause the test play, which opens the panel.
	 */
	@Override
	public boolean onKeyUp(Context c, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			GameHandler.pause();
			return true;
		}
		return false;
	}

	public void onRefresh(Context c) {
	}

	public static void showAlertPauseMenu(Context c, String msg) {
		panelTitle = c.getResources().getString(R.string.InGame_Paused);
		panelMsg = msg;
		// Only posts a message; the panel appears later, on the handler's thread.
		panelHandler.sendEmptyMessage(PANEL_PAUSE);
	}

	public static void showAlertFinishLevelMenu(Context c, String msg) {
		panelTitle = Game.ALERT_TITLE;
		panelMsg = msg;
		panelHandler.sendEmptyMessage(PANEL_FINISH);
	}

	/**
	 * The caller passes Game.ALERT_MSG, which game over never sets, so the message is made here.
	 */
	public static void showAlertGameOverMenu(Context c, String msg) {
		panelTitle = c.getResources().getString(R.string.InGame_GameOver);
		// The score is appended to the label text, for example the label followed by 1200.
		panelMsg = c.getResources().getString(R.string.InGame_Score) + NewLevel.score;
		panelHandler.sendEmptyMessage(PANEL_GAME_OVER);
	}

	private static void hidePanel() {
		panel.hide();
		MyMenu.root_center_editoringameplay_menu.setVisibility(View.GONE);
	}
}
