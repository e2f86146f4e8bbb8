/*
 * Static helpers. They read the app's version from the package manager, the OS release and device
 * model from Build, and whether the app's process is in the foreground from ActivityManager. Each
 * call queries again and nothing is cached.
 */
package cn.selnevex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

/**
 * 应用与设备信息
 */
public class AppUtils {

    /** versionName of the app, "" when unknown. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** versionCode of the app, 0 when unknown. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** OS version, e.g. "9". */
    public static String getPhotoType() {
        return Build.VERSION.RELEASE;
    }

    /** Device model. */
    public static String getPhotoVersion() {
        return Build.MODEL;
    }

    /** True when the app's process is no longer in the foreground (e.g. after HOME). */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null. That case falls through to the final return and
        // counts as background.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process whose name equals the package name is checked. A separate process
                // of the app with another name is ignored.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Reached when there is no process list or no matching process, and both cases are
        // reported as background.
        return true;
    }
}
