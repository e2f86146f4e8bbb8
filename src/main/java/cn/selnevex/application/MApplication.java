/*
 * Sets up the process and holds app-wide static state. onCreate builds the crash handler, the
 * Volley queue kept in mRequestQueue and the disk cache, configures three sharing platforms and
 * the push library, then registers activity lifecycle callbacks. Those callbacks share one flag
 * that is set in onActivityStopped from AppUtils.isApplicationBroughtToBackground. While the flag
 * is false, a starting activity sends a login log and runs any pending update check, and a
 * stopping activity cancels requests. Static fields also hold the picture selection: paths in a
 * list, with bitmaps kept at matching positions.
 */
package cn.selnevex.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.selnevex.utils.AppUtils;
import cn.selnevex.utils.CheckUpdate;
import cn.selnevex.utils.CrashHandler;
import cn.selnevex.utils.DiskCache;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MApplication extends Application {
    /**
     * One Volley queue for the whole process. It is created in init, before any activity callback
     * can run.
     */
    public static RequestQueue mRequestQueue;
    /**
     * Positions in this list line up with slots in selectedBitmap, and unselectImage keeps the two
     * aligned.
     */
    public static List<String> selectedImage = new ArrayList<>(); //选择图片路径

    public static String bucketName, endPoint, accessKeyId, accessKeySecret;

    public static int MAXIMGSIZE;    //选择图片的宽高

    /**
     * Eight fixed slots, so the alignment with selectedImage only covers list positions 0 to 7.
     */
    public static Bitmap[] selectedBitmap = new Bitmap[8]; //选择的图片

    /**
     * Created lazily with the first activity that triggers an update check, then reused for later
     * checks.
     */
    public static CheckUpdate mCheckUpdate;
    public static boolean isVisitorLogin=false;
    public static boolean isLoginState=false;
    public static Bitmap avatarBitmap=null;

    /**
     * Drops a picture from the selection. A filtered bitmap is kept at its picture's position, so
     * the later ones move up with their pictures.
     */
    public static void unselectImage(String path) {
        // If the path is not in the list, indexOf gives -1 and remove(-1) throws
        // IndexOutOfBoundsException, so the path must already be selected.
        int i = selectedImage.indexOf(path);
        selectedImage.remove(i);
        // With 8 slots and i = 2, this copies 5 bitmaps from slots 3..7 down to 2..6. With i = 7
        // the length is 0 and nothing moves. An index of 8 or more would make arraycopy throw.
        System.arraycopy(selectedBitmap, i + 1, selectedBitmap, i, selectedBitmap.length - i - 1);
        // The last slot would otherwise still hold the bitmap that was just copied down,
        // duplicating it.
        selectedBitmap[selectedBitmap.length - 1] = null;
    }

    // 判断程序是否在前/后台
    private boolean isCurrentRunningInBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so the request queue and disk cache exist before the lifecycle callbacks are
        // registered.
        init();
        initUMeng();
        initJPush();
        // Registered in Application.onCreate, which runs before any activity is created, so the
        // callbacks also see the first activity.
        registerAppCallback();
    }

    private void init() {
        CrashHandler.getInstance().init(getApplicationContext());
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        DiskCache.init(getApplicationContext());
    }

    private void initUMeng() {
        // 初始化共享库
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    private void initJPush() {
        // Debug mode is switched on before init, so it applies to the initialisation itself.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplicationContext());
    }

    private void registerAppCallback() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The foreground work runs only while the flag is false. That is the case at
                // start-up and after a stop for which AppUtils.isApplicationBroughtToBackground
                // returned true.
                if (!isCurrentRunningInBackground) {
                    loginLog(activity);
                    L.i("切到前台 activity process");
                    // A finishing activity is skipped, so neither CheckUpdate nor the update check
                    // gets an activity that is being torn down.
                    if (!activity.isFinishing()) {
                        // The "update" key in shared preferences marks a pending check. Removing
                        // it after the call makes each stored key trigger one check.
                        if (SPUtils.contains(activity,"update")) {
                            if (mCheckUpdate == null) {
                                mCheckUpdate = new CheckUpdate(activity);
                            }
                            mCheckUpdate.checkAppUpdate();
                            SPUtils.remove(activity,"update");
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // If AppUtils.isApplicationBroughtToBackground returns true, the flag becomes
                // false, so requests are cancelled now and the next start repeats the foreground
                // work. If it returns false, the flag becomes true and the next start skips that
                // work.
                isCurrentRunningInBackground = !AppUtils.isApplicationBroughtToBackground(activity);
                if (!isCurrentRunningInBackground) {
                    L.i("切到后台 activity process");
                    Fun.cancelAllReq(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
    /**
     * Posts the user id, the fixed phone type "1", the OS and app versions and the model to
     * /user/loginLog. The result is only logged, and any exception while building or sending the
     * request is swallowed by the outer catch.
     */
    private void loginLog(final Activity activity){
        try{
            HashMap<String, String> params = new HashMap<>();
            // An empty u_id is sent when nothing is stored under "u_id".
            params.put("u_id", SPUtils.get(activity, "u_id", "").toString());
            params.put("cellPhoneType", "1");
            params.put("osVersion", AppUtils.getPhotoType());
            params.put("version", AppUtils.getVersionName(activity));
            params.put("cellphone_model", AppUtils.getPhotoVersion());
                Fun.postStrRequest("/user/loginLog", params, new Fun.FunCallBack() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only codes B0113 and A0000 log "ok". Other codes log nothing. A body
                            // that is not JSON, or that has no "code" key, throws JSONException
                            // and prints a stack trace.
                            if (json.getString("code").equals("B0113") || json.getString("code").equals("A0000")) {
                                L.i("登录日志", "ok");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        L.i("登录日志", error);
                    }
                });
        }catch(Exception ex){
        }

    }
}
