/*
 * Stores purchase state per subscription id in the "subscribes" table of the shared database, with
 * at most one row per id because of UNIQUE(id). saveSubscribe writes a row from a SkuModel, and
 * getSubscribe and getAllSubscriptions read rows back into SubscribeModel. updateSerial and
 * deleteSerial change or remove a row through the base class's id helpers. The constructor
 * registers the table's CREATE statement so the base onCreate can build it.
 */
package DBSchema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import models.SerialModel;
import models.SkuModel;
import models.SubscribeModel;

public final class SubscribesDBHandler extends DBHandlerAbstract {

    /**
     * Hides the base field of the same name; both hold "id", so the base queries and these use the
     * same column.
     */
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_STATUS = "status";


    public SubscribesDBHandler(Context context) {
        super(context);
        this.DATABASE_VERSION = 1;
        this.TABLE_NAME = "subscribes";
        // Must follow the TABLE_NAME assignment, since setTable checks that name to avoid
        // registering the statement twice.
        setTable("CREATE TABLE " + this.TABLE_NAME + "("
                + COLUMN_NAME_ID + " VARCHAR(256)," + COLUMN_NAME_STATUS + " VARCHAR(256), UNIQUE("+COLUMN_NAME_ID+"))");

    }

    // Adding new subscribe
    public void saveSubscribe(SkuModel subscribe) {
        // Both values are stored as text. Because of UNIQUE(id) and the ignore-on-conflict insert,
        // saving an id that is already present keeps its old status, so status changes must go
        // through updateSerial.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, String.valueOf(subscribe.getId()));
        values.put(COLUMN_NAME_STATUS, String.valueOf(subscribe.isPurchased()));

        // Inserting Row
        insert(this.TABLE_NAME, null, values);
    }

    // Getting single subscribe
    public SubscribeModel getSubscribe(String id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_NAME_ID,
                        COLUMN_NAME_STATUS}, COLUMN_NAME_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        Log.i("cursor", String.valueOf(cursor));
        SubscribeModel subscribeModel;
        // An id with no row yields a model whose id and status are both null, rather than a null
        // reference.
        if(cursor != null && cursor.getCount() > 0) {
            subscribeModel = new SubscribeModel(cursor.getString(0), cursor.getString(1));
        }else {
            subscribeModel =  new SubscribeModel(null, null);
        }
        if (cursor != null)
            cursor.close();

        return subscribeModel;
    }
    /**
     * Returns null when no row matches. A row holds only the text id and the status, so the model
     * gets the matched status as its title.
     */
    public SerialModel getSerialByTitle(String title) {
        SerialModel serialModel = null;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_NAME_ID, COLUMN_NAME_STATUS}, COLUMN_NAME_STATUS + "=?",
                new String[]{String.valueOf(title)}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Column 1 is status, following the order of the projection above.
            serialModel = new SerialModel(cursor.getString(1));
        }
        if (cursor != null)
            cursor.close();
        return serialModel;
    }

    // Getting All Subscriptions
    public ArrayList<SubscribeModel> getAllSubscriptions() {
        ArrayList<SubscribeModel> subscribesList = new ArrayList<SubscribeModel>();
        // Select All Query
        String selectQuery = "SELECT `id`, `status` FROM " + TABLE_NAME;

        // Rows come back in the order SQLite returns them; an empty table gives an empty list, not
        // null.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                SubscribeModel subscribe = new SubscribeModel(cursor.getString(0), cursor.getString(1));
                // Adding subscribe to list
                subscribesList.add(subscribe);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return subscribes list
        return subscribesList;
    }

    // Getting subscribes Count
    public int getSerialsCount() {
        // Gives the same count as getRowsCount in the base class, again by loading every row.
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    // Updating single serial
    public int updateSerial(SubscribeModel serial) {
        // Only the status column is written. The row is found by the model's id, and the result is
        // the number of rows changed.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_STATUS, serial.getStatus());
        return updateRowById(serial.getId(), values);
    }

    // Deleting single subscribe
    public void deleteSerial(SubscribeModel serial) {
        // Goes through the base delete, which closes the database after deleting.
        deleteRowById(serial.getId());
    }
}
