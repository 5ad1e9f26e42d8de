package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of DBHelper: rows kept as their JSON text (field names as keys, as the server sends
 * them) next to the key and filter columns that {@link Columns} fills.
 */
class JsonTable<T> {

    /**
     * Puts the row's key columns and filter columns (not Sequence or Json) into values.
     */
    interface Columns<T> {
        void put(T row, ContentValues values);
    }

    private static final String TAG = "JsonTable";
    static final Gson GSON = new Gson();

    private final String table;
    private final Class<T> type;
    private final String[] keys;
    private final Columns<T> columns;

    JsonTable(String table, Class<T> type, String[] keys, Columns<T> columns) {
        this.table = table;
        this.type = type;
        this.keys = keys;
        this.columns = columns;
    }

    private static SQLiteDatabase db() {
        return DBHelper.getInstance(null).getWritableDatabase();
    }

    /**
     * Upserts every row by its key in one transaction and records the latest OperationTime of the
     * rows under operKey (when not null), so the next sync asks only for later changes. An empty or
     * null list saves nothing and succeeds.
     */
    boolean saveAll(List<T> rows, String operKey) {
        if (rows == null || rows.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            String latest = null;
            for (T row : rows) {
                if (row == null) {
                    continue;
                }
                JsonObject json = GSON.toJsonTree(row).getAsJsonObject();
                write(db, row, json);
                latest = OperationTime.later(latest, string(json, "OperationTime"));
            }
            if (operKey != null && latest != null) {
                OperationTime.saveLatest(db, operKey, latest);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "save " + table, e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts one row; no operation time is recorded.
     */
    boolean save(T row) {
        if (row == null) {
            return false;
        }
        try {
            write(db(), row, GSON.toJsonTree(row).getAsJsonObject());
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "save " + table, e);
            return false;
        }
    }

    private void write(SQLiteDatabase db, T row, JsonObject json) {
        ContentValues values = new ContentValues();
        columns.put(row, values);
        JsonElement sequence = json.get("Sequence");
        values.put("Sequence", sequence != null && sequence.isJsonPrimitive()
                && sequence.getAsJsonPrimitive().isNumber() ? sequence.getAsInt() : 0);
        values.put("Json", json.toString());
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Rows matching selection (null for all), ordered by Sequence then the key unless orderBy is
     * given.
     */
    List<T> query(String selection, String[] args, String orderBy) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db().query(table, new String[]{"Json"}, selection, args, null, null,
                orderBy != null ? orderBy : "Sequence, " + keys[0]);
        try {
            while (cursor.moveToNext()) {
                T row = parse(cursor.getString(0));
                if (row != null) {
                    list.add(row);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The first row matching selection, or null.
     */
    T queryOne(String selection, String[] args) {
        List<T> list = query(selection, args, null);
        return list.isEmpty() ? null : list.get(0);
    }

    int count(String selection, String[] args) {
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + table
                + (selection != null ? " WHERE " + selection : ""), args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    int delete(String selection, String[] args) {
        return db().delete(table, selection, args);
    }

    private T parse(String text) {
        try {
            return GSON.fromJson(text, type);
        } catch (JsonParseException e) {
            Log.e(TAG, "parse " + table, e);
            return null;
        }
    }

    static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }
}
