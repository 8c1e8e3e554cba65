// Stand-in for the market's in-app billing service (not to be had here): every purchase comes back unpaid and unsigned.
package stub.market;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

import java.util.HashMap;

public class MarketBillingStandIn extends IMarketBillingService.Stub {

	public static final String MARKET_PACKAGE = "com.android.vending";
	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

	private final Context context;
	private final HashMap<String, String> products = new HashMap<String, String>();
	private long requestId;
	// purchaseState 1 = canceled; the stand-in has no market key, so it signs nothing
	private int purchaseState = 1;
	private String signature = "";

	private MarketBillingStandIn(Context context) {
		this.context = context;
	}

	/**
	 * Under Robolectric: a bindService to the market's billing service gets this stand-in, through
	 * shadowOf(app).setComponentNameAndServiceForBindServiceForIntent (called by reflection, since
	 * Robolectric is not on the main compile path).
	 */
	public static MarketBillingStandIn install(Application app) {
		MarketBillingStandIn market = new MarketBillingStandIn(app);
		try {
			Object shadow = Class.forName("org.robolectric.Shadows").getMethod("shadowOf", Application.class)
					.invoke(null, app);
			shadow.getClass().getMethod("setComponentNameAndServiceForBindServiceForIntent", Intent.class,
					ComponentName.class, IBinder.class).invoke(shadow, new Intent(BIND_ACTION).setPackage(MARKET_PACKAGE),
					new ComponentName(MARKET_PACKAGE, MarketBillingStandIn.class.getName()), market);
		} catch (Exception e) {
			throw new IllegalStateException("the market stand-in runs only under Robolectric", e);
		}
		return market;
	}

	/** For a test's own call only: later purchases come back in this state with this signature. */
	public void answer(int purchaseState, String signature) {
		this.purchaseState = purchaseState;
		this.signature = signature;
	}

	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		Bundle response = new Bundle();
		// Every request gets response code 0, whatever its method or item; the market's billing
		// service can also answer with error codes.
		response.putInt("RESPONSE_CODE", 0);
		response.putLong("REQUEST_ID", ++requestId);

		if ("REQUEST_PURCHASE".equals(method)) {
			// the "checkout" ends at once and notifies the app of the purchase's new state
			String notifyId = "notify" + requestId;
			products.put(notifyId, request.getString("ITEM_ID"));
			Intent notify = new Intent("com.android.vending.billing.IN_APP_NOTIFY")
					.setPackage(packageName).putExtra("notification_id", notifyId);
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(context, (int) requestId, notify,
					PendingIntent.FLAG_IMMUTABLE));
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			String orders = "";
			for (String id : request.getStringArray("NOTIFY_IDS")) {
				orders += (orders.length() == 0 ? "" : ",") + "{\"notificationId\":\"" + id + "\",\"productId\":\""
						+ products.get(id) + "\",\"purchaseState\":" + purchaseState + "}";
			}
			context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
					.setPackage(packageName)
					.putExtra("inapp_signed_data", "{\"nonce\":" + request.getLong("NONCE") + ",\"orders\":[" + orders + "]}")
					.putExtra("inapp_signature", signature));
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			for (String id : request.getStringArray("NOTIFY_IDS")) products.remove(id);
		}
		return response;
	}
}
