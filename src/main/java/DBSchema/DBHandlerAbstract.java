/*
 * Base SQLite helper for one shared database file. Each subclass names its table and registers a
 * CREATE statement, and the registry is static and shared by all subclasses, so onCreate builds
 * every table that any handler has registered by then. The row helpers below act on getTableName()
 * with the id column as the key, and each opens its own connection through getReadableDatabase or
 * getWritableDatabase.
 */
package DBSchema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public abstract class DBHandlerAbstract extends SQLiteOpenHelper {

    static public final String DATABASE_NAME = "ts.kg";
    static public int DATABASE_VERSION = 1;
    /**
     * Static, so a statement registered by one handler stays for every later handler in the
     * process; tablesInited keeps the table names so each table is registered once.
     */
    protected static ArrayList<String> tables = new ArrayList<String>();
    protected static ArrayList<String> tablesInited = new ArrayList<String>();
    public String TABLE_NAME;
    public String COLUMN_NAME_ID = "id";
    public SQLiteDatabase.CursorFactory cursor = null;


    public DBHandlerAbstract(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Adds the statement only when the current TABLE_NAME has not been seen, so TABLE_NAME must be
     * set before this call; a second handler instance for the same table adds nothing.
     */
    protected void setTable(String string) {
        if (!tablesInited.contains(TABLE_NAME)) {
            tables.add(string);
            tablesInited.add(TABLE_NAME);
        }
    }

    protected ArrayList getTables() {
        return tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Object table : getTables()) {
            db.execSQL(String.valueOf(table));
            Log.i("CREATE_TABLE" + TABLE_NAME, String.valueOf(table));
        }
    }

    /**
     * Drops this handler's own table, then replays every registered CREATE statement.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
        // Create tables again
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Counts by loading every row and reading the cursor's count, so the cost grows with the size
     * of the table.
     */
    public int getRowsCount() {
        String countQuery = "SELECT  * FROM " + getTableName();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    /**
     * Returns the number of rows changed, which is zero when no row has that id.
     */
    public int updateRowById(int id, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.update(getTableName(), values, COLUMN_NAME_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    public int updateRowById(String id, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.update(getTableName(), values, COLUMN_NAME_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    public void deleteRowById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(getTableName(), COLUMN_NAME_ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    public void deleteRowById(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(getTableName(), COLUMN_NAME_ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Uses CONFLICT_IGNORE, so a row that breaks a uniqueness rule is skipped without an
     * exception; an SQLException is logged together with the values and turned into -1.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        long res;
        try {
            res = db.insertWithOnConflict(table, nullColumnHack, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.close(); // Closing database connection
        } catch (SQLException e) {
            Log.e("DB", "Error inserting " + values, e);
            res = -1;
        }
        return res;
    }
}
