package amep.games.af_final_naf.billing;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nonces for the market's requests and the check of the purchases it signs.
 */
public class BillingSecurity {

	/**
	 * Nonces are kept in memory only, so a nonce from before a restart of the process is unknown.
	 */
	private static final String TAG = "BillingSecurity";

	// The application's public key (base64, X.509) as the market issues it to the publisher;
	// the sources hold none, so until it is set here no purchase verifies.
	private static final String BASE64_PUBLIC_KEY = "";

	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Nonces handed out and not yet seen back. verifyPurchase removes each on first use, so the
	 * same signed data sent twice fails the second time.
	 */
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	public static class VerifiedPurchase {
		public String productId;
		public String notificationId;
		private int purchaseState;

		public boolean isPurchased() {
			// Only state 0 counts as purchased; every other value gives false.
			return purchaseState == 0;
		}
	}

	/**
	 * synchronized because knownNonces is a plain HashSet shared with verifyPurchase.
	 */
	public static synchronized long generateNonce() {
		long nonce = RANDOM.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	/**
	 * @return the orders in signedData, or null when the signature does not verify against the
	 * application's key or the nonce is not one of ours
	 */
	public static synchronized ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		// The signature is checked before any parsing, so data that does not verify never consumes
		// a nonce.
		if (!verify(signedData, signature)) {
			Log.w(TAG, "signature does not match data");
			return null;
		}
		try {
			JSONObject json = new JSONObject(signedData);
			// A missing or non-numeric nonce throws and ends in the catch, so it also gives null.
			// A nonce consumed here stays consumed even if the orders then fail to parse.
			if (!knownNonces.remove(json.getLong("nonce"))) {
				Log.w(TAG, "unknown nonce");
				return null;
			}
			JSONArray orders = json.getJSONArray("orders");
			ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				VerifiedPurchase purchase = new VerifiedPurchase();
				purchase.productId = order.getString("productId");
				// notificationId is null when the order has none.
				purchase.notificationId = order.optString("notificationId", null);
				purchase.purchaseState = order.getInt("purchaseState");
				purchases.add(purchase);
			}
			return purchases;
		} catch (Exception e) {
			Log.w(TAG, "bad purchase data", e);
			return null;
		}
	}

	/**
	 * Every failure, whether in the key, the base64 or the algorithm, gives false rather than an
	 * exception.
	 */
	private static boolean verify(String signedData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
