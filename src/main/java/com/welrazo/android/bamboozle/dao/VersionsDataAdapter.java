/*
 * Keeps the versions table, five integer columns including a favourite question set id, mapped to
 * and from a Versions object. getVersions reads the row, createVersionsRow inserts one and
 * updateVersionsRow overwrites values in place. Those three open and close the database
 * themselves, while fetchAll and deleteAll need open() to have run first.
 */
package com.welrazo.android.bamboozle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welrazo.android.bamboozle.domain.Versions;

public class VersionsDataAdapter {

	private static final String TABLE_NAME = "versions";	
	/**
	 * Column names; getVersions finds each column's index by these names, and the insert and
	 * update use them as keys.
	 */
	public static final String KEY_INTRODUCTIONS = "introductions";
	public static final String KEY_CATEGORIES = "categories";
	public static final String KEY_WRONG_RESPONSES 	= "wrongResponses";
	public static final String KEY_PRODUCTS = "products";
	public static final String KEY_FAVOURITE_QUESTIONSET_ID = "favouriteQuestionSetId";

	private Context context;
	private BamboozleDatabaseHelper dbHelper ;
	private SQLiteDatabase database;
	private Cursor cursor;
	
	public VersionsDataAdapter(Context context) {
		this.context = context;
	}	
	public VersionsDataAdapter open() throws SQLException {
		dbHelper = new BamboozleDatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Does not open or close; the caller must call open() first and close() afterwards.
	 */
	public void deleteAll() {		
		this.database.delete(TABLE_NAME, null, null);		
	}
	
	public Cursor fetchAll() {
		return this.database.query(
				TABLE_NAME,
				new String[] {KEY_INTRODUCTIONS, KEY_CATEGORIES, KEY_WRONG_RESPONSES,KEY_PRODUCTS,KEY_FAVOURITE_QUESTIONSET_ID}, 
				null, 
				null, null, 
				null, null);
	}
	
	
	/**
	 * Returns a default Versions when the table is empty; if it holds several rows, the values of
	 * the last row read are returned.
	 */
	public Versions getVersions(){
		open();
		cursor = fetchAll();
		int itroductionColumn = cursor.getColumnIndex(KEY_INTRODUCTIONS);
		int categoriesColumn = cursor.getColumnIndex(KEY_CATEGORIES);
		int wrongResponseColumn = cursor.getColumnIndex(KEY_WRONG_RESPONSES);
		int productColumn= cursor.getColumnIndex(KEY_PRODUCTS);
		int favQuestionsetColumn = cursor.getColumnIndex(KEY_FAVOURITE_QUESTIONSET_ID);		
		Versions version = new Versions();
		cursor.moveToFirst();
		if (cursor != null && cursor.isFirst()) {
			do {
				version = new Versions(cursor.getInt(itroductionColumn), cursor.getInt(categoriesColumn),
										cursor.getInt(wrongResponseColumn), cursor.getInt(productColumn),cursor.getInt(favQuestionsetColumn) );				
				
				
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return version;
	}
	
	/**
	 * Adds a row alongside any that already exist; updateVersionsRow is the path that changes
	 * values in place.
	 */
	public void createVersionsRow(Versions version){
		open();
		
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_INTRODUCTIONS, version.getIntroductions());
		initialValues.put(KEY_CATEGORIES, version.getCategories());
		initialValues.put(KEY_WRONG_RESPONSES, version.getWrongResponses());
		initialValues.put(KEY_PRODUCTS, version.getProducts());
		initialValues.put(KEY_FAVOURITE_QUESTIONSET_ID, version.getFavouriteQuestionSetId());
		
		
		database.insert(TABLE_NAME, null, initialValues);
		close();
	}
	
	public void updateVersionsRow(Versions version){
		open();
		
		
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_INTRODUCTIONS, version.getIntroductions());
		initialValues.put(KEY_CATEGORIES, version.getCategories());
		initialValues.put(KEY_WRONG_RESPONSES, version.getWrongResponses());
		initialValues.put(KEY_PRODUCTS, version.getProducts());
		initialValues.put(KEY_FAVOURITE_QUESTIONSET_ID, version.getFavouriteQuestionSetId());
		
		// A null where clause updates every row, so all rows get these five values; the args array
		// is empty because there are no placeholders.
		database.update(TABLE_NAME, initialValues, null, new String[0]);
		
		close();
	}
	
	
}
