/*
 * Thin wrappers over android.util.Log; the one-argument form logs under a fixed tag.
 */
package cn.selnevex.utils;

import android.util.Log;

/**
 * Log统一管理类
 */
public class L {
    private static final String TAG = "selnevex";

    /**
     * The constructor throws, so the class is used only through its static methods.
     */
    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
