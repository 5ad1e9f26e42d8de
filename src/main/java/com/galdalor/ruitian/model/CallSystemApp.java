package com.galdalor.ruitian.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands work to the phone's own apps.
 */
public class CallSystemApp {

    public static final int REQUEST_CAMERA = 100;

    private static final String AUTHORITY = "com.galdalor.ruitian.provider";

    /**
     * Opens the camera to take one picture into the file at path; the result comes back to the
     * activity's onActivityResult with request code 100.
     */
    public static void callCamera(Activity activity, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }
}
