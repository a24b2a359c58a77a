/*
 * Manages one SQLite database through a process-wide helper, which init must set up before
 * getInstance returns anything but null. Rows holding a table name, type, size and nullable flag
 * are written with replace-on-conflict, read back by name into a TableSpec, and have an enabled
 * flag switched by name. The insert, read and update methods catch exceptions, print them and
 * return false, null or 0 instead of throwing.
 */
package io.belnetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.StringDecoder;
import io.belnetia.db.model.TableSpec;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private static final String itemsTable = StringDecoder.decode(new byte[0], "");
    private static final String settingsTable = StringDecoder.decode(new byte[0], "");

    /**
     * Replaces any earlier helper. Until this runs, getInstance returns null.
     */
    public static void init(Context context) {
        instance = new DatabaseHelper(context);
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    public DatabaseHelper(Context context) {
        // Version 1, so onCreate runs its statement only when the database file is first made, and
        // onUpgrade has nothing to do.
        super(context, StringDecoder.decode(new byte[0], ""), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL(StringDecoder.decode(new byte[0], ""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
    }

    public boolean insertSetting(TableSpec setting) {
        boolean inserted = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(StringDecoder.decode(new byte[0], ""), setting.name);
            contentValues.put(StringDecoder.decode(new byte[0], ""), setting.type);
            contentValues.put(StringDecoder.decode(new byte[0], ""), Integer.valueOf(setting.size));
            contentValues.put(StringDecoder.decode(new byte[0], ""), Integer.valueOf(setting.nullable ? 1 : 0));
            // 5 is SQLiteDatabase.CONFLICT_REPLACE
            if (getWritableDatabase().insertWithOnConflict(settingsTable, null, contentValues, 5) != -1) {
                // insertWithOnConflict returns -1 on failure, so any other row id counts as
                // inserted.
                inserted = true;
            }
            return inserted;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public TableSpec getSetting(String tableName) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            String table = settingsTable;
            cursor = db.query(table, null, StringDecoder.decode(new byte[0], ""), new String[]{tableName}, null, null, null);
            if (cursor.moveToNext()) {
                // Columns are read by position 1, 2 and 3, so the table's column order must match.
                // Column 3 counts as true only when it is exactly 1. Only the first matching row
                // is used.
                TableSpec setting = new TableSpec(tableName, cursor.getString(1), cursor.getInt(2), cursor.getInt(3) == 1);
                if (cursor != null) {
                    cursor.close();
                }
                return setting;
            }
            if (cursor != null) {
                cursor.close();
            }
            // No matching row gives null, as does any exception caught below.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public int updateEnabled(String tableName, boolean enabled) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(StringDecoder.decode(new byte[0], ""), Integer.valueOf(enabled ? 1 : 0));
            SQLiteDatabase writableDatabase = getWritableDatabase();
            String table = settingsTable;
            // Returns the number of rows changed, so 0 means no row matched tableName or the
            // update failed.
            return writableDatabase.update(table, contentValues, StringDecoder.decode(new byte[0], ""), new String[]{tableName});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
