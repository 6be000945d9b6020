/*
 * Drives the Play activity over the seeded question set 1, which holds fifteen unused questions
 * after createDatabase runs before each test. Tests start a game through host or startGame, step
 * its countdown and answers with the AppTestCase helpers, and then read Play's package-visible
 * fields (gameQuestions, gameQuestionIndex, timeCounter, questionText) and the database through
 * the data adapters. Counting unused questions before and after a step shows how many questions
 * that step marked used. Other tests cover the sound preference, the quit dialogs and the
 * last-used time read back in another zone.
 */
package com.welrazo.android.bamboozle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.openfeint.api.resource.Leaderboard;
import com.welrazo.android.bamboozle.dao.QuestionDataAdapter;
import com.welrazo.android.bamboozle.dao.QuestionSetDataAdapter;
import com.welrazo.android.bamboozle.dao.WrongResponseDataAdapter;
import com.welrazo.android.bamboozle.domain.Question;
import com.welrazo.android.bamboozle.domain.WrongResponse;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayTest extends AppTestCase {

	@Before
	public void makeDatabase() throws Exception {
		createDatabase();
	}

	/**
	 * Reads set 1 fresh from the database on each call and keeps the questions whose last-used
	 * time is null.
	 */
	private List<Question> unused() {
		List<Question> unused = new ArrayList<Question>();
		for (Question question : new QuestionSetDataAdapter(app).getQuestionSetById(1).getQuestions()) {
			if (question.getLastUsedAt() == null) {
				unused.add(question);
			}
		}
		return unused;
	}

	@Test
	public void aWholeGameCountsDownAsksTwelveQuestionsAndPostsTheScore() throws Exception {
		Play play = host.start(new Intent(app, Play.class).putExtra("questionSetId", 1));
		assertTrue(text(play, R.id.playTapHereButton).contains("Starting in 5..."));
		assertTrue(logs("AppMeasurement").contains("prop6=Bamboozle Play"));
		countDown(play);
		// Putting the questions in a HashSet collapses duplicates, so a size of twelve means the
		// game holds twelve distinct entries.
		assertEquals(12, new HashSet<Question>(play.gameQuestions).size());
		assertEquals(View.VISIBLE, play.findViewById(R.id.play_lin_layout_answer).getVisibility());

		// The four answers are on the four colours
		Question first = play.gameQuestions.get(0);
		Set<Object> shown = new HashSet<Object>();
		for (int id : ANSWER_BUTTONS) {
			shown.add(((Button) play.findViewById(id)).getText().toString());
		}
		// The answers are compared as sets, so the check does not depend on which colour button
		// holds which answer.
		assertEquals(Set.of(first.getAnswer1(), first.getAnswer2(), first.getAnswer3(), first.getAnswer4()), shown);
		assertEquals(first.getQuestionText(), text(play, R.id.playQuestionTextView));

		// A wrong answer shows one of the first four wrong responses, costs 4 s more, and tracks the miss
		answer(play, false);
		List<WrongResponse> responses = new WrongResponseDataAdapter(app).fetchAllWrongResponses();
		// The text shown after the miss must be one of the first four rows of the wrong-response
		// table.
		assertTrue(responses.subList(0, 4).stream().anyMatch(r -> play.questionText.equals(r.getText())));
		// After the miss, timeCounter reads 5000. The index stays 0 because a wrong answer does
		// not move on.
		assertEquals(5000, play.timeCounter);
		assertTrue(logs("AppMeasurement").contains("prop20=BB_Q" + first.getQuestionId() + "_"));
		assertEquals(0, play.gameQuestionIndex);

		// A right answer marks the question used and moves on
		answer(play, true);
		assertEquals(1, play.gameQuestionIndex);
		assertEquals(play.gameQuestions.get(1).getQuestionText(), text(play, R.id.playQuestionTextView));
		// One right answer marks one question used: 15 unused become 14.
		assertEquals(14, unused().size());

		tick(play);
		for (int question = 1; question < 12; question++) {
			answer(play, true);
		}
		// After all twelve right answers, 15 − 12 = 3 questions stay unused.
		assertEquals(3, unused().size());
		assertEquals(View.GONE, play.findViewById(R.id.playBottomLeftTableId).getVisibility());
		assertEquals("You finished with a time\nof: 5s", text(play, R.id.playQuestionTextView));
		assertTrue(logs("AppMeasurement").contains("prop17=BB_00:0:6"));

		// Yes to posting: 1600 less 5 a second, to the set's leaderboard
		assertEquals("Post your score to Leaderboard?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		List<Long> scores = Leaderboard.boards.get("1001");
		// 1570 = 1600 − 5 × 6, using the six seconds of the logged time, and the score is the last
		// entry on board "1001".
		assertEquals(Long.valueOf(1570), scores.get(scores.size() - 1));
	}

	@Test
	public void theOtherViewOfTheTappedColourIsIgnoredUntilTheNextQuestionShows() throws Exception {
		Play play = startGame(1);
		int[] images = { R.id.playRedImage, R.id.playGreenImage, R.id.playYellowImage, R.id.playBlueImage };
		Question question = play.gameQuestions.get(0);
		int time = play.timeCounter;
		for (int i = 0; i < 4; i++) {
			// Tags are compared by identity, so only the button whose tag is the question's own
			// first-answer object is tapped, together with its colour image.
			if (play.findViewById(ANSWER_BUTTONS[i]).getTag() == question.getAnswer1()) {
				play.findViewById(ANSWER_BUTTONS[i]).performClick();
				assertTrue(shadowOf((View) play.findViewById(images[i])).checkedPerformClick());
			}
		}
		// Idling one second lets the move to the next question run. An index of 1, not 2, and an
		// unchanged timeCounter show that the image tap counted neither as another answer nor as a
		// miss.
		idleFor(1000);
		assertEquals(1, play.gameQuestionIndex);
		assertEquals(time, play.timeCounter);
	}

	@Test
	public void anAfternoonLastUsedTimeReadsBackAsSavedInAnyTimeZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is switched and then restored in finally, so later tests in the same
		// JVM keep their zone. A last-used time written and read through the question table must
		// come back as the same instant.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Question question = unused().get(0);
			Date afternoon = Date.from(Instant.parse("2013-01-07T20:05:00Z"));
			question.setLastUsedAt(afternoon);
			new QuestionDataAdapter(app).UpdateQuestionRow(question);
			for (Question read : new QuestionSetDataAdapter(app).getQuestionSetById(1).getQuestions()) {
				if (read.getQuestionId() == question.getQuestionId()) {
					assertEquals(afternoon, read.getLastUsedAt());
				}
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aSetWithFewerThanTwelveUnusedQuestionsIsReset() throws Exception {
		QuestionDataAdapter questions = new QuestionDataAdapter(app);
		List<Question> all = unused();
		for (Question question : all.subList(0, 4)) {
			question.setLastUsedAt(new Date());
			questions.UpdateQuestionRow(question);
		}
		// Four of the fifteen marked used leaves 11, fewer than the twelve a game needs.
		assertEquals(11, unused().size());
		Play play = startGame(1);
		// Starting the game returns every question to unused (15), and the twelve picked questions
		// are not yet marked used.
		assertEquals(15, unused().size());
		assertEquals(12, new HashSet<Question>(play.gameQuestions).size());
	}

	@Test
	public void theSoundSettingIsKeptInThePreferences() throws Exception {
		Play play = startGame(1);
		// The default passed is false, so reading true proves the preference was stored as true.
		assertTrue(app.getSharedPreferences("play", 0).getBoolean("sound", false));
		play.findViewById(R.id.playSoundbutton).performClick();
		idle();
		// The default here is true, so reading false proves the tap stored false.
		assertFalse(app.getSharedPreferences("play", 0).getBoolean("sound", true));

		// A fresh Play reads the stored setting back: sound is off and the button shows the mute
		// drawable.
		Play next = host.start(new Intent(app, Play.class).putExtra("questionSetId", 1));
		idle();
		assertFalse(next.isSound());
		ImageButton sound = next.findViewById(R.id.playSoundbutton);
		assertEquals(R.drawable.mutebutton, shadowOf(sound.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void quittingAsksFirstFromTapHereAndFromBack() throws Exception {
		Play play = startGame(1);
		play.findViewById(R.id.playTapHereButton).performClick();
		assertEquals("Are you sure you want to quit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Choosing no keeps the game running and leaves the sound setting untouched.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(play.isFinishing());
		assertTrue(play.isSound());

		// Back is consumed (onKeyDown returns true) and raises the same question instead of
		// finishing.
		assertTrue(play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(play.isFinishing());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Choosing yes finishes the activity and sets exitingApp.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(play.isFinishing());
		assertTrue(play.exitingApp);
	}
}
