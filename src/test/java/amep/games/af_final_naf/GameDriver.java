package amep.games.af_final_naf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amep.games.af_final_naf.draw.Scaler;
import amep.games.af_final_naf.draw.Scroller;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.level.NewLevel;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.fionda.Fionda;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Starts Game and reads and drives its views, for the tests. */
public class GameDriver {

	public static ActivityController<Game> launch() throws InterruptedException {
		// setup() runs create, start and resume, so the loading that onResume begins is already
		// under way here.
		ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
		waitForLoading();
		return game;
	}

	/** Game.onResume opens the database on its own thread behind an "Initializing..." dialog. */
	public static void waitForLoading() throws InterruptedException {
		idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Both conditions are needed: the flag alone can be set while the dialog still covers
			// the controls the tests tap.
			return Initializer.dbInitialized && (d == null || !d.isShowing());
		});
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Gives up with an assertion after 20 s; the sleep between polls lets other threads
		// progress.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Taps the shown control whose text (or description) is the given one. */
	public static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		tap(v);
	}

	/**
	 * A user's tap: a touch down and up at the control's centre, through its window (the Activity
	 * or the dialog), scrolled into sight first; fails when the touch does not reach the control, as
	 * when another view covers it.
	 */
	public static void tap(View v) {
		idle();
		// Scrolls any scrolling parent so the control's centre is on screen before the tap; the
		// idle lets the scroll apply.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		boolean[] reached = { false };
		// The listener only records that the down arrived and returns false, so the control still
		// handles the touch itself.
		v.setOnTouchListener((view, e) -> {
			reached[0] |= e.getAction() == MotionEvent.ACTION_DOWN;
			return false;
		});
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
			// Sent through the root view, not the control, so a view lying on top gets the touch
			// first and the assertion fails.
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
		}
		// Cleared after the up so later touches are not counted.
		v.setOnTouchListener(null);
		assertTrue("the tap did not reach " + v, reached[0]);
		idle();
	}

	/** The first shown TextView (buttons included) whose text, trimmed, or description is the given one. */
	public static View find(View v, String text) {
		if (!v.isShown())
			return null;
		// Only the text is trimmed; the description must match exactly.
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
		// A hidden group is not descended, so nothing under it is listed.
		if (v.isShown() && v instanceof TextView)
			list.add(((TextView) v).getText().toString().trim());
		if (v.isShown() && v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), list);
		return list;
	}

	/** A touch at a world point, turned into screen pixels by the current camera, into Game's own touch path. */
	private static void touch(Game game, int action, double x, double y) {
		// World to pixels: x' = (x - scroll x) * k, y' = height - (y - scroll y) * k, since world
		// y grows upward. With k 1, scroll 0, height 480: world y 100 gives pixel 380.
		float k = ScreenInfo.SCREEN_RATIO_HEIGHT * Scaler.getScaleFactor();
		MotionEvent e = MotionEvent.obtain(0, 0, action, Math.round((x - Scroller.getXtranslateFactor()) * k),
				Math.round(ScreenInfo.DEVICE_SCREEN_HEIGHT - (y - Scroller.getYtranslateFactor()) * k), 0);
		// Fails when Game does not consume the touch.
		assertTrue(game.dispatchTouchEvent(e));
		e.recycle();
	}

	/** Touches the first slingshot's pouch: a down grabs it, an up there lets it go unpulled. */
	public static void touchPouch(Game game, int action) {
		Fionda f = GameWorld.objm.fionde[0];
		// The pouch sits at the top of the slingshot: its centre plus half its height.
		touch(game, action, f.centerX, f.centerY + Fionda.HEIGHT / 2);
	}

	/** Waits until no target is left, or the world sleeps and the camera stands still; true if targets are left. */
	private static boolean waitForRest() throws InterruptedException {
		float[] last = new float[3];
		idleUntil(() -> {
			float[] now = { Scroller.getXtranslateFactor(), Scroller.getYtranslateFactor(), Scaler.getScaleFactor() };
			// Still means the camera did not change between two polls and world updates are off.
			boolean still = Arrays.equals(now, last) && !GameHandler.getEnableWorldUpdate();
			System.arraycopy(now, 0, last, 0, 3);
			return GameWorld.objm.targets == 0 || still;
		});
		// True means targets are left, so another shot is wanted.
		return GameWorld.objm.targets > 0;
	}

	/**
	 * Grabs the pouch, pulls it 200 back and 4 degrees down, lets go: a flat full-speed shot into level 1's
	 * house (walls at x 1500/1700 under a roof, a target on and one under it), which pulls of 0..8 degrees clear.
	 */
	private static void shoot(Game game) {
		Fionda f = GameWorld.objm.fionde[0];
		double top = f.centerY + Fionda.HEIGHT / 2, a = Math.toRadians(4);
		double x = f.centerX - 200 * Math.cos(a), y = top - 200 * Math.sin(a);
		touch(game, MotionEvent.ACTION_DOWN, f.centerX, top);
		touch(game, MotionEvent.ACTION_MOVE, x, y);
		touch(game, MotionEvent.ACTION_UP, x, y);
	}

	/** Shoots into a house like level 1's until the level ends, then waits for the panel; returns the shots. */
	public static int shootToTheEnd(Game game) throws InterruptedException {
		// At most one shot per frog on the slingshot; the first shot is already counted.
		int frogs = GameWorld.objm.fionde[0].bullets.length, shots = 1;
		waitForRest();
		shoot(game);
		// Without this wait, the world may not yet have woken from the first shot and waitForRest
		// could take it as already at rest.
		idleUntil(() -> NewLevel.score > 0);
		// Stops when the frogs run out or no target is left.
		for (; shots < frogs && waitForRest(); shots++)
			shoot(game);
		// The level counts as ended only once the in-game panel shows.
		idleUntil(() -> MyMenu.root_center_ingame_menu.getVisibility() == View.VISIBLE);
		return shots;
	}
}
