/*
 * Collects a free-text bug description in a modal dialog and, on SEND, posts it through
 * GameNetwork after checking it and wrapping it in a small XML payload with the device model,
 * manufacturer and app version code. showBugReport builds the dialog, and its SEND handler calls
 * sendBug. sendBug either rejects the text or calls createXmlForUpload, then GameNetwork.sendPost
 * and getResultFromDocument. Every outcome is reported by writing Game.ALERT_TITLE and
 * Game.ALERT_MSG and then sending Game.alert, so those two shared static fields must be set before
 * the message goes out.
 */
package amep.games.af_final_naf;

import amep.games.af_final_naf.infoinit.ScreenInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.w3c.dom.Document;

public class BugReport {

	/**
	 * SCRIPT_URl and ACTION are the target and the action name that sendBug hands to
	 * GameNetwork.sendPost.
	 */
	public final static String SCRIPT_URl = "https://bugs.example/game_05_NAF/bug_report_upload.php";

	public static final String ACTION = "bugreport";

	public Button uploadBug;

	public static void showBugReport(final Context c) {

		// ----------------desc----------------
		TextView label = new TextView(c);
		label.setText("DESCRIPTION:");

		final EditText descr = new EditText(c);
		// The input box takes half the screen height and the full width; on a 1920-pixel-high
		// screen that is 960 pixels.
		descr.setHeight((int) (ScreenInfo.DEVICE_SCREEN_HEIGHT * 0.50f));
		descr.setWidth((int) (ScreenInfo.DEVICE_SCREEN_WIDTH));

		LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(label);
		l.addView(descr);

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		// setCancelable(false) stops back presses and outside taps from dismissing the dialog, so
		// only SEND or CANCEL close it.
		builder.setView(l).setTitle("Bug report").setCancelable(false)
				.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String description = descr.getEditableText().toString();
						// sendBug runs inside the click handler before the dialog is cancelled,
						// and it reports its outcome through the Game alert rather than through
						// this dialog.
						sendBug(c, description);
						dialog.cancel();
					}
				}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();

	}

	private static void sendBug(Context c, String descr) {

		Document doc = null;

		String phoneModel = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;

		// Null or whitespace-only text is rejected. The trim is used only for this test, so the
		// length check below also counts leading and trailing spaces: 1000 characters pass, 1001
		// are refused.
		if (descr == null || descr != null && "".equals(descr.trim())) {

			Game.ALERT_TITLE = "ERROR";
			Game.ALERT_MSG = "Please fill the description field";
			Game.sendEmptyMessage(Game.alert);

		} else if (descr.length() > 1000) {

			Game.ALERT_TITLE = "ERROR";
			Game.ALERT_MSG = "Max description length = 1000 ";
			Game.sendEmptyMessage(Game.alert);

		} else {

			// The XML is created here by using StringBuffer
			String xml = createXmlForUpload(c, descr, phoneModel + ", " + manufacturer);
			doc = GameNetwork.sendPost(ACTION, SCRIPT_URl, xml, c, "");
			int error = GameNetwork.getResultFromDocument(doc);
			// Only a result of OK counts as success; any other value shows the connection error
			// alert.
			if (error == GameNetwork.OK) {
				Game.ALERT_TITLE = "Bug Sent";
				Game.ALERT_MSG = "THANK YOU!!!!";
				Game.sendEmptyMessage(Game.alert);
			} else {
				Game.ALERT_TITLE = "CONNECTION ERROR";
				Game.ALERT_MSG = "Please try again...";
				Game.sendEmptyMessage(Game.alert);
			}
		}
	}

	/**
	 * Builds the payload by plain concatenation, e.g. <root><bug><text>…</text><phone_model>Model,
	 * Maker</phone_model><version>n</version></bug></root>; version stays -1 when the package
	 * lookup fails.
	 */
	private static String createXmlForUpload(Context c, String text, String phone_model) {
		StringBuffer sb = new StringBuffer();
		PackageInfo packageInfo;
		int version = -1;
		try {
			// The version code is looked up by a fixed package name rather than the name from the
			// context.
			packageInfo = c.getPackageManager().getPackageInfo("amep.games.af_final_naf", PackageManager.GET_META_DATA);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sb.append("<root>");
		{
			sb.append("<bug>");
			{
				// user input is escaped so it cannot break the XML structure
				sb.append("<text>" + TextUtils.htmlEncode(text) + "</text>");
				sb.append("<phone_model>" + TextUtils.htmlEncode(phone_model) + "</phone_model>");
				sb.append("<version>" + version + "</version>");
			}
			sb.append("</bug>");
		}
		sb.append("</root>");

		return sb.toString();

	}

}
