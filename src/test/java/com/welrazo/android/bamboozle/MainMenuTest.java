/*
 * Drives the main menu in the test host. It covers the first-launch hint, the leaderboard prompt
 * after the countdown and Back during it, closing mid-countdown, the options menu, the rate prompt
 * and Play Now. Each test starts with a fresh database. The real timer is cancelled and its task
 * run by hand, so ticks happen only when a test asks.
 */
package com.welrazo.android.bamboozle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.welrazo.android.bamboozle.dao.VersionsDataAdapter;
import com.welrazo.android.bamboozle.domain.Versions;

import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends AppTestCase {

	@Before
	public void makeDatabase() throws Exception {
		createDatabase();
	}

	private BamboozleMainMenu openMenu() throws Exception {
		return host.start(new Intent(app, BamboozleMainMenu.class));
	}

	/** Runs the prompt timer's ticks by hand: the first comes at 500 ms, then one a second. */
	private static void promptTicks(BamboozleMainMenu menu, int ticks) {
		// Cancelling first keeps the real timer from ticking alongside the manual runs; idling
		// after each run lets posted UI work take effect.
		menu.t.cancel();
		for (int tick = 0; tick < ticks; tick++) {
			menu.mTimerTask.run();
			idle();
		}
	}

	@Test
	public void theHintShowsOnTheFirstLaunchOnly() throws Exception {
		openMenu();
		assertEquals(1, app.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
		assertEquals("Bamber says: Access more menu options by clicking on Menu!", toastText());
		int toasts = ShadowToast.shownToastCount();
		// A second launch shows no toast and starts no countdown, so its mTimerTask stays null.
		BamboozleMainMenu second = openMenu();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(second.mTimerTask);
	}

	@Test
	public void theLeaderboardPromptComesOnTheNinthTickAndBackIsSwallowedUntilThen() throws Exception {
		BamboozleMainMenu menu = openMenu();
		// Eight ticks show no prompt; it takes the ninth.
		promptTicks(menu, 8);
		assertNull(ShadowAlertDialog.getLatestDialog());
		// During the countdown Back is consumed and the menu keeps running.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(menu.isFinishing());
		promptTicks(menu, 1);
		assertEquals("Would you like to enable OpenFeint?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(menu.timerTaskEnded);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(logs("OpenFeint").contains("Leaderboards"));
	}

	@Test
	public void noToThePromptIsStoredAndTheLeaderboardsButtonAsksAgain() throws Exception {
		BamboozleMainMenu menu = openMenu();
		promptTicks(menu, 9);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// No is stored as postscore false; the read's default of true makes a missing key fail the
		// check.
		assertFalse(app.getSharedPreferences("openfeint", 0).getBoolean("postscore", true));
		assertEquals("", logs("OpenFeint"));

		// The button asks again despite the stored No, and Yes sets postscore to true.
		menu.findViewById(R.id.leaderboardsButton).performClick();
		assertEquals("Would you like to upload score to OpenFeint?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.getSharedPreferences("openfeint", 0).getBoolean("postscore", false));
		assertTrue(logs("OpenFeint").contains("Leaderboards"));
	}

	@Test
	public void closingTheMenuDuringTheCountdownStopsItsTimerAndPrompt() throws Exception {
		BamboozleMainMenu menu = openMenu();
		// Nine ticks run without idling, so their posted work is still queued when the menu is
		// destroyed; after the idle no dialog has appeared.
		for (int tick = 0; tick < 9; tick++) {
			menu.mTimerTask.run();
		}
		host.activities.get(host.activities.size() - 1).pause().stop().destroy();
		idle();
		assertNull(ShadowAlertDialog.getLatestDialog());
		// Scheduling on a cancelled java.util.Timer throws IllegalStateException, which shows that
		// destroy cancelled menu.t.
		assertThrows(IllegalStateException.class, () -> menu.t.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void theOptionsMenuOpensMyQuizzesHowToPlayAndInfo() throws Exception {
		BamboozleMainMenu menu = openMenu();
		int[] items = { R.id.optionMenuMyQuizzes, R.id.optionMenuHowToPlay, R.id.optionMenuInfo };
		Class<?>[] screens = { MyQuizzes.class, HowToPlay.class, Info.class };
		for (int i = 0; i < items.length; i++) {
			// clickMenuItem returns true only for a handled item, and each click must start the
			// matching screen, checked in order.
			assertTrue(shadowOf(menu).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theRatePromptComesAfterItsDaysAndLaunchesAndRateOpensTheStorePage() throws Exception {
		// Six earlier launches and a first launch four days ago: this launch makes the count 7,
		// and 4 days passes the 3-day limit, so the dialog shows.
		app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
		openMenu();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("rate it"));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.welrazo.android.bamboozle", shadowOf(app).getNextStartedActivity().getDataString());
		// Rating sets dontshowagain, so later launches no longer prompt.
		assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
	}

	@Test
	public void playNowPlaysTheFavouriteSet() throws Exception {
		new VersionsDataAdapter(app).updateVersionsRow(new Versions(1, 1, 1, 1, 7));
		openMenu().findViewById(R.id.playNowbutton).performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(Play.class.getName(), play.getComponent().getClassName());
		// The read's default of 0 makes a missing extra fail the check against 7, the last value
		// stored in the versions row.
		assertEquals(7, play.getIntExtra("questionSetId", 0));
	}
}
