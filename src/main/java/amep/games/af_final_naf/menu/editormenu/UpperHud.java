/*
 * Builds a horizontal row of four text buttons: Menu pauses the game through GameHandler, while
 * Undo, Turn and Delete only leave a request code in EditorInfo.action. That field holds one
 * request, so a second tap replaces an earlier one. deleteBitmaps has nothing to free and only
 * clears initialized.
 */
package amep.games.af_final_naf.menu.editormenu;

import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.util.ViewCreator;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The editor's upper bar: the editor menu, undo, and turn or delete the selected object. Its
 * buttons hold no bitmaps.
 */
public class UpperHud {

	public static boolean initialized = false;

	public static LinearLayout create(Context c) {
		LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.addView(getButton(c, R.string.Editor_Menu, new View.OnClickListener() {
			public void onClick(View v) {
				GameHandler.pause();
			}
		}));
		l.addView(getButton(c, R.string.Editor_Undo, new View.OnClickListener() {
			public void onClick(View v) {
				EditorInfo.action = EditorInfo.ACTION_UNDO;
			}
		}));
		l.addView(getButton(c, R.string.Editor_Turn, new View.OnClickListener() {
			public void onClick(View v) {
				EditorInfo.action = EditorInfo.ACTION_TURN;
			}
		}));
		l.addView(getButton(c, R.string.Editor_Delete, new View.OnClickListener() {
			public void onClick(View v) {
				EditorInfo.action = EditorInfo.ACTION_DELETE;
			}
		}));
		initialized = true;
		return l;
	}

	/**
	 * Resolves the string resource id to its text before the button is made.
	 */
	private static Button getButton(Context c, int text, View.OnClickListener onCl) {
		Button b = ViewCreator.createButtonString(c, c.getResources().getString(text), -1);
		b.setOnClickListener(onCl);
		return b;
	}

	public static void deleteBitmaps() {
		initialized = false;
	}
}
