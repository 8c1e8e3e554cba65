package amep.games.af_final_naf.menu;

import amep.games.af_final_naf.BulletTip;
import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.menu.editormenu.EditorInfo;
import amep.games.af_final_naf.menu.editormenu.MyLevelManager;
import amep.games.af_final_naf.menu.editormenu.RightMenu;
import amep.games.af_final_naf.menu.editormenu.UpperHud;
import amep.games.af_final_naf.util.ViewCreator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Menu 6, the level editor: the palette on the right, the upper bar, and the editor menu that
 * pausing opens (resume, save, test play, help, exit). The game thread reaches this menu only
 * through the handlers.
 */
public class EditorInGame extends MyMenu {

	/**
	 * These handlers are null until initialize runs. Handler() binds to the looper of the thread
	 * that creates it, so initialize must run on the UI thread.
	 */
	public static Handler confirmExitShow;
	public static Handler editorMenu_show_handler;
	private static Handler cannotPlayHandler;

	public EditorInGame() {
		super(MyMenu.EDITOR_MENU_IN_GAME);
	}

	/**
	 * The handlers use SystemInfo.context, the current activity: a message sent just before the
	 * device turns is handled after the new activity has replaced the old one.
	 */
	public void initialize(Context c) {
		confirmExitShow = new Handler() {
			@Override
			public void handleMessage(Message m) {
				showConfirmExit(SystemInfo.context);
			}
		};

		editorMenu_show_handler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				showEditorMenu(SystemInfo.context);
			}
		};

		// The first test play found the level unplayable and rebuilt it for editing: back to the
		// editor, with the conditions a level has to meet.
		cannotPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				Context c = SystemInfo.context;
				// The editor menu is opened first, so the dialog appears over it.
				MenuManager.open(c, MyMenu.EDITOR_MENU_IN_GAME);
				String msg = c.getResources().getString(R.string.HelpEditor_guide_01)
					+ "\n1) " + c.getResources().getString(R.string.HelpEditor_guide_01_cond1)
					+ "\n2) " + c.getResources().getString(R.string.HelpEditor_guide_01_cond2)
					+ "\n3) " + c.getResources().getString(R.string.HelpEditor_guide_01_cond3);
				ViewCreator.createSimpleDialog(c, c.getResources().getString(R.string.Editor_CannotPlay), msg,
						Gravity.LEFT, (int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 2.0f)).show();
			}
		};
	}

	@Override
	public void onCreate(Context c) {
		// Clears any selection left over from an earlier session.
		EditorInfo.selected = null;
		MyMenu.root_right.addView(RightMenu.create(c));
		MyMenu.root_right.setVisibility(View.VISIBLE);
		MyMenu.root_top.addView(UpperHud.create(c));
		MyMenu.root_top.setVisibility(View.VISIBLE);
		// The level is built only after the palette and the bar are attached.
		GameHandler.initializeLevel(GameHandler.EDITOR);
	}

	@Override
	public void onDestroy(Context c) {
		// The game thread is paused before the editor views are removed.
		SystemInfo.gameThread.pause();
		MenuManager.removeAllChilds(MyMenu.root_right);
		MenuManager.removeAllChilds(MyMenu.root_top);
	}

	public void onWindowFocusChanged(Context c, boolean hasFocus) {
	}

	@Override
	public boolean onKeyDown(Context c, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * BACK and MENU pause the editor, which opens the editor menu.
	 */
	@Override
	public boolean onKeyUp(Context c, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			// The key is consumed. GameHandler.pause leads to the editor menu through
			// editorMenu_show_handler.
			GameHandler.pause();
			return true;
		}
		return false;
	}

	public void onRefresh(Context c) {
	}

	/**
	 * Called on the game thread, which has just rebuilt the level in editor mode.
	 */
	public static void createCannotPlayAlert(Context c) {
		// Hands the dialog to the UI thread. initialize must already have run, or the handler is
		// null.
		Game.sendEmptyMessage(cannotPlayHandler);
	}

	/**
	 * Shown while the game is paused: every choice either resumes it or leaves the editor.
	 */
	private static void showEditorMenu(final Context c) {
		// Not cancelable, so BACK cannot close the menu and leave the game paused with nothing on
		// screen.
		final AlertDialog d = new AlertDialog.Builder(c).setCancelable(false).create();
		// texts and listeners are paired by index, so the two arrays must keep the same order.
		String[] texts = {
			c.getResources().getString(R.string.Editor_Resume), c.getResources().getString(R.string.Editor_Save),
			c.getResources().getString(R.string.Editor_TestPlay), c.getResources().getString(R.string.LevelInGame_Help),
			c.getResources().getString(R.string.Editor_Exit),
		};
		View.OnClickListener[] listeners = {
			new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					GameHandler.unpause();
				}
			},
			new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					// Saving keeps the game paused until it is done, then resumes editing.
					save(c);
					GameHandler.unpause();
				}
			},
			new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					// Test play saves first. The game is not unpaused, because the test play menu
					// takes over.
					save(c);
					MenuManager.open(c, MyMenu.EDITOR_MENU_IN_GAME_PLAY);
				}
			},
			new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					// The game resumes before the help dialog appears.
					GameHandler.unpause();
					BulletTip.createHelpEditorTipDialog(c);
				}
			},
			new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					// The game stays paused until the exit choice is made.
					showConfirmExit(c);
				}
			},
		};
		d.setView(ViewCreator.createMenu(c, texts, listeners, (int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 3.0f),
				EditorInfo.level.label, null, -1, false));
		d.show();
	}

	/**
	 * Cancelling goes back to editing.
	 */
	private static void showConfirmExit(final Context c) {
		new AlertDialog.Builder(c).setCancelable(false).setMessage(R.string.Editor_ExitConfirm)
		.setPositiveButton(R.string.Editor_Exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Leaving from here does not call save.
				MenuManager.open(c, MyMenu.EDITOR_MENU);
			}
		})
		.setNegativeButton(R.string.Editor_Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				GameHandler.unpause();
			}
		}).show();
	}

	private static void save(Context c) {
		// The completed status is passed on as it stands; saving alone does not change it.
		MyLevelManager.saveLevel(EditorInfo.level, EditorInfo.editing_records.levelRecords, EditorInfo.statusCompleted);
		Toast.makeText(c, R.string.Editor_Saved, Toast.LENGTH_SHORT).show();
	}
}
