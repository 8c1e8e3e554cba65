/*
 * onCreate builds the two-column layout through onRefresh, which shows a loading message, then
 * starts networkThread to fetch the records. That thread stores worldRecords, sets loaded and
 * posts an empty message to showRecords, whose handler refills the table on the thread that ran
 * onCreate. The table field is shared, so onRefresh can rebuild the layout and refill it at once
 * from whatever was last loaded. Upload checks the name and e-mail, saves them in UserProfile,
 * sends the scores and the total on a new thread, reports the outcome through Game's toast or
 * alert handlers and then reloads the records.
 */
package amep.games.af_final_naf.menu.highscores;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameNetwork;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;
import amep.games.af_final_naf.util.Utils;
import amep.games.af_final_naf.util.ViewCreator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.NoSuchAlgorithmException;

/**
 * World highscores (menu 4): the world records with their positions and the user's own record,
 * and the upload of the user's total under a username and an optional e-mail. The network calls
 * run on networkThread and hand the table back to the UI thread through showRecords.
 */
public class HighscoreMenu extends MyMenu {

	/**
	 * Replaced by each load or upload, so it refers only to the latest thread started.
	 */
	public static Thread		networkThread;

	/**
	 * Null after a finished fetch means the records could not be fetched.
	 */
	private WorldRecords		worldRecords;
	private boolean				loaded;
	private Handler				showRecords;
	private LinearLayout		table;

	public HighscoreMenu() {
		super(MyMenu.HIGHSCORE_MENU);
	}

	public void initialize(Context context) {
	}

