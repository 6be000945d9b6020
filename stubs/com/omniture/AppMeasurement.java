package com.omniture;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Omniture analytics library (AppMeasurement). It holds the fields the screens
 * set, and track() sends nothing: it logs one line with the account, the page name and the props
 * that are set.
 */
public class AppMeasurement {
	public String account, trackingServer, pageName, currencyCode;
	public boolean debugTracking, ssl;
	public String prop1, prop2, prop3, prop4, prop6, prop7, prop17, prop20, prop24, prop25;

	public AppMeasurement(Application application) {}

	public void track() {
		StringBuilder line = new StringBuilder("account=" + account + " pageName=" + pageName);
		String[] props = { prop1, prop2, prop3, prop4, prop6, prop7, prop17, prop20, prop24, prop25 };
		int[] numbers = { 1, 2, 3, 4, 6, 7, 17, 20, 24, 25 };
		for (int i = 0; i < props.length; i++) {
			if (props[i] != null) {
				line.append(" prop").append(numbers[i]).append('=').append(props[i]);
			}
		}
		Log.i("AppMeasurement", line.toString());
	}
}
