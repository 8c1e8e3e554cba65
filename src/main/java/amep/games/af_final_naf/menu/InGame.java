package amep.games.af_final_naf.menu;

import amep.games.af_final_naf.BulletTip;
import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.draw.TextureManager;
import amep.games.af_final_naf.infoinit.FontsInfo;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.input.FiondaPointer;
import amep.games.af_final_naf.input.InputHandler;
import amep.games.af_final_naf.level.NewLevel;
import amep.games.af_final_naf.menu.levelmenu.LevelInfo;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;
import amep.games.af_final_naf.menu.levelmenu.LevelMenu;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.fionda.Fionda;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Menu 5, a level being played: the score and next-bullet HUD, the bullet tips and the
 * pause/finish/game-over panel. The showAlert* methods can run on the game thread, so they only
 * store the panel's text and post to panelHandler.
 */
public class InGame extends MyMenu {

	/**
	 * All four handlers are created in initialize; posting before it runs has nothing to post to.
	 */
	public static Handler infosHandler;
	public static Handler tipCreator;
	public static Handler nextBulletInfoHandler_show;
	public static Handler nextBulletInfoHandler_hide;

	/**
	 * Counted by showAlertGameOverMenu and reset to 0 in onCreate.
	 */
	public static int gameOverCounter = 0;
	/**
	 * Set when a tip is shown, so only one tip is open at a time. onCreate and onDestroy clear it.
	 */
	public static boolean tipIsShowing = false;

	/**
	 * After this many game overs since the level was opened (or the next one reached) the game-over
	 * panel offers to skip a locked next level.
	 */
	public static final int GAME_OVERS_TO_SKIP = 3;

	private static final int PANEL_NONE = -1;
	private static final int PANEL_PAUSE = 0;
	private static final int PANEL_FINISH = 1;
	private static final int PANEL_GAME_OVER = 2;

	private static Handler panelHandler;
	/**
	 * The kind of panel now open, or PANEL_NONE. onRefresh uses it to draw the same panel again.
	 */
	private static int panelShown = PANEL_NONE;
	private static String panelTitle;
	private static String panelMsg;
	private static float panelStars;
	/**
	 * Kept between showNextBullet calls and cleared only by hideNextBullet.
	 */
	private static Fionda heldFionda;

	private InGamePauseMenu panel;
	private TextView scoreView;
	private LinearLayout nextBulletLayout;

	public InGame() {
		super(MyMenu.INGAME);
	}

