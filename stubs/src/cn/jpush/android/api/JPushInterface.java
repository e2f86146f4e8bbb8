// Stand-in for the push SDK's entry (cn.jpush.android.api.JPushInterface); no push service is reached, so both calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

/** Push service set-up; no-ops here. */
public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
