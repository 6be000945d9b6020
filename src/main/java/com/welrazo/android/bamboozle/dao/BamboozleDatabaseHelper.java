package com.welrazo.android.bamboozle.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the local database. On the first run it creates the tables and fills them with the
 * starting content from the script in assets.
 */
public class BamboozleDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "bamboozle.db";
	private static final int DATABASE_VERSION = 1;
	private static final String CREATE_SCRIPT = "bamboozle.sql";

	private Context context;
	private String createScript;

	public BamboozleDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Reads the script, then opens the database, which runs it when the database is new.
	 */
	public void doDatabaseCreateUpgrade() throws IOException {
		InputStream in = context.getAssets().open(CREATE_SCRIPT);
		ByteArrayOutputStream script = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0) {
			script.write(buffer, 0, read);
		}
		in.close();
		createScript = script.toString("UTF-8");
		getWritableDatabase();
		close();
	}

	/**
	 * Runs in the open helper's transaction, so a failed script leaves no tables behind.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : createScript.split(";\n")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far.
	}

}
