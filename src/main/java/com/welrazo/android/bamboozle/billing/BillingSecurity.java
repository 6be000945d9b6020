package com.welrazo.android.bamboozle.billing;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the market's signed purchase data against the app's public key and a nonce this app
 * generated, and turns what passes into verified purchases.
 */
public class BillingSecurity {
	private static final String TAG = "BillingService";

	/**
	 * The app's public key from the market's developer console belongs here. It is not part of
	 * this source, and this placeholder is no key, so every purchase fails the check until the
	 * real key is put in its place.
	 */
	private static final String BASE64_PUBLIC_KEY = "PUT_THE_APP_PUBLIC_KEY_HERE";

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	public static class VerifiedPurchase {
		private static final int PURCHASED = 0;

		public int purchaseState;
		public String notificationId;
		public String productId;
		public String orderId;

		public VerifiedPurchase(int purchaseState, String notificationId, String productId, String orderId) {
			this.purchaseState = purchaseState;
			this.notificationId = notificationId;
			this.productId = productId;
			this.orderId = orderId;
		}

		public boolean isPurchased() {
			return purchaseState == PURCHASED;
		}
	}

	/**
	 * A nonce is remembered until purchase data carrying it has been checked.
	 */
	public static long generateNonce() {
		long nonce = RANDOM.nextLong();
		synchronized (knownNonces) {
			knownNonces.add(nonce);
		}
		return nonce;
	}

	/**
	 * Returns the purchases in the signed data, or null when the signature does not verify
	 * against the app's public key or the nonce is not one this app is waiting for.
	 */
	public static List<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		if (signedData == null || signature == null || !verify(signedData, signature)) {
			return null;
		}
		try {
			JSONObject data = new JSONObject(signedData);
			synchronized (knownNonces) {
				if (!knownNonces.remove(data.getLong("nonce"))) {
					return null;
				}
			}
			List<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
			JSONArray orders = data.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				purchases.add(new VerifiedPurchase(order.getInt("purchaseState"),
						order.optString("notificationId", null), order.getString("productId"),
						order.optString("orderId", "")));
			}
			return purchases;
		} catch (JSONException e) {
			Log.e(TAG, "Unreadable purchase data", e);
			return null;
		}
	}

	private static boolean verify(String signedData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(signedData.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Purchase data could not be verified: " + e);
			return false;
		}
	}
}
