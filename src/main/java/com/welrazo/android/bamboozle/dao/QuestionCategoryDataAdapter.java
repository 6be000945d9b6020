/*
 * Reads and writes question_category rows, each an id, a title and an image path, as
 * QuestionCategory objects. The list and lookup methods open their own helper, read through
 * fetchAll, getByTitle or getById, copy rows into objects, then close the cursor and the helper.
 * Those three cursor methods and deleteAll use the database field directly and need open() to have
 * run. Lookups by title or id return null when nothing matches.
 */
package com.welrazo.android.bamboozle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welrazo.android.bamboozle.domain.QuestionCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link QuestionCategoryDataAdapter} for QuestionCategory table
 * 
 */
public class QuestionCategoryDataAdapter
{

    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IMAGE_PATH = "image_path";
    private static final String TABLE_NAME = "question_category";
    private BamboozleDatabaseHelper dbHelper;
    private Cursor cursor;
    private Context context;
    private SQLiteDatabase database;

    public QuestionCategoryDataAdapter(Context context)
    {
        this.context = context;
    }

    public QuestionCategoryDataAdapter open() throws SQLException
    {
        // Builds a new helper on each call and overwrites dbHelper and database; close() then
        // releases only that latest helper.
        dbHelper = new BamboozleDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        dbHelper.close();
    }

    /**
     * Clears the whole table; it neither opens nor closes, so the caller must wrap it in open()
     * and close().
     */
    public void deleteAll()
    {
        database.delete(TABLE_NAME, null, null);

    }

    public Cursor fetchAll()
    {
        return database.query(TABLE_NAME, new String[] { KEY_ID, KEY_TITLE, KEY_IMAGE_PATH }, null, null, null, null,
            null);
    }

    /**
     * Matches the stored title by equality, with the title bound as a selection argument.
     */
    public Cursor getByTitle(String title)
    {
        return database.query(TABLE_NAME, new String[] { KEY_ID, KEY_TITLE, KEY_IMAGE_PATH }, KEY_TITLE + "=?",
            new String[] { String.valueOf(title) }, null, null, null);
    }

    /**
     * The int id is placed in the SQL text as digits; for example, 5 gives the selection id=5.
     */
    public Cursor getById(int id)
    {
        return database.query(TABLE_NAME, new String[] { KEY_ID, KEY_TITLE, KEY_IMAGE_PATH }, KEY_ID + "=" + id, null,
            null, null, null);
    }

    public List<QuestionCategory> fetchAllQuestionCategories()
    {

        open();
        cursor = fetchAll();
        int id = cursor.getColumnIndex(KEY_ID);
        int title = cursor.getColumnIndex(KEY_TITLE);
        int imagePath = cursor.getColumnIndex(KEY_IMAGE_PATH);

        List<QuestionCategory> questionCategories = new ArrayList<QuestionCategory>();
        // An empty table leaves the cursor off any row, so the loop is skipped and an empty list
        // comes back.
        cursor.moveToFirst();

        if (cursor != null && cursor.isFirst()) {
            int i = 0;
            do
            {
                i++;

                QuestionCategory questionCategory = new QuestionCategory(
                    cursor.getInt(id),
                    cursor.getString(title),
                    cursor.getString(imagePath));

                questionCategories.add(questionCategory);

            } while (cursor.moveToNext());

        }

        cursor.close();
        close();

        return questionCategories;

    }

    public QuestionCategory getQuestionCategoryByTitle(String title)
    {
        open();
        cursor = getByTitle(title);
        int id = cursor.getColumnIndex(KEY_ID);
        int titleColumn = cursor.getColumnIndex(KEY_TITLE);
        int imagePath = cursor.getColumnIndex(KEY_IMAGE_PATH);

        // Starts null so a title with no row returns null; if several rows share the title, each
        // pass overwrites it and the last row read is returned.
        QuestionCategory questionCategory = null;
        cursor.moveToFirst();

        if (cursor != null && cursor.isFirst()) {
            int i = 0;
            do
            {
                i++;
                questionCategory = new QuestionCategory(cursor.getInt(id), cursor.getString(titleColumn),
                    cursor.getString(imagePath));
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return questionCategory;
    }

    public QuestionCategory getQuestionCategoryById(int id)
    {
        open();
        cursor = getById(id);
        int idColumn = cursor.getColumnIndex(KEY_ID);
        int title = cursor.getColumnIndex(KEY_TITLE);
        int imagePath = cursor.getColumnIndex(KEY_IMAGE_PATH);

        // Same pattern as the title lookup: null when no row has this id, otherwise the row read
        // last.
        QuestionCategory questionCategory = null;
        cursor.moveToFirst();

        if (cursor != null && cursor.isFirst()) {
            int i = 0;
            do
            {
                i++;
                questionCategory = new QuestionCategory(cursor.getInt(idColumn), cursor.getString(title),
                    cursor.getString(imagePath));
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();
        return questionCategory;
    }

    /**
     * Create question category row
     * 
     * @param questionCategory
     *            question category object
     */
    public void createQuestionCategoryRow(QuestionCategory questionCategory)
    {
        open();
        ContentValues initialValues = new ContentValues();
        // The category id is supplied by the object and written as the row key.
        initialValues.put(KEY_ID, questionCategory.getCategoryId());
        initialValues.put(KEY_TITLE, questionCategory.getTitle());
        initialValues.put(KEY_IMAGE_PATH, questionCategory.getImagePath());
        database.insert(TABLE_NAME, null, initialValues);
        close();

    }

}
