/*
 * Checks the My Quizzes screen end to end. After the database is built and a second question set
 * (id 4, "Sport") is added, the screen lists one row per set, and a tap on a row starts Play with
 * that set's id. A tap on a row's star button stores that set as the favourite and redraws the
 * stars. Star state is read back through the drawable resource each button was created from.
 */
package com.welrazo.android.bamboozle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welrazo.android.bamboozle.dao.QuestionSetDataAdapter;
import com.welrazo.android.bamboozle.dao.VersionsDataAdapter;
import com.welrazo.android.bamboozle.domain.QuestionSet;

import java.util.Date;

import org.junit.Test;

public class MyQuizzesTest extends AppTestCase {

	/**
	 * Returns the drawable resource id of the star ImageButton, the second child of the given row,
	 * so tests can tell the favourite (star2) from the rest (star1).
	 */
	private static int star(TableLayout table, int row) {
		ImageButton star = (ImageButton) ((TableRow) table.getChildAt(row)).getChildAt(1);
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void everySetIsListedATapPlaysItAndTheStarMakesItTheOneFavourite() throws Exception {
		createDatabase();
		new QuestionSetDataAdapter(app).createQuestionSetRow(new QuestionSet(4, 1, new Date(), "Sport", new Date(), "Sport"));
		MyQuizzes myQuizzes = host.start(new Intent(app, MyQuizzes.class));
		TableLayout table = myQuizzes.findViewById(R.id.myQuizzesTableId);
		// The seeded set and the added Sport set make two rows, with Sport in row 1.
		assertEquals(2, table.getChildCount());
		TableRow sport = (TableRow) table.getChildAt(1);
		assertTrue(((TextView) sport.getChildAt(0)).getText().toString().startsWith("Sport"));
		// The seeded set starts as the favourite, so row 0 shows star2 and Sport shows star1.
		assertEquals(R.drawable.star2, star(table, 0));
		assertEquals(R.drawable.star1, star(table, 1));

		sport.performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(Play.class.getName(), play.getComponent().getClassName());
		assertEquals(4, play.getIntExtra("questionSetId", 0));

		sport.getChildAt(1).performClick();
		assertEquals(4, new VersionsDataAdapter(app).getVersions().getFavouriteQuestionSetId());
		// The row count stays at two after the favourite changes, and the stars swap between the
		// rows.
		assertEquals(2, table.getChildCount());
		assertEquals(R.drawable.star1, star(table, 0));
		assertEquals(R.drawable.star2, star(table, 1));
	}
}
