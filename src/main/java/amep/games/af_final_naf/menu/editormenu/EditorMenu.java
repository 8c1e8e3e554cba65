/*
 * Lists the user's levels, which DBManager supplies, one row each with the label, the completion
 * state, and edit and delete buttons. onRefresh rebuilds the whole list, both on create and after
 * each delete. Edit and every button of the new-level dialog go through openLevel. openLevel
 * resets EditorInfo, fills it with the level, its saved completion and any model records, and then
 * opens the editor menu. BACK returns to the main menu.
 */
package amep.games.af_final_naf.menu.editormenu;

import amep.games.af_final_naf.R;
import amep.games.af_final_naf.database.DB;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.util.ViewCreator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Menu 2: the user's levels. A level is created blank or from a model, opened in the editor
 * (menu 6) or deleted.
 */
public class EditorMenu extends MyMenu {

	public EditorMenu() {
		super(MyMenu.EDITOR_MENU);
	}

	public void initialize(Context c) {
	}

	@Override
	public void onCreate(Context c) {
		// Like the other menus, all building happens in onRefresh.
		onRefresh(c);
	}

	@Override
	public void onDestroy(Context c) {
		MenuManager.removeAllChilds(MyMenu.root_center_menu);
	}

	public void onWindowFocusChanged(Context c, boolean hasFocus) {
	}

	@Override
	public boolean onKeyDown(Context c, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(Context c, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK is consumed and always leads to the main menu.
			MenuManager.open(c, MyMenu.MAIN_MENU);
			return true;
		}
		return false;
	}

	public void onRefresh(final Context c) {
		TextView title = new TextView(c);
		title.setText(c.getResources().getString(R.string.Editor_Title));
		title.setTextColor(c.getResources().getColor(R.color.White));
		title.setTextSize(28);

		Button newLevel = ViewCreator.createButtonString(c, c.getResources().getString(R.string.Editor_New), R.drawable.my_button_update_2);
		newLevel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createNewLevelDialog(c).show();
			}
		});

		LinearLayout header = new LinearLayout(c);
		header.setGravity(Gravity.CENTER);
		header.addView(title);
		header.addView(newLevel);

		LinearLayout list = new LinearLayout(c);
		list.setOrientation(LinearLayout.VERTICAL);
		// One row per level, in the order DBManager returns them; with no levels only the header
		// shows.
		MyLevelInfo[] levels = DBManager.getInstance().getAllMyLevels();
		for (int i = 0; i < levels.length; i++)
			list.addView(getRow(c, levels[i], i));
		// Only the list scrolls; the header with the new button stays above it.
		ScrollView sc = new ScrollView(c);
		sc.addView(list);

		LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER_HORIZONTAL);
		l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		l.setBackgroundResource(R.drawable.title_back);
		l.addView(header);
		l.addView(sc);

		// Clearing first keeps a rebuild from adding a second list.
		MenuManager.removeAllChilds(MyMenu.root_center_menu);
		MyMenu.root_center_menu.addView(l);
		MyMenu.root_center_menu.setVisibility(View.VISIBLE);
	}

	private LinearLayout getRow(final Context c, final MyLevelInfo level, int i) {
		// Only exactly 100 counts as completed; any other value, such as 99, shows as not
		// completed.
		String status = c.getResources().getString(level.lastSavedVersion.completedStatus == 100 ? R.string.Editor_Completed : R.string.Editor_NotCompleted);
		// Each text column is 30 percent of the screen width, 240 pixels on an 800-pixel screen.
		TextView label = ViewCreator.createTextViewW(c, level.label, (int) (ScreenInfo.DEVICE_SCREEN_WIDTH * 0.3f));
		TextView state = ViewCreator.createTextViewW(c, status + " " + level.statusDescription, (int) (ScreenInfo.DEVICE_SCREEN_WIDTH * 0.3f));

		Button edit = ViewCreator.createButtonString(c, c.getResources().getString(R.string.Editor_Edit), -1);
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No model records are passed, so fromModel becomes false.
				openLevel(c, level, null);
			}
		});
		Button delete = ViewCreator.createButtonString(c, c.getResources().getString(R.string.Editor_Delete), -1);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(c).setMessage(R.string.Editor_DeleteConfirm)
				.setPositiveButton(R.string.Editor_Delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Runs only after the user confirms; the refresh then rebuilds the list
						// without the deleted row. Cancel has a null listener and only closes the
						// dialog.
						DBManager.getInstance().deleteLevel(level);
						onRefresh(c);
					}
				})
				.setNegativeButton(R.string.Editor_Cancel, null).show();
			}
		});

		LinearLayout row = new LinearLayout(c);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Rows alternate backgrounds by index: 0 and 2 are even, 1 is odd.
		row.setBackgroundResource(i % 2 == 0 ? R.drawable.row_even : R.drawable.row_odd);
		row.addView(label);
		row.addView(state);
		row.addView(edit);
		row.addView(delete);
		return row;
	}

	/**
	 * A name and a button for each way to start: blank or one of the models. A model is loaded
	 * into the editor and stored only when the user saves.
	 */
	private AlertDialog createNewLevelDialog(final Context c) {
		final EditText name = new EditText(c);
		name.setHint(R.string.Editor_Name);
		LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(name);
		// The dialog is created here, not shown; the caller shows it. Buttons added to l
		// afterwards still appear, because the dialog holds l itself.
		final AlertDialog d = new AlertDialog.Builder(c).setTitle(R.string.Editor_New).setView(l).create();

		String[] models = DBManager.getInstance().getAllModelsLabels();
		// Starting at -1 makes the first button the blank level; two models give three buttons:
		// blank, models[0] and models[1].
		for (int i = -1; i < models.length; i++) {
			// A final copy for each pass, so each listener keeps its own model label.
			final String model = (i < 0) ? null : models[i];
			Button b = ViewCreator.createButtonDialog(c, (i < 0) ? c.getResources().getString(R.string.Editor_Blank) : model, -1);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					// The name is read and trimmed when the button is clicked, not when the dialog
					// is built.
					MyLevelInfo level = MyLevelManager.createLevel(name.getText().toString().trim());
					// The model's records are looked up by label at click time.
					openLevel(c, level, (model == null) ? null : DBManager.getInstance().getModel(model).records);
				}
			});
			l.addView(b);
		}
		return d;
	}

	private static void openLevel(Context c, MyLevelInfo level, String modelRecords) {
		// Runs before the assignments so the undo list, tool and selection of an earlier session
		// are gone.
		EditorInfo.initialize();
		EditorInfo.level = level;
		EditorInfo.versionType = DB.VERSIONTYPE_LAST_SAVED;
		// Cleared so no state from the level edited before is carried over.
		EditorInfo.editing_records = null;
		EditorInfo.fromModel = (modelRecords != null);
		EditorInfo.levelModelRecords = modelRecords;
		// Starts from the saved state. A level that was saved completed starts at 100, so
		// EditorInGamePlay.onDestroy does not save it again after a test play that changes
		// nothing.
		EditorInfo.statusCompleted = level.lastSavedVersion.completedStatus;
		MenuManager.open(c, MyMenu.EDITOR_MENU_IN_GAME);
	}
}
