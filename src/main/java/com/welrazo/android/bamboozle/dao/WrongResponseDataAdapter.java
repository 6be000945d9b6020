/*
 * Keeps the wrong_response table of id, text and time slot, read into a list of WrongResponse
 * objects and written one row at a time. deleteAll, fetchAllWrongResponses and
 * createWrongResponseRow each open and close the database themselves. fetchAll needs open() first
 * and leaves its cursor for the caller to close.
 */
package com.welrazo.android.bamboozle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welrazo.android.bamboozle.domain.WrongResponse;

import java.util.ArrayList;
import java.util.List;

public class WrongResponseDataAdapter {

	/**
	 * Column names; fetchAllWrongResponses looks up column indexes by these names.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_TEXT = "text";	
	public static final String KEY_TIME_SLOT = "time_slot";
	

	
	private static final String TABLE_NAME = "wrong_response";

	private Context context;
	private BamboozleDatabaseHelper dbHelper ;
	private SQLiteDatabase database;
	private Cursor cursor;
	

	public WrongResponseDataAdapter(Context context) {
		this.context = context;
	}

	public WrongResponseDataAdapter open() throws SQLException {
		dbHelper = new BamboozleDatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	
	public void close() {
		dbHelper.close();
	}
	
	public void deleteAll() {
		open();
		this.database.delete(TABLE_NAME, null, null);
		close();
	}
	
	public Cursor fetchAll() {
		return this.database.query(
				TABLE_NAME,
				new String[] {KEY_ID,KEY_TEXT,KEY_TIME_SLOT}, 
				null, 
				null, null, 
				null, null);
	}
	
	/**
	 * Returns one WrongResponse per row, or an empty list for an empty table; the time slot column
	 * is read as a string.
	 */
	public List<WrongResponse> fetchAllWrongResponses() {
		open();
		cursor = fetchAll();
		int intColumn_ID = cursor.getColumnIndex(KEY_ID);
		
		int intColumn_TEXT = cursor.getColumnIndex(KEY_TEXT);
		
		int intColumn_TIME_SLOT = cursor.getColumnIndex(KEY_TIME_SLOT);
		
		int intRecordCounter=0;
		List<WrongResponse> wrongResponseList =  new ArrayList<WrongResponse>();
		WrongResponse wrongResponse = null;
		cursor.moveToFirst();
		if (cursor != null && cursor.isFirst()) {
			do {			
				intRecordCounter++;				
				
				
				wrongResponse = new WrongResponse(cursor.getInt(intColumn_ID),
											cursor.getString(intColumn_TEXT), 
											cursor.getString(intColumn_TIME_SLOT));
				
				wrongResponseList.add(wrongResponse);	
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();		
		return wrongResponseList;	
	}
	
		
	/**
	 * Opens and closes a new helper on every call, so inserting many rows repeats that for each
	 * one; insert returns -1 on a failed row rather than throwing.
	 */
	public void createWrongResponseRow(WrongResponse wrongResponse){
				
		
		open();
		
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, wrongResponse.getResponseId());
		initialValues.put(KEY_TEXT,wrongResponse.getText());	
		initialValues.put(KEY_TIME_SLOT, wrongResponse.getTimeSlot());		
		
		
		database.insert(TABLE_NAME, null, initialValues);
		close();
	}
}
