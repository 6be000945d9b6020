/*
 * Connects the app to the market's billing service through static state. BillingService binds the
 * market and passes the live interface in through instantiateHelper. Each request is a Bundle
 * built by makeRequestBundle and sent by sendRequest. Replies arrive later through BillingReceiver
 * and reach verifyPurchase, which stores the checked purchases, confirms their notifications and
 * signals the completed handler. Until a service has been set, every request gets no reply.
 */
package com.welrazo.android.bamboozle.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the market's in-app billing: the requests sent to the market, and the
 * purchase data that comes back through BillingReceiver.
 */
public class BillingHelper {
	private static final String TAG = "BillingService";
	private static final int RESULT_OK = 0;

	/**
	 * Volatile so that a write from BillingService's connection callbacks is visible to any thread
	 * that sends a request; null means unbound.
	 */
	private static volatile IMarketBillingService mService;
	private static Context mContext;
	/**
	 * Optional; after each batch that passes the check, verifyPurchase sends it an empty message
	 * with what 0.
	 */
	private static Handler mCompletedHandler;

	/**
	 * The last batch of purchase data that passed BillingSecurity's check.
	 */
	protected static List<BillingSecurity.VerifiedPurchase> latestPurchases = new ArrayList<BillingSecurity.VerifiedPurchase>();

	protected static void instantiateHelper(Context context, IMarketBillingService service) {
		mContext = context;
		mService = service;
	}

	protected static void setCompletedHandler(Handler handler) {
		mCompletedHandler = handler;
	}

	protected static boolean isBillingSupported() {
		Bundle response = sendRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
		// This is false both when the market refuses and when there was no reply, since
		// sendRequest returns null when unbound or on a RemoteException.
		return response != null && response.getInt("RESPONSE_CODE") == RESULT_OK;
	}

	/**
	 * Asks the market to buy the product and starts the market's purchase screen.
	 */
	protected static void requestPurchase(Context activityContext, String itemId) {
		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", itemId);
		Bundle response = sendRequest(request);
		// A null response and a missing PURCHASE_INTENT both end at the log below, and no purchase
		// screen opens.
		PendingIntent purchaseIntent = response == null ? null : (PendingIntent) response.getParcelable("PURCHASE_INTENT");
		if (purchaseIntent == null) {
			Log.e(TAG, "The market gave no purchase screen for " + itemId);
			return;
		}
		try {
			purchaseIntent.send(activityContext, 0, new Intent());
		} catch (PendingIntent.CanceledException e) {
			Log.e(TAG, "The purchase screen could not be started", e);
		}
	}

	protected static void restoreTransactionInformation(Long nonce) {
		Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", nonce);
		sendRequest(request);
	}

	/**
	 * Asks for the purchase data behind the market's notifications.
	 */
	protected static void getPurchaseInformation(String[] notifyIds) {
		Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
		// The nonce is registered in BillingSecurity so the signed reply can be matched; a reply
		// whose nonce is not registered fails the check.
		request.putLong("NONCE", BillingSecurity.generateNonce());
		request.putStringArray("NOTIFY_IDS", notifyIds);
		sendRequest(request);
	}

	/**
	 * Keeps the purchase data only if it passes the check; then tells the market it was received
	 * and tells the completed handler.
	 */
	protected static void verifyPurchase(String signedData, String signature) {
		List<BillingSecurity.VerifiedPurchase> purchases = BillingSecurity.verifyPurchase(signedData, signature);
		// Null covers a bad signature, an unknown nonce and unreadable JSON, so nothing is stored,
		// confirmed or signalled.
		if (purchases == null) {
			Log.w(TAG, "Purchase data failed the check and was ignored");
			return;
		}
		// Replaces rather than appends, so each batch that passes overwrites the last.
		latestPurchases = purchases;
		List<String> notifyIds = new ArrayList<String>();
		for (BillingSecurity.VerifiedPurchase purchase : purchases) {
			if (purchase.notificationId != null) {
				notifyIds.add(purchase.notificationId);
			}
		}
		// The confirm is sent only when an id was found; for example, two orders with one
		// notification id give a one-element array.
		if (!notifyIds.isEmpty()) {
			Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			request.putStringArray("NOTIFY_IDS", notifyIds.toArray(new String[notifyIds.size()]));
			sendRequest(request);
		}
		if (mCompletedHandler != null) {
			mCompletedHandler.sendEmptyMessage(0);
		}
	}

	protected static void stopService() {
		// mContext must already be set by instantiateHelper; stopping the service runs its
		// onDestroy, which unbinds the market.
		mContext.stopService(new Intent(mContext, BillingService.class));
		mService = null;
	}

	private static Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", mContext == null ? null : mContext.getPackageName());
		return request;
	}

	private static Bundle sendRequest(Bundle request) {
		if (mService == null) {
			return null;
		}
		try {
			return mService.sendBillingRequest(request);
		} catch (RemoteException e) {
			Log.e(TAG, "The market's billing service failed", e);
			return null;
		}
	}
}
