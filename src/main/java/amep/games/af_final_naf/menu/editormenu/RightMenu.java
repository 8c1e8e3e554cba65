/*
 * Builds a scrollable column of image buttons, one per palette item, whose taps write the item's
 * index into EditorInfo.tool and repaint every button so only the chosen one is highlighted. The
 * icon bitmaps are scaled once and kept in a static array across create calls until deleteBitmaps
 * recycles them and clears initialized.
 */
package amep.games.af_final_naf.menu.editormenu;

import amep.games.af_final_naf.R;
import amep.games.af_final_naf.draw.TextureManager;
import amep.games.af_final_naf.infoinit.ScreenInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The editor's palette on the right: a tap chooses the object that a tap on empty field places,
 * a second tap on it clears the choice.
 */
public class RightMenu {

	public static boolean initialized = false;

	private static final int[] ICONS = {
		R.drawable.help_fionda_sotto_to_right, R.drawable.help_fionda_sotto_to_left,
		R.drawable.help_terreno_static_01, R.drawable.help_green_target_normal,
		R.drawable.help_red_target_normal, R.drawable.help_black_target_normal,
		R.drawable.help_wood_square_hor, R.drawable.help_ice_square_hor,
		R.drawable.help_stone_square_hor, R.drawable.help_tnt,
	};
	/**
	 * The record of item i is RECORD_TYPES[i] + "," + x + "," + y + RECORD_SIZES[i]; a new
	 * slingshot holds three normal frogs.
	 */
	public static final String[] RECORD_TYPES = { "FR", "FL", "G", "TG", "TR", "TB", "W", "I", "S", "T" };
	/**
	 * With item 2 placed at x=100, y=50, the record is "G" + ",100,50" + ",800,80,0", that is
	 * "G,100,50,800,80,0".
	 */
	public static final String[] RECORD_SIZES = { ",0-0-0", ",0-0-0", ",800,80,0", ",25", ",25", ",25",
		",100,20,0", ",100,20,0", ",100,20,0", ",40,40,0" };

	private static Bitmap[] bitmaps;

	public static ScrollView create(Context c) {
		// An eighth of the screen height, truncated: a 480-pixel-high screen gives 60-pixel square
		// icons.
		int dim = (int) (ScreenInfo.DEVICE_SCREEN_HEIGHT / 8.0f);
		if (!initialized) {
			bitmaps = new Bitmap[ICONS.length];
			for (int i = 0; i < ICONS.length; i++)
				bitmaps[i] = TextureManager.createBitmaps(ICONS[i], dim, dim);
			initialized = true;
		}

		final LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < ICONS.length; i++) {
			final int item = i;
			ImageButton b = new ImageButton(c);
			b.setImageBitmap(bitmaps[i]);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// -1 stands for no tool, so tapping the already chosen item deselects it.
					EditorInfo.tool = (EditorInfo.tool == item) ? -1 : item;
					showTool(l);
				}
			});
			l.addView(b);
		}
		// Highlights whatever EditorInfo.tool already holds when the palette is built again.
		showTool(l);

		ScrollView sc = new ScrollView(c);
		sc.addView(l);
		return sc;
	}

	/**
	 * Child i is button i because the buttons are added in item order; with tool -1 no child
	 * matches.
	 */
	private static void showTool(LinearLayout l) {
		for (int i = 0; i < l.getChildCount(); i++)
			l.getChildAt(i).setBackgroundResource(i == EditorInfo.tool ? R.drawable.my_button_editor_accepted : R.drawable.my_button_group_07);
	}

	public static void deleteBitmaps() {
		if (bitmaps != null)
			for (int i = 0; i < bitmaps.length; i++)
				bitmaps[i].recycle();
		bitmaps = null;
		// Cleared so the next create decodes the bitmaps again.
		initialized = false;
	}
}
