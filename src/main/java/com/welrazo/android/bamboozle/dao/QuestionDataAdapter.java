/*
 * Persists quiz questions in the question table, each with four answers, a usage count, a
 * last-used time and the id of its question set. Every public list or write method opens its own
 * helper, runs one query or write and closes it. The three fetch methods return raw cursors from
 * the database field and need a prior open(). Last-used times are written as text in the pattern
 * dd-MMM-yyyy HH:mm:ss in GMT, or as an empty string when unset, and fetchQuestionsForGame relies
 * on that empty text to pick questions not yet used. Question objects read back carry the
 * QuestionSet passed in, not one loaded from the stored key.
 */
package com.welrazo.android.bamboozle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welrazo.android.bamboozle.domain.Question;
import com.welrazo.android.bamboozle.domain.QuestionSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * {@link QuestionDataAdapter} for Question table
 */
public class QuestionDataAdapter
{

    public static final String KEY_ID = "id";
    public static final String KEY_TEXT = "question_text";
    public static final String KEY_ANSWER_1 = "answer1";
    public static final String KEY_ANSWER_2 = "answer2";
    public static final String KEY_ANSWER_3 = "answer3";
    public static final String KEY_ANSWER_4 = "answer4";
    public static final String KEY_UASAGE_COUNT = "uasage_count";
    public static final String KEY_ALAST_USED_AT = "last_used_at";
    public static final String KEY_FK_QUESTION_SET_ID = "fk_question_set_id";
    private static final String TABLE_NAME = "question";
    private BamboozleDatabaseHelper dbHelper;
    private QuestionSetDataAdapter dbQuestionSetHelper;
    private Cursor cursor;
    private Context context;
    private SQLiteDatabase database;

    public QuestionDataAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Each call replaces dbHelper and database with fresh ones, so close() affects only the helper
     * from the most recent open().
     */
    public QuestionDataAdapter open() throws SQLException
    {
        dbHelper = new BamboozleDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        dbHelper.close();
    }

    public void deleteAll()
    {
        open();
        database.delete(TABLE_NAME, null, null);
        close();
    }
    
    /**
     * Removes only the questions whose foreign key equals the given set id, with the id bound as
     * an argument; other sets are untouched.
     */
    public void deleteQuestionBySetId(int questionSetID)
    {
        open();
        database.delete(TABLE_NAME, KEY_FK_QUESTION_SET_ID+"=?", new String[]{Integer.toString(questionSetID)});
        close();
    }

    public Cursor fetchAll()
    {
        return database.query(TABLE_NAME, new String[] { KEY_ID, KEY_TEXT, KEY_ANSWER_1, KEY_ANSWER_2, KEY_ANSWER_3,
            KEY_ANSWER_4, KEY_UASAGE_COUNT, KEY_ALAST_USED_AT, KEY_FK_QUESTION_SET_ID }, null, null, null, null,
            null);
    }

    /**
     * The selection is built by pasting in the int, so set 3 gives fk_question_set_id=3; no
     * ordering is requested.
     */
    public Cursor fetchQuestionByQuestionSetId(int questionSetID)
    {
        return database.query(TABLE_NAME, new String[] { KEY_ID, KEY_TEXT, KEY_ANSWER_1, KEY_ANSWER_2, KEY_ANSWER_3,
            KEY_ANSWER_4, KEY_UASAGE_COUNT, KEY_ALAST_USED_AT, KEY_FK_QUESTION_SET_ID }, KEY_FK_QUESTION_SET_ID + "="
            + questionSetID, null, null, null, null);
    }

    public Cursor fetchQuestionsForGame(int questionSetID)
    {
        // ifnull(length(...),0)=0 keeps rows whose last_used_at is NULL or empty. An empty string
        // gives length 0, and NULL gives NULL, which ifnull turns into 0. Any stored timestamp has
        // a positive length and is dropped.
        return database.query(TABLE_NAME, new String[] { KEY_ID, KEY_TEXT, KEY_ANSWER_1, KEY_ANSWER_2, KEY_ANSWER_3,
            KEY_ANSWER_4, KEY_UASAGE_COUNT, KEY_ALAST_USED_AT, KEY_FK_QUESTION_SET_ID }, KEY_FK_QUESTION_SET_ID + "="
            + questionSetID + " and ifnull(length(" + KEY_ALAST_USED_AT + " ), 0) = 0", null, null, null, null);
    }

