/*
 * Builds the main menu as a fresh view tree: onCreate only calls onRefresh, which replaces
 * root_center_menu's content with a title over two button columns. The left column opens other
 * menus through MenuManager. The right column has the purchase buttons only when in-app purchase
 * is on, and always has the bug report and the sound switch. BACK closes the activity and
 * onDestroy empties the root.
 */
package amep.games.af_final_naf.menu;

import amep.games.af_final_naf.BugReport;
import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.infoinit.Music;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.util.ViewCreator;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Main menu: the entry to the level menu, the editor, the highscores and the credits, plus the
 * purchase dialogs, the sound switch and the bug report.
 */
public class Home extends MyMenu {

	public Home() {
		super(MyMenu.MAIN_MENU);
	}

	public void initialize(Context c) {
	}

	@Override
	public void onCreate(Context c) {
		// All content is built in onRefresh, so creating and refreshing give the same layout.
		onRefresh(c);
	}

	@Override
	public void onDestroy(Context c) {
		// Empties the shared root so the next menu starts with nothing in it.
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
			((Activity) c).finish();
			return true;
		}
		return false;
	}

	public void onRefresh(final Context c) {
		// Each text button is a third of the screen width; for 800 pixels that is 266, since the
		// cast drops the .67.
		int width = (int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 3.0f);

		LinearLayout left = new LinearLayout(c);
		left.setOrientation(LinearLayout.VERTICAL);
		// Buttons appear top to bottom in the order they are added.
		left.addView(getButton(c, R.string.Home_Play, width, new View.OnClickListener() {
			public void onClick(View v) {
				MenuManager.open(c, MyMenu.LEVEL_MENU);
			}
		}));
		left.addView(getButton(c, R.string.Home_Editor, width, new View.OnClickListener() {
			public void onClick(View v) {
				MenuManager.open(c, MyMenu.EDITOR_MENU);
			}
		}));
		left.addView(getButton(c, R.string.Home_Highscores, width, new View.OnClickListener() {
			public void onClick(View v) {
				MenuManager.open(c, MyMenu.HIGHSCORE_MENU);
			}
		}));
		left.addView(getButton(c, R.string.Home_Credits, width, new View.OnClickListener() {
			public void onClick(View v) {
				MenuManager.open(c, MyMenu.CREDITS_MENU);
			}
		}));

		LinearLayout right = new LinearLayout(c);
		right.setOrientation(LinearLayout.VERTICAL);
		// Without in-app purchase the right column holds only the bug report and the sound switch.
		if (GameHandler.WITH_INAPP_PURCHASE) {
			right.addView(getButton(c, R.string.Home_PurchaseCredits, width, new View.OnClickListener() {
				public void onClick(View v) {
					// The click only sends a message to Game, which shows the dialog.
					Game.sendEmptyMessage(Game.inapp_purchase_home_alert);
				}
			}));
			right.addView(getButton(c, R.string.Home_UnlockLevel, width, new View.OnClickListener() {
				public void onClick(View v) {
					Game.sendEmptyMessage(Game.inapp_purchase_unlocker_alert);
				}
			}));
		}
		right.addView(getButton(c, R.string.Home_BugReport, width, new View.OnClickListener() {
			public void onClick(View v) {
				BugReport.showBugReport(c);
			}
		}));
		right.addView(getSoundButton(c));

		LinearLayout columns = new LinearLayout(c);
		columns.setOrientation(LinearLayout.HORIZONTAL);
		columns.setGravity(Gravity.CENTER_HORIZONTAL);
		columns.addView(left);
		columns.addView(right);

		TextView title = new TextView(c);
		title.setText(c.getResources().getString(R.string.app_name));
		title.setTextColor(c.getResources().getColor(R.color.White));
		title.setTextSize(32);
		title.setGravity(Gravity.CENTER);

		LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		// FILL_PARENT makes the layout fill the root, so the background covers the whole area.
		l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		l.setBackgroundResource(R.drawable.title_back);
		l.addView(title);
		l.addView(columns);

		// Clearing first stops a refresh from stacking a second copy of the menu.
		MenuManager.removeAllChilds(MyMenu.root_center_menu);
		MyMenu.root_center_menu.addView(l);
		MyMenu.root_center_menu.setVisibility(View.VISIBLE);
	}

	/**
	 * Wraps the button in a centered layout with a top padding, which spaces the buttons in a
	 * column.
	 */
	private LinearLayout getButton(Context c, int text, int width, View.OnClickListener onCl) {
		Button b = ViewCreator.createButtonStringW(c, c.getResources().getString(text), width);
		b.setBackgroundResource(R.drawable.my_button_update_2);
		b.setTextSize(18);
		b.setOnClickListener(onCl);

		LinearLayout l = new LinearLayout(c);
		l.setGravity(Gravity.CENTER);
		// The gap scales with the screen ratio; a ratio of 1.5 gives 7 pixels, because 7.5 is
		// truncated.
		l.setPadding(0, (int) (5 * ScreenInfo.SCREEN_RATIO_HEIGHT), 0, 0);
		l.addView(b);
		return l;
	}

	/**
	 * Same switch as the pause menu's: the stored setting, the music and the icon change together.
	 */
	private LinearLayout getSoundButton(Context c) {
		// A square side of a seventh of the screen height; 480 pixels gives 68.
		int side = (int) (ScreenInfo.DEVICE_SCREEN_HEIGHT / 7.0f);
		Button sound = new Button(c);
		// The button has no text, so this description is the only text that names it.
		sound.setContentDescription(c.getResources().getString(R.string.Home_Sound));
		sound.setWidth(side);
		sound.setHeight(side);
		// The first icon follows the stored setting, not the music's current state.
		if (UserProfile.getSoundEnabled() == Music.MUSIC_ON)
			sound.setBackgroundResource(R.drawable.sound_enabled);
		else
			sound.setBackgroundResource(R.drawable.sound_disabled);

		sound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The new state is the opposite of the stored setting read at click time, so
				// repeated clicks alternate.
				boolean on = UserProfile.getSoundEnabled() != Music.MUSIC_ON;
				UserProfile.setSoundEnabled(on, true);
				Music.setSound(on);
				// v is the clicked button itself, so its icon changes in place.
				v.setBackgroundResource(on ? R.drawable.sound_enabled : R.drawable.sound_disabled);
			}
		});

		LinearLayout l = new LinearLayout(c);
		l.setGravity(Gravity.CENTER);
		l.setPadding(0, (int) (5 * ScreenInfo.SCREEN_RATIO_HEIGHT), 0, 0);
		l.addView(sound);
		return l;
	}
}
