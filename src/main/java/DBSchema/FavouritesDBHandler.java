/*
 * Stores shows as rows of title, link and image address in a table whose SQL the constructor
 * registers with the base handler. addSerial writes a row through the base class's insert. The two
 * readers map rows back to SerialModel by column position. deleteSerial removes a row by the id
 * carried by a model read from here.
 */
package DBSchema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import models.SerialModel;

/**
 * Handler for the favourites table: the shows saved from their page, found again by title.
 */
public final class FavouritesDBHandler extends DBHandlerAbstract {

    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_URL = "url";
    public static final String COLUMN_NAME_IMAGE = "image";

    public FavouritesDBHandler(Context context) {
        super(context);
        // The table name is set only after super(context) returns, so the base constructor runs
        // before the name is known; setTable has to come after this line.
        this.TABLE_NAME = "favourites";
        // SQLite does not enforce the VARCHAR(256) lengths, and title has no unique constraint, so
        // equal titles can be stored more than once.
        setTable("CREATE TABLE " + this.TABLE_NAME + "("
                + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_NAME_TITLE + " VARCHAR(256),"
                + COLUMN_NAME_URL + " VARCHAR(256)," + COLUMN_NAME_IMAGE + " VARCHAR(256))");
    }

    // Adding new serial
    public void addSerial(SerialModel serial) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TITLE, serial.getTitle());
        values.put(COLUMN_NAME_URL, serial.getUrl());
        values.put(COLUMN_NAME_IMAGE, serial.getImageSrc());
        insert(this.TABLE_NAME, null, values);
    }

    /**
     * Returns null when no row matches.
     */
    public SerialModel getSerialByTitle(String title) {
        SerialModel serialModel = null;
        SQLiteDatabase db = this.getReadableDatabase();

        // The title is matched exactly through a bound argument. With duplicate titles and no
        // ordering, which matching row comes first is not fixed. Column indices 0 to 3 below
        // follow this projection's order.
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_NAME_ID, COLUMN_NAME_TITLE, COLUMN_NAME_URL, COLUMN_NAME_IMAGE},
                COLUMN_NAME_TITLE + "=?", new String[]{title}, null, null, null, null);
        if (cursor.moveToFirst()) {
            serialModel = new SerialModel(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
        }
        cursor.close();
        return serialModel;
    }

    // Getting all serials, oldest first
    public ArrayList<SerialModel> getAllSerials() {
        // An empty table gives an empty list, never null.
        ArrayList<SerialModel> serialsList = new ArrayList<SerialModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_NAME_ID, COLUMN_NAME_TITLE, COLUMN_NAME_URL, COLUMN_NAME_IMAGE},
                null, null, null, null, COLUMN_NAME_ID);

        while (cursor.moveToNext()) {
            serialsList.add(new SerialModel(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return serialsList;
    }

    // Deleting single serial
    public void deleteSerial(SerialModel serial) {
        deleteRowById(serial.getId());
    }
}