    public List<Question> getQuestionSetQuestionsForGame(QuestionSet questionSet)
    {
        open();

        cursor = fetchQuestionsForGame(questionSet.getQuestionSetId());

        int id = cursor.getColumnIndex(KEY_ID);
        int text = cursor.getColumnIndex(KEY_TEXT);
        int answer1 = cursor.getColumnIndex(KEY_ANSWER_1);
        int answer2 = cursor.getColumnIndex(KEY_ANSWER_2);
        int answer3 = cursor.getColumnIndex(KEY_ANSWER_3);
        int answer4 = cursor.getColumnIndex(KEY_ANSWER_4);
        int usageCount = cursor.getColumnIndex(KEY_UASAGE_COUNT);
        int atLastUsed = cursor.getColumnIndex(KEY_ALAST_USED_AT);
        int questionSetId = cursor.getColumnIndex(KEY_FK_QUESTION_SET_ID);
        dbQuestionSetHelper = new QuestionSetDataAdapter(context);

        List<Question> questions = new ArrayList<Question>();
        cursor.moveToFirst();
        if (cursor != null && cursor.isFirst()) {
            int i = 0;
            do
            {
                i++;
                // For a row whose last_used_at is the empty string, parsing throws ParseException,
                // the stack trace is printed and date stays null.
                String lastUsed = cursor.getString(atLastUsed);
                Date date = null;
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
                try
                {
                    date = formatter.parse(lastUsed);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                // Each Question gets the questionSet argument as its set.
                Question question = new Question(
                    cursor.getInt(id),
                    cursor.getString(text),
                    cursor.getString(answer1),
                    cursor.getString(answer2),
                    cursor.getString(answer3),
                    cursor.getString(answer4),
                    cursor.getInt(usageCount),
                    date,
                    questionSet);

                questions.add(question);

            } while (cursor.moveToNext());

        }
        // The cursor is closed before the helper, after every row has been copied into the list.
        cursor.close();
        close();

        return questions;

    }

    public List<Question> fetchAllQuestionsByQuestionSetID(QuestionSet questionSet)
    {

        open();

        cursor = fetchQuestionByQuestionSetId(questionSet.getQuestionSetId());

        int id = cursor.getColumnIndex(KEY_ID);
        int text = cursor.getColumnIndex(KEY_TEXT);
        int answer1 = cursor.getColumnIndex(KEY_ANSWER_1);
        int answer2 = cursor.getColumnIndex(KEY_ANSWER_2);
        int answer3 = cursor.getColumnIndex(KEY_ANSWER_3);
        int answer4 = cursor.getColumnIndex(KEY_ANSWER_4);
        int usageCount = cursor.getColumnIndex(KEY_UASAGE_COUNT);
        int atLastUsed = cursor.getColumnIndex(KEY_ALAST_USED_AT);
        int questionSetId = cursor.getColumnIndex(KEY_FK_QUESTION_SET_ID);

        List<Question> questions = new ArrayList<Question>();
        // No matching rows leaves the loop unentered and returns an empty list.
        cursor.moveToFirst();
        if (cursor != null && cursor.isFirst()) {
            int i = 0;
            do
            {
                i++;
                String lastUsed = cursor.getString(atLastUsed);
                Date date = null;
                // Empty text, as written for questions with no last-used time, skips parsing and
                // leaves date null.
                if (lastUsed.length() > 0) {
                    // The pattern and GMT zone match the writers below, so a stored time parses
                    // back to the same instant.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    try
                    {
                        date = formatter.parse(lastUsed);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
                Question question = new Question(
                    cursor.getInt(id),
                    cursor.getString(text),
                    cursor.getString(answer1),
                    cursor.getString(answer2),
                    cursor.getString(answer3),
                    cursor.getString(answer4),
                    cursor.getInt(usageCount),
                    date,
                    questionSet);
                questions.add(question);
            } while (cursor.moveToNext());

        }
        cursor.close();
        close();

        return questions;

    }

    public void createQuestionRow(Question question)
    {

        open();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        // A null last-used time is stored as the empty string, which keeps the question eligible
        // for fetchQuestionsForGame.
        String lastUsedAt = "";
        if (question.getLastUsedAt() != null)
        {
            // Formats as 24-hour GMT in the default locale, for example "07-Jan-2013 21:05:00".
            lastUsedAt = formatter.format(question.getLastUsedAt());
        }
        ContentValues initialValues = new ContentValues();
        // The question id comes from the object and the set id from its QuestionSet, so
        // getQuestionSet() must not return null.
        initialValues.put(KEY_ID, question.getQuestionId());
        initialValues.put(KEY_TEXT, question.getQuestionText());
        initialValues.put(KEY_ANSWER_1, question.getAnswer1());
        initialValues.put(KEY_ANSWER_2, question.getAnswer2());
        initialValues.put(KEY_ANSWER_3, question.getAnswer3());
        initialValues.put(KEY_ANSWER_4, question.getAnswer4());
        initialValues.put(KEY_UASAGE_COUNT, question.getUsageCount());
        initialValues.put(KEY_ALAST_USED_AT, lastUsedAt);
        initialValues.put(KEY_FK_QUESTION_SET_ID, question.getQuestionSet().getQuestionSetId());
        database.insert(TABLE_NAME, null, initialValues);
        close();
    }

    /**
     * Rewrites every column of the row matching both this question id and its set id, so a
     * question whose set changed in the object matches no row and nothing is updated.
     */
    public void UpdateQuestionRow(Question question)
    {
        open();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Setting a last-used time here removes the question from fetchQuestionsForGame results,
        // since the stored text is then non-empty; leaving it null makes the question eligible
        // again.
        String lastUsedAt = "";
        if (question.getLastUsedAt() != null)
        {
            lastUsedAt = formatter.format(question.getLastUsedAt());
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, question.getQuestionId());
        initialValues.put(KEY_TEXT, question.getQuestionText());
        initialValues.put(KEY_ANSWER_1, question.getAnswer1());
        initialValues.put(KEY_ANSWER_2, question.getAnswer2());
        initialValues.put(KEY_ANSWER_3, question.getAnswer3());
        initialValues.put(KEY_ANSWER_4, question.getAnswer4());
        initialValues.put(KEY_UASAGE_COUNT, question.getUsageCount());
        initialValues.put(KEY_ALAST_USED_AT, lastUsedAt);
        initialValues.put(KEY_FK_QUESTION_SET_ID, question.getQuestionSet().getQuestionSetId());
        // The ids are converted with Long.toString so they can be bound as strings; for example,
        // question 12 in set 3 gives the arguments "12" and "3".
        database.update(TABLE_NAME, initialValues,
            "id=? AND fk_question_set_id=?", new String[] { Long.toString(question.getQuestionId()),
                Long.toString(question.getQuestionSet().getQuestionSetId()) });

        close();

    }
}
