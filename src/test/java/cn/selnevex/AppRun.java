package cn.selnevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.application.MApplication;
import cn.selnevex.standin.StandInServer;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.LoginActivity;
import cn.selnevex.utils.OSSFileUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the jobs' tests: the app runs under Robolectric against the stand-in server, which is started once in
 * this class loader on a free port; the selnevex.server property points the app's Fun at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppRun {
    protected static final StandInServer server = StandInServer.start(0);
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    static {
        System.setProperty("selnevex.server", server.baseUrl());
    }

    /** A request still out when a test ends is cancelled, so its answer is not delivered into the next test. */
    @After
    public void cancelRequests() {
        MApplication.mRequestQueue.cancelAll(request -> true);
    }

    /**
     * Runs the main looper until the condition holds (Volley and Glide deliver there), or fails after 10 s; a
     * condition that throws (a view not made yet) is tried again.
     */
    protected static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        RuntimeException last = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) return;
                last = null;
            } catch (RuntimeException e) {
                last = e;
            }
        }
        throw new AssertionError("timed out waiting for " + what, last);
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits for the screen that the given one starts next, checks its class and creates it as Android would. */
    protected static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        idleUntil(expected.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertTrue("started " + started[0].getComponent(), started[0].getComponent().getClassName().equals(expected.getName()));
        return launch(expected, started[0]);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The text of the TextView with this id on a screen (an Activity) or under a view. */
    protected static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The text of the latest toast, "" when none (the app's toasts carry their own views). */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        View v = t == null ? null : t.getView();
        if (v != null && !(v instanceof TextView)) v = v.findViewById(R.id.tv_toast_feedback);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** The rows that a list's adapter reports as inserted from now on, each range as "start+count". */
    protected static List<String> insertions(RecyclerView list) {
        List<String> ranges = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                ranges.add(start + "+" + count);
            }
        });
        return ranges;
    }

    /** A phone number that no account has yet. */
    protected static String newPhone() {
        return "139" + String.format("%08d", phones.incrementAndGet() % 100000000);
    }

    /** Sets up an account that finished sign-up (made straight on the server) and returns its phone. */
    protected static String registered(String nickName) throws Exception {
        String phone = newPhone();
        String codeId = new JSONObject(http("/user/sendVerificationCode_18/" + phone, null)).getString("data");
        String code = server.lastCode(phone);
        String login = "u_name=" + phone + "&u_num=" + code + "&u_secCode=" + codeId;
        http("/user/registerUser_18", login + "&area_code=86");
        String token = token(phone);
        http("/user/setUserInfo", "userToken=" + token + "&nickName=" + URLEncoder.encode(nickName, "UTF-8")
                + "&ageLabel=" + URLEncoder.encode("90后", "UTF-8") + "&gender=1&provinceId=001&cityId=001001004");
        http("/user/setUserSecondFunLabels", "userToken=" + token + "&strAyy=11,21");
        return phone;
    }

    /** Signs an account in through LoginActivity with an SMS code, as its owner would, and returns the main screen. */
    protected static FirstPageActivity signIn(String phone) throws Exception {
        final LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_common_valicode_phone, phone);
        click(login, R.id.bt_common_valicode_getValiNum);
        final String[] code = new String[1];
        idleUntil("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (code[0] = server.lastCode(phone)) != null && login.findViewById(R.id.iv_login_next).isClickable();
            }
        });
        type(login, R.id.et_common_valicode_validate, code[0]);
        click(login, R.id.iv_login_next);
        return next(login, FirstPageActivity.class);
    }

    /** Signs the account in on the server with an SMS code, for the test's own setup; returns the login data. */
    static JSONObject login(String phone) throws Exception {
        String codeId = new JSONObject(http("/user/sendVerificationCode_18/" + phone, null)).getString("data");
        return new JSONObject(http("/user/login_18", "u_name=" + phone + "&u_num=" + server.lastCode(phone)
                + "&u_secCode=" + codeId)).getJSONObject("data");
    }

    /** A token of the account from a sign-in of the test's own, for its setup requests. */
    static String token(String phone) throws Exception {
        return login(phone).getString("access_token");
    }

    /** Stores a file on the server as the OSS SDK uploads one (PUT of its key). */
    static void put(String key, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        assertTrue(c.getResponseCode() == 200);
    }

    /** A share or a topic with n pictures as the app publishes it (each picture PUT as the OSS SDK does); returns its id. */
    static String publish(String path, String token, int funId, String text, int n) throws Exception {
        String names = "#", dirs = "#";
        for (int i = 0; i < n; i++) {
            String name = OSSFileUtil.getRealName(), dir = OSSFileUtil.getImageDir(name);
            BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
            img.setRGB(i, i, 0xffffff);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            put(dir + name, png.toByteArray());
            names = (i == 0 ? "" : names + ",") + name;
            dirs = (i == 0 ? "" : dirs + ",") + dir;
        }
        return new JSONObject(http(path, "userToken=" + token + "&context=" + URLEncoder.encode(text, "UTF-8") + "&fun_id="
                + funId + "&img_name=" + names + "&image_path=" + dirs + (path.contains("Article") ? "&activity_id=0" : "")))
                .getJSONObject("data").getString("id");
    }

    /** A plain request to the stand-in server, for a test's own setup: GET without a body, else a form POST. */
    protected static String http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
