package com.galdalor.ruitian.Util;

import android.content.Context;

import com.galdalor.ruitian.App.MyApplication;

import java.io.File;

/**
 * Storage folders and preference keys shared by several screens.
 */
public class Constant {
    /** Pictures taken or compressed for upload. */
    public static final String SAVE_IMG_PATH = appDir("img");
    /** Voice recordings. */
    public static final String SAVE_AUTO_PATH = appDir("audio");

    /** Customer list filters remembered in the preferences. */
    public static final String CHOESE_DEPARTMENTID = "choese_departmentid";
    public static final String CHOESE_GROUPID = "choese_groupid";
    public static final String CHOESE_LINE_POSITION = "choese_line_position";
    public static final String CHOESE_SORTID = "choese_sortid";

    /**
     * A folder under the app's external files dir (or its cache dir when there is no external
     * storage), created if missing.
     */
    private static String appDir(String name) {
        Context context = MyApplication.getInstance();
        File base = null;
        if (context != null) {
            base = context.getExternalFilesDir(null);
            if (base == null) {
                base = context.getCacheDir();
            }
        }
        if (base == null) {
            base = new File(System.getProperty("java.io.tmpdir"), "ruitian");
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
