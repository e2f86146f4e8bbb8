// Stand-in for a DiskLruCache wrapper (com.cache.disklrucachehelper.DiskLruCacheHelper); hands on to the served DiskLruCache in the app's cache folder.
package com.cache.disklrucachehelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Bitmaps kept on disk by string key. */
public class DiskLruCacheHelper {
    private static final long MAX_SIZE = 20L * 1024 * 1024;
    private final DiskLruCache cache;

    public DiskLruCacheHelper(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "bitmap");
        dir.mkdirs();
        cache = DiskLruCache.open(dir, 1, 1, MAX_SIZE);
    }

    public void put(String key, Bitmap bitmap) {
        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(hash(key));
            if (editor == null) return; // being written by another caller
            OutputStream out = editor.newOutputStream(0);
            bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            editor.commit();
            cache.flush();
        } catch (IOException e) {
            e.printStackTrace();
            if (editor != null) editor.abortUnlessCommitted();
        }
    }

    /** The bitmap stored under key, or null on a miss. */
    public Bitmap getAsBitmap(String key) {
        try {
            DiskLruCache.Snapshot snapshot = cache.get(hash(key));
            if (snapshot == null) return null;
            try {
                InputStream in = snapshot.getInputStream(0);
                return BitmapFactory.decodeStream(in);
            } finally {
                snapshot.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** MD5 of the key in lower-case hex: a valid DiskLruCache key. */
    private static String hash(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
