package com.galdalor.ruitian.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.galdalor.ruitian.Util.FileUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL with a memory cache and a file cache in the app's cache folder. Both are
 * keyed by the URL with every non-word character removed ("a/b.jpg" becomes "abjpg").
 */
public class ImageDownLoader {

    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageDownLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "image_down_loader");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Returns the cached picture at once if there is one; otherwise starts the download and
     * returns null. The listener is called on the main thread with the bitmap (null on failure)
     * when the download ends.
     */
    public Bitmap downloadImage(final String url, final onImageLoaderListener listener) {
        final String key = url.replaceAll("[^\\w]", "");
        Bitmap bitmap = showCacheBitmap(key);
        if (bitmap != null) {
            return bitmap;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = download(url, key);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onImageLoader(loaded, url);
                        }
                    }
                });
            }
        });
        return null;
    }

    /**
     * The picture cached under key, from memory or from the file cache, or null.
     */
    public Bitmap showCacheBitmap(String key) {
        Bitmap bitmap = MEMORY_CACHE.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        File file = new File(cacheDir, key);
        if (file.exists() && file.length() > 0) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                MEMORY_CACHE.put(key, bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap download(String url, String key) {
        File file = new File(cacheDir, key);
        try {
            FileUtils.download(url, file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            MEMORY_CACHE.put(key, bitmap);
        } else {
            file.delete();
        }
        return bitmap;
    }

    public interface onImageLoaderListener {
        void onImageLoader(Bitmap bitmap, String url);
    }
}
