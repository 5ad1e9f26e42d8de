/*
 * Stores the synced data dictionary in Sys_Enum through one JsonTable and looks entries up by type
 * and key; the whole entry lives in the Json column, while ID, Type and EnumKey are columns so
 * that the lookup can filter on them.
 */
package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.content.Context;

import com.galdalor.ruitian.model.Enum;

import java.util.List;

/**
 * The local data dictionary (Sys_Enum): labels by type and key.
 */
public class EnumManager {

    private static EnumManager instance;

    private final JsonTable<Enum> enums = new JsonTable<>("Sys_Enum", Enum.class,
            new String[]{"ID"}, new JsonTable.Columns<Enum>() {
        @Override
        public void put(Enum row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("Type", row.getType());
            // An entry without a key is filed under its value as text, so a value of 3 with no key
            // is found by getEmunForIntKey(type, "3").
            values.put("EnumKey", row.getKey() != null && !row.getKey().isEmpty() ? row.getKey() : String.valueOf(row.getValue()));
        }
    });

    private EnumManager() {
    }

    public static synchronized EnumManager getInstance(Context context) {
        DBHelper.getInstance(context);
        if (instance == null) {
            instance = new EnumManager();
        }
        return instance;
    }

    public boolean saveEmun(List<Enum> list) {
        return enums.saveAll(list, "Sys_Enum");
    }

    /**
     * The entry of type with this key ("OrdersStatus", "1"), or null.
     */
    public Enum getEmunForIntKey(String type, String key) {
        return enums.queryOne("Type=? AND EnumKey=?", JsonTable.args(type, key));
    }
}
