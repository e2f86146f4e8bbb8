package cn.selnevex.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Status bar modes. Only window flags are set, so these may run before setContentView and even
 * before super.onCreate.
 */
public class StatusBarUtil {

    /** Translucent status bar; the content is laid out beneath it. */
    public static void setStatusBarTrans(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** The status bar is moved out of the way: the whole screen belongs to the content. */
    public static void setStatusBarMoved(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
