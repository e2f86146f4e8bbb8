// Stand-in for the share SDK's sign-in entry (com.umeng.socialize.UMShareAPI); makes a stable per-device account for each platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** Third-party authorisation and profile look-up. */
public class UMShareAPI {
    private static final int ACTION_AUTH = 0, ACTION_INFO = 2;
    private static UMShareAPI instance;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        prefs = context.getSharedPreferences("umeng_socialize_standin", Context.MODE_PRIVATE);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI(context.getApplicationContext());
        return instance;
    }

    /** Whether the platform's own app is on the device. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String app = platform == SHARE_MEDIA.SINA ? "com.sina.weibo"
                : platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE ? "com.tencent.mobileqq" : "com.tencent.mm";
        try {
            activity.getPackageManager().getPackageInfo(app, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Answers with this device's id on the platform ("uid" for SINA, "openid" otherwise) and a fresh access token. */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", userId(platform));
        data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        deliver(listener, platform, ACTION_AUTH, data);
    }

    /** Answers with the profile of this device's account on the platform: a nickname and no avatar. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String id = userId(platform);
        String nick = platform.name() + "_" + id.substring(id.length() - 6);
        Map<String, String> data = new HashMap<String, String>();
        if (platform == SHARE_MEDIA.SINA) {
            data.put("uid", id);
            try {
                data.put("result", new JSONObject().put("screen_name", nick).put("profile_image_url", "").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            data.put("openid", id);
            data.put("nickname", nick);
            data.put("headimgurl", "");
        } else {
            data.put("openid", id);
            data.put("screen_name", nick);
            data.put("profile_image_url", "");
        }
        deliver(listener, platform, ACTION_INFO, data);
    }

    /** Nothing is pending here: no platform screen is ever opened. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Platform name plus a random device id kept in preferences, so the same platform gives the same account. */
    private synchronized String userId(SHARE_MEDIA platform) {
        String device = prefs.getString("device", null);
        if (device == null) {
            device = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device", device).apply();
        }
        return platform.name().toLowerCase(Locale.US) + device;
    }

    private void deliver(final UMAuthListener listener, final SHARE_MEDIA platform, final int action,
                         final Map<String, String> data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }
}
