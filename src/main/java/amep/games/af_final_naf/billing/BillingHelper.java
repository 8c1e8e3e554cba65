/*
 * Wraps the Market in-app billing service in static methods and static state. instantiateHelper
 * stores the service and a context, and each request method checks that state, builds a request
 * Bundle and sends it synchronously, logging only the immediate response code. After a purchase is
 * reported, verifyPurchase checks the signed data with BillingSecurity and maps the product id to
 * credits and a price. It then adds the credits to UserProfile, records the purchase on the game
 * server, confirms the notification and notifies the completed handler. The server helpers also
 * restore purchased credits by comparing server and local totals, and build a scrollable table of
 * past transactions. stopService clears all the shared state.
 */
package amep.games.af_final_naf.billing;

import amep.games.af_final_naf.GameNetwork;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.util.Utils;
import amep.games.af_final_naf.util.ViewCreator;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * api for the BillingService, for background billing checkout and purchase support.
 */
public class BillingHelper{
	
	//=0.99 dollars
	public static final String _3000_CREDITS_PURCHADE_ID = "amep.games.af_final_naf.inapp3000credits";
				
	//=2.99 dollars
	public static final String _10000_CREDITS_PURCHADE_ID = "amep.games.af_final_naf.inapp10000credits";
				
	//=4.99 dollars
	public static final String _20000_CREDITS_PURCHADE_ID = "amep.games.af_final_naf.inapp20000credits";
				
	//=9.99 dollars
	public static final String _50000_CREDITS_PURCHADE_ID = "amep.games.af_final_naf.inapp50000credits";
				
	//=14.99 dollars
	public static final String _100000_CREDITS_PURCHADE_ID = "amep.games.af_final_naf.inapp100000credits";
	
	private static final String TAG = "BillingService";	
	/**
	 * The service and context are shared by every request method. instantiateHelper sets them and
	 * stopService sets them back to null.
	 */
	private static IMarketBillingService mService;
	private static Context mContext;
	
	/**
	 * Receives an empty message with what = 0 at the end of each verifyPurchase call, if it is
	 * set.
	 */
	private static Handler mCompletedHandler;
	
	/**
	 * Must run before any request. Until it does, amIDead() makes every request method log an
	 * error and return false or nothing.
	 */
	protected static void instantiateHelper(Context context, IMarketBillingService marketBillingService){
    	mService = marketBillingService;
    	mContext = context;
    }
	
	public static void setCompletedHandler(Handler handler){
		mCompletedHandler = handler;
	}
	
	//The PHP url to upload purchases on server 
	public static final String PHP_SAVE_PATH = "https://billing-server.example/game/purchase_save_purchase.php";
	
	//The PHP url to download purchases from server 
	public static final String PHP_RESTORE_PATH = "https://billing-server.example/game/purchase_restore_purchase.php";
	
	//The PHP url to download the transactions history from server 
	public static final String PHP_TRANSACTIONS_PATH = "https://billing-server.example/game/purchase_transactions_history.php";
	
	/**
	 * private utility method to determine if the singleton settings are correct.
	 * @return true if the helper is not fully instantiated
	 */
	private static boolean amIDead(){
		boolean dead = false;
    	// The helper counts as dead when either the service or the context is missing. Both are
    	// needed: the service sends the request and the context supplies the package name.
    	if(mService == null || mContext == null){
    		Log.e(TAG, "BillingHelper not fully instantiated");
    		dead = true;
    	}
    	return dead;
	}
	
	/**
	 * encapsulates the request bundle metadata. Never call this directly.
	 * Use the instance specific method call.
	 * @param method
	 * @return
	 */
    private static Bundle makeRequestBundle(String method){
		

        // Every request carries these three keys, and callers then add their own keys such as
        // ITEM_ID, NONCE or NOTIFY_IDS. The method reads mContext, so it may only run after the
        // amIDead() check.
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", mContext.getPackageName());
        return request;

    }
    
    
    /**
     * Public API call to determine if in-app-billing is supported.
     */
    public static boolean isBillingSupported() {
    	if(amIDead()) return false;
		
        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");

		boolean ret = false;
        if (mService != null) {
			try {
				Bundle response = mService.sendBillingRequest(request);
				// The response code is unboxed from Integer and mapped with
				// C.ResponseCode.valueOf. The method returns true only when the code is RESULT_OK,
				// and false on a RemoteException.
				int responseCode = (Integer) response.get("RESPONSE_CODE");
				Log.i(TAG, "isBillingSupported response was: " + C.ResponseCode.valueOf(responseCode).toString());
				ret = (C.ResponseCode.RESULT_OK.equals(C.ResponseCode.valueOf(responseCode)));
			} catch (RemoteException e1) {
				Log.e(TAG, "isBillingSupported response was: RemoteException", e1);
			}
        }else{
        	Log.i(TAG, "isBillingSupported response was: " + "BillingService.mService = null");
        }
		return ret;
    }
    
