package amep.games.af_final_naf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Starts Game and reads and drives its views, for the tests. */
public class GameDriver {

	public static ActivityController<Game> launch() throws InterruptedException {
		ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
		waitForLoading();
		return game;
	}

	/** Game.onResume opens the database on its own thread behind an "Initializing..." dialog. */
	public static void waitForLoading() throws InterruptedException {
		idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return Initializer.dbInitialized && (d == null || !d.isShowing());
		});
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Clicks the shown control whose text (or description) is the given one. */
	public static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		v.performClick();
		idle();
	}

	/** The first shown TextView (buttons included) whose text, trimmed, or description is the given one. */
	public static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && (text.equals(((TextView) v).getText().toString().trim())
				|| text.equals(v.getContentDescription())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Adds the views of the given type, shown or not, in layout order. */
	public static <T extends View> ArrayList<T> find(View v, Class<T> type, ArrayList<T> list) {
		if (type.isInstance(v))
			list.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), type, list);
		return list;
	}

	public static ArrayList<Button> buttons(View v, ArrayList<Button> list) {
		return find(v, Button.class, list);
	}

	public static ArrayList<EditText> edits(View v, ArrayList<EditText> list) {
		return find(v, EditText.class, list);
	}

	/** The texts of the shown TextViews (buttons included), in layout order. */
	public static ArrayList<String> texts(View v, ArrayList<String> list) {
		if (v.isShown() && v instanceof TextView)
			list.add(((TextView) v).getText().toString().trim());
		if (v.isShown() && v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), list);
		return list;
	}
}
