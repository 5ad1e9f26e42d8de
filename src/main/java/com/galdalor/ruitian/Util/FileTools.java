package com.galdalor.ruitian.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galdalor.ruitian.App.MyApplication;

import java.io.File;

/**
 * Chat attachments: files are downloaded once into the app's cache and then opened or played.
 * One voice message plays at a time.
 */
public class FileTools {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static MediaPlayer player;
    private static String playingUrl;
    private static ImageView playingView;

    /**
     * Downloads the file if needed and opens it with an app that views its type.
     */
    public static void decodeFile(final String url, final Context context) {
        fetch(url, new Runnable() {
            @Override
            public void run() {
                File file = cacheFile(url);
                if (!file.exists()) {
                    Toast.makeText(context, "文件下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(OpenFileUtil.getFileUrl(context, file), type == null ? "*/*" : type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Makes a tap on the record bubble play the voice message at url (a second tap stops it).
     * With autoPlay it starts playing at once.
     */
    public static void decodeRecording(final String url, boolean autoPlay, final LinearLayout layout, final ImageView imageView) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url.equals(playingUrl)) {
                    stopPlaying(layout, imageView);
                } else {
                    play(url, imageView);
                }
            }
        };
        if (layout != null) {
            layout.setOnClickListener(listener);
        }
        if (autoPlay) {
            play(url, imageView);
        }
    }

    /**
     * Stops the voice message that is playing, if any.
     */
    public static void stopPlaying(LinearLayout layout, ImageView imageView) {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            player.release();
            player = null;
        }
        if (playingView != null) {
            playingView.setSelected(false);
        }
        playingView = null;
        playingUrl = null;
    }

    private static void play(final String url, final ImageView imageView) {
        stopPlaying(null, null);
        playingUrl = url;
        playingView = imageView;
        fetch(url, new Runnable() {
            @Override
            public void run() {
                if (!url.equals(playingUrl)) {
                    return;
                }
                File file = cacheFile(url);
                try {
                    player = new MediaPlayer();
                    player.setDataSource(file.getAbsolutePath());
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopPlaying(null, null);
                        }
                    });
                    player.prepare();
                    player.start();
                    if (imageView != null) {
                        imageView.setSelected(true);
                    }
                } catch (Exception e) {
                    LogUtil.e("FileTools", "play failed: " + e);
                    stopPlaying(null, null);
                }
            }
        });
    }

    private static File cacheFile(String url) {
        File dir = new File(MyApplication.getInstance().getCacheDir(), "chat");
        dir.mkdirs();
        String name = url.substring(url.lastIndexOf('/') + 1);
        return new File(dir, name.isEmpty() ? String.valueOf(url.hashCode()) : name);
    }

    /**
     * Downloads url into the cache unless it is there, then runs done on the main thread.
     */
    private static void fetch(final String url, final Runnable done) {
        final File file = cacheFile(url);
        if (file.exists()) {
            done.run();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    FileUtils.download(url, file);
                } catch (Exception e) {
                    LogUtil.e("FileTools", "download failed: " + e);
                }
                mainHandler.post(done);
            }
        }.start();
    }
}
