/*
 * Builds the credits screen: a white title, credits text 60% of the screen wide inside a scroll
 * view, and a back button, stacked in one vertical layout placed in the shared root_center_menu.
 * onCreate builds it through onRefresh. Releasing BACK or pressing the button opens the main menu.
 * onDestroy empties root_center_menu again.
 */
package amep.games.af_final_naf.menu;

import amep.games.af_final_naf.R;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.util.ViewCreator;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class Credits extends MyMenu {

	public Credits() {
		super(MyMenu.CREDITS_MENU);
	}

	public void initialize(Context c) {
	}

	@Override
	public void onCreate(Context c) {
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
		// Returning false leaves every key press to default handling; BACK acts only on release,
		// in onKeyUp.
		return false;
	}

	@Override
	public boolean onKeyUp(Context c, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MenuManager.open(c, MyMenu.MAIN_MENU);
			return true;
		}
		return false;
	}

	public void onRefresh(final Context c) {
		TextView title = new TextView(c);
		title.setText(c.getResources().getString(R.string.Credits_Title));
		title.setTextColor(c.getResources().getColor(R.color.White));
		title.setTextSize(28);
		title.setGravity(Gravity.CENTER);

		// At 60% of the device width, an 800 px screen gives 480 px. Wrapping the text in the
		// ScrollView lets long credits scroll instead of pushing the back button off screen.
		TextView text = ViewCreator.createTextViewW(c, c.getResources().getString(R.string.Credits_Text), (int) (ScreenInfo.DEVICE_SCREEN_WIDTH * 0.6f));
		text.setTextSize(18);

		ScrollView sc = new ScrollView(c);
		sc.addView(text);

		// A quarter of the device width, e.g. 200 px on an 800 px screen.
		Button back = ViewCreator.createButtonStringW(c, c.getResources().getString(R.string.Credits_Back), (int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 4.0f));
		back.setBackgroundResource(R.drawable.my_button_update_2);
		back.setTextSize(18);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuManager.open(c, MyMenu.MAIN_MENU);
			}
		});

		LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		l.setBackgroundResource(R.drawable.title_back);
		l.addView(title);
		l.addView(sc);
		l.addView(back);

		// Cleared first so that a repeated refresh replaces the old layout instead of stacking a
		// second one below it.
		MenuManager.removeAllChilds(MyMenu.root_center_menu);
		MyMenu.root_center_menu.addView(l);
		MyMenu.root_center_menu.setVisibility(View.VISIBLE);
	}
}
