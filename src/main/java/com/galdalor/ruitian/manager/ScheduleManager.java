/*
 * Stores attendance schedules in one JsonTable-backed local table behind a single shared manager.
 * saveSche is the only operation, and this class offers no read.
 */
package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.content.Context;

import com.galdalor.ruitian.model.Schedule;

import java.util.List;

/**
 * Local attendance schedules (Com_Attendance).
 */
public class ScheduleManager {

    private static ScheduleManager instance;

    /**
     * The callback puts only each schedule's ID into ContentValues.
     */
    private final JsonTable<Schedule> schedules = new JsonTable<>("Com_Attendance", Schedule.class,
            new String[]{"ID"}, new JsonTable.Columns<Schedule>() {
        @Override
        public void put(Schedule row, ContentValues values) {
            values.put("ID", row.getID());
        }
    });

    private ScheduleManager() {
    }

    public static synchronized ScheduleManager getInstance(Context context) {
        // DBHelper.getInstance receives the context on every call, not only when the manager is
        // first created.
        DBHelper.getInstance(context);
        if (instance == null) {
            instance = new ScheduleManager();
        }
        return instance;
    }

    /**
     * Returns whatever saveAll reports for this list and table name.
     */
    public boolean saveSche(List<Schedule> list) {
        return schedules.saveAll(list, "Com_Attendance");
    }
}
