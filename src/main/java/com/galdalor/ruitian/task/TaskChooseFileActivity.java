/*
 * Turns one pick from the system chooser into a result for the caller. onCreate launches the
 * chooser, onActivityResult maps the returned Uri to a local File through toLocalFile, and
 * toLocalFile copies any non-file Uri into cache/chosen under the name displayName finds. For the
 * PICK_FILE request every path ends in finish, with RESULT_OK only when a File was obtained.
 */
package com.galdalor.ruitian.task;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.galdalor.ruitian.Util.FileUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Lets the user pick any file with the system picker and returns it as a file:// Uri (RESULT_OK),
 * so data.getData().getPath() is a readable local path. A picked content:// document is copied
 * into the app's cache first. Backing out returns RESULT_CANCELED.
 */
public class TaskChooseFileActivity extends Activity {

    private static final int PICK_FILE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start: a recreated activity is still waiting on the chooser it launched
        // before, and that result arrives in onActivityResult.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                // If no picker can be started, the caller gets RESULT_CANCELED at once instead of
                // an empty screen that never finishes.
                startActivityForResult(Intent.createChooser(intent, "选择文件"), PICK_FILE);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored and the activity stays open.
        if (requestCode != PICK_FILE) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        File file = resultCode == RESULT_OK && uri != null ? toLocalFile(uri) : null;
        if (file != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private File toLocalFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // A later pick with the same display name overwrites the earlier copy in this folder.
        File out = new File(new File(getCacheDir(), "chosen"), displayName(uri));
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            // openInputStream may return null for some providers; that counts as a failed pick.
            if (in == null) {
                return null;
            }
            FileUtils.save(in, out);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The document's own name (path parts removed), or a time-based one. */
    private String displayName(Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name != null) {
            // getName keeps only the last path part, so "docs/a.pdf" becomes "a.pdf" and the copy
            // stays inside cache/chosen.
            name = new File(name).getName();
        }
        // "." and ".." would name the folder itself or its parent, not a file, so they fall back
        // like a missing name, e.g. "file_" plus the current milliseconds.
        if (name == null || name.isEmpty() || name.equals("..") || name.equals(".")) {
            name = "file_" + System.currentTimeMillis();
        }
        return name;
    }
}
