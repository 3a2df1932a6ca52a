/*
 * A SQLite helper that records match ids and answers whether an id has been recorded, opening and
 * closing the database on every call.
 */
package net.lanviza.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabasePaid extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    /**
     * Matches DatabaseAds' file and table names, so ids added through either helper are visible to
     * both.
     */
    private static final String DATABASE_NAME = "Users_PaidLogs";
    private static final String TABLE_NAME = "Table_PaidLogs";
    private static String MATCHID = "match_id";


    public DatabasePaid(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_USERS_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT," + MATCHID + " TEXT" + ")";
        db.execSQL(CREATE_USERS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts without checking for an existing row, so repeating an id adds another row; chechPaid
     * still answers true.
     */
    public void addValue(String a) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MATCHID, a);
        db.insert(TABLE_NAME, null, values);

        db.close();

    }

    /**
     * Returns true when one or more rows carry the given id. The query binds the id as a parameter
     * rather than splicing it into the SQL.
     */
    public boolean chechPaid(String matchID){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectString = "SELECT * FROM " + TABLE_NAME + " WHERE " + MATCHID + "=?";
        Cursor cursor = db.rawQuery(selectString, new String[]{String.valueOf(matchID)});
        boolean hasObject = false;
        if(cursor.moveToFirst()){
            hasObject = true;
        }
        cursor.close();
        db.close();
        return hasObject;
    }
}
