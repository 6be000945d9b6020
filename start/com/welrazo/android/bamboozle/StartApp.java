/*
 * Drives the app under Robolectric from its launch to the main menu and prints what that menu
 * shows. AppHost launches the splash activity, then starts whichever activity the splash starts
 * next. The test then prints the visible texts of that activity, the latest toast and the
 * options-menu titles.
 */
package com.welrazo.android.bamboozle;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app from its launcher intent until the main menu opens, under Robolectric,
 * and prints what the main menu shows. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		AppHost host = new AppHost();
		Activity splash = host.launch();
		System.out.println("Splash screen: " + ((TextView) splash.findViewById(R.id.splashscreenText)).getText());
		Activity menu = host.start(host.nextStartedActivity(120000));
		System.out.println("Opened " + menu.getLocalClassName() + " (" + menu.getTitle() + "), showing:");
		print(menu.getWindow().getDecorView(), "  ");
		// Only the most recent toast is printed; earlier ones are skipped.
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText());
		}
		// The PopupMenu serves only as a source of an empty Menu for onCreateOptionsMenu to fill.
		Menu options = new PopupMenu(menu, null).getMenu();
		menu.onCreateOptionsMenu(options);
		for (int i = 0; i < options.size(); i++) {
			System.out.println("Menu item: " + options.getItem(i).getTitle());
		}
	}

	/**
	 * Depth-first walk that prints each visible TextView or subclass at one indent. Visibility is
	 * checked per view, so children of a hidden group are still visited.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
