/*
 * Builds, shows and hides the pause panel that appears over a running level. `set` must run first.
 * It wraps the caller's listeners into buttons, builds the title/message area, lays everything out
 * in a three-row grid and attaches it with a translucent backdrop to the shared `MyMenu` root
 * layouts. It also puts a Missions button into the right-side mission root. Later `show` calls
 * reuse the fields filled by `set` to choose which arrows and resume are visible, fill the text
 * and add a rating or skip row. `hide` collapses the same roots.
 */
package amep.games.af_final_naf.menu;

import amep.games.af_final_naf.R;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.infoinit.FontsInfo;
import amep.games.af_final_naf.infoinit.Music;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.menu.levelmenu.LevelMenu;
import amep.games.af_final_naf.mission.MissionManager;
import amep.games.af_final_naf.util.ViewCreator;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class InGamePauseMenu {

	/**
	 * Button fields are filled by `set` and read by `getMenu` and `show`, so `getMenu` cannot be
	 * called before `set` has created them.
	 */
	private LinearLayout prevButton;
	private LinearLayout nextButton;
	private LinearLayout resumeButton;
	private LinearLayout restartButton;
	private LinearLayout quitButton;
	private LinearLayout helpButton;
	private LinearLayout soundButton;

	private TextView titleView;
	private TextView msgView;

	private LinearLayout menuMessage;
	/**
	 * Row under the message that `show` empties and refills each time, holding a rating bar or a
	 * skip button.
	 */
	private LinearLayout scoreButtonSkip;
	
	
	private boolean withADS = false;

	public void set(Context c, boolean withADS,
			View.OnClickListener onTryAgain, View.OnClickListener onResume,
			View.OnClickListener onPrevious, View.OnClickListener onNext,
			View.OnClickListener onQuitGame, View.OnClickListener onHelpClick){
		this.withADS = withADS;
		
		// Half the screen width; each button wrapper gets an eighth of that, e.g. 800 px wide
		// gives 400 and then 50 px minimum per button.
		int width = (int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2f);

		int widthButton = width /8;
		
		restartButton = getButton(c, R.drawable.my_button_try_again, onTryAgain, widthButton);
		resumeButton = getButton(c, R.drawable.my_button_play, onResume, widthButton);
		prevButton = getButton(c, R.drawable.my_button_prev, onPrevious, widthButton);
		nextButton = getButton(c, R.drawable.my_button_next, onNext, widthButton);
		quitButton = getButton(c, R.drawable.my_button_quit, onQuitGame, widthButton);

		// A null listener here, as for any button, leaves the button invisible but still taking
		// space (see `getButton`).
		helpButton = getButton(c, R.drawable.my_button_help, onHelpClick, widthButton);
		
		soundButton = getSoundButton(c, widthButton);
		


		// Must come before `getMenu`, which places `menuMessage` in the centre cell; it also
		// creates `titleView`, `msgView` and `scoreButtonSkip` that `show` writes to.
		menuMessage = createMenuMsg(c);
		menuMessage.setGravity(Gravity.CENTER);
		
		
		LinearLayout sc = new LinearLayout(c);
		
		LinearLayout container = new LinearLayout(c);
		
		container.setGravity(Gravity.CENTER);
		
		container.addView(getMenu(c));
		
		sc.addView(container);
		
		container.setBackgroundResource(R.drawable.backtrans_nextbullet);
		
		LinearLayout background = new LinearLayout(c);
		// The backdrop covers the full width and three quarters of the height, behind the grid
		// added to the other root.
		background.setMinimumWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH));
		background.setMinimumHeight((int)(ScreenInfo.DEVICE_SCREEN_HEIGHT * 0.75f));
		background.setBackgroundResource(R.drawable.backtrans);
		
		MyMenu.root_center_ingame_menu_background.addView(background);
		
		MyMenu.root_center_ingame_menu.addView(sc);	
		
		// The right root is emptied while the Missions button goes into its own mission root,
		// which `show` and `hide` toggle.
		MyMenu.root_right.removeAllViews();
		
		MyMenu.root_right_missions.addView(getMissionButton(c));
	}

	/**
	 * Rows take 10%, 50% and 40% of screen height and columns 25%, 50% and 25% of width. For
	 * example, a 480 px tall screen gives rows of 48, 240 and 192 px. Row 1 holds nothing and only
	 * pushes the rest down. Row 2 is previous arrow, scrolling message, next arrow. Row 3 is help,
	 * then sound/resume/restart, then quit.
	 */
	public LinearLayout getMenu(Context c) {
		
		int heightRow1 = (int)(ScreenInfo.DEVICE_SCREEN_HEIGHT * 0.1f);
		int heightRow2 = (int)(ScreenInfo.DEVICE_SCREEN_HEIGHT * 0.5f);
		int heightRow3 = (int)(ScreenInfo.DEVICE_SCREEN_HEIGHT * 0.4f);
		
		int WidthColumn1 = (int)(ScreenInfo.DEVICE_SCREEN_WIDTH * 0.25f);
		int WidthColumn2 = (int)(ScreenInfo.DEVICE_SCREEN_WIDTH * 0.5f);
		int WidthColumn3 = (int)(ScreenInfo.DEVICE_SCREEN_WIDTH * 0.25f);
		
		LinearLayout containerColumns = new LinearLayout(c);
		containerColumns.setOrientation(LinearLayout.VERTICAL);
		containerColumns.setMinimumHeight((int)(ScreenInfo.DEVICE_SCREEN_HEIGHT));
		containerColumns.setMinimumWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH));
		
		LinearLayout containerRow1 = new LinearLayout(c);
		containerRow1.setOrientation(LinearLayout.HORIZONTAL);
		containerRow1.setGravity(Gravity.CENTER);
		
		LinearLayout containerRow2 = new LinearLayout(c);
		containerRow2.setOrientation(LinearLayout.HORIZONTAL);
		containerRow2.setGravity(Gravity.CENTER);
		
		
		LinearLayout containerRow3 = new LinearLayout(c);
		containerRow3.setOrientation(LinearLayout.HORIZONTAL);
		containerRow3.setGravity(Gravity.CENTER);
		
		containerRow1.setMinimumHeight(heightRow1);
		containerRow1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout containerCellLeft = new LinearLayout(c);
		containerCellLeft.setGravity(Gravity.CENTER);
		containerCellLeft.setMinimumHeight(heightRow2);
		containerCellLeft.setMinimumWidth(WidthColumn1);
		
		LinearLayout cell4 = new LinearLayout(c);
		cell4.setMinimumWidth(WidthColumn1);
		// Right gravity in the left column and left gravity in the right column keep both arrows
		// next to the message.
		cell4.setGravity(Gravity.RIGHT);
		
		cell4.addView(prevButton);
		
		containerCellLeft.addView(cell4);
		containerRow2.addView(containerCellLeft);
		
		
		LinearLayout containerCellCenter = new LinearLayout(c);
		containerCellCenter.setGravity(Gravity.CENTER);
		containerCellCenter.setMinimumHeight(heightRow2);
		containerCellCenter.setMinimumWidth(WidthColumn2);
		
		
		// Lets a message longer than the centre cell scroll instead of being cut off.
		ScrollView v = new ScrollView(c);
		
		LinearLayout msgContainer = new LinearLayout(c);
		msgContainer.setGravity(Gravity.CENTER);
		msgContainer.addView(menuMessage);
		
		
		v.addView(msgContainer);
		
		containerCellCenter.addView(v);
		containerRow2.addView(containerCellCenter);
		
		
		LinearLayout containerCellRight = new LinearLayout(c);
		containerCellRight.setGravity(Gravity.CENTER);
		containerCellRight.setMinimumHeight(heightRow2);
		containerCellRight.setMinimumWidth(WidthColumn3);
		
		LinearLayout cell6 = new LinearLayout(c);
		cell6.setMinimumWidth(WidthColumn3);
		cell6.setGravity(Gravity.LEFT);
		
		
		
		cell6.addView(nextButton);
		
		containerCellRight.addView(cell6);
		
		containerRow2.addView(containerCellRight);
		
	
		
		LinearLayout containerRow3CellLeft = new LinearLayout(c);
		// Top gravity keeps the bottom-row buttons just under the message rather than centred in
		// the 40% row.
		containerRow3CellLeft.setGravity(Gravity.TOP);
		containerRow3CellLeft.setMinimumHeight(heightRow3);
		containerRow3CellLeft.setMinimumWidth(WidthColumn1);
		
		LinearLayout cell7 = new LinearLayout(c);
		cell7.setMinimumWidth(WidthColumn1);
		cell7.setGravity(Gravity.RIGHT);
		
		cell7.addView(helpButton);

		containerRow3CellLeft.addView(cell7);
		
		containerRow3.addView(containerRow3CellLeft);
		
		
		
		LinearLayout containerRow3CellCenter = new LinearLayout(c);
		containerRow3CellCenter.setGravity(Gravity.TOP);
		containerRow3CellCenter.setMinimumHeight(heightRow3);
		containerRow3CellCenter.setMinimumWidth(WidthColumn2);

		
		LinearLayout cell8 = new LinearLayout(c);
		cell8.setGravity(Gravity.CENTER);
		cell8.setMinimumWidth(WidthColumn2);
		cell8.setOrientation(LinearLayout.HORIZONTAL);
		
		cell8.addView(soundButton);
		// Gap of `5 * SCREEN_RATIO_WIDTH`, truncated to whole pixels, between the three centre
		// buttons.
		cell8.addView(getEmptySpaceVertical(c, (int)(5 * ScreenInfo.SCREEN_RATIO_WIDTH)) );
		cell8.addView(resumeButton);
		cell8.addView(getEmptySpaceVertical(c, (int)(5 * ScreenInfo.SCREEN_RATIO_WIDTH)) );
		cell8.addView(restartButton);
		
		containerRow3CellCenter.addView(cell8);
		
		containerRow3.addView(containerRow3CellCenter);
		
		
		LinearLayout containerRow3CellRight = new LinearLayout(c);
		containerRow3CellRight.setGravity(Gravity.TOP);
		containerRow3CellRight.setMinimumHeight(heightRow3);
		containerRow3CellRight.setMinimumWidth(WidthColumn3);
		
		LinearLayout cell9 = new LinearLayout(c);
		cell9.setMinimumWidth(WidthColumn3);
		cell9.setGravity(Gravity.LEFT);
		
		cell9.addView(quitButton);
		
		containerRow3CellRight.addView(cell9);
		containerRow3.addView(containerRow3CellRight);
		
		
		
		containerColumns.addView(containerRow1);
		containerColumns.addView(containerRow2);
		containerColumns.addView(containerRow3);
		
		return containerColumns;
	}


	/**
	 * Disabled buttons become `INVISIBLE`, not `GONE`, so they keep their space and the grid does
	 * not shift between calls. A score of 0 adds nothing below the message. A positive score adds
	 * a rating bar and a negative score adds a skip-level button. Null title or message become
	 * empty text.
	 */
	public void show(Context c, boolean prevButtonEnabled,
			boolean nextButtonEnabled, boolean totalResumeButtonEnabled, float score, String title, String msg) {

		if(prevButtonEnabled) prevButton.setVisibility(View.VISIBLE);
		else prevButton.setVisibility(View.INVISIBLE);

		if(nextButtonEnabled) nextButton.setVisibility(View.VISIBLE);
		else nextButton.setVisibility(View.INVISIBLE);

		if(totalResumeButtonEnabled) resumeButton.setVisibility(View.VISIBLE);
		else resumeButton.setVisibility(View.INVISIBLE);
		
		
		// Cleared first so a rating or skip button from an earlier `show` does not remain.
		scoreButtonSkip.removeAllViews();
		if(score != 0){
			
			LinearLayout l = createRatingScore(c, score); 
			
			
			// Guards the null that `createRatingScore` returns for a score of 0.
			if(l != null)
				scoreButtonSkip.addView(l);
			
		}
		if(title == null)
			title = "";
		if(msg == null)
			msg = "";
		
		titleView.setText(title);
		msgView.setText(msg);
		
		MyMenu.root_center_ingame_menu.setVisibility(View.VISIBLE);
		MyMenu.root_center_ingame_menu_background.setVisibility(View.VISIBLE);
		MyMenu.root_bottom.setVisibility(View.VISIBLE);

		MyMenu.root_right_missions.setVisibility(View.VISIBLE);
	}

	/**
	 * `GONE` removes the panel, backdrop, bottom root and mission root from layout entirely.
	 */
	public void hide() {	
		MyMenu.root_center_ingame_menu_background.setVisibility(View.GONE);
		MyMenu.root_center_ingame_menu.setVisibility(View.GONE);
		MyMenu.root_bottom.setVisibility(View.GONE);
		

		MyMenu.root_right_missions.setVisibility(View.GONE);
	}

	/**
	 * Minimum size is half the screen each way. The title is drawn in the game font at size 20 and
	 * the message at size 15 in the default font, both centred.
	 */
	private LinearLayout createMenuMsg(Context c){
		
		int width = (int)(ScreenInfo.DEVICE_SCREEN_WIDTH * 0.5f);
		int height = (int)(ScreenInfo.DEVICE_SCREEN_HEIGHT * 0.5f);
		
		LinearLayout menuContainer = new LinearLayout(c);

		menuContainer.setOrientation(LinearLayout.VERTICAL);
		menuContainer.setGravity(Gravity.CENTER);
		
		menuContainer.setMinimumWidth(width);
		menuContainer.setMinimumHeight(height);

		titleView = new TextView(c);

		titleView.setText("");
		titleView.setTextSize(20);

		titleView.setTextColor(c.getResources().getColor(R.color.Lightgreen));
		titleView.setGravity(Gravity.CENTER);
	
		titleView.setTypeface(FontsInfo.gameFont);
		msgView = new TextView(c);
		msgView.setText("\n");
		msgView.setTextSize(15);

		msgView.setTextColor(c.getResources().getColor(R.color.Lightgreen));
		msgView.setGravity(Gravity.CENTER);
		
		
		menuContainer.addView(titleView);
		menuContainer.addView(msgView);
		
		scoreButtonSkip = new LinearLayout(c);
		scoreButtonSkip.setMinimumWidth(width);
		scoreButtonSkip.setGravity(Gravity.CENTER);
		menuContainer.addView(scoreButtonSkip);
		
		return menuContainer;	
	}

	/**
	 * Returns null when score is exactly 0. A positive score uses the shared rating bar from
	 * `LevelMenu`. A negative score builds a skip button whose click opens `InGame`'s skip layout
	 * with this context.
	 */
	private LinearLayout createRatingScore(Context c, float score){
		LinearLayout ll = null;
		if(score > 0)
			ll = LevelMenu.myScore_RatingBar.getRatingBar(score);
		else if(score < 0){
			ll = new LinearLayout(c);
			
			Button b = new Button(c);
			b.setText(c.getResources().getString(R.string.LevelMenu_SkipThisLevel));
			b.setTextSize(18);
			b.setBackgroundResource(R.drawable.my_button_editor_accepted);
			// The context is copied into a final local so the anonymous listener can capture it.
			final Context cc = c;
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InGame.showSkipLayout(cc);
					
				}
			});
			
			ll.addView(b);
		}
			
		
		return ll;
	}


	/**
	 * A null listener leaves the button invisible rather than removed, so its wrapper still
	 * reserves `width` in the row.
	 */
	public static LinearLayout getButton(Context c, int idResource, View.OnClickListener onCl, int width){
		Button b = new Button(c);

		b.setBackgroundResource(idResource);
		if(onCl != null)
			b.setOnClickListener(onCl);
		else
			b.setVisibility(View.INVISIBLE);
		LinearLayout l = new LinearLayout(c);
		l.setGravity(Gravity.CENTER);
		l.addView(b);
		l.setMinimumWidth(width);



		return l;
	}
	
	
	/**
	 * An empty layout whose minimum width acts as a horizontal spacer inside a horizontal row.
	 */
	private static LinearLayout getEmptySpaceVertical(Context c, int width){
		LinearLayout emptySpace1 = new LinearLayout(c);
		emptySpace1.setMinimumWidth(width);
		return emptySpace1;
	}
	
	private LinearLayout getMissionButton(Context c){
		// Button width is a quarter of the screen height.
		Button mission = ViewCreator.createButtonStringW(c, "Missions", (int)(ScreenInfo.DEVICE_SCREEN_HEIGHT/4f));
		mission.setBackgroundResource(R.drawable.my_button_update_2);
		mission.setWidth((int)(ScreenInfo.DEVICE_SCREEN_HEIGHT/4f));
		mission.setTextSize(18);
		mission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MissionManager.showActualMission();
			}
		});
			
		LinearLayout l = new LinearLayout(c);
		l.setGravity(Gravity.CENTER);
		l.addView(mission);

		return l;
	}
	
	
	
	/**
	 * The icon starts from the stored sound setting. Each click reads the setting again rather
	 * than caching it, flips it, stores it, applies it to `Music` and swaps the icon on the
	 * clicked view.
	 */
	private static LinearLayout getSoundButton(Context c, int width){
		Button sound = new Button(c);
		
		int currentSound = UserProfile.getSoundEnabled();
		
		if(currentSound == Music.MUSIC_ON)
			sound.setBackgroundResource(R.drawable.sound_enabled);
		else
			sound.setBackgroundResource(R.drawable.sound_disabled);
		
		sound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(UserProfile.getSoundEnabled() == Music.MUSIC_ON){
					UserProfile.setSoundEnabled(false, true);
					Music.setSound(false);
					view.setBackgroundResource(R.drawable.sound_disabled);
				}
				else{
					UserProfile.setSoundEnabled(true, true);
					Music.setSound(true);
					view.setBackgroundResource(R.drawable.sound_enabled);
				}
			
				
			}
		});
		
		LinearLayout l = new LinearLayout(c);
		l.setGravity(Gravity.CENTER);
		l.addView(sound);
		l.setMinimumWidth(width);



		return l;
	}
	
}
