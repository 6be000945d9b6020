/*
 * Routes the market's billing broadcasts by action. Signed purchase data goes to
 * BillingHelper.verifyPurchase, a notification id becomes a purchase-information request, and a
 * response code is only logged.
 */
package com.welrazo.android.bamboozle.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Takes the market's replies and purchase notifications and hands them to BillingHelper.
 */
public class BillingReceiver extends BroadcastReceiver {
	private static final String TAG = "BillingService";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			BillingHelper.verifyPurchase(intent.getStringExtra("inapp_signed_data"),
					intent.getStringExtra("inapp_signature"));
		} else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			// Each notification is asked about on its own; a missing extra puts null in the array.
			BillingHelper.getPurchaseInformation(new String[] { intent.getStringExtra("notification_id") });
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			// If either extra is missing, -1 is logged in its place.
			Log.i(TAG, "Request " + intent.getLongExtra("request_id", -1) + " answered with "
					+ intent.getIntExtra("response_code", -1));
		}
	}
}
