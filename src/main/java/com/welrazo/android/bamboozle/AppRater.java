package com.welrazo.android.bamboozle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches of the main menu in the "apprater" preferences and, after enough days and
 * launches, asks the user to rate the app.
 */
public class AppRater {
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();

		// The first launch leaves a count of 1
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		editor.commit();

		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
					// Rating or refusing ends the prompts; "Later" asks again on a later launch
					if (which != DialogInterface.BUTTON_NEUTRAL) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				}
			};
			new AlertDialog.Builder(context)
					.setMessage("If you enjoy playing Bamboozle, please take a moment to rate it. Thanks for your support!")
					.setPositiveButton("Rate Bamboozle", listener)
					.setNeutralButton("Remind me later", listener)
					.setNegativeButton("No, thanks", listener)
					.show();
		}
	}
}