	@Override
	public void onCreate(final Context context) {
		// A Handler built with no arguments binds to the Looper of the thread running onCreate, so
		// fillTable touches the views there and never on networkThread.
		showRecords = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				fillTable(context);
			}
		};
		// Reset before the first fill so the table shows the loading text, even if this instance
		// still holds records from an earlier visit.
		loaded = false;
		onRefresh(context);

		networkThread = new Thread() {
			public void run() {
				loadRecords(context);
			}
		};
		networkThread.start();
	}

	@Override
	public void onDestroy(Context context) {
		MenuManager.removeAllChilds(MyMenu.root_center_menu);
	}

	public void onWindowFocusChanged(Context context, boolean hasFocus) {
	}

	@Override
	public boolean onKeyDown(Context context, int keyCode, KeyEvent event) {
		// Key-down is never consumed; Back is handled on key-up below.
		return false;
	}

	@Override
	public boolean onKeyUp(Context context, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MenuManager.open(context, MyMenu.MAIN_MENU);
			return true;
		}
		return false;
	}

	public void onRefresh(final Context context) {
		// Each column is at least half the screen wide: an 800-pixel-wide screen gives 400.
		int half = (int) (ScreenInfo.DEVICE_SCREEN_WIDTH / 2.0f);

		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		l.setBackgroundResource(R.drawable.title_back);

		TextView title = new TextView(context);
		title.setText(context.getResources().getString(R.string.HighScore_Title));
		title.setTextColor(context.getResources().getColor(R.color.White));
		title.setTextSize(28);
		title.setPadding((int) (20.0f * ScreenInfo.SCREEN_RATIO_WIDTH), (int) (7.0f * ScreenInfo.SCREEN_RATIO_WIDTH), 0, 0);
		l.addView(title);

		LinearLayout columns = new LinearLayout(context);
		columns.setOrientation(LinearLayout.HORIZONTAL);

		ScrollView sc = new ScrollView(context);
		table = new LinearLayout(context);
		table.setOrientation(LinearLayout.VERTICAL);
		table.setMinimumWidth(half);
		sc.addView(table);
		columns.addView(sc);
		columns.addView(getUploadForm(context, half));
		l.addView(columns);

		// The center root is emptied first, so calling onRefresh again replaces the layout instead
		// of stacking a second one.
		MenuManager.removeAllChilds(MyMenu.root_center_menu);
		MyMenu.root_center_menu.addView(l);
		MyMenu.root_center_menu.setVisibility(View.VISIBLE);

		// Fills from the current state: loading text, no-connection text or the records.
		fillTable(context);
	}

	/**
	 * Sets worldRecords before loaded and posts only after both are set, so the handler finds the
	 * data in place.
	 */
	private void loadRecords(Context context) {
		worldRecords = RecordsNetwork.getWorldRecords(context);
		loaded = true;
		Game.sendEmptyMessage(showRecords);
	}

	private void fillTable(Context context) {
		table.removeAllViews();
		if (!loaded || worldRecords == null) {
			// Loaded with no records means the fetch failed; not yet loaded means it is still
			// running.
			int messageId = loaded ? R.string.HighScore_NoConnection : R.string.HighScore_Loading;
			table.addView(ViewCreator.createTextView(context, context.getResources().getString(messageId)));
			return;
		}
		// Columns are position, username, levels and score; with SCREEN_RATIO_WIDTH 1.5 they are
		// 105, 270, 105 and 150 pixels wide.
		int[] widths = { (int) (70 * ScreenInfo.SCREEN_RATIO_WIDTH), (int) (180 * ScreenInfo.SCREEN_RATIO_WIDTH),
				(int) (70 * ScreenInfo.SCREEN_RATIO_WIDTH), (int) (100 * ScreenInfo.SCREEN_RATIO_WIDTH) };
		int[] colors = { context.getResources().getColor(R.color.LightGreen), context.getResources().getColor(R.color.White),
				context.getResources().getColor(R.color.White), context.getResources().getColor(R.color.Yellow) };

		table.addView(getRow(context, widths, colors, new String[] { context.getResources().getString(R.string.LevelMenu_WorldHighscore_pos),
				context.getResources().getString(R.string.LevelMenu_WorldHighscore_username), context.getResources().getString(R.string.HighScore_Levels),
				context.getResources().getString(R.string.LevelMenu_WorldHighscore_score) }));
		// records may hold null entries, which are skipped
		int n = 0;
		for (int i = 0; i < worldRecords.records.length; i++) {
			WorldRecord r = worldRecords.records[i];
			if (r != null) {
				LinearLayout row = getRow(context, widths, colors, new String[] { r.position + ".", r.username, "" + r.level, r.score });
				// n counts only the rows shown, so the stripes still alternate when null entries
				// are skipped; using i would break the pattern.
				row.setBackgroundResource(n % 2 == 0 ? R.drawable.row_even : R.drawable.row_odd);
				table.addView(row);
				n++;
			}
		}

		TextView mine = ViewCreator.createTextView(context, context.getResources().getString(R.string.HighScore_YourRecord));
		mine.setTextColor(context.getResources().getColor(R.color.White));
		mine.setPadding(0, (int) (10.0f * ScreenInfo.SCREEN_RATIO_HEIGHT), 0, 0);
		table.addView(mine);
		// myRecord is a zeroed placeholder without a username when the user has no record yet
		WorldRecord myRecord = worldRecords.myRecord;
		if ("".equals(myRecord.username))
			table.addView(ViewCreator.createTextView(context, context.getResources().getString(R.string.HighScore_NotRanked)));
		else
			table.addView(getRow(context, widths, colors, new String[] { myRecord.position + ".", myRecord.username, "" + myRecord.level, myRecord.score }));
	}

	/**
	 * str, widths and colors are read at the same index, so widths and colors need at least
	 * str.length entries; every caller passes four of each.
	 */
	private LinearLayout getRow(Context context, int[] widths, int[] colors, String[] str) {
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < str.length; i++) {
			TextView t = ViewCreator.createTextViewW(context, str[i], widths[i]);
			t.setTextColor(colors[i]);
			row.addView(t);
		}
		return row;
	}

	private LinearLayout getUploadForm(final Context context, int width) {
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setGravity(android.view.Gravity.CENTER);
		form.setMinimumWidth(width);

		// Index 0 is the total score and index 1 the number of levels it counts.
		long[] total = LevelManager.getTotalHighscore();
		// With total {12500, 8} the line reads the YourTotal text, ": 12500 (8 ", the Levels text
		// and ")".
		form.addView(ViewCreator.createTextView(context, context.getResources().getString(R.string.HighScore_YourTotal) + ": " + total[0] + " ("
				+ total[1] + " " + context.getResources().getString(R.string.HighScore_Levels) + ")"));

		form.addView(ViewCreator.createTextView(context, context.getResources().getString(R.string.HighScore_Username)));
		final EditText username = new EditText(context);
		username.setWidth((int) (width * 0.8f));
		// Prefilled from UserProfile, so the name and address saved by the last upload appear
		// again.
		username.setText(UserProfile.getUsername());
		form.addView(username);

		form.addView(ViewCreator.createTextView(context, context.getResources().getString(R.string.HighScore_Email)));
		final EditText email = new EditText(context);
		email.setWidth((int) (width * 0.8f));
		email.setText(UserProfile.getEmail());
		form.addView(email);

		Button upload = ViewCreator.createButtonStringW(context, context.getResources().getString(R.string.HighScore_Upload), (int) (width * 0.6f));
		upload.setBackgroundResource(R.drawable.my_button_update_2);
		upload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are read when the button is tapped, not when the form is built.
				upload(context, username.getEditableText().toString(), email.getEditableText().toString());
			}
		});
		form.addView(upload);
		return form;
	}

	private void upload(final Context context, String name, String mail) {
		// The e-mail is checked only if the username passes, so at most one error is toasted.
		String errorMsg = Utils.checkUsername(context, name);
		if (errorMsg == null)
			errorMsg = Utils.checkEmail(context, mail);
		if (errorMsg != null) {
			Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
			return;
		}
		// The saved and uploaded name is the fixString result, not the raw input; the e-mail is
		// saved trimmed.
		final String username = Utils.fixString(name);
		UserProfile.setUsername(username, true);
		UserProfile.setEmail(mail.trim(), true);

		networkThread = new Thread() {
			public void run() {
				// the level scores go first: they register the username, so a taken one gives ERROR_USERNAME_ALREADY_EXIST
				int error = RecordsNetwork.uploadRecord(username, context);
				if (error == GameNetwork.OK) {
					try {
						// A null query counts as UNKNOWN_ERROR, and so does a
						// NoSuchAlgorithmException thrown in this step.
						String query = RecordsNetwork.createGetInfoForUpload(username, context);
						error = query == null ? GameNetwork.UNKNOWN_ERROR
								: GameNetwork.getResultFromDocument(GameNetwork.sendGet(RecordsNetwork.SCRIPT_URL_TOP, query, context));
					} catch (NoSuchAlgorithmException e) {
						error = GameNetwork.UNKNOWN_ERROR;
					}
				}

				// The message fields are set before the empty message is sent, since the toast and
				// alert handlers show those fields.
				if (error == GameNetwork.OK) {
					UserProfile.setUsernameSent(UserProfile.USERNAME_SENT, true);
					Game.TOAST_MSG = context.getResources().getString(R.string.HighScore_UploadDone);
					Game.sendEmptyMessage(Game.toast);
				} else if (error == GameNetwork.ERROR_USERNAME_ALREADY_EXIST) {
					// A taken name is marked as not sent; any other error leaves the sent flag
					// unchanged.
					UserProfile.setUsernameSent(UserProfile.USERNAME_NOT_SENT, true);
					Game.ALERT_MSG = context.getResources().getString(R.string.Network_UsernameAlreadyExistMsg);
					Game.ALERT_TITLE = context.getResources().getString(R.string.Network_UsernameAlreadyExistTitle);
					Game.sendEmptyMessage(Game.alert);
				} else {
					Game.ALERT_MSG = context.getResources().getString(R.string.Network_UpdateErrorMsg);
					Game.ALERT_TITLE = context.getResources().getString(R.string.Network_UpdateErrorTitle);
					Game.sendEmptyMessage(Game.alert);
				}
				// Runs after every outcome and posts to showRecords itself, so the table is
				// refreshed whether or not the upload worked.
				loadRecords(context);
			}
		};
		networkThread.start();
	}

}
