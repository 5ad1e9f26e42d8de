package com.galdalor.ruitian.App;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.galdalor.ruitian.JPush.receiver.NotificationClickEventReceiver;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.WebHelp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;

/**
 * The application: the login preferences, image loading, chat set-up and shared helpers.
 */
public class MyApplication extends Application {
    /** Emoji per page of the chat's face panel; the cell after them is the delete key. */
    public static final int NUM = 20;
    private static final int FACE_PAGES = 6;
    private static final int[] FACE_DRAWABLES = {R.drawable.core_face_1, R.drawable.core_face_2,
            R.drawable.core_face_3, R.drawable.core_face_4};

    private static MyApplication instance;
    /** The "yqy_login_set" file written at login. */
    public static SharedPreferences preferences;

    /** The last location fix, when a screen has stored one. */
    public BDLocation location;

    private DisplayImageOptions options;
    private Map<String, Integer> faceMap;
    private ProgressDialog progressDialog;
    private final ChatAPI chatAPI = new ChatAPI();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("yqy_login_set", Context.MODE_PRIVATE);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(getOptions())
                .build());
        JMessageClient.init(this);
        // Registers itself for notification clicks and opens the conversation.
        new NotificationClickEventReceiver(this);
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public int getCompanyID() {
        return preferences.getInt("comp_id", 0);
    }

    public int getManagerID() {
        return preferences.getInt("galdalor_uid", 0);
    }

    /**
     * Shows a progress dialog with msg on context, or with show false closes the one shown.
     */
    public void showDialog(Context context, boolean show, String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // its window is already gone
            }
        }
        progressDialog = null;
        if (show && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
                progressDialog = null;
            }
        }
    }

    /**
     * Universal Image Loader options: memory and disk cache, default picture while loading and on
     * failure.
     */
    public DisplayImageOptions getOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.defaultimage02)
                    .showImageForEmptyUri(R.drawable.defaultimage02)
                    .showImageOnFail(R.drawable.defaultimage02)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }

    /**
     * Folder URL of a goods class's pictures of the given module and size in the server's bucket,
     * ending with "/"; the picture's file name follows it.
     */
    public String getPic_path(int classId, String module, String size) {
        return WebHelp.serverUrl(this) + getString(R.string.oss_bucket) + "/" + getCompanyID() + "/" + module + "/" + classId + "/" + size + "/";
    }

    /**
     * The chat emoji: "[fNNN]" codes in panel order, each with its drawable.
     */
    public Map<String, Integer> getFaceMap() {
        if (faceMap == null) {
            faceMap = new LinkedHashMap<String, Integer>();
            for (int i = 0; i < NUM * FACE_PAGES; i++) {
                faceMap.put(String.format("[f%03d]", i), FACE_DRAWABLES[i % FACE_DRAWABLES.length]);
            }
        }
        return faceMap;
    }

    public DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public ChatAPI getGotyeAPI() {
        return chatAPI;
    }

    /**
     * The chat login.
     */
    public static class ChatAPI {
        public void logout() {
            JMessageClient.logout();
        }
    }
}
