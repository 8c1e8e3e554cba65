/*
 * Sends bug reports through the report dialog to a GameServerStandIn, which is started before each
 * test and stopped after it. A blank description is refused with a message and nothing reaches the
 * server. A real description arrives exactly as typed, angle brackets included.
 */
package amep.games.af_final_naf.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import amep.games.af_final_naf.BugReport;
import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameDriver;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stub.server.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class BugReportTest {

	private GameServerStandIn server;
	private ActivityController<Game> controller;

	@Before
	public void start() throws Exception {
		server = GameServerStandIn.start();
		controller = GameDriver.launch();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * Opens the report dialog, types into its first text field and presses the positive button. It
	 * then runs what that posted to the main looper, so alert fields and server state are settled
	 * on return.
	 */
	private void send(String text) {
		BugReport.showBugReport(controller.get());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		GameDriver.edits(shadowOf(d).getView(), new ArrayList<>()).get(0).setText(text);
		GameDriver.tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aReportReachesTheServerAndAnEmptyOneIsRefused() {
		// A description of spaces only counts as empty.
		send("   ");
		assertEquals("Please fill the description field", Game.ALERT_MSG);
		assertEquals(0, server.bugReports.size());

		send("The frog <went> through the wall");
		assertEquals("Bug Sent", Game.ALERT_TITLE);
		assertEquals(List.of("The frog <went> through the wall"), server.bugReports);
	}
}
