/*
 * Two-level cache for skin images: a skin key becomes a URL, which is looked up in memory, then in
 * a cache file, and fetched over the network on a new thread when missing. getBitmap never waits
 * for the network; it returns what is already present and otherwise starts a fetch. loadImage
 * fills both levels and hands the bitmap to an ImageView on the main thread. The memory map is
 * guarded by this object's lock.
 */
package com.CyviTor.main.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.CyviTor.main.FNApplication;
import com.CyviTor.main.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * The skin's images. A key is "<section> <key>" of the skin, whose value is the image URL; images are
 * kept in memory and in the cache directory.
 */
public class FNImageLoader {

    private static FNImageLoader instance;
    /**
     * Keyed by URL rather than by skin key, so skin keys with the same URL share one bitmap;
     * nothing here ever removes an entry.
     */
    private final HashMap<String, Bitmap> memory = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FNImageLoader getInstance() {
        if (instance == null)
            instance = new FNImageLoader();
        return instance;
    }

    private String urlOf(String key) {
        // Splits at the first space only: "dialpad logo" reads key "logo" of section "dialpad",
        // and a key with no space has no URL.
        int i = key.indexOf(' ');
        return i < 0 ? null : FNskin.getString(key.substring(0, i), key.substring(i + 1), null);
    }

    private File fileOf(String url) {
        // The file name comes from the URL's hashCode in hex, inside the app cache directory,
        // which the system may clear.
        return new File(FNApplication.getAppContext().getCacheDir(), "skin_" + Integer.toHexString(url.hashCode()));
    }

    /** The image if it is already here; otherwise null, and it is fetched for the next time. */
    public synchronized Bitmap getBitmap(String key) {
        String url = urlOf(key);
        if (url == null)
            return null;
        Bitmap b = memory.get(url);
        // Falls back to the cache file and promotes a decoded bitmap into memory; a file that does
        // not decode leaves b null.
        if (b == null && fileOf(url).exists()) {
            b = BitmapFactory.decodeFile(fileOf(url).getPath());
            if (b != null)
                memory.put(url, b);
        }
        if (b == null)
            loadImage(key, null);
        return b;
    }

    /** Fetches the image (if needed) and shows it in iv when iv is not null. */
    public void loadImage(final String key, final ImageView iv) {
        final String url = urlOf(key);
        if (url == null)
            return;
        Bitmap b;
        // Only memory is checked here, not the cache file, so a bitmap present only on disk is
        // downloaded again.
        synchronized (this) {
            b = memory.get(url);
        }
        if (b != null) {
            if (iv != null)
                iv.setImageBitmap(b);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; )
                        out.write(buf, 0, n);
                    in.close();
                    byte[] data = out.toByteArray();
                    // Decoding comes before any write, so data that is not an image is neither
                    // cached nor shown.
                    final Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bm == null)
                        return;
                    FileOutputStream f = new FileOutputStream(fileOf(url));
                    f.write(data);
                    f.close();
                    synchronized (FNImageLoader.this) {
                        memory.put(url, bm);
                    }
                    if (iv != null) {
                        // Views may only be changed on the main thread, so the bitmap is posted
                        // there through the handler.
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                iv.setImageBitmap(bm);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any network or file failure is only logged, and the view is left as it was.
                    Logger.e("FNImageLoader", e);
                }
            }
        }).start();
    }
}
