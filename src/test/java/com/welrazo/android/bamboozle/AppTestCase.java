package com.welrazo.android.bamboozle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.welrazo.android.bamboozle.dao.BamboozleDatabaseHelper;
import com.welrazo.android.bamboozle.domain.Question;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test in the app host of the start, with the stand-ins serving.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	static final int[] ANSWER_BUTTONS = { R.id.playRedButton, R.id.playGreenButton, R.id.playYellowButton, R.id.playBlueButton };

	protected AppHost host;
	protected Application app;

	@Before
	public void openHost() throws Exception {
		host = new AppHost();
		app = host.app;
	}

	@After
	public void closeHost() {
		for (ActivityController<? extends Activity> controller : host.activities) {
			if (controller.get() instanceof Play) {
				((Play) controller.get()).timer.cancel();
			} else if (controller.get() instanceof BamboozleMainMenu) {
				((BamboozleMainMenu) controller.get()).t.cancel();
			}
		}
		host.close();
	}

	/** What the splash screen does first: make the local database. */
	protected void createDatabase() throws Exception {
		new BamboozleDatabaseHelper(app).doDatabaseCreateUpgrade();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static String logs(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast, made with a text or with one of the app's toast layouts. */
	protected static String toastText() {
		if (ShadowToast.getLatestToast().getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.progressBartext);
		return (text != null ? text : (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString().trim();
	}

	protected static void clickDialog(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	/** Starts a game and runs the timer's ticks, one a second, until the first question shows. */
	protected Play startGame(int questionSetId) throws Exception {
		return countDown(host.start(new Intent(app, Play.class).putExtra("questionSetId", questionSetId)));
	}

	protected static Play countDown(Play play) throws Exception {
		for (int wait = 0; play.mTimerTask == null && wait < 500; wait++) {
			idle();
			Thread.sleep(10);
		}
		play.timer.cancel();
		while (!play.questionLoadOnZero) {
			tick(play);
		}
		return play;
	}

	protected static void tick(Play play) {
		play.mTimerTask.run();
		idleFor(1000);
	}

	/** Taps the answer button that holds the right answer, or a wrong one. */
	protected static void answer(Play play, boolean right) {
		Question question = play.gameQuestions.get(play.gameQuestionIndex);
		for (int id : ANSWER_BUTTONS) {
			Button button = play.findViewById(id);
			if ((button.getTag() == question.getAnswer1()) == right) {
				button.performClick();
				idleFor(1000);
				return;
			}
		}
	}

	/** Answers the game's 12 questions right, up to the end screen. */
	protected static void answerAll(Play play) {
		for (int question = 0; question < 12; question++) {
			answer(play, true);
		}
	}
}
