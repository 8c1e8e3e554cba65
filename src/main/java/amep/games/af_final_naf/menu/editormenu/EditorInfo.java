package amep.games.af_final_naf.menu.editormenu;

import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.database.DB;
import amep.games.af_final_naf.draw.Scaler;
import amep.games.af_final_naf.draw.Scroller;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.level.record.RecordLevel;
import amep.games.af_final_naf.thread.GameThread;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.object.WorldObject;

import java.util.ArrayList;

/**
 * The level being edited and the editing state. The world is changed only on the game thread:
 * the upper bar's buttons leave their action here and update() does it.
 */
public class EditorInfo {

	public static MyLevelInfo level;
	/**
	 * Which stored version of the level the editor works on; openLevel sets it to the last saved
	 * one.
	 */
	public static int versionType = DB.VERSIONTYPE_LAST_SAVED;
	/**
	 * The current state of the edit; every change pushes the previous one on the undo list.
	 */
	public static UndoObject editing_records;
	public static boolean fromModel = false;
	public static String levelModelRecords;
	public static boolean toStartNow = false;
	/**
	 * 100 once the edited records were played to the end; a change sets it back to 0.
	 */
	public static int statusCompleted = 0;

	private static final int NO_ACTION = 0;
	public static final int ACTION_UNDO = 1;
	public static final int ACTION_TURN = 2;
	public static final int ACTION_DELETE = 3;
	private static final float TURN_DEGREES = 15;

	/**
	 * Written by the UI thread and read and cleared by the game thread in update().
	 */
	public static volatile int action = NO_ACTION;
	/**
	 * Index of the palette item that a tap on empty field places, -1 for none.
	 */
	public static volatile int tool = -1;
	public static WorldObject selected;

	private static ArrayList<UndoObject> undoList = new ArrayList<UndoObject>();

	/**
	 * Starts a new editing session: no undo history, no tool, nothing selected.
	 */
	public static void initialize() {
		undoList.clear();
		action = NO_ACTION;
		tool = -1;
		selected = null;
	}

	public static void update() {
		// The action is read once and then cleared, so it runs at most once. A second press before
		// update() runs replaces the first.
		int a = action;
		action = NO_ACTION;
		if (a == ACTION_UNDO)
			undo();
		else if (a == ACTION_TURN && selected != null) {
			// Turns about the object's own center. Example: six presses from 0 give 90 degrees.
			selected.setPosition(selected.centerX, selected.centerY, selected.angle + TURN_DEGREES);
			addChange();
		}
		else if (a == ACTION_DELETE && selected != null) {
			GameWorld.objm.remove(selected);
			selected = null;
			addChange();
		}
	}

	/**
	 * Called after the objects changed: the new records become the current state.
	 */
	public static void addChange() {
		// The state being replaced goes on the undo list before the records are taken again.
		undoList.add(editing_records);
		editing_records = new UndoObject(RecordLevel.getRecords(), Scaler.getScaleFactor(),
				Scroller.getXtranslateFactor(), Scroller.getYtranslateFactor());
		// Any change means the level must be played to the end again before it counts as
		// completed.
		statusCompleted = 0;
	}

	/**
	 * Goes back to the previous state by rebuilding the level from it, with its view.
	 */
	private static void undo() {
		// With an empty history, undo does nothing.
		if (undoList.isEmpty())
			return;
		editing_records = undoList.remove(undoList.size() - 1);
		selected = null;
		statusCompleted = 0;
		// The reload fields are filled before the game thread is woken with RE_LOADING_LEVEL,
		// since the reload reads them.
		GameHandler.reloadingString = editing_records.levelRecords;
		GameHandler.reloadingScale = editing_records.scale;
		GameHandler.reloadingxTrans = editing_records.xTrans;
		GameHandler.reloadingyTrans = editing_records.yTrans;
		SystemInfo.gameThread.unpause(GameThread.RE_LOADING_LEVEL);
	}
}
