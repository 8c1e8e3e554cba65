/*
 * Registers a receiver for the market's two billing broadcasts when the service is created, and
 * binds to the market's billing service. The connection's binder, or null once the connection
 * drops, is handed to BillingHelper. A notify broadcast makes BillingHelper ask for that
 * notification's purchase information. A purchase-state broadcast carries signed data and a
 * signature, which BillingHelper.verifyPurchase checks on a new thread. onDestroy undoes both the
 * registration and the binding.
 */
package amep.games.af_final_naf.billing;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

/**
 * Binds to the market's billing service for BillingHelper and passes the market's
 * notifications on to it.
 */
public class BillingService extends Service implements ServiceConnection {

	private static final String TAG = "BillingService";
	private static final String MARKET_BIND = "com.android.vending.billing.MarketBillingService.BIND";
	private static final String IN_APP_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	private static final String PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The filter registers only these two actions, so anything other than IN_APP_NOTIFY
			// reaching here is PURCHASE_STATE_CHANGED.
			if (IN_APP_NOTIFY.equals(intent.getAction())) {
				BillingHelper.getPurchaseInformation(new String[] {intent.getStringExtra("notification_id")});
				return;
			}
			final String signedData = intent.getStringExtra("inapp_signed_data");
			final String signature = intent.getStringExtra("inapp_signature");
			// verifyPurchase saves the purchase on the billing server, so it runs off the UI thread;
			// a purchase that does not verify throws there before any credit is added.
			new Thread("verifyPurchase") {
				public void run() {
					try {
						BillingHelper.verifyPurchase(signedData, signature);
					} catch (Exception e) {
						Log.e(TAG, "purchase refused", e);
					}
				}
			}.start();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(IN_APP_NOTIFY);
		filter.addAction(PURCHASE_STATE_CHANGED);
		registerReceiver(mReceiver, filter);
		// setPackage makes the intent explicit, so only the market package's service can answer; a
		// false result means onServiceConnected will not run and BillingHelper gets no binder.
		if (!bindService(new Intent(MARKET_BIND).setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE)) {
			Log.e(TAG, "market billing service not found");
		}
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		BillingHelper.instantiateHelper(this, IMarketBillingService.Stub.asInterface(service));
	}

	public void onServiceDisconnected(ComponentName name) {
		// Null tells BillingHelper the market connection is gone.
		BillingHelper.instantiateHelper(this, null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means other components cannot bind to this service.
		return null;
	}

	@Override
	public void onDestroy() {
		// Undoes what onCreate set up: the receiver stops passing notifications and the market
		// binding is released.
		unregisterReceiver(mReceiver);
		unbindService(this);
		super.onDestroy();
	}
}
