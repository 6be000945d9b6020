package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the market's billing service, which the market app runs on a device. Billing is
 * supported; a purchase request gives the market's purchase screen and an order that stays unpaid.
 * Only markPaid, which a test calls itself, pays an order. The market's private key is not here, so
 * the purchase data it sends carries no valid signature.
 */
public class StandInMarket extends IMarketBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private final Context context;
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private long lastRequestId;

	public StandInMarket(Context context) {
		this.context = context;
	}

	public synchronized Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", ++lastRequestId);
		try {
			if ("REQUEST_PURCHASE".equals(method)) {
				JSONObject order = new JSONObject().put("orderId", "order-" + lastRequestId)
						.put("notificationId", "notify-" + lastRequestId).put("packageName", packageName)
						.put("productId", request.getString("ITEM_ID")).put("purchaseTime", System.currentTimeMillis())
						.put("purchaseState", 0).put("paid", false);
				orders.add(order);
				Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
						.putExtra("ITEM_ID", request.getString("ITEM_ID"));
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, (int) lastRequestId,
						purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
			} else if ("RESTORE_TRANSACTIONS".equals(method)) {
				sendPurchaseData(packageName, request.getLong("NONCE"), null);
			} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
				sendPurchaseData(packageName, request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS"));
			} else if (!"CHECK_BILLING_SUPPORTED".equals(method) && !"CONFIRM_NOTIFICATIONS".equals(method)) {
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
			context.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
					.putExtra("request_id", lastRequestId).putExtra("response_code", response.getInt("RESPONSE_CODE")));
		}
		return response;
	}

	/**
	 * Pays the product's unpaid order and notifies the app, as the market does once a buyer has
	 * paid.
	 */
	public synchronized void markPaid(String productId) throws JSONException {
		for (JSONObject order : orders) {
			if (productId.equals(order.getString("productId")) && !order.getBoolean("paid")) {
				order.put("paid", true);
				context.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY")
						.setPackage(order.getString("packageName"))
						.putExtra("notification_id", order.getString("notificationId")));
				return;
			}
		}
	}

	/**
	 * Sends the paid orders (all of them, or those with the given notification ids) with the
	 * nonce, unsigned.
	 */
	private void sendPurchaseData(String packageName, long nonce, String[] notifyIds) throws JSONException {
		JSONArray paid = new JSONArray();
		for (JSONObject order : orders) {
			boolean asked = notifyIds == null;
			for (int i = 0; notifyIds != null && i < notifyIds.length; i++) {
				asked |= order.getString("notificationId").equals(notifyIds[i]);
			}
			if (order.getBoolean("paid") && asked) {
				paid.put(order);
			}
		}
		String signedData = new JSONObject().put("nonce", nonce).put("orders", paid).toString();
		context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName)
				.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""));
	}
}
