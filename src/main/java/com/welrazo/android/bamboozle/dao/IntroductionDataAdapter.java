/*
 * Stores and reads rows of the introduction table through a writable database from
 * BamboozleDatabaseHelper. Each of deleteAll, fetchAllIntroductions and createIntroductionRow
 * opens its own helper, does one operation and closes it. fetchAll instead reads from whatever
 * database the last open() left in the shared field. Rows map to Introduction objects as id, text
 * and time slot.
 */
package com.welrazo.android.bamboozle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welrazo.android.bamboozle.domain.Introduction;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link IntroductionDataAdapter} for Introduction table
 * 
 */
public class IntroductionDataAdapter
{
    public static final String KEY_ID = "id";
    public static final String KEY_TEXT = "text";
    public static final String KEY_TIME_SLOT = "time_slot";

    private static final String TABLE_NAME = "introduction";
    private BamboozleDatabaseHelper dbHelper;
    private Cursor cursor;
    private Context context;
    private SQLiteDatabase database;

    public IntroductionDataAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Creates a fresh helper on every call and replaces both dbHelper and database, so close()
     * releases only the helper from the latest open().
     */
    public IntroductionDataAdapter open() throws SQLException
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
     * Uses the database field directly, so open() must have run first; returns id, text and
     * time_slot for every row, with no filter or ordering.
     */
    public Cursor fetchAll()
    {
        return database.query(TABLE_NAME, new String[] { KEY_ID, KEY_TEXT,KEY_TIME_SLOT }, null, null, null, null, null);
    }

    public List<Introduction> fetchAllIntroductions()
    {
        open();
        cursor = fetchAll();
        int id = cursor.getColumnIndex(KEY_ID);
        int text = cursor.getColumnIndex(KEY_TEXT);
        int timeslot=cursor.getColumnIndex(KEY_TIME_SLOT);
        List<Introduction> introductions = new ArrayList<Introduction>();
        // On an empty table moveToFirst finds no row and isFirst is false, so the loop is skipped
        // and an empty list is returned.
        cursor.moveToFirst();
        if (cursor != null && cursor.isFirst()) {
            int i = 0;
            do {
                i++;
                Introduction introduction = new Introduction(cursor.getInt(id),cursor.getString(text),cursor.getString(timeslot));
                introductions.add(introduction);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return introductions;
    }

    public void createIntroductionRow(Introduction introduction)
    {
        open();
        ContentValues initialValues = new ContentValues();
        // The row id comes from the Introduction itself, so the caller chooses the key.
        initialValues.put(KEY_ID, introduction.getIntroductionId());
        initialValues.put(KEY_TEXT, introduction.getText());
        initialValues.put(KEY_TIME_SLOT, introduction.getTimeSlot());
        database.insert(TABLE_NAME, null, initialValues);
        close();
    }
}
