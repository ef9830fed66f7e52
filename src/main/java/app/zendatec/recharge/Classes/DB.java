/*
 * An SQLite helper for one table, operator, whose four TEXT columns take their names from the
 * Table.Name constants. replaceOperators fills the table from a JSON array, and findCursor runs
 * queries written by the caller.
 */
package app.zendatec.recharge.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local store of the operators that Login receives; the recharge and bill forms read them by service.
 */
public class DB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "recharge.db";
    private static final int DATABASE_VERSION = 1;
    public static final String OPERATOR = "operator";

    public static class Table {
        /**
         * Each constant's name is both a column name and the JSON key read in replaceOperators, so
         * adding one changes the CREATE statement and the import together; an installed database
         * only gets the new column after DATABASE_VERSION is raised.
         */
        public enum Name {serviceName, operatorId, operatorName, imgUrl}
    }

    public DB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + OPERATOR + " (" + Table.Name.serviceName + " TEXT, " + Table.Name.operatorId
                + " TEXT, " + Table.Name.operatorName + " TEXT, " + Table.Name.imgUrl + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change throws away the stored operators; they return with the next
        // replaceOperators call.
        db.execSQL("DROP TABLE IF EXISTS " + OPERATOR);
        onCreate(db);
    }

    /**
     * The caller owns the returned cursor and must close it; args fill the ? placeholders of sql
     * in order.
     */
    public Cursor findCursor(String sql, String[] args) {
        return getReadableDatabase().rawQuery(sql, args);
    }

    /** Replaces every operator row with the given ones, in one transaction. */
    public void replaceOperators(JSONArray operators) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so a JSONException midway skips
            // setTransactionSuccessful and endTransaction rolls back, keeping the old rows.
            db.delete(OPERATOR, null, null);
            for (int i = 0; i < operators.length(); i++) {
                JSONObject operator = operators.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (Table.Name column : Table.Name.values()) {
                    // optString stores a default instead of throwing when an operator lacks one of
                    // the keys.
                    values.put(column.toString(), operator.optString(column.toString()));
                }
                db.insert(OPERATOR, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