    /**
     * main public API call to attempt to purchase a product.
     * @param productName
     */
    public static void requestPurchase(Context activityContext, String productName) {
    	if(amIDead()) return;
    	
        Log.i(TAG, "requestPurchase()");
        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        // ITEM_ID carries one of the product id constants above. The same id comes back as
        // productId in the verified purchase.
        request.putString("ITEM_ID", productName);
        try {
            Bundle response = mService.sendBillingRequest(request);
            
            Integer responseCodeIndex = (Integer) response.get("RESPONSE_CODE");
            PendingIntent pendingIntent = (PendingIntent) response.get("PURCHASE_INTENT");
            Long requestIndentifier = (Long) response.get("REQUEST_ID");
            Log.i(TAG, "current request is:" + requestIndentifier);         

            C.ResponseCode responseCode = C.ResponseCode.valueOf(responseCodeIndex);
            Log.i(TAG, "REQUEST_PURCHASE Sync Response code: " + responseCode.toString());
            
            // The buy page is launched without looking at responseCode. The PendingIntent is sent
            // with an empty fill-in Intent and request code 0.
            startBuyPageActivity(pendingIntent, new Intent(), activityContext);
            
        } catch (RemoteException e) {
            Log.e(TAG, "Failed, internet error maybe", e);
            Log.e(TAG,"Billing supported: " + isBillingSupported());
        }

    }


    /**
     * Requests the purchase information for the given notification ids.
     * @param notifyTransactionArray
     */
    protected static void getPurchaseInformation(String[] notifyTransactionArray){
    	
    	if(amIDead()) return;
    	
        Log.i(TAG, "getPurchaseInformation()");
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        // Each information request gets a new nonce from BillingSecurity. NOTIFY_IDS lists the
        // notifications whose purchase data should be returned.
        request.putLong("NONCE", BillingSecurity.generateNonce());
        request.putStringArray("NOTIFY_IDS", notifyTransactionArray);
        try {
            Bundle response = mService.sendBillingRequest(request);
            Long requestIndentifier = (Long) response.get("REQUEST_ID");
            Log.i(TAG, "current request is:" + requestIndentifier);         
            Integer responseCodeIndex = (Integer) response.get("RESPONSE_CODE");
            C.ResponseCode responseCode = C.ResponseCode.valueOf(responseCodeIndex);
            Log.i(TAG, "GET_PURCHASE_INFORMATION Sync Response code: " + responseCode.toString());
        } catch (RemoteException e) {
            Log.e(TAG, "Failed, internet error maybe", e);
            Log.e(TAG,"Billing supported: " + isBillingSupported());
        }


    }   
    /**
     * Public api call to confirm a transaction.
     * @param notifyIds
     */
    protected static void confirmTransaction(String[] notifyIds) {
    	
    	if(amIDead()) return;
    	
        Log.i(TAG, "confirmTransaction()");
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        // Sends the notification ids to CONFIRM_NOTIFICATIONS. verifyPurchase calls this only
        // after the credits have been added and the upload has returned.
        request.putStringArray("NOTIFY_IDS", notifyIds);
        try {
            Bundle response = mService.sendBillingRequest(request);
            Long requestIndentifier = (Long) response.get("REQUEST_ID");
            Log.i(TAG, "current request is:" + requestIndentifier);         
            Integer responseCodeIndex = (Integer) response.get("RESPONSE_CODE");
            C.ResponseCode responseCode = C.ResponseCode.valueOf(responseCodeIndex);
            Log.i(TAG, "CONFIRM_NOTIFICATIONS Sync Response code: " + responseCode.toString());

        } catch (RemoteException e) {
            Log.e(TAG, "Failed, internet error maybe", e);
            Log.e(TAG,"Billing supported: " + isBillingSupported());
        }

        
    }
    /**
     * public api call to restore the transactions made with billing.
     */
    public static void restoreTransactionInformation(){
    	if(amIDead()) return;
    	
        Log.i(TAG, "confirmTransaction()");
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        // A restore request carries a new nonce but no notification ids.
        request.putLong("NONCE", BillingSecurity.generateNonce());
        try {
            Bundle response = mService.sendBillingRequest(request);
            Long requestIndentifier = (Long) response.get("REQUEST_ID");
            Log.i(TAG, "current request is:" + requestIndentifier);         
            Integer responseCodeIndex = (Integer) response.get("RESPONSE_CODE");
            C.ResponseCode responseCode = C.ResponseCode.valueOf(responseCodeIndex);
            Log.i(TAG, "RESTORE_TRANSACTIONS Sync Response code: " + responseCode.toString());

        } catch (RemoteException e) {
            Log.e(TAG, "Failed, internet error maybe", e);
            Log.e(TAG,"Billing supported: " + isBillingSupported());
        }
    	
    }
    /**
     * a method that immediately launches the buy page.
     * @param pendingIntent
     * @param intent
     * @param activityContext
     */
    private static void startBuyPageActivity(PendingIntent pendingIntent, Intent intent,
            		Context activityContext){
            	try {
            		// A PendingIntent.CanceledException is logged and then ignored, so the caller
            		// gets no sign that the buy page did not open.
            		pendingIntent.send(activityContext, 0, intent);
            	} catch (PendingIntent.CanceledException e) {
            		Log.e(TAG, "startBuyPageActivity CanceledException");
            	}      
            }

