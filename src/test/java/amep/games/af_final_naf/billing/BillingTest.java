/*
 * Tests the in-app purchase flow through Game's own dialogs. Each test starts a GameServerStandIn
 * and Game, then creates the BillingService that Game asked to start. Tests that need the market
 * install MarketBillingStandIn before start(), so it is in place when Game looks for it. Each
 * purchase is judged three ways: by the market's broadcast reply, by the credit counts in
 * UserProfile before and after, and by Game's alert fields.
 */
package amep.games.af_final_naf.billing;

import static amep.games.af_final_naf.GameDriver.find;
import static amep.games.af_final_naf.GameDriver.idle;
import static amep.games.af_final_naf.GameDriver.waitForLoading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameDriver;
import amep.games.af_final_naf.UserProfile;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.market.MarketBillingStandIn;
import stub.server.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class BillingTest {

	/**
	 * The same Application serves for the started-service lookup and for reading the recorded
	 * broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private GameServerStandIn server;
	private ActivityController<Game> game;
	private ServiceController<BillingService> billing;

	/** Starts the program as the launcher does; the host creates the BillingService that Game starts. */
	private void start() throws Exception {
		server = GameServerStandIn.start();
		game = Robolectric.buildActivity(Game.class).setup();
		// getNextStartedService returns the Intent that Game passed to startService during
		// setup(), so this line must come after the Activity is built.
		billing = Robolectric.buildService(BillingService.class, shadowOf(app).getNextStartedService()).create();
		waitForLoading();
	}

	@After
	public void stop() {
		// Tears down in the reverse order of start(): the Activity, then the service, then the
		// server.
		game.pause().stop().destroy();
		billing.destroy();
		server.stop();
	}

	/** Clicks a button of the latest dialog and lets what it started finish. */
	private static void click(String text) throws InterruptedException {
		// After the click, any thread named "verifyPurchase" is joined, so purchase verification
		// has finished before idle() and the assertions. Only threads alive at this moment are
		// seen.
		GameDriver.click(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), text);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ("verifyPurchase".equals(t.getName()))
				t.join();
		idle();
	}

	private void buy(String pack) throws InterruptedException {
		// The empty message makes Game show its purchase alert on the main looper; idle() runs
		// that message so the dialog exists before the click.
		Game.inapp_purchase_home_alert.sendEmptyMessage(0);
		idle();
		click("Purchase Credits!");
		click(pack);
	}

	private String marketAnswer() {
		// The loop keeps the last PURCHASE_STATE_CHANGED broadcast and returns null when there is
		// none.
		String signedData = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(i.getAction()))
				signedData = i.getStringExtra("inapp_signed_data");
		return signedData;
	}

	@Test
	public void choosingAPackReachesTheMarketWhichAnswersUnpaid() throws Exception {
		// No answer is set here, so the market replies with purchaseState 1. The credit counts and
		// the completion title must then stay as they were.
		MarketBillingStandIn.install(app);
		start();
		int left = UserProfile.getCreditsLeft();
		int purchased = UserProfile.getCreditsPurchased();

		buy("3000 for 0.99$");

		assertTrue(marketAnswer().contains("\"productId\":\"amep.games.af_final_naf.inapp3000credits\""));
		assertTrue(marketAnswer().contains("\"purchaseState\":1"));
		assertEquals(left, UserProfile.getCreditsLeft());
		assertEquals(purchased, UserProfile.getCreditsPurchased());
		assertNotEquals("PURCHASE COMPLETED!!", Game.ALERT_TITLE);
	}

	@Test
	public void aPaidPurchaseNotSignedWithTheAppsKeyIsRefused() throws Exception {
		// a well-formed signature, but not one made with the application's key
		MarketBillingStandIn.install(app).answer(0, "c2lnbmVkIGJ5IHNvbWVvbmUgZWxzZQ==");
		start();
		int left = UserProfile.getCreditsLeft();

		buy("10000 for 2.99$");

		// The market reports state 0, yet no credits are added, because the signature does not
		// check out.
		assertTrue(marketAnswer().contains("\"purchaseState\":0"));
		assertEquals(left, UserProfile.getCreditsLeft());
		assertNotEquals("PURCHASE COMPLETED!!", Game.ALERT_TITLE);
	}

	@Test
	public void withoutTheMarketPurchaseIsNotAvailable() throws Exception {
		// MarketBillingStandIn is not installed in this test, so Game finds no market.
		start();
		Game.inapp_purchase_home_alert.sendEmptyMessage(0);
		idle();
		click("Purchase Credits!");
		assertTrue(Game.ALERT_MSG.startsWith("In App purchase is not available"));
	}

	@Test
	public void restoreAddsTheServersCreditsAndHistoryListsThem() throws Exception {
		start();
		// A 3000-credit purchase is recorded on the server first, so the restore has something to
		// fetch.
		BillingHelper.uploadToMyServer(game.get(), 3000, BillingHelper._3000_CREDITS_PURCHADE_ID, 99);
		int left = UserProfile.getCreditsLeft();
		int purchased = UserProfile.getCreditsPurchased();

		Game.inapp_purchase_home_alert.sendEmptyMessage(0);
		idle();
		click("Update - Restore Credits");
		assertEquals(3000, UserProfile.getCreditsPurchased());
		// Restore sets purchased to the server's total and adds the difference to what is left.
		// For example, with 500 left and 0 purchased, purchased becomes 3000 and left becomes
		// 3500.
		assertEquals(left + 3000 - purchased, UserProfile.getCreditsLeft());
		assertTrue(Game.ALERT_MSG.contains("You have purchased 3000 credits"));

		Game.inapp_purchase_home_alert.sendEmptyMessage(0);
		idle();
		click("Transactions History");
		AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("TRANSACTIONS", shadowOf(history).getTitle().toString());
		// The history dialog must show a TextView whose trimmed text is exactly "3000".
		assertNotNull(find(shadowOf(history).getView(), "3000"));
	}
}
