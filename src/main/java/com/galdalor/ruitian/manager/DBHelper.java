package com.galdalor.ruitian.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdalor.ruitian.App.MyApplication;

/**
 * The app's one local database. Each synced table is named after the key its OperationTime is
 * kept under (Com_Department, Com_Manager, Sys_Enum ...) and holds the row as JSON text, keyed by
 * ID, plus the columns the reads filter on. Cart is local only; OperTime holds one time per table.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ruitian.db";
    private static final int DB_VERSION = 1;

    /**
     * Table name, its column definitions and, if any, a table constraint. Every table also gets
     * Sequence and Json.
     */
    private static final String[][] TABLES = {
            {"Com_Department", "ID INTEGER PRIMARY KEY, ParentID INTEGER"},
            {"Com_Manager", "ID INTEGER PRIMARY KEY, Department_ID INTEGER, OFUserName TEXT"},
            {"Com_MemberGroup", "ID INTEGER PRIMARY KEY, ParentID INTEGER"},
            {"Com_Member", "ID INTEGER PRIMARY KEY, Department_ID INTEGER, Manager_ID INTEGER, OFUserName TEXT"},
            {"Com_MemberLink", "ID INTEGER PRIMARY KEY, Member_ID INTEGER"},
            {"Com_MemberLine", "ID INTEGER PRIMARY KEY"},
            {"Com_MemberInLine", "Line_ID INTEGER, Member_ID INTEGER", "PRIMARY KEY (Line_ID, Member_ID)"},
            {"Sys_Enum", "ID INTEGER PRIMARY KEY, Type TEXT, EnumKey TEXT"},
            {"Com_Class", "ID INTEGER PRIMARY KEY, ParentID INTEGER"},
            {"Com_Product", "ID INTEGER PRIMARY KEY, Class_ID INTEGER"},
            {"Sys_ProductUnit", "ID INTEGER PRIMARY KEY, Product_ID INTEGER, Unit_ID INTEGER"},
            {"Sys_ProductPrice", "ID INTEGER PRIMARY KEY, Product_ID INTEGER, Unit_ID INTEGER"},
            {"Com_Compete", "ID INTEGER PRIMARY KEY"},
            {"Com_Attendance", "ID INTEGER PRIMARY KEY"},
            {"Sys_Server", "ID INTEGER PRIMARY KEY, OFUserName TEXT"},
            {"Sys_ServerMenu", "ID INTEGER PRIMARY KEY, Server_ID INTEGER, ParentID INTEGER"},
            {"Com_Group", "ID INTEGER PRIMARY KEY"},
            {"Com_GroupUser", "ID INTEGER PRIMARY KEY, Group_ID INTEGER"},
            {"Sys_Area", "ID INTEGER PRIMARY KEY, ParentID INTEGER"},
            {"Cart", "Product_ID INTEGER PRIMARY KEY"},
    };

    private static DBHelper instance;

    private final Context appContext;

    private DBHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /**
     * The helper of the running application (MyApplication, else the context's application). When
     * the application changes (a new test run) the database is reopened there; a thread left from
     * the old one cannot close it again with its stale context.
     */
    public static synchronized DBHelper getInstance(Context context) {
        Context app = MyApplication.getInstance();
        if (app == null && context != null) {
            app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (app == null && instance == null) {
            throw new IllegalStateException("No context for the local database");
        }
        if (instance == null || (app != null && app != instance.appContext)) {
            if (instance != null) {
                instance.close();
            }
            instance = new DBHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table[0] + " (" + table[1]
                    + ", Sequence INTEGER, Json TEXT" + (table.length > 2 ? ", " + table[2] : "") + ")");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS OperTime (Table_Name TEXT PRIMARY KEY, OperationTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are a cache of the server: dropping them (and the stored times) makes the
        // next sync fetch everything again.
        for (String[] table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table[0]);
        }
        db.execSQL("DROP TABLE IF EXISTS OperTime");
        onCreate(db);
    }
}
