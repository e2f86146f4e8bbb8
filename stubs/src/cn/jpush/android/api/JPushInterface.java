// Stand-in for the push SDK's entry (cn.jpush.android.api.JPushInterface); no push service is reached, so both calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

/** Push service set-up; no-ops here. The names of the broadcast and extra a custom message arrives in. */
public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
