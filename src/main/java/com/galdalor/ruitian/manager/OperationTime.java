package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdalor.ruitian.model.OperTime;

/**
 * The latest OperationTime stored per synced table (Com_Department, Com_Manager, Sys_Enum ...).
 * The sync sends it back so that the server answers only rows changed after it.
 */
public class OperationTime {

    private static OperationTime instance;

    private OperationTime() {
    }

    public static synchronized OperationTime getInstance(Context context) {
        DBHelper.getInstance(context);
        if (instance == null) {
            instance = new OperationTime();
        }
        return instance;
    }

    /**
     * The stored time of the table, or null when the table was never synced.
     */
    public OperTime getOperTime(String tableName) {
        SQLiteDatabase db = DBHelper.getInstance(null).getWritableDatabase();
        Cursor cursor = db.query("OperTime", new String[]{"OperationTime"}, "Table_Name=?",
                new String[]{tableName}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            OperTime operTime = new OperTime();
            operTime.setTable_Name(tableName);
            operTime.setOperationTime(cursor.getString(0));
            return operTime;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the time for its table, replacing the one stored before.
     */
    public boolean saveTime(OperTime operTime) {
        if (operTime == null || operTime.getTable_Name() == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("Table_Name", operTime.getTable_Name());
        values.put("OperationTime", operTime.getOperationTime());
        return DBHelper.getInstance(null).getWritableDatabase()
                .insertWithOnConflict("OperTime", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Stores time for the table unless a later one is stored already.
     */
    static void saveLatest(SQLiteDatabase db, String tableName, String time) {
        Cursor cursor = db.query("OperTime", new String[]{"OperationTime"}, "Table_Name=?",
                new String[]{tableName}, null, null, null);
        String stored;
        try {
            stored = cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
        if (later(stored, time) == stored && stored != null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("Table_Name", tableName);
        values.put("OperationTime", time);
        db.insertWithOnConflict("OperTime", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The later of two times as the server writes them ("2020-01-02 10:00:00" or
     * "2020-01-02T10:00:00.123"); null or empty ones lose.
     */
    static String later(String a, String b) {
        if (b == null || b.isEmpty()) {
            return a;
        }
        if (a == null || a.isEmpty()) {
            return b;
        }
        return a.replace('T', ' ').compareTo(b.replace('T', ' ')) >= 0 ? a : b;
    }
}