	public void initialize(final Context c) {
		panelHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				// A message can arrive after the level was left; dropping it keeps the panel off
				// other menus.
				if (MenuManager.currentMenu == MyMenu.INGAME)
					showPanel(c, m.what);
			}
		};

		infosHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				if (MenuManager.currentMenu == MyMenu.INGAME)
					scoreView.setText(c.getResources().getString(R.string.InGame_Score) + NewLevel.score);
			}
		};

		tipCreator = new Handler() {
			@Override
			public void handleMessage(Message m) {
				// A second tip request while one is open, or outside this menu, is ignored.
				if (MenuManager.currentMenu != MyMenu.INGAME || tipIsShowing)
					return;
				ScrollView tip = BulletTip.createTipDialog(c);
				if (tip != null) {
					// Stopped without GameHandler.pause(), which would also open the pause panel;
					// the tip's OK button resumes through GameHandler.unpause().
					tipIsShowing = true;
					// The running state must be saved before it is overwritten with PAUSED, or it
					// would be lost.
					GameHandler.mBeforePauseGameState = GameHandler.mCurrGameState;
					GameHandler.mCurrGameState = GameHandler.PAUSED;
					SystemInfo.gameThread.pause();
					tip.setBackgroundResource(R.drawable.backtrans);
					MyMenu.root_center_tip.addView(tip);
					MyMenu.root_center_tip.setVisibility(View.VISIBLE);
				}
			}
		};

		nextBulletInfoHandler_show = new Handler() {
			@Override
			public void handleMessage(Message m) {
				if (MenuManager.currentMenu == MyMenu.INGAME)
					showNextBullet(nextBulletLayout);
			}
		};

		nextBulletInfoHandler_hide = new Handler() {
			@Override
			public void handleMessage(Message m) {
				if (MenuManager.currentMenu == MyMenu.INGAME)
					hideNextBullet(nextBulletLayout);
			}
		};
	}

	@Override
	public void onCreate(final Context c) {
		panel = new InGamePauseMenu();
		// Listener order: restart, resume, previous, next, level menu, help.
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
		}, new View.OnClickListener() {
			public void onClick(View v) {
				hidePanel();
				GameHandler.prevLevel();
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				hidePanel();
				GameHandler.nextLevel();
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				hidePanel();
				MenuManager.open(c, MyMenu.LEVEL_MENU);
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				BulletTip.createHelpTipDialog(c);
			}
		});
		panel.hide();

		scoreView = new TextView(c);
		scoreView.setText(c.getResources().getString(R.string.InGame_Score) + NewLevel.score);
		scoreView.setTextSize(22);
		scoreView.setTextColor(c.getResources().getColor(R.color.White));
		scoreView.setTypeface(FontsInfo.gameFont);
		MyMenu.root_top.addView(scoreView);
		MyMenu.root_top.setVisibility(View.VISIBLE);

		nextBulletLayout = createNextBulletLayout(c);

		// Both are reset before the level starts, so a reopened level shows no stale tip and no
		// earlier game overs.
		tipIsShowing = false;
		gameOverCounter = 0;
		GameHandler.initializeLevel(GameHandler.PLAY);
	}

	@Override
	public void onDestroy(Context c) {
		// The game thread is stopped before the views it updates are removed.
		SystemInfo.gameThread.pause();
		// Cleared so that a later onRefresh does not redraw a panel from the level that was left.
		panelShown = PANEL_NONE;
		tipIsShowing = false;
		MenuManager.removeAllChilds(MyMenu.root_center_ingame_menu);
		MenuManager.removeAllChilds(MyMenu.root_center_ingame_menu_background);
		MenuManager.removeAllChilds(MyMenu.root_right_missions);
		MenuManager.removeAllChilds(MyMenu.root_center_tip);
		MenuManager.removeAllChilds(MyMenu.root_top);
		MenuManager.removeAllChilds(MyMenu.root_left);
		// root_bottom is only hidden, not emptied.
		MyMenu.root_bottom.setVisibility(View.GONE);
	}

	public void onWindowFocusChanged(Context c, boolean hasFocus) {
	}

	@Override
	public boolean onKeyDown(Context c, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * BACK and MENU pause the game, which opens the pause panel; while paused they do nothing.
	 */
	@Override
	public boolean onKeyUp(Context c, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			GameHandler.pause();
			return true;
		}
		return false;
	}

	/**
	 * A purchase, an unlock or a skipped mission can change what the open panel offers.
	 */
	public void onRefresh(Context c) {
		scoreView.setText(c.getResources().getString(R.string.InGame_Score) + NewLevel.score);
		if (panelShown != PANEL_NONE)
			showPanel(c, panelShown);
	}

	public static void showAlertPauseMenu(Context c, String msg) {
		panelTitle = c.getResources().getString(R.string.InGame_Paused);
		panelMsg = msg;
		panelHandler.sendEmptyMessage(PANEL_PAUSE);
	}

	/**
	 * Runs on the game thread before the slingshots are emptied, so the bonus is still there; the
	 * stars are this game's total against the level's highscore.
	 */
	public static void showAlertFinishLevelMenu(Context c, String msg) {
		// The total counts the bonus left in the slingshots, so it must be read before they are
		// emptied.
		int total = NewLevel.score + GameWorld.objm.getBonusBulletLeft();
		panelTitle = Game.ALERT_TITLE;
		panelMsg = msg;
		// The cast keeps the ratio from being cut to an integer. Example: a total of 900 against a
		// highscore of 1000 gives 4.5; integer division would give 0.
		panelStars = LevelInfo.getScoreStars((float) total / (float) GameHandler.levelSelected.highscore * 5f);
		panelHandler.sendEmptyMessage(PANEL_FINISH);
	}

	/**
	 * The caller passes Game.ALERT_MSG, which game over never sets, so the message is made here.
	 */
	public static void showAlertGameOverMenu(Context c, String msg) {
		// Counts every game over since onCreate, and restarts do not reset it.
		gameOverCounter++;
		panelTitle = c.getResources().getString(R.string.InGame_GameOver);
		panelMsg = c.getResources().getString(R.string.InGame_Score) + NewLevel.score;
		panelHandler.sendEmptyMessage(PANEL_GAME_OVER);
	}

	/**
	 * Skipping a level is unlocking the next one with credits; once unlocked, onRefresh shows the
	 * panel again with its next button.
	 */
	public static void showSkipLayout(Context c) {
		// The next level's global id, read by the unlock purchase to know which level to unlock.
		LevelMenu.levelSelectedLockedIdGlobal = GameHandler.levelSelected.id_global + 1;
		Game.sendEmptyMessage(Game.inapp_purchase_level_unlocker_alert);
	}

	/**
	 * The game thread sends the score to the screen only every few updates, so the panel brings it
	 * up to date.
	 */
	private void showPanel(Context c, int kind) {
		// Recorded before showing, so onRefresh can redraw the same kind of panel.
		panelShown = kind;
		scoreView.setText(c.getResources().getString(R.string.InGame_Score) + NewLevel.score);
		int id = GameHandler.levelSelected.id_global;
		boolean nextEnabled = !LevelManager.isNextLevelLocked(id);
		// The score passed on is the stars on finish, or -1 on game over to offer the skip. The
		// skip is offered only when the next level is locked, the id is below
		// getTotalLevelLength() and there have been at least GAME_OVERS_TO_SKIP game overs. In
		// every other case it is 0.
		float score = 0;
		if (kind == PANEL_FINISH)
			score = panelStars;
		else if (kind == PANEL_GAME_OVER && !nextEnabled && id < LevelManager.getTotalLevelLength()
				&& gameOverCounter >= GAME_OVERS_TO_SKIP)
			score = -1;
		panel.show(c, !LevelManager.isPreviousLevelLocked(id), nextEnabled, kind == PANEL_PAUSE, score, panelTitle, panelMsg);
	}

	private void hidePanel() {
		// Cleared so that onRefresh does not reopen a panel the user closed.
		panelShown = PANEL_NONE;
		panel.hide();
	}

	/**
	 * The next-bullet box of the gameplay menus, on the left: a label over the bullet's image.
	 */
	static LinearLayout createNextBulletLayout(Context c) {
		// showNextBullet relies on the image being child 1 of the returned box.
		TextView label = new TextView(c);
		label.setText(c.getResources().getString(R.string.InGame_NextBullet));
		label.setTextColor(c.getResources().getColor(R.color.White));
		label.setGravity(Gravity.CENTER);
		TextView image = new TextView(c);
		// A TextView sized to the big bullet texture, used only to hold the bullet's image as its
		// background.
		image.setWidth(TextureManager.bulletIds_big_dim);
		image.setHeight(TextureManager.bulletIds_big_dim);
		LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		l.setBackgroundResource(R.drawable.backtrans_nextbullet);
		l.addView(label);
		l.addView(image);
		// The box starts invisible and is added to root_left at once; the caller only keeps the
		// reference.
		l.setVisibility(View.INVISIBLE);
		MyMenu.root_left.addView(l);
		MyMenu.root_left.setVisibility(View.VISIBLE);
		return l;
	}

	/**
	 * Shows the bullet the held slingshot fires next, or hides the box when it has none left. The
	 * slingshot is remembered, because by the time this runs the finger may have let it go.
	 */
	static void showNextBullet(LinearLayout box) {
		// The first element of an array taken from fiondaSelected is read, not the live set.
		Object[] held = InputHandler.fiondaSelected.toArray();
		// With nothing held, the remembered slingshot stays.
		if (held.length > 0 && held[0] != null)
			heldFionda = ((FiondaPointer) held[0]).fionda;
		if (heldFionda != null && heldFionda.hasBullets()) {
			// The slingshot's next bullet type indexes the texture table bfm.
			box.getChildAt(1).setBackgroundResource(TextureManager.bfm[heldFionda.bullets[heldFionda.nextBullet]].resource);
			box.setVisibility(View.VISIBLE);
		} else
			box.setVisibility(View.INVISIBLE);
	}

	static void hideNextBullet(LinearLayout box) {
		heldFionda = null;
		box.setVisibility(View.INVISIBLE);
	}
}
