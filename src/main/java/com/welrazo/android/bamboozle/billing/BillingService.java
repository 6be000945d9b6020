/*
 * Holds a binding to the market's billing service. onCreate asks to bind, the connection callbacks
 * hand the live interface or null to BillingHelper, and onDestroy unbinds and clears it.
 */
package com.welrazo.android.bamboozle.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

/**
 * Binds the market's billing service and hands it to BillingHelper. It runs until
 * BillingHelper.stopService() stops it.
 */
public class BillingService extends Service implements ServiceConnection {
	private static final String TAG = "BillingService";

	@Override
	public void onCreate() {
		super.onCreate();
		Intent market = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		market.setPackage("com.android.vending");
		try {
			// A false return or a SecurityException leaves BillingHelper without a service, so its
			// requests get no reply.
			if (!bindService(market, this, Context.BIND_AUTO_CREATE)) {
				Log.e(TAG, "Could not bind to the market's billing service");
			}
		} catch (SecurityException e) {
			Log.e(TAG, "Not allowed to bind the market's billing service", e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Nothing binds to this service itself.
		return null;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.i(TAG, "Market billing service connected");
		BillingHelper.instantiateHelper(getBaseContext(), IMarketBillingService.Stub.asInterface(service));
	}

	public void onServiceDisconnected(ComponentName name) {
		Log.i(TAG, "Market billing service disconnected");
		BillingHelper.instantiateHelper(getBaseContext(), null);
	}

	@Override
	public void onDestroy() {
		unbindService(this);
		// Cleared here as well, because unbindService does not trigger onServiceDisconnected.
		BillingHelper.instantiateHelper(getBaseContext(), null);
		super.onDestroy();
	}
}
