package com.openfeint.api.ui;

import android.util.Log;

import com.openfeint.api.resource.Leaderboard;

/**
 * Stand-in for the OpenFeint dashboard: instead of showing the leaderboards it logs what each
 * board holds.
 */
public class Dashboard {
	public static void openLeaderboards() {
		Log.i("OpenFeint", "Leaderboards: " + Leaderboard.boards);
	}
}
