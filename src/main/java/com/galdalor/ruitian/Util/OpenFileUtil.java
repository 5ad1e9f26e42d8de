/*
 * Builds a Uri through which another app can open one of this app's files, choosing the scheme by
 * platform level.
 */
package com.galdalor.ruitian.Util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Uris for handing the app's files to other apps (camera, viewers).
 */
public class OpenFileUtil {
    private static final String AUTHORITY = "com.galdalor.ruitian.provider";

    public static Uri getFileUrl(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }
}
