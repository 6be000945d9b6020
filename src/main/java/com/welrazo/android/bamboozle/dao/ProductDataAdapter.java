/*
 * Maps the product table to Product objects and back. The public read and write methods open a
 * helper, run one query or write, and close it. fetchAll, fetchById and deleteAll use the database
 * field as it stands and need a prior open(). Purchase dates are stored as text in the pattern
 * dd-MMM-yyyy HH:mm:ss in GMT. New rows get an empty date and transaction identifier,
 * updateProductRow fills them from the Product, and the readers turn empty text back into a null
 * date.
 */
package com.welrazo.android.bamboozle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welrazo.android.bamboozle.domain.Product;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * {@link ProductDataAdapter} for Product table
 * 
 */
public class ProductDataAdapter
{
    public static final String KEY_ID = "id";
    public static final String KEY_QUESTION_SET = "question_set_id";
    public static final String KEY_PURCHASE_DATE = "purchase_date";
    public static final String KEY_TRANSACTION_IDENTIFIER = "transaction_identifier";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_PRICE = "price";

    private static final String TABLE_NAME = "product";
    private BamboozleDatabaseHelper dbHelper;
    private Cursor cursor;
    private Context context;
    private SQLiteDatabase database;

    public ProductDataAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Each call builds a new helper and overwrites dbHelper and database, so close() releases only
     * the helper from the latest open().
     */
    public ProductDataAdapter open() throws SQLException
    {
        dbHelper = new BamboozleDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        dbHelper.close();
    }

    /**
     * Removes every product row; unlike the list and write methods it neither opens nor closes, so
     * the caller must bracket it with open() and close().
     */
    public void deleteAll()
    {
        database.delete(TABLE_NAME, null, null);
    }

    public Cursor fetchAll()
    {
        // Rows come back sorted by title ascending, which is the order getAllProducts returns.
        return database.query(TABLE_NAME, new String[] { KEY_ID, KEY_QUESTION_SET,
            KEY_PURCHASE_DATE,
            KEY_TRANSACTION_IDENTIFIER, KEY_TITLE, KEY_DESCRIPTION, KEY_PRICE }, null, null, null, null, KEY_TITLE + " ASC");
    }

    /**
     * The id is bound as a selection argument rather than pasted into the SQL text.
     */
    public Cursor fetchById(String productId)
    {
        return database.query(TABLE_NAME, new String[] { KEY_ID, KEY_QUESTION_SET, KEY_PURCHASE_DATE,
            KEY_TRANSACTION_IDENTIFIER, KEY_TITLE, KEY_DESCRIPTION, KEY_PRICE }, KEY_ID + "=?",
            new String[] { String.valueOf(productId) }, null, null, null);
    }

