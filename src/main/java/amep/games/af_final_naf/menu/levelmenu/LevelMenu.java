/*
 * Builds and drives the level-selection screen, which has three views: a grid of level groups, the
 * level buttons of one group, and a detail view of one level with play, rate, score, details and a
 * world highscore table. The static currentVisualization, levelGroup and levelSelectedIdGlobal
 * decide which view is shown and for what, and click handlers change them and call onRefresh.
 * onRefresh rebuilds every view from scratch into MyMenu.root_center_menu and MyMenu.root_right.
 * initialize is expected to run before the first onRefresh, because the group grid, the score bar
 * and the OS icons use the bitmaps and bars it creates. Update buttons check or ask for a
 * username, then start a worker thread that sleeps, downloads through LevelManager or
 * LevelNetwork, and reports through handleNetworkError, which posts alerts or toasts, closes the
 * progress dialog and messages the refresh handler.
 */
package amep.games.af_final_naf.menu.levelmenu;

import amep.games.af_final_naf.Constants;
import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.GameNetwork;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.draw.MyRatingBar;
import amep.games.af_final_naf.draw.TextureManager;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.mission.MissionManager;
import amep.games.af_final_naf.util.Utils;
import amep.games.af_final_naf.util.ViewCreator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Registers itself with the LEVEL_MENU id. Most navigation state is static, so it outlives any one
 * instance and is shared with click handlers and worker threads.
 */
public class LevelMenu extends MyMenu{

	/**
	 * Set by whichever update button was tapped last: true for the button on the right panel,
	 * false for the small one in the highscore table. update and handleNetworkError read it later,
	 * the latter on the worker thread.
	 */
	private boolean				updateAll				= true;

	/**
	 * Levels per group: group g covers ids g*80+1 to g*80+80, so group 2 covers 161 to 240.
	 */
	public static final int		GROUPS_LEVEL_NUM		= 80;
	/**
	 * Recomputed on every onRefresh as the level count divided by GROUPS_LEVEL_NUM, rounded up.
	 */
	public static int			TOTAL_GROUPS;

	/**
	 * Buttons per row in the group view, so a full group of 80 fills ten rows.
	 */
	public static final int		NUM_LEVEL_PER_ROW		= 8;

	/**
	 * Zero-based index of the group shown in the group view. It stays -1 until a group tile is
	 * tapped or setCorrectGroup assigns it.
	 */
	public static int			levelGroup				= -1;
	/**
	 * One-based global id used by the detail view, by play, vote and highscore lookups, and by the
	 * single-level update.
	 */
	public static int			levelSelectedIdGlobal	= 1;
	/**
	 * Records the id of the last tapped locked level before the in-app purchase message is sent.
	 */
	public static int			levelSelectedLockedIdGlobal = 1;

	/**
	 * Screen ids. onKeyUp steps back from level to group to global, and from global opens the main
	 * menu.
	 */
	public static int			VISUALIZATION_GLOBAL	= 0;
	public static int			VISUALIZATION_GROUP		= 1;
	public static int			VISUALIZATION_LEVEL		= 2;
	public static int			currentVisualization	= VISUALIZATION_GLOBAL;

	// score star handler
	public final int[]			scoreStarImages			= { R.drawable.yellow_star_0, R.drawable.yellow_star_050, R.drawable.yellow_star_full, };
	/**
	 * Scale for the score bar: the ratio of your score to the highscore is multiplied by this, so
	 * 600 against 1200 shows 2.5.
	 */
	private final int			scoreNumStars			= 5;
	private MyRatingBar			myLevelRating_RatingBar;
	/**
	 * Drawables handed to the MyRatingBar that shows a level's average rating in the rate dialog.
	 */
	private final int[]			ratingStarImages		= { R.drawable.green_star_0, R.drawable.green_star_025, R.drawable.green_star_050, R.drawable.green_star_075, R.drawable.green_star_full, };
	private final int			ratingNumStars			= 5;

	/**
	 * Static, so it is shared by every instance; initialize replaces it on each call.
	 */
	public static MyRatingBar	myScore_RatingBar;
	private int					scoreStarHeight;
	private int					ratingStarHeight;

	/**
	 * Drawn left of the position cell in highscore rows when the OS feature is on; getRow picks
	 * one by the row's os value.
	 */
	private static Drawable		os_android;
	private static Drawable		os_ios;

	// score bitmap handler
	public static Bitmap		yellowStar;
	public static BitmapDrawable	yellowStarDrawable;
	
	// locked
	public static Bitmap		lockingBmp;
	public static BitmapDrawable	lockingDrawable;

	// android: levels synch
	public static Handler		refresh;

	/**
	 * Created by updateSingleLevel or updateAll, retitled through writeProgressMessage, and
	 * cancelled in handleNetworkError.
	 */
	public static AlertDialog	synchProgressDialog;
	/**
	 * Copied into the dialog by the writeProgressMessage handler, so it must be set before that
	 * handler is messaged.
	 */
	public static String		progressMessage			= "";
	public static Handler		writeProgressMessage;
	/**
	 * Only the full synchronisation thread is kept here; the single-level thread is not stored.
	 */
	public static Thread		synchThread				= null;

	// Layout background color
	public int					colorPos;
	public int					colorUsername;
	public int					colorScore;
	/**
	 * Unlike the three text colours above, these two hold drawable resource ids. They are applied
	 * with setBackgroundResource to give alternating row backgrounds.
	 */
	public int					colorRowEven;
	public int					colorRowOdd;

	public LevelMenu() {
		super(MyMenu.LEVEL_MENU);
	}

