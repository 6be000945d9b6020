/*
 * Reads and writes rows of the question_set table, turning each row into a QuestionSet and, for
 * the full reads, attaching its questions through QuestionDataAdapter. The public read, insert and
 * delete methods each call open() first and close() last. The fetch methods only query the
 * database field, so open() must already have run. The two date columns are stored as text in the
 * pattern "dd-MMM-yyyy HH:mm:ss" in GMT: createQuestionSetRow writes them and the read methods
 * parse them back. The database, cursor and question adapter are instance fields that each call
 * reassigns.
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

public class QuestionSetDataAdapter {
	
	/**
	 * Column names of the question_set table; the fetch methods select these and the read methods
	 * look up each column's index by the same name.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_QUESTION_SET_VERSION = "question_set_version";
	public static final String KEY_EXPIRES_AT = "expires_at";
	public static final String KEY_DOWNLOADED_AT = "downloaded_at";
	public static final String KEY_LEADERBOARD_CATEGORY = "leaderboard_category";
	public static final String KEY_TITLE = "title";
	
	
	private static final String TABLE_NAME = "question_set";

	private Context context;
	private BamboozleDatabaseHelper dbHelper ;
	/**
	 * Set only by open(); every query goes through it, so the fetch methods work only after open()
	 * has run.
	 */
	private SQLiteDatabase database;
	/**
	 * Holds the cursor of the read in progress; each read method replaces it and closes it before
	 * returning.
	 */
	private Cursor cursor;
	
	/**
	 * Created anew by each read method that loads questions, using the same context.
	 */
	private QuestionDataAdapter dbQuestionDataHelper;
	
	public QuestionSetDataAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Builds a new helper on every call and takes a writable database from it; close() closes the
	 * helper made by the most recent open().
	 */
	public QuestionSetDataAdapter open() throws SQLException {
		dbHelper = new BamboozleDatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Opens and closes itself, so it works on an adapter that was never opened; a null where
	 * clause removes every row.
	 */
	public void deleteAll() {
		open();
		this.database.delete(TABLE_NAME, null, null);
		close();
	}
	
	public void deleteByQuestionSetId(int questionSetId) {
		open();
		// The id is passed as a bound argument for the placeholder, e.g. 12 becomes "12" for
		// "id=?".
		this.database.delete(TABLE_NAME, "id=?",new String[]{Integer.toString(questionSetId)});
		close();
	}
	
	/**
	 * The caller must call open() first and owns the returned cursor, which it must close before
	 * close() is called.
	 */
	public Cursor fetchAll() {
		return this.database.query(
				TABLE_NAME,
				new String[] {KEY_ID,KEY_QUESTION_SET_VERSION, KEY_EXPIRES_AT,KEY_DOWNLOADED_AT, KEY_LEADERBOARD_CATEGORY, KEY_TITLE}, 
				null, 
				null, null, 
				null, null);
	}
	
	public Cursor fetchAllQuestionSetVersion() {
		return this.database.query(
				TABLE_NAME,
				new String[] {KEY_ID,KEY_QUESTION_SET_VERSION}, 
				null, 
				null, null, 
				null, null);
	}
	
	/**
	 * The int id is joined straight into the where clause, e.g. 7 gives "id=7".
	 */
	public Cursor fetchById(int questionSetId) {
		return this.database.query(
				TABLE_NAME, 
				new String[] {KEY_ID,KEY_QUESTION_SET_VERSION, KEY_EXPIRES_AT,KEY_DOWNLOADED_AT, KEY_LEADERBOARD_CATEGORY, KEY_TITLE},
				"id="+questionSetId,
				null, null, 
				null, null);
	}
	
	/**
	 * Reads only the id and version of every row into light QuestionSet objects; dates, title,
	 * category and questions are not loaded.
	 */
	public List<QuestionSet> getAllQuestionSetVersions() {
		open();
		cursor = fetchAll();
		int intColumn_QUESTION_SET_ID = cursor.getColumnIndex(KEY_ID);
		
		int intColumn_QUESTION_SET_VERSION = cursor.getColumnIndex(KEY_QUESTION_SET_VERSION);
		int intRecordCounter=0;
		List<QuestionSet> questionSetList =  new ArrayList<QuestionSet>();
		QuestionSet questionSet = null;
		// On an empty table moveToFirst fails, isFirst is false and the loop is skipped, so an
		// empty list is returned.
		cursor.moveToFirst();
		if (cursor != null && cursor.isFirst()) {
			do {			
				intRecordCounter++;
				
				questionSet = new QuestionSet(cursor.getInt(intColumn_QUESTION_SET_ID),
											cursor.getInt(intColumn_QUESTION_SET_VERSION));				
				
				questionSetList.add(questionSet);	
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();		
		return questionSetList;	
	}
	
	/**
	 * Builds a full QuestionSet for every row and fills its questions, running one question lookup
	 * per set; returns an empty list for an empty table.
	 */
	public List<QuestionSet> getAllQuestionSets() {
		open();
		cursor = fetchAll();
		int intColumn_QUESTION_SET_ID = cursor.getColumnIndex(KEY_ID);
		
		int intColumn_QUESTION_SET_VERSION = cursor.getColumnIndex(KEY_QUESTION_SET_VERSION);
		int intColumn_EXPIRES_AT = cursor.getColumnIndex(KEY_EXPIRES_AT);
		int intColumn_DOWNLOADED_AT = cursor.getColumnIndex(KEY_DOWNLOADED_AT);
		int intColumn_LEADERBOARD_CATEGORY = cursor.getColumnIndex(KEY_LEADERBOARD_CATEGORY);
		int intColumn_TITLE = cursor.getColumnIndex(KEY_TITLE);
		int intRecordCounter=0;
		dbQuestionDataHelper = new QuestionDataAdapter(context);		
		List<QuestionSet> questionSetList =  new ArrayList<QuestionSet>();
		QuestionSet questionSet = null;
		
		
		cursor.moveToFirst();
		if (cursor != null && cursor.isFirst()) {
			do {			
				intRecordCounter++;
				String downloadedAt = cursor.getString(intColumn_DOWNLOADED_AT);
				String expiresAt = cursor.getString(intColumn_EXPIRES_AT);
				Date downloadedAtDate = null;
				Date expiresAtDate = null;
				// The pattern and GMT zone must match createQuestionSetRow, e.g. "05-Mar-2012
				// 14:30:00" parses to that instant in GMT; MMM follows the default locale's month
				// names.
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				// Expiry is parsed first: if it fails, both dates stay null; if only the download
				// date fails, the expiry is kept. The error is just printed and the set is still
				// built.
				try {
					
					
					expiresAtDate = formatter.parse(expiresAt);
					downloadedAtDate = formatter.parse(downloadedAt);
				} catch (ParseException e) {
					e.printStackTrace();
				}	
				
				questionSet = new QuestionSet(cursor.getInt(intColumn_QUESTION_SET_ID),
											cursor.getInt(intColumn_QUESTION_SET_VERSION),
											expiresAtDate,
											cursor.getString(intColumn_TITLE), 
											downloadedAtDate,
											cursor.getString(intColumn_LEADERBOARD_CATEGORY));
				
				// Questions are looked up after the set is built, because the lookup takes the
				// QuestionSet itself.
				List<Question> qs = dbQuestionDataHelper.fetchAllQuestionsByQuestionSetID(questionSet);
				questionSet.getQuestions().addAll(qs);
				
				questionSetList.add(questionSet);	
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		
		return questionSetList;
		
	}

	/**
	 * With no matching row this returns the set made by the no-argument constructor; if several
	 * rows matched, the last one read wins.
	 */
	public QuestionSet getQuestionSetById(int questionSetId){
		open();
		cursor = fetchById(questionSetId);
		int intColumn_QUESTION_SET_ID = cursor.getColumnIndex(KEY_ID);
		int intColumn_QUESTION_SET_VERSION = cursor.getColumnIndex(KEY_QUESTION_SET_VERSION);
		int intColumn_EXPIRES_AT = cursor.getColumnIndex(KEY_EXPIRES_AT);
		int intColumn_DOWNLOADED_AT = cursor.getColumnIndex(KEY_DOWNLOADED_AT);
		int intColumn_LEADERBOARD_CATEGORY = cursor.getColumnIndex(KEY_LEADERBOARD_CATEGORY);
		int intColumn_TITLE = cursor.getColumnIndex(KEY_TITLE);
		int intRecordCounter=0;
		dbQuestionDataHelper = new QuestionDataAdapter(context);
		QuestionSet questionSet = new QuestionSet();
		cursor.moveToFirst();
		if (cursor != null && cursor.isFirst()) {
			do {			
				intRecordCounter++;
				String downloadedAt = cursor.getString(intColumn_DOWNLOADED_AT);
				String expiresAt = cursor.getString(intColumn_EXPIRES_AT);
				Date downloadedAtDate = null;
				Date expiresAtDate = null;
				
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				try {
					
					
					expiresAtDate = formatter.parse(expiresAt);
					downloadedAtDate = formatter.parse(downloadedAt);
				} catch (ParseException e) {
					e.printStackTrace();
				}	
				
				questionSet = new QuestionSet(cursor.getInt(intColumn_QUESTION_SET_ID),
											cursor.getInt(intColumn_QUESTION_SET_VERSION),
											expiresAtDate,
											cursor.getString(intColumn_TITLE), 
											downloadedAtDate,
											cursor.getString(intColumn_LEADERBOARD_CATEGORY));
				
				List<Question> questionsList = dbQuestionDataHelper.fetchAllQuestionsByQuestionSetID(questionSet);
				questionSet.getQuestions().addAll(questionsList);
				
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		
		return questionSet;
	}
	
	/**
	 * Works like getQuestionSetById, but fills the questions through
	 * getQuestionSetQuestionsForGame rather than fetchAllQuestionsByQuestionSetID.
	 */
	public QuestionSet getAllQuestionsQuestionSetById(int questionSetId){
		open();
		cursor = fetchById(questionSetId);
		int intColumn_QUESTION_SET_ID = cursor.getColumnIndex(KEY_ID);
		int intColumn_QUESTION_SET_VERSION = cursor.getColumnIndex(KEY_QUESTION_SET_VERSION);
		int intColumn_EXPIRES_AT = cursor.getColumnIndex(KEY_EXPIRES_AT);
		int intColumn_DOWNLOADED_AT = cursor.getColumnIndex(KEY_DOWNLOADED_AT);
		int intColumn_LEADERBOARD_CATEGORY = cursor.getColumnIndex(KEY_LEADERBOARD_CATEGORY);
		int intColumn_TITLE = cursor.getColumnIndex(KEY_TITLE);
		int intRecordCounter=0;
		dbQuestionDataHelper = new QuestionDataAdapter(context);		
		QuestionSet questionSet = new QuestionSet();
		cursor.moveToFirst();
		if (cursor != null && cursor.isFirst()) {
			do {			
				intRecordCounter++;
				String downloadedAt = cursor.getString(intColumn_DOWNLOADED_AT);
				String expiresAt = cursor.getString(intColumn_EXPIRES_AT);
				Date downloadedAtDate = null;
				Date expiresAtDate = null;
				
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				try {
					
					
					expiresAtDate = formatter.parse(expiresAt);
					downloadedAtDate = formatter.parse(downloadedAt);
				} catch (ParseException e) {
					e.printStackTrace();
				}	
				
				questionSet = new QuestionSet(cursor.getInt(intColumn_QUESTION_SET_ID),
											cursor.getInt(intColumn_QUESTION_SET_VERSION),
											expiresAtDate,
											cursor.getString(intColumn_TITLE), 
											downloadedAtDate,
											cursor.getString(intColumn_LEADERBOARD_CATEGORY));
				
				List<Question> questionsList = dbQuestionDataHelper.getQuestionSetQuestionsForGame(questionSet);
				questionSet.getQuestions().addAll(questionsList);
					
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		
		return questionSet;
	}
	
	/**
	 * Dates are written with the same pattern and time zone the read methods parse.
	 */
	public void createQuestionSetRow(QuestionSet questionSet){
		open();
		
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		String formatedDownloadDate = formatter.format(questionSet.getDownloadedAt());
		String formatedExpireDate = formatter.format(questionSet.getExpiresAt());
		
		ContentValues initialValues = new ContentValues();
		// The id is taken from the QuestionSet rather than assigned by the database;
		// SQLiteDatabase.insert signals a failed row by returning -1 rather than throwing.
		initialValues.put(KEY_ID, questionSet.getQuestionSetId());
		initialValues.put(KEY_QUESTION_SET_VERSION, questionSet.getQuestionSetVersion());
		initialValues.put(KEY_EXPIRES_AT, formatedExpireDate);
		initialValues.put(KEY_DOWNLOADED_AT, formatedDownloadDate);
		initialValues.put(KEY_LEADERBOARD_CATEGORY, questionSet.getLeaderboardCategory());
		initialValues.put(KEY_TITLE, questionSet.getQuestionSetTitle());
		
		
		database.insert(TABLE_NAME, null, initialValues);
		close();
	}
}