    public List<Product> getAllProducts()
    {
        open();
        cursor = fetchAll();
        int id = cursor.getColumnIndex(KEY_ID);
        int questionSetId = cursor.getColumnIndex(KEY_QUESTION_SET);
        int datePurchase = cursor.getColumnIndex(KEY_PURCHASE_DATE);
        int transactionIdentifier = cursor.getColumnIndex(KEY_TRANSACTION_IDENTIFIER);
        int title = cursor.getColumnIndex(KEY_TITLE);
        int description = cursor.getColumnIndex(KEY_DESCRIPTION);
        int price = cursor.getColumnIndex(KEY_PRICE);

        List<Product> introductions = new ArrayList<Product>();
        cursor.moveToFirst();

        // Walks every row once; the do-while runs only when the cursor landed on a first row, so
        // an empty table gives an empty list.
        if (cursor != null && cursor.isFirst()) {
            int i = 0;
            do
            {
                i++;
                // The pattern and GMT zone match those in updateProductRow, so stored text parses
                // back to the same instant.
                DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                String purchaseDatedb = cursor.getString(datePurchase);
                Date purchaseDate = null;
                try
                {
                    // Empty text, as written by createProductRow, skips parsing and leaves
                    // purchaseDate null. Text that fails to parse is logged and also yields null.
                    if (purchaseDatedb.length() > 1)
                        purchaseDate = formatter.parse(purchaseDatedb);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                Product integration = new Product(cursor.getString(id), cursor.getString(questionSetId),
                    purchaseDate,
                    cursor.getString(transactionIdentifier), cursor.getString(title), cursor.getString(description),
                    cursor.getString(price));

                introductions.add(integration);

            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return introductions;
    }

    public Product getProductbyId(String productId)
    {
        open();
        cursor = fetchById(productId);
        int id = cursor.getColumnIndex(KEY_ID);
        int questionSetId = cursor.getColumnIndex(KEY_QUESTION_SET);
        int datePurchase = cursor.getColumnIndex(KEY_PURCHASE_DATE);
        int transactionIdentifier = cursor.getColumnIndex(KEY_TRANSACTION_IDENTIFIER);
        int title = cursor.getColumnIndex(KEY_TITLE);
        int description = cursor.getColumnIndex(KEY_DESCRIPTION);
        int price = cursor.getColumnIndex(KEY_PRICE);

        // With no matching row the default-constructed Product is returned, not null; if several
        // rows matched, each pass overwrites it and the last one read wins.
        Product product = new Product();

        cursor.moveToFirst();

        if (cursor != null && cursor.isFirst()) {
            int i = 0;
            do
            {
                i++;
                DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                String purchaseDatedb = cursor.getString(datePurchase);
                Date purchaseDate = null;
                try
                {
                    if (purchaseDatedb.length() > 1)
                        purchaseDate = formatter.parse(purchaseDatedb);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                product = new Product(cursor.getString(id), cursor.getString(questionSetId),
                    purchaseDate,
                    cursor.getString(transactionIdentifier), cursor.getString(title), cursor.getString(description),
                    cursor.getString(price));
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return product;
    }

    /**
     * create a product row in the database
     * @param product
     *            the product to be inserted to the database
     */
    public void createProductRow(Product product)
    {
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, product.getProductId());
        initialValues.put(KEY_QUESTION_SET, product.getQuestionSetId());
        // Purchase date and transaction identifier start empty whatever the Product holds;
        // updateProductRow is what writes them.
        initialValues.put(KEY_PURCHASE_DATE, "");
        initialValues.put(KEY_TRANSACTION_IDENTIFIER, "");
        initialValues.put(KEY_TITLE, product.getTitle());
        initialValues.put(KEY_DESCRIPTION, product.getDescription());
        initialValues.put(KEY_PRICE, product.getPrice());
        database.insert(TABLE_NAME, null, initialValues);
        close();
    }

    public void updateProductRow(Product product)
    {
        // A null purchase time is stored as an empty string, which the readers turn back into a
        // null date.
        String purchaseDate = "";
        if (product.getPurchasedAt() != null)
        {
            // The pattern gives a two-digit day, a month abbreviation in the default locale and a
            // four-digit year, joined by hyphens, then a 24-hour time, all in GMT.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            purchaseDate = formatter.format(product.getPurchasedAt());
        }

        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, product.getProductId());
        initialValues.put(KEY_QUESTION_SET, product.getQuestionSetId());
        initialValues.put(KEY_PURCHASE_DATE, purchaseDate);
        initialValues.put(KEY_TRANSACTION_IDENTIFIER, product.getTransactionIdentifier());
        initialValues.put(KEY_TITLE, product.getTitle());
        initialValues.put(KEY_DESCRIPTION, product.getDescription());
        initialValues.put(KEY_PRICE, product.getPrice());
        // Every column is rewritten for the row whose id matches, including the id itself with the
        // same value; if no row has that id nothing changes.
        database.update(TABLE_NAME, initialValues, "id=?", new String[] { product.getProductId() });
        close();
    }
}
