package cn.selnevex.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The last response of each first page, one file per key, shown before the network answers. It
 * lives in the cache folder that MineSetActivity clears on logout.
 */
public class DiskCache {
    private static File dir;

    public static void init(Context context) {
        File cacheDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        dir = new File(cacheDir, "diskcache");
    }

    /** The cached text, null when there is none. */
    public static String getAsString(String key) {
        return FileUtil.readFile(new File(dir, key).getPath());
    }

    public static void put(String key, String value) {
        // The folder may have been removed by a cache clean.
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(dir, key));
            out.write(value.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
