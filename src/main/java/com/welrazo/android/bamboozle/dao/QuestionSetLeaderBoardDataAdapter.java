/*
 * Reads the questionset_leaderboard table, which pairs a question set id with a leaderboard id,
 * into QuestionSetLeaderBoard objects. Both get methods open the database, walk the cursor, then
 * close both. fetchAll, fetchById and deleteAll only use the database field, so open() must come
 * before them.
 */
package com.welrazo.android.bamboozle.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welrazo.android.bamboozle.domain.QuestionSetLeaderBoard;

import java.util.ArrayList;
import java.util.List;

public class QuestionSetLeaderBoardDataAdapter {
	
	/**
	 * Column names; the get methods look up column indexes by these names.
	 */
	public static final String KEY_QUESTION_SET_ID = "questionset_id";
	public static final String KEY_LEADERBOARD_ID = "leaderboard_id";
	
	private static final String TABLE_NAME = "questionset_leaderboard";

	private Context context;
	private BamboozleDatabaseHelper dbHelper ;
	private SQLiteDatabase database;
	private Cursor cursor;
	
	public QuestionSetLeaderBoardDataAdapter(Context context) {
		this.context = context;
	}

	public QuestionSetLeaderBoardDataAdapter open() throws SQLException {
		dbHelper = new BamboozleDatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Unlike the get methods, this neither opens nor closes, so the caller must call open() before
	 * and close() after.
	 */
	public void deleteAll() {
		
		this.database.delete(TABLE_NAME, null, null);
		
	}
	
	public Cursor fetchAll() {
		return this.database.query(
				TABLE_NAME,
				new String[] {KEY_QUESTION_SET_ID,KEY_LEADERBOARD_ID}, 
				null, 
				null, null, 
				null, null);
	}
	
	/**
	 * Matches on questionset_id with the int joined into the clause, e.g. 3 gives
	 * "questionset_id=3".
	 */
	public Cursor fetchById(int questionSetId) {
		return this.database.query(
				TABLE_NAME, 
				new String[] {KEY_QUESTION_SET_ID,KEY_LEADERBOARD_ID},
				"questionset_id="+questionSetId,
				null, null, 
				null, null);
	}
	
	/**
	 * Returns one entry per row in table order, or an empty list when the table has none.
	 */
	public List<QuestionSetLeaderBoard> getAllQuestionSetOpenFeint() {
		open();
		cursor = fetchAll();
		int intColumn_QUESTIONSET_ID = cursor.getColumnIndex(KEY_QUESTION_SET_ID);
		
		int intColumn_LEADERBOARD_ID = cursor.getColumnIndex(KEY_LEADERBOARD_ID);
		
		List<QuestionSetLeaderBoard> configList =  new ArrayList<QuestionSetLeaderBoard>();
		QuestionSetLeaderBoard questionSetLeaderBoard = null;
		cursor.moveToFirst();
		if (cursor != null && cursor.isFirst()) {
			do {			
				questionSetLeaderBoard = new QuestionSetLeaderBoard(cursor.getInt(intColumn_QUESTIONSET_ID),
											cursor.getInt(intColumn_LEADERBOARD_ID));				
				
				configList.add(questionSetLeaderBoard);	
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();		
		return configList;	
	}
	
	/**
	 * With no matching row this returns a default-constructed object; with several, the last row
	 * read wins.
	 */
	public QuestionSetLeaderBoard getQuestionSetLeaderBoardByQuestionSetId(int questionSetId) {
		open();
		cursor = fetchById(questionSetId);
		int intColumn_QUESTIONSET_ID = cursor.getColumnIndex(KEY_QUESTION_SET_ID);
		
		int intColumn_LEADERBOARD_ID = cursor.getColumnIndex(KEY_LEADERBOARD_ID);
		QuestionSetLeaderBoard questionSetLeaderBoard = new QuestionSetLeaderBoard();
		cursor.moveToFirst();
		if (cursor != null && cursor.isFirst()) {
			do {			
				questionSetLeaderBoard = new QuestionSetLeaderBoard(cursor.getInt(intColumn_QUESTIONSET_ID),
											cursor.getInt(intColumn_LEADERBOARD_ID));				
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();		
		return questionSetLeaderBoard;	
	}
	
	
}
