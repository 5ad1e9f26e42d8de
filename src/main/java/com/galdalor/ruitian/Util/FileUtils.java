package com.galdalor.ruitian.Util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Local file helpers for picked, downloaded and recorded files.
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

    /**
     * Writes the stream into target through a part file beside it, so that target appears only
     * once complete; a failure leaves no file. Closes the stream.
     */
    public static void save(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(target.getPath() + "." + Thread.currentThread().getId() + ".part");
        OutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            out = null;
            if (!temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            in.close();
            temp.delete();
        }
    }

    /**
     * GETs the url into target as save does; an answer other than 200 is an IOException.
     */
    public static void download(String url, File target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            save(conn.getInputStream(), target);
        } finally {
            conn.disconnect();
        }
    }
}
