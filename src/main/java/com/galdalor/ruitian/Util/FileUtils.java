package com.galdalor.ruitian.Util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Local file helpers for picked files and recordings.
 */
public class FileUtils {
    // Frame sizes in bytes (header included) of AMR-NB modes 0-15; 0 marks modes with no payload.
    private static final int[] AMR_FRAME_SIZE = {13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1};

    /**
     * The file system path of a picked uri: file uris directly, content uris through the media
     * store's data column. Null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                LogUtil.e("FileUtils", "getPath: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Length in milliseconds of an AMR-NB file: its 20 ms frames counted from the frame headers.
     */
    public static long getAmrDuration(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long length = raf.length();
            long pos = 6; // "#!AMR\n"
            long frames = 0;
            while (pos < length) {
                raf.seek(pos);
                int header = raf.read();
                if (header < 0) {
                    break;
                }
                int size = AMR_FRAME_SIZE[(header >> 3) & 0x0F];
                if (size == 0) {
                    break;
                }
                pos += size;
                frames++;
            }
            return frames * 20;
        } finally {
            raf.close();
        }
    }
}
