/*
 * One long test drives the level editor as a user would, from the main menu through creating,
 * editing, saving, reopening, test playing and deleting a level. Progress is read from
 * EditorInfo.editing_records.levelRecords. That string holds ";"-separated records, each starting
 * with a type code such as "W,". Waits poll shared state, because the editor's changes appear only
 * after the game thread and looper have run.
 */
package amep.games.af_final_naf.editor;

import static amep.games.af_final_naf.GameDriver.buttons;
import static amep.games.af_final_naf.GameDriver.click;
import static amep.games.af_final_naf.GameDriver.edits;
import static amep.games.af_final_naf.GameDriver.find;
import static amep.games.af_final_naf.GameDriver.idle;
import static amep.games.af_final_naf.GameDriver.idleUntil;
import static amep.games.af_final_naf.GameDriver.launch;
import static amep.games.af_final_naf.GameDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.level.record.RecordLevel;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.menu.editormenu.EditorInfo;
import amep.games.af_final_naf.menu.editormenu.MyLevelManager;
import amep.games.af_final_naf.thread.GameThread;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.ObjectManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class EditorTest {

	// palette items, as in RightMenu
	private static final int SLINGSHOT = 0, GROUND = 2, TARGET = 3, WOOD = 6;
	private static final String NAME = "Frog valley";

	private Game game;
	private View screen;

	@Test
	public void createEditSaveReopenPlayAndDeleteALevel() throws Exception {
		// launch() returns only after the database has loaded.
		ActivityController<Game> controller = launch();
		game = controller.get();
		screen = game.getWindow().getDecorView();
		try {
			click(screen, "Level editor");
			click(screen, "New level");
			AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
			// The first EditText of the creation dialog takes the name, and "Blank" creates the
			// level with it.
			edits(create.getWindow().getDecorView(), new ArrayList<EditText>()).get(0).setText(NAME);
			click(create.getWindow().getDecorView(), "Blank");
			waitForEditor();
			// The internal id is kept so the level can be looked up in MyLevelManager after the
			// editor is left.
			int id = EditorInfo.level.id_internal;

			// nothing to play yet: the first test play sends it back to the editor with the alert
			editorMenu("Test play");
			// title() gives null until a dialog is showing, so this wait needs both the editor
			// menu and the alert.
			idleUntil(() -> MenuManager.currentMenu == MyMenu.EDITOR_MENU_IN_GAME
					&& "This level cannot be played yet".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			waitForEditor();

			// Coordinates are screen pixels passed straight to Game.onTouchEvent; the type prefix
			// is what the wait in place() counts.
			place(SLINGSHOT, 100, 350, "FR,");
			place(TARGET, 300, 350, "TG,");
			place(WOOD, 500, 350, "W,");
			place(WOOD, 650, 350, "W,");
			place(GROUND, 400, 460, "G,");
			// These five records are the baseline that the undos and the save must reproduce.
			String placed = records();

			// an extra wall, dragged, turned: each change is undone in turn
			place(WOOD, 250, 200, "W,");
			String extra = records();
			// Dragging the wall changes the records without changing the number of "W," records.
			touch(MotionEvent.ACTION_DOWN, 250, 200);
			touch(MotionEvent.ACTION_MOVE, 260, 150);
			touch(MotionEvent.ACTION_UP, 260, 150);
			idleUntil(() -> !records().equals(extra));
			assertEquals(count(extra, "W,"), count(records(), "W,"));
			click(screen, "Turn");
			// The wait succeeds once some record's last field reads 15, whether that record is in
			// the middle of the string or at its end.
			idleUntil(() -> records().contains(",15;") || records().endsWith(",15"));
			// Three undos roll back the turn, the drag and the extra wall in turn, so both the
			// editor copy and RecordLevel match the baseline again.
			undo(3);
			assertEquals(placed, records());
			assertEquals(placed, RecordLevel.getRecords());

			editorMenu("Help"); // the guide and legend
			assertEquals("Help", title(ShadowAlertDialog.getLatestAlertDialog()));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();

			editorMenu("Save");
			assertEquals(placed, MyLevelManager.getLevel(id).getLevelRecordsLastSaved());

			// leave and reopen: the level comes back as saved
			editorMenu("Exit");
			// The positive button confirms leaving the editor.
			tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
			idle();
			assertEquals(MyMenu.EDITOR_MENU, MenuManager.currentMenu);
			// row() is the label's parent, so this clicks the Edit button on this level's row.
			click(row(NAME), "Edit");
			waitForEditor();
			assertEquals(placed, records());
			assertEquals(placed, RecordLevel.getRecords());

			// turning the device restores the editor as it was
			controller.recreate();
			game = controller.get();
			screen = game.getWindow().getDecorView();
			waitForEditor();
			assertEquals(placed, records());
			assertEquals(placed, RecordLevel.getRecords());

			// test play to the end marks it completed
			editorMenu("Test play");
			idleUntil(() -> GameHandler.mCurrGameMode == GameHandler.EDITOR_PLAY
					&& SystemInfo.gameThread.getMCurrState() == GameThread.RUNNING);
			assertEquals(MyMenu.EDITOR_MENU_IN_GAME_PLAY, MenuManager.currentMenu);
			// Setting the status by hand ends the level without any shots.
			GameHandler.gameStatus = GameHandler.GAME_STATUS_FINISHED; // as when no target is left
			idleUntil(() -> MyMenu.root_center_editoringameplay_menu.getVisibility() == View.VISIBLE);
			assertNotNull(find(MyMenu.root_center_editoringameplay_menu, "Congratulations!"));
			ArrayList<Button> panel = buttons(MyMenu.root_center_editoringameplay_menu, new ArrayList<Button>());
			// The panel's last button is quit.
			tap(panel.get(panel.size() - 1)); // quit
			idle();
			waitForEditor();
			// Finishing the test play records completedStatus 100 on the saved version.
			assertEquals(100, MyLevelManager.getLevel(id).lastSavedVersion.completedStatus);

			editorMenu("Exit");
			tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
			idle();
			assertNotNull(find(row(NAME), "completed"));
			click(row(NAME), "Delete");
			tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
			idle();
			assertNull(find(screen, NAME));
			// Deleting clears the label of the level's entry in MyLevelManager.
			assertNull(MyLevelManager.getLevel(id).label);
		} finally {
			// The finally block tears the Activity down even when an assertion fails.
			controller.pause().stop().destroy();
		}
	}

	private void waitForEditor() throws InterruptedException {
		// All four conditions are set at different moments, so the menu alone showing does not
		// mean the editor is ready for input.
		idleUntil(() -> MenuManager.currentMenu == MyMenu.EDITOR_MENU_IN_GAME
				&& GameHandler.mCurrGameMode == GameHandler.EDITOR && EditorInfo.editing_records != null
				&& SystemInfo.gameThread.getMCurrState() == GameThread.RUNNING);
	}

	/** The upper bar's Menu pauses the editor and opens the editor menu. */
	private void editorMenu(String choice) throws InterruptedException {
		click(screen, "Menu");
		// The choice is looked up inside the menu dialog's own window, not the Activity's.
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), choice);
	}

	private void place(int item, int x, int y, String type) throws InterruptedException {
		// The count is taken before the tap, so the wait looks for exactly one more record of the
		// type.
		String before = records();
		ArrayList<ImageButton> palette = new ArrayList<ImageButton>();
		find(MyMenu.root_right, ImageButton.class, palette);
		tap(palette.get(item));
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idleUntil(() -> count(records(), type) == count(before, type) + 1);
		tap(palette.get(item)); // back to moving and scrolling
	}

	/** Each undo rebuilds the level into a new object manager. */
	private void undo(int times) throws InterruptedException {
		// The wait compares ObjectManager instances by identity, so it ends only after the rebuild
		// has swapped GameWorld.objm and the thread runs again.
		for (int i = 0; i < times; i++) {
			ObjectManager before = GameWorld.objm;
			click(screen, "Undo");
			idleUntil(() -> GameWorld.objm != before && SystemInfo.gameThread.getMCurrState() == GameThread.RUNNING);
		}
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Unlike GameDriver.tap, this skips the view tree and hands the event to Game directly, at
		// raw screen pixels.
		game.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static String records() {
		return EditorInfo.editing_records.levelRecords;
	}

	/**
	 * Counts by prefix on ";" pieces. For example, "FR,1;W,2;W,3" with "W," gives 2, and the
	 * trailing comma keeps "W," from matching longer codes that begin with W.
	 */
	private static int count(String records, String type) {
		int n = 0;
		for (String r : records.split(";"))
			if (r.startsWith(type))
				n++;
		return n;
	}

	private static String title(AlertDialog d) {
		// A missing or dismissed dialog gives null, so the polls above keep waiting until a dialog
		// is actually showing.
		return (d == null || !d.isShowing()) ? null : String.valueOf(shadowOf(d).getTitle());
	}

	/** The row of the editor menu's list that shows the level. */
	private View row(String name) {
		// find() returns the first shown TextView reading exactly the name, so its parent is the
		// row of that level.
		View label = find(screen, name);
		assertNotNull(name, label);
		return (View) label.getParent();
	}
}
