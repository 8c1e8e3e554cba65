/*
 * Tracks, per bullet id, whether the in-game tip for that bullet has been shown, and builds the
 * scrolling views for bullet tips and for the level and editor help screens. The tips array holds
 * TO_LOAD or NOT_TO_LOAD per id. load calls db.getBulletTip once, getTip reads the array, and
 * setTip marks one id and writes back through db.updateBulletTip. createTipDialog lists only
 * bullets that are in the current game and still TO_LOAD, and its OK button marks them all seen,
 * clears the tip container, unpauses the game and resets InGame.tipIsShowing. The help builders
 * instead list every legend row and all thirteen bullets, and they share createRow for each
 * image-and-text line.
 */
package amep.games.af_final_naf;

import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.draw.TextureManager;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.menu.InGame;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.util.ViewCreator;
import amep.games.af_final_naf.world.GameWorld;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class BulletTip {

	private static DBManager db = DBManager.getInstance();

	/**
	 * Guards load so the database is read at most once. The flag is set before the read, so a read
	 * that throws is not retried.
	 */
	private static boolean loaded = false;
	/**
	 * One flag per bullet id, indexed directly by id. Java zero-fills the array, so every id reads
	 * as TO_LOAD until something writes it. Ids must stay below 50.
	 */
	public static int[] tips = new int[50];
	public static final int NOT_TO_LOAD = 1;
	public static final int TO_LOAD = 0;

	public static AlertDialog tipAlert;

	public static void load() {
		if (!loaded) {
			loaded = true;
			db.getBulletTip();
		}
	}

	/**
	 * Forces the one-time load before the first read, so callers need not call load themselves.
	 */
	public static int getTip(int bulletId) {
		load();
		return tips[bulletId];
	}

	public static void setTip(int bulletId) {
		// Marks one id as seen and saves it at once, so setTipChanges makes one updateBulletTip
		// call for each in-game bullet.
		tips[bulletId] = NOT_TO_LOAD;
		db.updateBulletTip();
	}

	/**
	 * Walks ids 0 to 12 and marks as seen every bullet present in the current game, whether or not
	 * its tip row was listed.
	 */
	public static void setTipChanges() {
		for (int i = 0; i < 13; i++)
			if (GameWorld.objm.isThisBulletInGame(i))
				setTip(i);
	}

	public static ScrollView createTipDialog(Context c) {

		// Null when no unseen in-game bullet exists. In that case sc stays null and the caller
		// gets null, with no OK button built.
		ScrollView v = BulletTip.createTipLayout(c);
		ScrollView sc = v;

		if (v != null) {

			Button ok = new Button(c);
			ok.setText("  OK  ");
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The steps run in this order: save the seen flags, remove the tip views from
					// MyMenu.root_center_tip, resume the game, then clear the showing flag.
					setTipChanges();
					MenuManager.removeAllChilds(MyMenu.root_center_tip);
					GameHandler.unpause();
					InGame.tipIsShowing = false;
				}
			});

			LinearLayout l = new LinearLayout(c);
			l.setOrientation(LinearLayout.VERTICAL);
			// The tip list ScrollView becomes a child here, so the result is that ScrollView
			// nested inside the new outer one.
			l.addView(v);

			LinearLayout space3 = new LinearLayout(c);
			// The spacer above the button scales with screen height; a ratio of 1.5 gives 75
			// pixels.
			space3.setMinimumHeight((int) (50 * ScreenInfo.SCREEN_RATIO_HEIGHT));
			l.addView(space3);
			l.addView(ok);

			sc = new ScrollView(c);
			// An empty click listener makes the outer ScrollView clickable, so taps on the tip
			// panel are consumed there instead of reaching views behind it.
			sc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			sc.addView(l);
		}

		return sc;
	}

	public static void createHelpTipDialog(Context c) {

		View v = createHelpTipLayout(c);
		// createHelpTipLayout never returns null, so this dialog is always shown.
		if (v != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			// The dialog is not cancelable, so it closes only through Ok.
			builder.setView(v).setTitle(c.getResources().getString(R.string.LevelInGame_Help)).setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			builder.create().show();
		}

	}

	private static View createHelpTipLayout(Context c) {

		Resources r = c.getResources();

		ScrollView sc = new ScrollView(c);

		LinearLayout container = new LinearLayout(c);
		container.setOrientation(LinearLayout.VERTICAL);

		// Each guide text is prefixed with a newline except the third, which follows the second
		// without a blank line.
		TextView _01 = ViewCreator.createTextView(c, "\n" + r.getString(R.string.HelpLevel_guide_01), 0);
		TextView _02 = ViewCreator.createTextView(c, "\n" + r.getString(R.string.HelpLevel_guide_02), 0);
		TextView _03 = ViewCreator.createTextView(c, r.getString(R.string.HelpLevel_guide_03), 0);
		TextView _04 = ViewCreator.createTextView(c, "\n" + r.getString(R.string.HelpLevel_guide_04), 0);
		TextView _05 = ViewCreator.createTextView(c, "\n" + r.getString(R.string.HelpLevel_guide_05), 0);

		container.addView(_01);
		container.addView(_02);
		container.addView(_03);
		container.addView(_04);
		container.addView(_05);

		String elTitleStr = c.getResources().getString(R.string.HelpEditor_legend_object_title);
		TextView elTitle = new TextView(c);
		elTitle.setText(elTitleStr);
		elTitle.setTextColor(c.getResources().getColor(R.color.Lightskyblue));
		elTitle.setTextSize(28);
		elTitle.setGravity(Gravity.CENTER);
		elTitle.setPadding(0, (int) (20 * ScreenInfo.SCREEN_RATIO_HEIGHT), 0,
				(int) (20 * ScreenInfo.SCREEN_RATIO_HEIGHT));

		container.addView(elTitle);

		createRow(c, R.drawable.help_fionda_sotto_to_right,
				r.getString(R.string.HelpEditor_legend_fiondaRight), container);
		createRow(c, R.drawable.help_fionda_sotto_to_left,
				r.getString(R.string.HelpEditor_legend_fiondaLeft), container);
		createRow(c, R.drawable.help_terreno_static_01, r.getString(R.string.HelpEditor_legend_Ground),
				container);
		createRow(c, R.drawable.help_green_target_normal, r.getString(R.string.HelpEditor_legend_Target),
				container);
		createRow(c, R.drawable.help_wood_square_hor, r.getString(R.string.HelpEditor_legend_WallWood),
				container);
		createRow(c, R.drawable.help_ice_square_hor, r.getString(R.string.HelpEditor_legend_WallIce),
				container);
		createRow(c, R.drawable.help_stone_square_hor, r.getString(R.string.HelpEditor_legend_WallStone),
				container);
		createRow(c, R.drawable.help_tnt, r.getString(R.string.HelpEditor_legend_WallTNT), container);

		String bullTitleStr = c.getResources().getString(R.string.HelpEditor_legend_bullets_title);
		TextView bullTitle = new TextView(c);
		bullTitle.setText(bullTitleStr);
		bullTitle.setTextColor(c.getResources().getColor(R.color.Lightskyblue));
		// Unlike the objects title, this size scales with screen height; a ratio of 0.5 gives 14.
		bullTitle.setTextSize(28 * ScreenInfo.SCREEN_RATIO_HEIGHT);
		bullTitle.setGravity(Gravity.CENTER);
		bullTitle.setPadding(0, (int) (20 * ScreenInfo.SCREEN_RATIO_HEIGHT), 0,
				(int) (20 * ScreenInfo.SCREEN_RATIO_HEIGHT));

		container.addView(bullTitle);

		// Lists all 13 bullets whichever ones are in the current game. Ids 0 to 12 index both
		// TextureManager.bfm and Constants.BULLET_DESCRIPTIONS.
		for (int i = 0; i < 13; i++)
			createRow(c, TextureManager.bfm[i].resource, r.getString(Constants.BULLET_DESCRIPTIONS[i]), container);

		sc.addView(container);

		return sc;

	}

	private static ScrollView createTipLayout(Context c) {

		Resources r = c.getResources();

		ScrollView sc = new ScrollView(c);

		LinearLayout container = new LinearLayout(c);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);

		TextView t = ViewCreator.createTextView(c, r.getString(R.string.BulletTipTitle));
		t.setTextSize(24);
		t.setWidth((int) (ScreenInfo.DEVICE_SCREEN_WIDTH * 0.80f));
		t.setGravity(Gravity.CENTER);

		String bullTitleStr = r.getString(R.string.BulletTipTitleHelp);
		TextView bullTitle = new TextView(c);
		bullTitle.setText(bullTitleStr);
		bullTitle.setTextColor(r.getColor(R.color.Lightskyblue));
		bullTitle.setTextSize(18 + 2);
		bullTitle.setGravity(Gravity.CENTER);
		bullTitle.setPadding(0, (int) (20 * ScreenInfo.SCREEN_RATIO_HEIGHT), 0,
				(int) (20 * ScreenInfo.SCREEN_RATIO_HEIGHT));

		LinearLayout space = new LinearLayout(c);
		space.setMinimumHeight((int) (20 * ScreenInfo.SCREEN_RATIO_HEIGHT));
		container.addView(space);

		container.addView(t);

		LinearLayout space2 = new LinearLayout(c);
		space2.setMinimumHeight((int) (20 * ScreenInfo.SCREEN_RATIO_HEIGHT));
		container.addView(space2);
		container.addView(bullTitle);

		boolean atLeastOne = false;
		// A bullet gets a row only if its tip is still TO_LOAD and it appears in the current game.
		// With bullets 2 and 5 in the game and 2 already seen, only bullet 5 is listed. The first
		// getTip call also triggers the one-time load.
		for (int i = 0; i < 13; i++)
			if (getTip(i) == TO_LOAD && GameWorld.objm.isThisBulletInGame(i)) {
				createRow(c, TextureManager.bfm[i].resource, r.getString(Constants.BULLET_DESCRIPTIONS[i]), container);
				atLeastOne = true;
			}

		sc.addView(container);

		// The header views are built regardless, but null is returned when no row was added, so
		// createTipDialog can skip the dialog.
		return atLeastOne ? sc : null;
	}

	private static void createRow(Context c, int imageResource, String str, LinearLayout root) {

		// The image column is 100 pixels scaled by the width ratio, and the text takes the rest of
		// the screen; at width 800 and ratio 1.0 that is 100 and 700.
		int widthImage = (int) (100 * ScreenInfo.SCREEN_RATIO_WIDTH);
		int widthText = (int) (ScreenInfo.DEVICE_SCREEN_WIDTH - widthImage);

		LinearLayout l = new LinearLayout(c);

		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setMinimumHeight(TextureManager.bulletIds_big_dim);

		LinearLayout liv = new LinearLayout(c);
		liv.setGravity(Gravity.CENTER);
		liv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		LinearLayout liv2 = new LinearLayout(c);
		liv2.setGravity(Gravity.CENTER);
		TextView iv = new TextView(c);
		// The bullet image is drawn as a TextView background, sized to a square of
		// bulletIds_big_dim pixels, so the drawable is stretched to that size.
		iv.setBackgroundResource(imageResource);
		iv.setWidth(TextureManager.bulletIds_big_dim);
		iv.setHeight(TextureManager.bulletIds_big_dim);
		liv2.addView(iv);
		liv2.setMinimumWidth(widthImage);

		LinearLayout lt = new LinearLayout(c);
		lt.setGravity(Gravity.CENTER_VERTICAL);
		lt.setMinimumHeight(TextureManager.bulletIds_big_dim);
		TextView t = ViewCreator.createTextView(c, str, 20 - 2);
		t.setGravity(Gravity.CENTER_VERTICAL);
		lt.addView(t);
		t.setWidth(widthText);

		liv.addView(liv2);

		l.addView(liv);
		l.addView(lt);

		// The bottom padding of 10 pixels scaled by height keeps the separator line below from
		// touching the row content.
		l.setPadding(0, 0, 0, (int) (10 * ScreenInfo.SCREEN_RATIO_HEIGHT));

		root.addView(l);
		// Every row is followed by a separator line built by the overload below.
		root.addView(createRow(c));

	}

	private static LinearLayout createRow(Context c) {
		LinearLayout row = new LinearLayout(c);
		// The separator has only a background drawable and no children, so its size comes from the
		// drawable's own minimum size.
		row.setBackgroundResource(R.drawable.rowlinewhite);
		return row;
	}

	public static void createHelpEditorTipDialog(Context c) {
		// createHelpEditorTipLayout always returns a view, so the dialog is always shown, and Ok
		// is the only way to close it.
		View v = BulletTip.createHelpEditorTipLayout(c);

		if (v != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setView(v).setTitle(c.getString(R.string.LevelInGame_Help)).setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			builder.create().show();

		}

	}

	private static View createHelpEditorTipLayout(Context c) {

		Resources r = c.getResources();

		// tutorial link
		final String tutorialText = c.getResources().getString(R.string.HelpEditor_examples_tutorialText);

		TextView t = ViewCreator.createTextView(c, tutorialText);
		t.setTextSize(18);

		final String url = c.getResources().getString(R.string.HelpEditor_examples_tutorialURL);

		TextView tUrl = ViewCreator.createTextView(c, url);
		tUrl.setTextSize(16);
		// Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in
		// this text tappable.
		Linkify.addLinks(tUrl, Linkify.ALL);

		LinearLayout container = new LinearLayout(c);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(10, 0, 10, 0);
		container.addView(t);
		container.addView(tUrl);

		// Numbered conditions use a label column of 10% and a text column of 80% of screen width;
		// at 800 pixels that is 80 and 640.
		int widthLabel = (int) (ScreenInfo.DEVICE_SCREEN_WIDTH * 0.10f);
		int widthText = (int) (ScreenInfo.DEVICE_SCREEN_WIDTH * 0.80f);

		ScrollView sc = new ScrollView(c);

		// The tutorial lines come first. Then guide sections 01 and 04 follow, each with its
		// numbered conditions, with 02 and 03 between them.
		TextView _01 = ViewCreator.createTextView(c, "\n" + r.getString(R.string.HelpEditor_guide_01), 0);
		LinearLayout _01_1 = ViewCreator.createLabelText(c, "1) ", r.getString(R.string.HelpEditor_guide_01_cond1),
				widthLabel, widthText, 0);
		LinearLayout _01_2 = ViewCreator.createLabelText(c, "2) ", r.getString(R.string.HelpEditor_guide_01_cond2),
				widthLabel, widthText, 0);
		LinearLayout _01_3 = ViewCreator.createLabelText(c, "3) ", r.getString(R.string.HelpEditor_guide_01_cond3),
				widthLabel, widthText, 0);
		TextView _02 = ViewCreator.createTextView(c, "\n" + r.getString(R.string.HelpEditor_guide_02), 0);
		TextView _03 = ViewCreator.createTextView(c, r.getString(R.string.HelpEditor_guide_03), 0);
		TextView _04 = ViewCreator.createTextView(c, "\n" + r.getString(R.string.HelpEditor_guide_04), 0);
		LinearLayout _04_1 = ViewCreator.createLabelText(c, "1) ", r.getString(R.string.HelpEditor_guide_04_cond1),
				widthLabel, widthText, 0);
		LinearLayout _04_2 = ViewCreator.createLabelText(c, "2) ", r.getString(R.string.HelpEditor_guide_04_cond2),
				widthLabel, widthText, 0);
		LinearLayout _04_3 = ViewCreator.createLabelText(c, "3) ", r.getString(R.string.HelpEditor_guide_04_cond3),
				widthLabel, widthText, 0);
		LinearLayout _04_4 = ViewCreator.createLabelText(c, "4) ", r.getString(R.string.HelpEditor_guide_04_cond4),
				widthLabel, widthText, 0);
		LinearLayout _04_5 = ViewCreator.createLabelText(c, "5) ", r.getString(R.string.HelpEditor_guide_04_cond5),
				widthLabel, widthText, 0);

		container.addView(_01);
		container.addView(_01_1);
		container.addView(_01_2);
		container.addView(_01_3);
		container.addView(_02);
		container.addView(_03);
		container.addView(_04);
		container.addView(_04_1);
		container.addView(_04_2);
		container.addView(_04_3);
		container.addView(_04_4);
		container.addView(_04_5);

		String elTitleStr = c.getResources().getString(R.string.HelpEditor_legend_object_title);
		TextView elTitle = new TextView(c);
		elTitle.setText(elTitleStr);
		elTitle.setTextColor(c.getResources().getColor(R.color.Lightskyblue));
		elTitle.setTextSize(28);
		elTitle.setGravity(Gravity.CENTER);
		elTitle.setPadding(0, (int) (20 * ScreenInfo.SCREEN_RATIO_HEIGHT), 0,
				(int) (20 * ScreenInfo.SCREEN_RATIO_HEIGHT));

		container.addView(elTitle);

		createRow(c, R.drawable.help_fionda_sotto_to_right,
				r.getString(R.string.HelpEditor_legend_fiondaRight), container);
		createRow(c, R.drawable.help_fionda_sotto_to_left,
				r.getString(R.string.HelpEditor_legend_fiondaLeft), container);
		createRow(c, R.drawable.help_terreno_static_01, r.getString(R.string.HelpEditor_legend_Ground),
				container);
		createRow(c, R.drawable.help_green_target_normal, r.getString(R.string.HelpEditor_legend_Target),
				container);
		createRow(c, R.drawable.help_wood_square_hor, r.getString(R.string.HelpEditor_legend_WallWood),
				container);
		createRow(c, R.drawable.help_ice_square_hor, r.getString(R.string.HelpEditor_legend_WallIce),
				container);
		createRow(c, R.drawable.help_stone_square_hor, r.getString(R.string.HelpEditor_legend_WallStone),
				container);
		createRow(c, R.drawable.help_tnt, r.getString(R.string.HelpEditor_legend_WallTNT), container);

		String bullTitleStr = c.getResources().getString(R.string.HelpEditor_legend_bullets_title);
		TextView bullTitle = new TextView(c);
		bullTitle.setText(bullTitleStr);
		bullTitle.setTextColor(c.getResources().getColor(R.color.Lightskyblue));
		bullTitle.setTextSize(28 * ScreenInfo.SCREEN_RATIO_HEIGHT);
		bullTitle.setGravity(Gravity.CENTER);
		bullTitle.setPadding(0, (int) (20 * ScreenInfo.SCREEN_RATIO_HEIGHT), 0,
				(int) (20 * ScreenInfo.SCREEN_RATIO_HEIGHT));

		container.addView(bullTitle);

		// As in the level help, all 13 bullets are listed here whatever the current game holds.
		for (int i = 0; i < 13; i++)
			createRow(c, TextureManager.bfm[i].resource, r.getString(Constants.BULLET_DESCRIPTIONS[i]), container);

		sc.addView(container);

		return sc;

	}
}