	/**
	 * Creates the scaled icons, the two star bars and the progress-message handler; all of them
	 * are static or reused by later refreshes.
	 */
	public void initialize(Context context) {
		// OS icons scale with screen height and stars with screen width. For example, a height
		// ratio of 2 gives 50-pixel OS icons.
		int dim = (int) (25 * ScreenInfo.SCREEN_RATIO_HEIGHT);
		Bitmap bitmap = TextureManager.createBitmaps(R.drawable.os_ios, dim, dim);
		os_ios = new BitmapDrawable(bitmap);
		os_ios.setBounds(0, 0, dim, dim);

		bitmap = TextureManager.createBitmaps(R.drawable.os_android, dim, dim);
		os_android = new BitmapDrawable(bitmap);
		os_android.setBounds(0, 0, dim, dim);

		scoreStarHeight = (int) (32.0f * ScreenInfo.SCREEN_RATIO_WIDTH);
		// Both bars use the same star size.
		ratingStarHeight = scoreStarHeight;

		myScore_RatingBar = new MyRatingBar(context, scoreStarImages, scoreStarHeight, scoreStarHeight, scoreNumStars);
		myLevelRating_RatingBar = new MyRatingBar(context, ratingStarImages, ratingStarHeight, ratingStarHeight, ratingNumStars);

		// yellow star
		int width = (int) (32.0f * ScreenInfo.SCREEN_RATIO_WIDTH);
		yellowStar = TextureManager.createBitmaps(R.drawable.yellow_star_full, width, width);
		yellowStarDrawable = new BitmapDrawable(yellowStar);
		yellowStarDrawable.setBounds(0, 0, width, width);
		
		// locking icon
		lockingBmp = TextureManager.createBitmaps(R.drawable.lock_icon_group_levels, width*2, width*2);
		// The lock icon is twice the star's side on each axis.
		lockingDrawable = new BitmapDrawable(lockingBmp);
		lockingDrawable.setBounds(0, 0, width*2, width*2);
		
		// Built here, on the thread that calls initialize, so that synchronize can post to it from
		// elsewhere and the dialog text is still changed on this thread. synchProgressDialog must
		// already exist when a message arrives.
		writeProgressMessage = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String text = progressMessage;
				synchProgressDialog.setMessage(text);
			}
		};

	}

	@Override
	public void onCreate(final Context context) {
		// Text colours for the highscore columns: position, username and score.
		colorPos = context.getResources().getColor(R.color.LightGreen);
		colorUsername = context.getResources().getColor(R.color.White);
		colorScore = context.getResources().getColor(R.color.Yellow);

		colorRowEven = R.drawable.row_even;
		colorRowOdd = R.drawable.row_odd;

		// Lets handleNetworkError, which runs on a worker thread, have the screen rebuilt on this
		// handler's thread. The context is captured once, here.
		refresh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onRefresh(context);
			}
		};

		onRefresh(context);
	}

	@Override
	public void onDestroy(Context context) {
		// Layout cleanup is left to MenuManager; the static navigation state is kept for the next
		// visit.
		MenuManager.flushLayouts();
	}

	@Override
	public boolean onKeyDown(Context context, int keyCode, KeyEvent event) {
		// Key-downs are never handled here; all navigation happens on key-up.
		return false;
	}

	@Override
	public boolean onKeyUp(Context context, int keyCode, KeyEvent event) {
		boolean to_return = false;
		// Back moves one view outward and rebuilds the screen; from the global view it leaves to
		// the main menu without a refresh.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentVisualization == VISUALIZATION_GLOBAL) {
				MenuManager.open(context, MyMenu.MAIN_MENU);
			} else if (currentVisualization == VISUALIZATION_GROUP) {
				currentVisualization = VISUALIZATION_GLOBAL;
				onRefresh(context);
			} else if (currentVisualization == VISUALIZATION_LEVEL) {
				currentVisualization = VISUALIZATION_GROUP;
				onRefresh(context);
			}
			// Back is always consumed, and every other key returns false.
			to_return = true;
		}
		return to_return;
	}

	public void onRefresh(final Context context) {
		
		// Called on every rebuild, not only on the first.
		MissionManager.initialize();
		
		// For example, 170 levels give 170/80 = 2, and because 2*80 = 160 is less than 170 a
		// third, partial group is added. Exactly 160 levels give 2.
		TOTAL_GROUPS = LevelManager.getTotalLevelLength() / GROUPS_LEVEL_NUM;
		if(TOTAL_GROUPS*GROUPS_LEVEL_NUM < LevelManager.getTotalLevelLength()){
			TOTAL_GROUPS++; // one more
		}
		
		LinearLayout l = new LinearLayout(context);
		l.setBackgroundResource(R.drawable.backtrans);
		l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		int standardEmptySpace = (int) (15.0f * ScreenInfo.SCREEN_RATIO_HEIGHT);
		// LEFT
		// header
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(getHeader(context));
		// Built before the view branch but placed in the right panel at the end. true selects full
		// synchronisation.
		LinearLayout updateButton = getUpdateButton(context, true, context.getResources().getString(R.string.LevelMenu_Update));
		l.addView(getEmptySpaceHorizontal(context, standardEmptySpace));

		// Only one branch runs. The global and group views are wrapped in a ScrollView, while the
		// level view's left half scrolls on its own.
		if (currentVisualization == VISUALIZATION_GLOBAL) {
			ScrollView sc = new ScrollView(context);
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(getLevelGroups(context));

			sc.addView(ll);
			l.addView(sc);
		} else if (currentVisualization == VISUALIZATION_GROUP) {
			l.addView(getGroupHeader(context));
			l.addView(getEmptySpaceHorizontal(context, standardEmptySpace));

			ScrollView sc = new ScrollView(context);
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(getLevelsOfTheGroup(context));

			sc.addView(ll);
			l.addView(sc);
		} else if (currentVisualization == VISUALIZATION_LEVEL) {
			l.addView(getLevelHeader(context));
			l.addView(getEmptySpaceHorizontal(context, standardEmptySpace * 2));

			LinearLayout ll = new LinearLayout(context);
			ll.addView(getLevelHalfLeft(context));
			ll.addView(getLevelHalfRight(context));
			ll.setOrientation(LinearLayout.HORIZONTAL);
			l.addView(ll);

		}

		// Replaces the backtrans background set at the top, so only title_back remains.
		l.setBackgroundResource(R.drawable.title_back);

		// Add it to the center location.
		MenuManager.removeAllChilds(MyMenu.root_center_menu);
		// The centre panel was cleared just before, so each refresh shows only the newly built
		// layout.
		MyMenu.root_center_menu.addView(l);
		MyMenu.root_center_menu.setVisibility(View.VISIBLE);

		// Add it to the right location.
		MenuManager.removeAllChilds(MyMenu.root_right);

		// The right panel holds the update button and then the missions button, in every view.
		MyMenu.root_right.addView(updateButton);
		
		MyMenu.root_right.addView(getMissionButton(context));
		
		MyMenu.root_right.setVisibility(View.VISIBLE);
	}

	/**
	 * Intentionally does nothing.
	 */
	public void onWindowFocusChanged(Context context, boolean hasFocus) {

	}

	/**
	 * Builds the title row: the title, the remaining credits, a spacer and, only when in-app
	 * purchase is on, a purchase button.
	 */
	private LinearLayout getHeader(final Context context) {
		LinearLayout container = new LinearLayout(context);

		LinearLayout levelTitle = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(android.view.Gravity.LEFT);
		{
			// title
			LinearLayout level2Title = new LinearLayout(context);
			level2Title.setOrientation(LinearLayout.VERTICAL);
			{
				TextView levelTitleString = new TextView(context);
				levelTitleString.setText(context.getResources().getString(R.string.LevelMenu_Levels));
				levelTitleString.setTextColor(context.getResources().getColor(R.color.White));
				levelTitleString.setTextSize(28);
				level2Title.addView(levelTitleString);
				
				// The credits count is read at build time and changes on screen only after the
				// next onRefresh.
				level2Title.addView(ViewCreator.createTextView(context, UserProfile.getCreditsLeft()+" credits"));
			}
			levelTitle.addView(level2Title);

			levelTitle.setGravity(android.view.Gravity.LEFT);
			levelTitle.setPadding((int) (10.0f * ScreenInfo.SCREEN_RATIO_WIDTH), (int) (4.0f * ScreenInfo.SCREEN_RATIO_WIDTH), 0, 0);
		}
		container.setMinimumWidth((int) ScreenInfo.DEVICE_SCREEN_WIDTH);
		container.addView(levelTitle);
		container.setPadding((int) (10.0f * ScreenInfo.SCREEN_RATIO_WIDTH), (int) (3.0f * ScreenInfo.SCREEN_RATIO_WIDTH), 0, 0);
		
		Button b = new Button(context);
		b.setBackgroundResource(R.drawable.my_button_purchase);
		// Square button whose side is one seventh of the screen height.
		b.setWidth((int) (ScreenInfo.DEVICE_SCREEN_HEIGHT / 7.0f));
		b.setHeight((int) (ScreenInfo.DEVICE_SCREEN_HEIGHT / 7.0f));
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only sends an empty message to Game's purchase handler; the dialog itself is
				// built there.
				Game.inapp_purchase_home_alert.sendEmptyMessage(0);
			}
		});
		// Spacer one eighth of the screen width between the title and the purchase button.
		container.addView(getEmptySpaceVertical(context, (int)(ScreenInfo.DEVICE_SCREEN_WIDTH/8.0f)));
		
		if(GameHandler.WITH_INAPP_PURCHASE) container.addView(b);
		return container;
	}
	
	/**
	 * The button's width is a quarter of the screen height, and tapping it shows the current
	 * mission through MissionManager.
	 */
	private LinearLayout getMissionButton(final Context context){
		Button mission = ViewCreator.createButtonStringW(context, "Missions", (int) (ScreenInfo.DEVICE_SCREEN_HEIGHT / 4.0f));
		mission.setBackgroundResource(R.drawable.my_button_update_2);
		mission.setWidth((int) (ScreenInfo.DEVICE_SCREEN_HEIGHT / 4.0f));
		mission.setTextSize(18);
		mission.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MissionManager.showActualMission();
			}
		});
		
		LinearLayout l = new LinearLayout(context);
		l.setGravity(android.view.Gravity.CENTER);
		l.addView(mission);
		
		return l;
	}

	/**
	 * Left half of the level view: play and rate buttons, the score stars and the details table
	 * for levelSelectedIdGlobal. If no LevelInfo is found, the scroll view is returned empty.
	 */
	private ScrollView getLevelHalfLeft(final Context context) {
		ScrollView containerC = new ScrollView(context);

		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setMinimumWidth((int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 2.0f));

		LevelInfo info = LevelManager.getLevelInfo(levelSelectedIdGlobal);
		if (info != null) {
			// Stars equal your score divided by the highscore, times 5. For example, 600 of 1200
			// gives 2.5 stars.
			LinearLayout yourscore = myScore_RatingBar.getRatingBar((float) info.getYourscore() / (float) info.highscore * (float) scoreNumStars);

			LinearLayout row1 = new LinearLayout(context);
			row1.setOrientation(LinearLayout.HORIZONTAL);
			row1.setGravity(android.view.Gravity.CENTER);

			// Each button is a quarter of the screen wide, so the pair spans this half.
			int widthplay = (int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 4.0f);
			row1.addView(getPlayButton(context, widthplay));
			row1.addView(getRateButton(context, widthplay));

			container.addView(row1);
			container.addView(getEmptySpaceHorizontal(context, (int) (15.0f * ScreenInfo.SCREEN_RATIO_HEIGHT)));
			container.addView(yourscore);
			container.addView(getEmptySpaceHorizontal(context, (int) (15.0f * ScreenInfo.SCREEN_RATIO_HEIGHT)));
			container.addView(getLevelDetails(context));

			container.setGravity(android.view.Gravity.CENTER);
			
			containerC.addView(container);
		}
		return containerC;
	}

	/**
	 * Shows author, your score and highscore as label and value rows. It returns the outer centred
	 * container when the level exists and the empty inner one otherwise.
	 */
	private LinearLayout getLevelDetails(final Context context) {
		LinearLayout container2 = new LinearLayout(context);
		container2.setMinimumWidth((int) ScreenInfo.DEVICE_SCREEN_WIDTH/2);
		container2.setGravity(android.view.Gravity.CENTER);
		
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(android.view.Gravity.CENTER);
		container.setMinimumWidth((int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 2.0f * 0.75f));


		{
			// details
			TextView title = new TextView(context);
			title.setText(context.getResources().getString(R.string.LevelMenu_LevelDetails));
			title.setTextSize(18);
			title.setTextColor(context.getResources().getColor(R.color.White));
			title.setGravity(android.view.Gravity.CENTER);

			String author = context.getResources().getString(R.string.LevelMenu_SubMenu_LevelDetails_Author);
			String ys = context.getResources().getString(R.string.LevelMenu_SubMenu_LevelDetails_YourScore);
			String hs = context.getResources().getString(R.string.LevelMenu_SubMenu_LevelDetails_Highscore);
			String[] labels = { author, ys, hs };

			String[] defs;
			LevelInfo info = LevelManager.getLevelInfo(levelSelectedIdGlobal);
			if (info != null) {
				int yoursc = info.getYourscore();
				// Scores of 10 or less are displayed as 0, so 8 shows as 0 and 11 shows as 11. The
				// stored value is not changed.
				if (yoursc <= 10) {
					yoursc = 0;
				}
				// The values are padded with three spaces and ordered to match labels index by
				// index.
				defs = new String[] { "   " + info.author, "   " + yoursc, "   "+info.highscore };
				for (int i = 0; i < labels.length; i++) {
					String[] s = new String[] { labels[i], defs[i] };

					LinearLayout row = new LinearLayout(context);
					row.setOrientation(LinearLayout.HORIZONTAL);
					row.setGravity(android.view.Gravity.CENTER);
					TextView t = ViewCreator.createTextView(context, s[0]);
					t.setGravity(android.view.Gravity.CENTER);
					t.setTextColor(context.getResources().getColor(R.color.White));
					t.setTextSize(14);
					
					TextView t2 = ViewCreator.createTextView(context, s[1]);
					t2.setGravity(android.view.Gravity.CENTER);
					t2.setTextColor(context.getResources().getColor(R.color.Yellow));
					t2.setTextSize(16);
					
					row.addView(t);
					row.addView(t2);
					
					// Even rows take colorRowEven and odd rows take colorRowOdd, starting even at
					// the author row.
					if (i % 2 == 0) {
						row.setBackgroundResource(colorRowEven);
					} else {
						row.setBackgroundResource(colorRowOdd);
					}
					container.addView(row);
				}
				
				container2.addView(container);
				// The outer container is returned, so the minimum width of half the screen
				// applies.
				container = container2; // return value
			}
		}
		return container;
	}

	/**
	 * The dialog content is built at tap time, so it shows the rating values current when opened.
	 */
	private LinearLayout getRateButton(final Context context, int width) {
		Button rate = new Button(context);
		rate.setText(context.getResources().getString(R.string.LevelMenu_Rate));
		rate.setWidth(width);
		rate.setBackgroundResource(R.drawable.my_button_update_2);
		rate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setView(getRatingLayout(context));
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		});
		LinearLayout l = new LinearLayout(context);
		l.addView(rate);
		return l;
	}

	/**
	 * Builds the dialog body: the average rating with its rater count on a MyRatingBar, then a
	 * standard RatingBar preset to your own rating that sends votes.
	 */
	private LinearLayout getRatingLayout(final Context context) {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		LevelInfo info = LevelManager.getLevelInfo(levelSelectedIdGlobal);
		if (info != null) {

			float rating = info.avgRating;
			float youtRating = info.getYourRating();
			String text = context.getResources().getString(R.string.LevelMenu_SubMenu_Rating) + " (" + info.totNumRaters + ") :";
			String text2 = context.getResources().getString(R.string.LevelMenu_SubMenu_RateNow);
			int textColor = context.getResources().getColor(R.color.White);

			TextView currRating = new TextView(context);
			currRating.setTextColor(textColor);
			currRating.setTextSize(20);
			currRating.setText(text);
			currRating.setGravity(android.view.Gravity.CENTER);
			// The average is read on a 0 to 100 scale and divided by 100/5 = 20, so an average of
			// 70 shows 3.5 stars.
			LinearLayout l = myLevelRating_RatingBar.getRatingBar(rating / ((float) 100 / (float) ratingNumStars));
			l.setPadding(0, (int) (5.0f * ScreenInfo.SCREEN_RATIO_HEIGHT), 0, 0);

			container.addView(currRating);
			container.addView(l);
			container.setGravity(android.view.Gravity.CENTER);

			TextView youRate = new TextView(context);
			youRate.setTextColor(textColor);
			youRate.setTextSize(20);
			youRate.setText(text2);
			youRate.setGravity(android.view.Gravity.CENTER);
			container.addView(youRate);

			RatingBar ratingBar = new RatingBar(context);
			ratingBar.setRating(youtRating);
			ratingBar.setNumStars(ratingNumStars);
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// Adding 0.99 and truncating rounds any fraction up to the next whole star
					// while keeping whole values: 2.5 becomes 3 and 3.0 stays 3.
					float vote = ratingBar.getRating() + 0.99f;
					ratingBar.setRating((int) (vote));
					// The level id is read when the rating changes, not when the dialog was built.
					LevelManager.vote((int) vote, levelSelectedIdGlobal);

				}
			});
			container.addView(ratingBar);
		}
		return container;
	}

	/**
	 * GameHandler.levelSelected must be set before INGAME opens, so the game starts with the
	 * chosen level's info.
	 */
	private LinearLayout getPlayButton(final Context context, int width) {
		Button play = new Button(context);
		play.setText(context.getResources().getString(R.string.LevelMenu_Play));
		play.setWidth(width);
		play.setBackgroundResource(R.drawable.my_button_update_2);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameHandler.levelSelected = LevelManager.getLevelInfo(levelSelectedIdGlobal);
				MenuManager.open(context, MyMenu.INGAME);
			}
		});
		LinearLayout l = new LinearLayout(context);
		l.addView(play);
		return l;
	}

	/**
	 * type true gives the large text button for full synchronisation. type false gives a square
	 * image button one twentieth of the screen wide that updates only the selected level.
	 */
	private LinearLayout getUpdateButton(final Context context, final boolean type, String text) {
		Button update = new Button(context);

		if (type) {
			update.setBackgroundResource(R.drawable.my_button_update_2);
		} else {
			// Transform in an image
			int width = (int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 20.0f);
			update.setBackgroundResource(R.drawable.update_button);
			update.setWidth(width);
			update.setHeight(width);

		}
		update.setText(text);
		update.setTextSize(18);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before any branch, so a username dialog shown here still leads to the right
				// kind of update.
				updateAll = type;

				// A username already marked sent is checked again. If it now fails, it is marked
				// not sent and the dialog asks for a new one; otherwise the update starts at once.
				if (UserProfile.getUsernameSent() == UserProfile.USERNAME_SENT) {
					String errorMsg = Utils.checkUsername(context, UserProfile.getUsername());
					if (errorMsg != null) {
						UserProfile.setUsernameSent(UserProfile.USERNAME_NOT_SENT, true);
						AlertDialog d = createInsertUsernameDialog(context);
						if (d != null)
							d.show();
					} else
						update(context);
				} else {
					AlertDialog d = createInsertUsernameDialog(context);
					if (d != null)
						d.show();
				}
			}
		});
		LinearLayout l = new LinearLayout(context);
		l.setGravity(android.view.Gravity.CENTER);
		l.addView(update);
		return l;
	}

	/**
	 * Right half of the level view: the world highscore table, centred in half the screen width.
	 */
	private LinearLayout getLevelHalfRight(final Context context) {
		LinearLayout container = new LinearLayout(context);
		container.setMinimumWidth((int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 2.0f));

		container.addView(getWorldHighscore(context));
		container.setGravity(android.view.Gravity.CENTER);
		return container;
	}

	/**
	 * Builds a scrollable table with a title row carrying the single-level update button, a column
	 * header row, and one row per highscore of the selected level.
	 */
	private LinearLayout getWorldHighscore(final Context context) {
		LinearLayout tabTopScores = new LinearLayout(context);

		// Column widths are half of 140, 480 and 240 scaled by the width ratio. At a ratio of 1
		// that gives 70, 240 and 120 pixels.
		int widthPos = (int) (140 * ScreenInfo.SCREEN_RATIO_WIDTH) / 2;
		int widthUsername = (int) (480 * ScreenInfo.SCREEN_RATIO_WIDTH) / 2;
		int widthScore = (int) (240 * ScreenInfo.SCREEN_RATIO_WIDTH) / 2;
		int[] widths = { widthPos, widthUsername, widthScore };
		int[] colors = { colorPos, colorUsername, colorScore };

		int heightTable = (int) (100.0f * ScreenInfo.SCREEN_RATIO_HEIGHT);
		tabTopScores.setMinimumHeight(heightTable);
		tabTopScores.setGravity(android.view.Gravity.CENTER_HORIZONTAL);

		ScrollView tbSCroll = new ScrollView(context);

		LinearLayout tableAll = new LinearLayout(context);
		LinearLayout tableHeader = new LinearLayout(context);
		LinearLayout table = new LinearLayout(context);

		LinearLayout tableHeaderWithButton = new LinearLayout(context);
		tableHeaderWithButton.setMinimumWidth(widthPos + widthUsername + widthScore);
		tableHeaderWithButton.setGravity(android.view.Gravity.CENTER);
		tableHeaderWithButton.setOrientation(LinearLayout.HORIZONTAL);
		{
			TextView tableHeader3 = ViewCreator.createTextView(context, context.getResources().getString(R.string.LevelMenu_WorldHighscore));
			tableHeader3.setTextColor(context.getResources().getColor(R.color.White));
			// The title spans the position and username columns, so the update button sits above
			// the score column.
			tableHeader3.setWidth(widthPos + widthUsername);
			tableHeader3.setTextSize(16);
			tableHeader3.setGravity(android.view.Gravity.CENTER);

			tableHeaderWithButton.addView(tableHeader3);
			LinearLayout tableHeaderButton = new LinearLayout(context);
			tableHeaderButton.setGravity(android.view.Gravity.RIGHT);
			tableHeaderButton.setMinimumWidth(widthScore);
			tableHeaderButton.addView(getUpdateButton(context, false, ""));

			tableHeaderWithButton.addView(tableHeaderButton);
		}
		tableAll.addView(tableHeaderWithButton);
		{
			tableAll.addView(tableHeader);

			LinearLayout lineRow = ViewCreator.createRow(context, true);
			lineRow.setMinimumWidth(widthPos + widthUsername + widthScore);
		}

		tableAll.addView(table);

		table.setOrientation(LinearLayout.VERTICAL);
		tableAll.setOrientation(LinearLayout.VERTICAL);
		tableAll.setGravity(android.view.Gravity.CENTER);
		tbSCroll.addView(tableAll);
		tabTopScores.addView(tbSCroll);

		tableHeader.setOrientation(LinearLayout.HORIZONTAL);
		tableHeader.setGravity(android.view.Gravity.CENTER);
		{
			TextView pos2 = ViewCreator.createTextView(context, context.getResources().getString(R.string.LevelMenu_WorldHighscore_pos));
			TextView username2 = ViewCreator.createTextView(context, context.getResources().getString(R.string.LevelMenu_WorldHighscore_username));
			TextView score2 = ViewCreator.createTextView(context, context.getResources().getString(R.string.LevelMenu_WorldHighscore_score));
			pos2.setGravity(android.view.Gravity.CENTER);
			username2.setGravity(android.view.Gravity.CENTER);
			score2.setGravity(android.view.Gravity.CENTER);
			pos2.setTextSize(14);
			username2.setTextSize(14);
			score2.setTextSize(14);
			pos2.setTextColor(colorPos);
			username2.setTextColor(colorUsername);
			score2.setTextColor(colorScore);
			pos2.setWidth(widthPos);
			username2.setWidth(widthUsername);
			score2.setWidth(widthScore);
			// Header row
			tableHeader.addView(pos2);
			tableHeader.addView(username2);
			tableHeader.addView(score2);

			// Scores come from the local database for the selected level and are ordered in place
			// before rows are built.
			WorldHighScore[] highscores = DBManager.getInstance().getHighscores(LevelManager.getLevelInfo(levelSelectedIdGlobal));
			WorldHighScore.orderHighscores(highscores);
			for (int i = 0; i < highscores.length; i++) {
				// Positions are one-based with a dot, e.g. "1.", "2.".
				String pos = (i + 1) + ".";
				String username = highscores[i].username;
				String score = "" + highscores[i].score;
				String[] str = { pos, username, score };

				LinearLayout row = getRow(context, widths, str, colors, highscores[i].os);
				if (i % 2 == 0) {
					row.setBackgroundResource(colorRowEven);
				} else {
					row.setBackgroundResource(colorRowOdd);
				}
				table.addView(row);
			}
		}

		return tabTopScores;
	}

	/**
	 * Builds one table row with one centred TextView per width entry, so width, str and colors
	 * must be the same length.
	 */
	private LinearLayout getRow(Context context, int[] width, String[] str, int[] colors, int os) {
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < width.length; ++i) {
			TextView t = ViewCreator.createTextView(context, str[i]);
			// The icon goes only on the position cell: os 0 shows the Android icon, os 1 the iOS
			// icon, and any other value none.
			if(GameHandler.WITH_OS_FEATURE_ENABLED && i == 0){
				if(os == 0){
					t.setCompoundDrawables(os_android, null, null, null);
				}else if(os == 1){
					t.setCompoundDrawables(os_ios, null, null, null);
				}
			}
			t.setGravity(android.view.Gravity.CENTER);
			t.setWidth(width[i]);
			t.setTextColor(colors[i]);
			row.addView(t);
		}
		row.setGravity(android.view.Gravity.CENTER);
		return row;
	}

	/**
	 * Returns an empty layout.
	 */
	public LinearLayout getLevelPreview(final Context context) {
		LinearLayout l = new LinearLayout(context);
		return l;
	}

	/**
	 * Spacer helpers: a bare layout with only a minimum height, or in getEmptySpaceVertical a
	 * minimum width.
	 */
	private LinearLayout getEmptySpaceHorizontal(final Context context, int height) {
		LinearLayout emptySpace1 = new LinearLayout(context);
		emptySpace1.setMinimumHeight(height);
		return emptySpace1;
	}

	private LinearLayout getEmptySpaceVertical(final Context context, int width) {
		LinearLayout emptySpace1 = new LinearLayout(context);
		emptySpace1.setMinimumWidth(width);
		return emptySpace1;
	}

	/**
	 * Title for the group view showing the id range of levelGroup, with wrap-around arrow buttons.
	 */
	private LinearLayout getGroupHeader(final Context context) {
		LinearLayout title = new LinearLayout(context);
		title.setOrientation(LinearLayout.HORIZONTAL);
		title.setGravity(android.view.Gravity.CENTER);
		{
			// title
			TextView titleString = new TextView(context);
			// For group 2 with 170 levels, start is 161 and end is 240, clipped to 170.
			int start = (levelGroup)*GROUPS_LEVEL_NUM+1;
			int end = (levelGroup)*GROUPS_LEVEL_NUM+GROUPS_LEVEL_NUM;
			int size = LevelManager.getTotalLevelLength();
			if(end > size) end = size;
			titleString.setText(context.getResources().getString(R.string.LevelMenu_DetailsHeader_levels) + " " + start + " - "+  end);
			titleString.setTextColor(context.getResources().getColor(R.color.White));
			titleString.setTextSize(22);
			titleString.setGravity(android.view.Gravity.CENTER);

			Button prev = new Button(context);
			prev.setText("<");
			prev.setTextSize(20);
			prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The buttons wrap around: before group 0 comes the last group, and after the
					// last comes group 0.
					if (levelGroup > 0) {
						levelGroup--;
					} else {
						levelGroup = TOTAL_GROUPS - 1;
					}
					onRefresh(context);
				}
			});

			Button next = new Button(context);
			next.setText(">");
			next.setTextSize(20);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (levelGroup < TOTAL_GROUPS - 1) {
						levelGroup++;
					} else {
						levelGroup = 0;
					}
					onRefresh(context);
				}
			});

			title.addView(prev);
			title.addView(titleString);
			title.addView(next);

			// Both arrows are wired but invisible, so they cannot be tapped; groups change only
			// from the group grid.
			prev.setVisibility(View.INVISIBLE);
			next.setVisibility(View.INVISIBLE);

			int widthButton = (int) (90 * ScreenInfo.SCREEN_RATIO_WIDTH);
			// The title takes the screen width minus three button widths.
			int widthString = (int) (ScreenInfo.DEVICE_SCREEN_WIDTH - (float) (widthButton * 3));
			prev.setWidth(widthButton);
			prev.setBackgroundResource(R.drawable.my_button_level_0_star);

			next.setWidth(widthButton);
			next.setBackgroundResource(R.drawable.my_button_level_0_star);

			titleString.setWidth(widthString);
			title.setGravity(android.view.Gravity.CENTER);
		}
		return title;
	}

	/**
	 * Title for the level view. It assumes getLevelInfo finds the selected id, since id_global is
	 * read without a null check.
	 */
	private LinearLayout getLevelHeader(final Context context) {
		LevelInfo levelSelected = LevelManager.getLevelInfo(levelSelectedIdGlobal);
		LinearLayout title = new LinearLayout(context);
		title.setOrientation(LinearLayout.HORIZONTAL);
		title.setGravity(android.view.Gravity.CENTER);
		{
			// title
			TextView titleString = new TextView(context);
			titleString.setText(context.getResources().getString(R.string.LevelMenu_DetailsHeader_level) + " " + levelSelected.id_global);
			titleString.setTextColor(context.getResources().getColor(R.color.White));
			titleString.setTextSize(22);
			titleString.setGravity(android.view.Gravity.CENTER);
			
			Button prev = new Button(context);
			prev.setText("<");
			prev.setTextSize(20);
			// The neighbours wrap around like the click handlers: before level 1 comes the last
			// level, and after the last comes level 1.
			LevelInfo levelPrev = null;
			if (levelSelected.id_global > 1) {
				levelPrev = LevelManager.getLevelInfo(levelSelected.id_global - 1);
			} else {
				levelPrev = LevelManager.getLevelInfo(LevelManager.getTotalLevelLength());
			}
			prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (levelSelectedIdGlobal > 1) {
						levelSelectedIdGlobal--;
					} else {
						levelSelectedIdGlobal = LevelManager.getTotalLevelLength();
					}
					// Keeps levelGroup matching the new level, so going back shows the group that
					// contains it.
					setCorrectGroup(levelSelectedIdGlobal);
					onRefresh(context);
				}
			});

			Button next = new Button(context);
			next.setText(">");
			next.setTextSize(20);
			LevelInfo levelNext = null;
			if (levelSelectedIdGlobal < LevelManager.getTotalLevelLength()) {
				levelNext = LevelManager.getLevelInfo(levelSelectedIdGlobal + 1);
			} else {
				levelNext = LevelManager.getLevelInfo(1);
			}
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (levelSelectedIdGlobal < LevelManager.getTotalLevelLength()) {
						levelSelectedIdGlobal++;
					} else {
						levelSelectedIdGlobal = 1;
					}
					setCorrectGroup(levelSelectedIdGlobal);
					onRefresh(context);
				}
			});

			title.addView(prev);
			// A neighbour that is locked hides its arrow.
			if(LevelManager.isLocked(levelPrev.id_global)) prev.setVisibility(View.INVISIBLE);
			title.addView(titleString);
			title.addView(next);
			if(LevelManager.isLocked(levelNext.id_global)) next.setVisibility(View.INVISIBLE);

			// level navigation is always hidden
			prev.setVisibility(View.INVISIBLE);
			next.setVisibility(View.INVISIBLE);

			int widthButton = (int) (90 * ScreenInfo.SCREEN_RATIO_WIDTH);
			int widthString = (int) (ScreenInfo.DEVICE_SCREEN_WIDTH - (float) (widthButton * 3));
			prev.setWidth(widthButton);
			prev.setBackgroundResource(R.drawable.my_button_level_0_star);

			next.setWidth(widthButton);
			next.setBackgroundResource(R.drawable.my_button_level_0_star);

			titleString.setWidth(widthString);
			title.setGravity(android.view.Gravity.CENTER);
		}
		return title;
	}

	/**
	 * Finds the group whose range contains id_global; 161 gives group 2. An id outside every group
	 * leaves levelGroup unchanged.
	 */
	private void setCorrectGroup(int id_global) {
		for (int i = 0; i < TOTAL_GROUPS; i++) {
			int start = i * GROUPS_LEVEL_NUM + 1;
			int end = i * GROUPS_LEVEL_NUM + GROUPS_LEVEL_NUM;
			if (id_global >= start && id_global <= end) {
				levelGroup = i;
				break;
			}
		}	
	}

	/**
	 * Builds the group grid four tiles per row. Unlocked tiles show their range and star total and
	 * open the group view; locked tiles show a credit price and an unlock dialog.
	 */
	private LinearLayout getLevelGroups(final Context context) {
		LinearLayout rootLL = new LinearLayout(context);
		rootLL.setOrientation(LinearLayout.VERTICAL);

		int dimLevelButton = (int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 4.0f);
		
		// With 3 groups this gives 1 row, and with 4 it gives 2, the second empty because of the
		// groupIndex test below.
		int rows = TOTAL_GROUPS / 4 + 1;
		final int totalLevels =  LevelManager.getTotalLevelLength();

		for (int i = 0; i < rows; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(android.view.Gravity.CENTER);

			for (int j = 0; j < 4; j++) {
	
				final int groupIndex = i * 4 + j;

				// Equals groupIndex*80+1. For example, row 1 and column 2 is group 6, which covers
				// 481 to 560.
				int start = ((i * GROUPS_LEVEL_NUM * 4) + 1) + (GROUPS_LEVEL_NUM * j);
				int end = (start) + GROUPS_LEVEL_NUM - 1;
				if (end > totalLevels)
					end = totalLevels;

				LevelInfo level = LevelManager.getLevelInfo(start);
				
				// A group counts as open when its first level has a score above 0; group 0 is
				// always open. Indices at or past TOTAL_GROUPS get no tile.
				if (TOTAL_GROUPS > groupIndex && (level.yourscore > 0 || groupIndex <= 0)) {
					LinearLayout l = new LinearLayout(context);
					l.setGravity(android.view.Gravity.CENTER);
					l.setOrientation(LinearLayout.VERTICAL);
					
					TextView t1 = new TextView(context);
					t1.setText(context.getResources().getString(R.string.LevelMenu_DetailsHeader_levels) + "\n" + start + "-" + end);
					t1.setGravity(android.view.Gravity.CENTER);
					t1.setTextSize(18);

					int[] totalStarsAchieved = LevelManager.getTotalStarsAchieved(start, end);
					TextView t2 = new TextView(context);
					// Joins the two returned values with a dot, over a maximum of 5 stars per
					// level, so a full group shows "/400".
					t2.setText(totalStarsAchieved[0] + "." + totalStarsAchieved[1] + "/" + (((end - start) + 1) * 5));
					t2.setGravity(android.view.Gravity.CENTER);
					
					TextView t3 = new TextView(context);
					t3.setBackgroundDrawable(yellowStarDrawable);
					t3.setWidth(yellowStarDrawable.getBitmap().getWidth());

					LinearLayout lS = new LinearLayout(context);
					lS.setOrientation(LinearLayout.HORIZONTAL);
					lS.setGravity(android.view.Gravity.CENTER);
					lS.addView(t3);
					lS.addView(getEmptySpaceVertical(context, (int)(5*ScreenInfo.SCREEN_RATIO_WIDTH)));
					lS.addView(t2);
					
					t1.setTextColor(context.getResources().getColor(R.color.Black));
					t2.setTextColor(context.getResources().getColor(R.color.Black));

					l.addView(t1);
					l.addView(lS);
					
					l.setMinimumWidth(dimLevelButton);
					l.setMinimumHeight(dimLevelButton);
					// Backgrounds cycle through Constants.groupButtonsId by index modulo its
					// length.
					l.setBackgroundResource(Constants.groupButtonsId[groupIndex%Constants.groupButtonsId.length]);

					l.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentVisualization = VISUALIZATION_GROUP;
							levelGroup = groupIndex;
							onRefresh(context);
						}
					});
					row.addView(l);
					
				}else if (TOTAL_GROUPS > groupIndex){ // LOCKING
					LinearLayout l = new LinearLayout(context);
					l.setGravity(android.view.Gravity.CENTER);
					l.setOrientation(LinearLayout.VERTICAL);
					
					TextView t1 = new TextView(context);
					
					// The price rises by 100 per group: group 1 costs 800 and group 3 costs 1000.
					final int creditsNeeded = 800+(groupIndex-1)*100;
					
					t1.setText(creditsNeeded + "\n"+"Credits");
					t1.setGravity(android.view.Gravity.CENTER);
					t1.setTextSize(18);

					TextView t3 = new TextView(context);
					t3.setBackgroundDrawable(lockingDrawable);
					t3.setWidth(lockingDrawable.getBitmap().getWidth());
					t3.setHeight(lockingDrawable.getBitmap().getHeight());

					LinearLayout lS = new LinearLayout(context);
					lS.setOrientation(LinearLayout.HORIZONTAL);
					lS.setGravity(android.view.Gravity.CENTER);
					lS.addView(t3);
					
					t1.setTextColor(context.getResources().getColor(R.color.Black));

					l.addView(t1);
					l.addView(lS);
					
					l.setMinimumWidth(dimLevelButton);
					l.setMinimumHeight(dimLevelButton);
					l.setBackgroundResource(Constants.groupButtonsId[groupIndex%Constants.groupButtonsId.length]);

					// The group's first level id is captured for the dialog's unlock call.
					final int start_ = start;
					l.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 ScrollView sc = new ScrollView(context);
							 LinearLayout l = new LinearLayout(context);
							 
							 l.setGravity(android.view.Gravity.CENTER);
							 l.setMinimumWidth((int) (ScreenInfo.DEVICE_SCREEN_WIDTH/2.0f));
							 l.setMinimumHeight((int) (ScreenInfo.DEVICE_SCREEN_HEIGHT/4.0f));
							 TextView tt = ViewCreator.createTextView(context, "Do you want unlock this group of levels?\nYou need to use "+creditsNeeded+" Credits");
							 l.addView(tt);
							 sc.addView(l);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("UNLOCKING");
						builder.setView(sc);
						
						builder.setPositiveButton("UNLOCK!", new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				               // The credit check happens at confirm time against the current
				               // balance.
				               if(UserProfile.getCreditsLeft() < creditsNeeded){
									Game.ALERT_MSG = "YOU DON'T HAVE ENOUGH CREDITS!!";
									Game.alert.sendEmptyMessage(0);
								}else{
									// Unlocks by the group's first level id; credits are removed
									// only when the unlock succeeds, and only on this branch.
									if (DBManager.getInstance().unlockGroupLevel(start_))
										UserProfile.removeCreditsLeft(creditsNeeded, true);
								}
				               // The screen is rebuilt after either outcome, so a successful
				               // unlock shows the group open and the new credit count.
				               dialog.cancel();
				               onRefresh(context);
				            }
				         });
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				                    dialog.cancel();
				               }
				           });
						AlertDialog al = builder.create();
						al.show();
						}
					});
					row.addView(l);
					
				}
			}
			rootLL.addView(row);
		}
		return rootLL;
	}

	/**
	 * Builds the buttons of levelGroup, eight per row. Unlocked levels are coloured by stars and
	 * open the detail view; locked ones start the purchase flow or show a toast.
	 */
	private LinearLayout getLevelsOfTheGroup(final Context context) {
		LinearLayout rootLL = new LinearLayout(context);
		rootLL.setOrientation(LinearLayout.VERTICAL);
		
		int dimLevelButton = (int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 8.0f);
		
		// Indexed by whole stars, 0 to 5.
		final int[] buttons = { R.drawable.my_button_level_0_star, R.drawable.my_button_level_1_star, R.drawable.my_button_level_2_star, R.drawable.my_button_level_3_star, R.drawable.my_button_level_4_star,
				R.drawable.my_button_level_5_star };

		final int size = LevelManager.getTotalLevelLength();
		int start = levelGroup * GROUPS_LEVEL_NUM + 1;
		int end = start+(GROUPS_LEVEL_NUM-1);
		
		if(end > size) end = size;
		
		// Both maps are keyed by global id over start..end, and every id in that range must be
		// present, because the values are unboxed below.
		HashMap<Integer, Float> map = LevelManager.getIdGlobalStars(start, end);
		HashMap<Integer, Boolean> locked = LevelManager.getIdGlobalLocked(start, end);
		
		// 11 rows of 8 give 88 cells; the test below keeps only the first 80, so the eleventh row
		// stays empty.
		int rows = 11;
		for (int i = 0; i < rows; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);

			for (int j = 0; j < NUM_LEVEL_PER_ROW; j++) {
				// Zero-based global index: group 1, row 2, column 3 gives 19 within the group,
				// index 99 and id 100.
				int levelIndex = ((i * NUM_LEVEL_PER_ROW) + j) + levelGroup * GROUPS_LEVEL_NUM;
				// only levels inside this group that exist
				if (GROUPS_LEVEL_NUM > ((i * NUM_LEVEL_PER_ROW) + j) && levelIndex < size) {
					final int id_global = levelIndex + 1;
					float stars = map.get(id_global);
					Button b = new Button(context);
					b.setGravity(android.view.Gravity.CENTER);
					b.setText((levelIndex + 1) + "");
					b.setTextSize(16);
					b.setWidth(dimLevelButton);
					b.setHeight(dimLevelButton);

					if (!locked.get(id_global)) {
						// The star value is truncated, so 3.7 uses the 3-star drawable.
						b.setBackgroundResource(buttons[(int) stars]);

						final int levelIdGlobal = id_global;
						b.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								currentVisualization = VISUALIZATION_LEVEL;
								levelSelectedIdGlobal = levelIdGlobal;
								onRefresh(context);
							}
						});

					} else {
						b.setBackgroundResource(R.drawable.my_button_levels_locked);
						final int levelIdGlobal = id_global;
						b.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// With in-app purchase on, the id is stored and Game shows the
								// purchase alert. Otherwise a toast names the id one below the
								// tapped level.
								levelSelectedLockedIdGlobal = levelIdGlobal;
								if(GameHandler.WITH_INAPP_PURCHASE)
									Game.sendEmptyMessage(Game.inapp_purchase_level_unlocker_alert);
								else{
									Game.TOAST_MSG = context.getResources().getString(R.string.LevelMenu_Level_Locked) + " " + (levelIdGlobal-1);
									Game.sendEmptyMessage(Game.toast);
								}
							}
						});
					}

					row.addView(b);
				}
			}
			rootLL.addView(row);
		}
		
		return rootLL;
	}

	/**
	 * Builds a dialog that edits the username. On Ok it validates the text with
	 * Utils.checkUsername, cleans it with Utils.fixString, saves it and starts the update chosen
	 * by updateAll.
	 */
	public AlertDialog createInsertUsernameDialog(final Context context) {

		ScrollView sc = new ScrollView(context);

		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(android.view.Gravity.CENTER);
		int width = (int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 2.0f);
		l.setMinimumWidth(width);

		TextView username = ViewCreator.createTextView(context, context.getResources().getString(R.string.LevelMenu_Update_username));
		username.setWidth(width);
		username.setGravity(android.view.Gravity.CENTER);

		final EditText usernameEdit = new EditText(context);
		usernameEdit.setWidth((int) (width * 0.9f));
		usernameEdit.setText(UserProfile.getUsername());
		usernameEdit.setGravity(android.view.Gravity.CENTER);

		l.addView(username);
		l.addView(usernameEdit);

		sc.addView(l);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.Network_ConfirmProfile));
		builder.setView(sc);
		builder.setNegativeButton(context.getResources().getString(R.string.Network_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				String username = usernameEdit.getEditableText().toString();
				String errorMsg = Utils.checkUsername(context, username);
				// On an invalid name the toast shows the error and no update starts; the user must
				// tap the update button again.
				if (errorMsg != null) {
					Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
				} else {
					username = Utils.fixString(username);

					Toast.makeText(context, "" + context.getResources().getString(R.string.Network_UsernameIS) + " " + username, Toast.LENGTH_LONG).show();
					UserProfile.setUsername(username, true);

					update(context);
				}
			}
		});

		return builder.create();
	}

	// ******************************** Synch ********************************
	private void update(Context context) {
		// Dispatches on updateAll, which the tapped button set: full synchronisation, or only the
		// level in levelSelectedIdGlobal.
		if (updateAll) {
			updateAll(context);
		} else {
			updateSingleLevel(context, levelSelectedIdGlobal);
		}
	}

	private void updateSingleLevel(final Context context, final int id_global) {

		String title = SystemInfo.context.getResources().getString(R.string.Network_Synch_Title);
		// The dialog is indeterminate and cancelable but has no cancel listener here, so
		// cancelling only hides it while the download goes on.
		synchProgressDialog = ProgressDialog.show(context, title, context.getResources().getString(R.string.Network_Synch_Wait), true, true);

		new Thread() {
			@Override
			public void run() {
				try {
					// Waits two seconds before the network call; an interruption is only printed.
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// The returned code goes to handleNetworkError on this worker thread.
				int error = LevelNetwork.downloadAndInstallSingleLevel(context, LevelManager.getLevelInfo(id_global));
				handleNetworkError(context, error);
			}
		}.start();
	}

	/**
	 * Shows a cancelable progress dialog whose cancel sets the stop flag, then starts the worker
	 * in synchronize.
	 */
	private void updateAll(Context context) {
		// This is the text left from a previous run, or "" at first; synchronize replaces it right
		// after.
		String text = progressMessage;

		DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				stopSynch();
			}
		};

		String title = SystemInfo.context.getResources().getString(R.string.Network_Synch_Title);
		synchProgressDialog = ProgressDialog.show(context, title, text, true, true, listener);
		synchronize(context);
	}

	/**
	 * Turns a network result code into an alert or toast, closes the progress dialog, asks for a
	 * refresh and updates the username-sent state. It runs on the worker thread, so views are only
	 * rebuilt via the refresh handler.
	 */
	private void handleNetworkError(final Context context, int error) {
		if (error == GameNetwork.OK) {

			if (updateAll) {
				String msg = context.getResources().getString(R.string.Network_UpdateCompleteMsg);

				// A full update reports how many new levels arrived and, when any exist, the
				// updated ids.
				msg += "\n" + context.getResources().getString(R.string.Network_LevelsDownloaded) + " " + LevelNetwork.totalNewLevelsDownloaded;

				if (LevelNetwork.totalUpdatedLevels != null && LevelNetwork.totalUpdatedLevels.length > 0) {
					msg += "\n" + context.getResources().getString(R.string.Network_LevelsUpdated) + " ";
					// Ids are joined with ", " and the last one is added without a separator, so
					// [3, 7, 12] reads "3, 7, 12".
					for (int i = 0; i < LevelNetwork.totalUpdatedLevels.length - 1; i++) {
						msg += LevelNetwork.totalUpdatedLevels[i] + ", ";
					}
					msg += LevelNetwork.totalUpdatedLevels[LevelNetwork.totalUpdatedLevels.length - 1];
				}

				Game.ALERT_TITLE = context.getResources().getString(R.string.Network_UpdateCompleteTitle);
				Game.ALERT_MSG = msg;
				Game.sendEmptyMessage(Game.alert);
			} else {
				// A single-level update gets only a short toast.
				Game.TOAST_MSG = context.getResources().getString(R.string.Network_UpdateCompleteMsg);
				Game.sendEmptyMessage(Game.toast);
			}

		} else if (error == GameNetwork.ERROR_NO_CONNECTION) {
			Game.ALERT_MSG = context.getResources().getString(R.string.Network_UpdateErrorMsg);
			Game.ALERT_TITLE = context.getResources().getString(R.string.Network_UpdateErrorTitle);
			Game.sendEmptyMessage(Game.alert);
		} else if (error == GameNetwork.ERROR_USERNAME_ALREADY_EXIST) {
			Game.ALERT_MSG = context.getResources().getString(R.string.Network_UsernameAlreadyExistMsg);
			Game.ALERT_TITLE = context.getResources().getString(R.string.Network_UsernameAlreadyExistTitle);
			Game.sendEmptyMessage(Game.alert);
		} else {
			Game.ALERT_MSG = context.getResources().getString(R.string.Network_UpdateErrorMsg);
			Game.ALERT_TITLE = context.getResources().getString(R.string.Network_UpdateErrorTitle);
			Game.sendEmptyMessage(Game.alert);
		}

		// Closes whichever dialog belongs to the run, if the user has not already cancelled it.
		if (synchProgressDialog != null && synchProgressDialog.isShowing())
			synchProgressDialog.cancel();

		// Rebuilds the screen so downloaded or updated levels show up.
		Game.sendEmptyMessage(LevelMenu.refresh);
		
		
		// Only ERROR_USERNAME_ALREADY_EXIST marks the username as not sent, so the next update asks
		// for it again; only success marks it sent; other errors leave the state as it was.
		if (error == GameNetwork.ERROR_USERNAME_ALREADY_EXIST) {
			UserProfile.setUsernameSent(UserProfile.USERNAME_NOT_SENT, true);
		} else if (error == GameNetwork.OK) {
			UserProfile.setUsernameSent(UserProfile.USERNAME_SENT, true);
		}
		
	}
	

	private void synchronize(final Context context) {
		// The stop flag is cleared first, so a cancel from an earlier run cannot stop this one.
		LevelNetwork.downloadToStop = false;

		progressMessage = SystemInfo.context.getResources().getString(R.string.Network_Synch_Wait);
		// Puts the wait text into the dialog through the handler created in initialize.
		Game.sendEmptyMessage(writeProgressMessage);
		
		synchThread = new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Runs the full synchronisation under the current username, and the resulting code
				// is handled on this thread.
				int error = LevelManager.synchronize(UserProfile.getUsername(), context, false);
				handleNetworkError(context, error);
			}
		};
		synchThread.start();
	}

	/**
	 * Only sets the flag read elsewhere; the thread is not interrupted, and the next synchronize
	 * clears the flag.
	 */
	private void stopSynch() {
		LevelNetwork.downloadToStop = true;
	}

}
