/*
 * Returns the display width and height in pixels, read from the DisplayMetrics of the context's
 * resources.
 */
package cn.selnevex.utils;

import android.content.Context;

/**
 * 屏幕相关: sizes in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