    /**
     * The final call in the response service. When the market reports that a purchase
     * has occured, this call retrieves the signed purchase and signature payload
     * verifys them, and confirms them. At it's terminal branch, notifies the
     * completed handler, if set.
     * @param signedData
     * @param signature
     */
    public static BillingSecurity.VerifiedPurchase latestPurchase ;
    protected static void verifyPurchase(String signedData, String signature) {
        final ArrayList<BillingSecurity.VerifiedPurchase> purchases = 
        	BillingSecurity.verifyPurchase(signedData, signature);
        
        // Only index 0 is handled: credits, upload and confirmation all use this single purchase
        // even if the payload holds more.
        latestPurchase = purchases.get(0);
        
        try{
        	
        	// Defaults used when productId matches none of the five constants: 3 credits at cost
        	// 99. Costs follow the dollar comments in cents; for example, the 10000-credit id
        	// gives credits 10000 and cost 299 (2.99 dollars).
        	int credits = 3;
        	int cost = 99;
        	if(_3000_CREDITS_PURCHADE_ID.equals(latestPurchase.productId)){
        		credits = 3000;
        		cost = 99;
        	}else if(_10000_CREDITS_PURCHADE_ID.equals(latestPurchase.productId)){
        		credits = 10000;
        		cost = 299;
        	}else if(_20000_CREDITS_PURCHADE_ID.equals(latestPurchase.productId)){
        		credits = 20000;
        		cost = 499;
        	}else if(_50000_CREDITS_PURCHADE_ID.equals(latestPurchase.productId)){
        		credits = 50000;
        		cost = 999;
        	}else if(_100000_CREDITS_PURCHADE_ID.equals(latestPurchase.productId)){
        		credits = 100000;
        		cost = 1499;
        	}
        	
        	// Both the lifetime purchased total and the spendable balance grow by the same amount,
        	// and each call saves the profile. For example, 3000 purchased and 5000 left becomes
        	// 6000 and 8000 after a 3000-credit purchase.
        	UserProfile.addCreditsPurchased(credits, true);
        	UserProfile.addCreditsLeft(credits, true);
        	
        	uploadToMyServer(SystemInfo.context, credits, latestPurchase.productId, cost);
        	
        	
	        // Confirmation runs only if every earlier step in the try block finished. An exception
	        // skips it, but the handler below is still notified.
	        confirmTransaction(new String[] {latestPurchase.notificationId});
        } catch(Exception e){
        	Log.e(TAG, "verifyPurchase error. Handler not instantiated. Have you called setCompletedHandler()?");
        }
        
        // Runs whether or not the try block succeeded, so the handler also fires after a failed
        // crediting step.
        if (mCompletedHandler != null){
        	mCompletedHandler.sendEmptyMessage(0);
        }else{
        	Log.e(TAG, "verifyPurchase error. Handler not instantiated. Have you called setCompletedHandler()?");
        }
    }

    
/**
 * public utility method to kill the service. Should be called 
 * on exit of any activity that this billing functionality is run.
 */
public static void stopService(){
	if (mContext != null){
		// Stops BillingService and then clears the service, context and handler. Any later request
		// fails the amIDead() check until instantiateHelper runs again.
		mContext.stopService(new Intent(mContext,
                BillingService.class));	
	}
    mService = null;
    mContext = null;
    mCompletedHandler = null;
    Log.i(TAG, "Stopping Service");
}


public static void uploadToMyServer(Context context, int num_credits, String product_id, int cost) {
	//Save the purchase on my server
	String productName = product_id.replace(".","_");
	
	String id_android = Utils.getAndroidId(context);
	// The timestamp comes from GameNetwork rather than the local clock, and the same value is
	// hashed and sent as timestampT.
	long timestamp = GameNetwork.getTimestamp();
	
	//generate a token to send credits
	String toEnc = "UPLOAD_SALT_1" + id_android + "UPLOAD_SALT_2" + timestamp + 
		"UPLOAD_SALT_3" + cost + "UPLOAD_SALT_4" + productName + "UPLOAD_SALT_5" + num_credits + "UPLOAD_SALT_6";
	
	// The token covers the device id, timestamp, cost, product name and credit count in that
	// order, with fixed strings between them. The query must carry exactly the values hashed here.
	String tokenT = Utils.getToken(toEnc);
	
	boolean ok = true;
	
	String getParameters = "action=save&product_id="+productName+"&value="+num_credits+"&cost="+cost+
		"&timestampT="+timestamp+"&tokenT="+tokenT;
	Document result = GameNetwork.sendGet(PHP_SAVE_PATH, getParameters, context);
	
	if(result == null){
		ok = false;
	}
	
	// A nonzero result code counts as a failure in the same way as a missing document.
	int resultTotLevels = GameNetwork.getResultFromDocument(result);
	
	if (resultTotLevels != 0){
		ok = false;
	}
	
	if(!ok){
		//Retry once
		result = GameNetwork.sendGet(PHP_SAVE_PATH, getParameters, context);
		GameNetwork.getResultFromDocument(result);
	}
}


/**
 * Returns -1 if the request fails, the result code is not 0, or credits_purchased cannot be
 * parsed. It returns 0 when the server total is not above the local one. Otherwise it returns the
 * difference, which is also added to creditsLeft.
 */
public static int checkCredits(Context context) {
	
	// The local total is read first, which also makes UserProfile load from the database if it has
	// not yet done so.
	int creditsPurchasedCurrent = UserProfile.getCreditsPurchased();
	
	String getParameters = "action=restore";
	Document result = GameNetwork.sendGet(PHP_RESTORE_PATH, getParameters, context);
	
	if(result == null){
		return -1;
	}
	
	int resultTotLevels = GameNetwork.getResultFromDocument(result);
	
	if (resultTotLevels != 0){
		return -1;
	}
	
	// Credits purchased according to the server
	String creditsPurchasedOnServer = Utils.getSingleElementFromParent(result, "credits_purchased");
	
	try{
		// A missing or non-numeric credits_purchased value throws here, and the empty catch leads
		// to -1.
		int creditsPurchasedNew = new Integer(creditsPurchasedOnServer);
		if(creditsPurchasedNew <= creditsPurchasedCurrent){
			return 0;
		}else{
			UserProfile.setCreditsPurchased(creditsPurchasedNew, true);
			// Example: local 3000 and server 13000 sets purchased to 13000, adds 10000 to
			// creditsLeft and returns 10000.
			UserProfile.addCreditsLeft(creditsPurchasedNew-creditsPurchasedCurrent, true);
			
			return creditsPurchasedNew-creditsPurchasedCurrent;
		}
	}catch(Exception e){}
	
	return -1;
}


public static ScrollView getTransactions(Context context){
	Document result = GameNetwork.sendGet(PHP_TRANSACTIONS_PATH, "action=gettransactions", context);
	
	if(result == null){
		return null;
	}
	
	int resultCode = GameNetwork.getResultFromDocument(result);
	
	// Returns null when the request fails or the result code is not GameNetwork.OK, so callers
	// must handle a null view.
	if (resultCode != GameNetwork.OK){
		return null;
	}
	
	// The ID and CREDITS columns each take a sixth of the screen width and DATE takes a third. On
	// a 720-pixel-wide screen that gives 120, 120 and 240, and the header and each row use these
	// same widths.
	int id_width = (int)(ScreenInfo.DEVICE_SCREEN_WIDTH/6.0f);
	int credits_width = (int)(ScreenInfo.DEVICE_SCREEN_WIDTH/6.0f);
	int date_width = (int)(ScreenInfo.DEVICE_SCREEN_WIDTH/3.0f);
	
	LinearLayout lContainer = new LinearLayout(context); 
	lContainer.setGravity(Gravity.CENTER);
	lContainer.setOrientation(LinearLayout.VERTICAL);
	
	LinearLayout lHeader = new LinearLayout(context);
	lHeader.setOrientation(LinearLayout.HORIZONTAL);
	lHeader.setGravity(Gravity.CENTER);
	lHeader.addView(ViewCreator.createTextViewW(context, "ID", id_width));
	lHeader.addView(ViewCreator.createTextViewW(context, "CREDITS", credits_width));
	lHeader.addView(ViewCreator.createTextViewW(context, "DATE (PST) ", date_width));
	lContainer.addView(lHeader);
	
	NodeList itemNodes = result.getElementsByTagName("transaction");
	for (int i=0; i<itemNodes.getLength(); i++) {
		Node itemNode = itemNodes.item(i);
		if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
			
			/////////////////////////////////////////////////////////////////////////////////
			//Convert the node to an Element 
			Element itemElement = (Element)itemNode;
			
			//Retrieve value for containing tags
			/////////////////////////////////////////////////////////////////////////////////
			
			String id = "";
			String credits = "";
			String date = "";
			String tmp = "";
			
			tmp = "id";
			// Each field stays empty unless the tag exists and has a first child node. Only the
			// first matching element and its first child's value are used.
			if(itemElement.getElementsByTagName(tmp) != null && itemElement.getElementsByTagName(tmp).item(0) != null && 
					itemElement.getElementsByTagName(tmp).item(0).getChildNodes() != null && itemElement.getElementsByTagName(tmp).item(0).getChildNodes().item(0) != null){
				id = itemElement.getElementsByTagName(tmp).item(0).getChildNodes().item(0).getNodeValue();
			}
			
			tmp = "value";
			if(itemElement.getElementsByTagName(tmp) != null && itemElement.getElementsByTagName(tmp).item(0) != null && 
					itemElement.getElementsByTagName(tmp).item(0).getChildNodes() != null && itemElement.getElementsByTagName(tmp).item(0).getChildNodes().item(0) != null){
				credits = itemElement.getElementsByTagName(tmp).item(0).getChildNodes().item(0).getNodeValue();
			}
			
			tmp = "creation_date";
			if(itemElement.getElementsByTagName(tmp) != null && itemElement.getElementsByTagName(tmp).item(0) != null && 
					itemElement.getElementsByTagName(tmp).item(0).getChildNodes() != null && itemElement.getElementsByTagName(tmp).item(0).getChildNodes().item(0) != null){
				date = itemElement.getElementsByTagName(tmp).item(0).getChildNodes().item(0).getNodeValue();
			}
			
			LinearLayout lRow = new LinearLayout(context);
			lRow.setOrientation(LinearLayout.HORIZONTAL);
			lRow.setGravity(Gravity.CENTER);
			lRow.addView(ViewCreator.createTextViewW(context, id, id_width));
			lRow.addView(ViewCreator.createTextViewW(context, credits, credits_width));
			lRow.addView(ViewCreator.createTextViewW(context, date, date_width));
			lContainer.addView(lRow);
		}
	}
	
	// This checks the raw node count, so the placeholder appears only when the document has no
	// transaction elements at all.
	if(itemNodes.getLength() == 0){
		lContainer.addView(ViewCreator.createTextViewW(context, "No transactions received", (int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2.0f)));
	}
	
	ScrollView scrollViewContent = new ScrollView(context);
	scrollViewContent.addView(lContainer);
	
	return scrollViewContent;
}

}
