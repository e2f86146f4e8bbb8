/*
 * Robolectric tests, on AppRun's harness, that drive the profile screens with taps and typed text
 * and then check the toasts, dialogs, started activities and profile data that result. The helper
 * unreachable swaps the app's shared Volley queue so that one server path fails while the other
 * requests lag. A test then turns that switch off and retries. Tests that change static state,
 * such as MApplication.isVisitorLogin or the fake server's version, restore it in finally blocks
 * so later tests start from the defaults. Row taps, list counts, toasts and the update dialog come
 * from ProfileJobsTest's helpers.
 */
package cn.selnevex;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.selnevex.application.MApplication;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.MineEditNameActivity;
import cn.selnevex.ui.MineFeedBackActivity;
import cn.selnevex.ui.MineFunLableActivity;
import cn.selnevex.ui.MinePersonInfoActivity;
import cn.selnevex.ui.MineSetActivity;
import cn.selnevex.ui.MineTagActivity;
import cn.selnevex.utils.SPUtils;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static cn.selnevex.ProfileJobsTest.archive;
import static cn.selnevex.ProfileJobsTest.count;
import static cn.selnevex.ProfileJobsTest.item;
import static cn.selnevex.ProfileJobsTest.me;
import static cn.selnevex.ProfileJobsTest.mine;
import static cn.selnevex.ProfileJobsTest.toast;
import static cn.selnevex.ProfileJobsTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: the rules and error paths of the profile jobs, a visitor's limits and the update check's refusals. */
public class ProfileRulesTest extends AppRun {

    /** Runs the main looper for a while, for answers that change nothing on the screen. */
    static void settle(long ms) throws Exception {
        // The deadline is fixed once, before waiting starts. The condition stays false until the
        // wall clock passes it, so settle(1000) keeps the looper running for about one second and
        // lets late answers be handled.
        long end = System.currentTimeMillis() + ms;
        idleUntil("a pause", () -> System.currentTimeMillis() > end);
    }

    /**
     * From now on the app's requests to the path fail as when the server can't be reached, and the others answer
     * 0.2 s late, until the returned switch is turned off.
     */
    static AtomicBoolean unreachable(String path) {
        // The switch starts on, so failures begin with the first request sent after this call.
        // Callers call set(false) just before they retry.
        AtomicBoolean down = new AtomicBoolean(true);
        // Only requests queued after the swap use this stack. The HurlStack override sees each
        // connection the new queue opens.
        MApplication.mRequestQueue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The URL's path is matched with endsWith, so a query string does not affect the
                // match. A ConnectException reaches Volley as a network error, as it would if the
                // server were down.
                if (down.get() && url.getPath().endsWith(path)) throw new ConnectException("refused");
                // parkNanos blocks the network thread for about 0.2 s, so every other request
                // answers late while the switch is on. Once it is off, neither the failure nor the
                // delay applies.
                if (down.get()) LockSupport.parkNanos(200_000_000L);
                return super.createConnection(url);
            }
        });
        return down;
    }

    /**
     * Each editor rejects bad input on its own: a 17-character name, blank feedback, saving with
     * no image tag, and removing the last interest. The refusal shows as a toast or as an
     * unchanged list, and the screen stays open.
     */
    @Test
    public void editorsRefuseBadInput() throws Exception {
        String phone = registered("小李");
        // Gives the user exactly one image tag (strAyy=2), so the tag editor later starts with a
        // single chosen tag.
        http("/user/setUserImageFunLabels", "userToken=" + token(phone) + "&strAyy=2");
        FirstPageActivity first = mine(phone);

        item(first, R.id.lv_mine_a, 0);
        MinePersonInfoActivity info = next(first, MinePersonInfoActivity.class);
        click(info, R.id.rl_mine_name);
        MineEditNameActivity name = next(info, MineEditNameActivity.class);
        // The name has 17 characters (ten plus seven), one more than the 16 the toast names.
        type(name, R.id.et_edit_name, "一二三四五六七八九十一二三四五六七");
        click(name, R.id.tv_share_top_right);
        assertEquals("昵称不能超过16个字符", toast());
        assertFalse(name.isFinishing());
        // The stored nickname is still the registered one, so the refused name was not saved.
        assertEquals("小李", me(name).getString("u_nickName"));

        item(first, R.id.lv_mine_b, 1);
        MineFeedBackActivity fb = next(first, MineFeedBackActivity.class);
        // The text is only two spaces, and it is refused just as empty text would be.
        type(fb, R.id.et_feedback_content, "  ");
        click(fb, R.id.bt_feedback_submit);
        assertEquals("请填写反馈内容", toast());

        item(first, R.id.lv_mine_a, 3);
        MineTagActivity tags = next(first, MineTagActivity.class);
        idleUntil("my image tag", () -> count(tags, R.id.rv_mine_image_chosed) == 1);
        // Tapping the only chosen tag takes it away, so saving is then refused because no tag is
        // chosen.
        item(tags, R.id.rv_mine_image_chosed, 0);
        click(tags, R.id.tv_share_top_right);
        assertEquals("请选择形象标签", toast());
        assertFalse(tags.isFinishing());

        item(first, R.id.lv_mine_a, 4);
        MineFunLableActivity fun = next(first, MineFunLableActivity.class);
        idleUntil("my interests", () -> count(fun, R.id.rv_mine_funlable_y) == 2);
        // The first tap removes one of the two interests. The second tap would remove the last one
        // and is refused, so the count ends at 1.
        item(fun, R.id.rv_mine_funlable_y, 0);
        item(fun, R.id.rv_mine_funlable_y, 0); // the last interest stays
        assertEquals(1, count(fun, R.id.rv_mine_funlable_y));
    }

    /** My image tags can't be had: the error page stays, taps wait, and a retry shows each tag once. */
    @Test
    public void imageTagsRetried() throws Exception {
        String phone = registered("小吴");
        http("/user/setUserImageFunLabels", "userToken=" + token(phone) + "&strAyy=2");
        FirstPageActivity first = mine(phone);
        // Only the request for my own labels fails. The list of all tags still loads, just 0.2 s
        // late.
        AtomicBoolean down = unreachable("/user/getUserFunLabels");
        item(first, R.id.lv_mine_a, 3);
        MineTagActivity tags = next(first, MineTagActivity.class);
        View error = (View) tags.findViewById(R.id.bt_request_error).getParent();
        // All 8 tags arrive even though my own tags could not be had.
        idleUntil("all image tags", () -> count(tags, R.id.rv_mine_image_all) == 8);
        assertEquals(View.VISIBLE, error.getVisibility());
        // This tap is made before my tags are known. The final counts show it neither moved a tag
        // nor was lost in a way that duplicated one.
        item(tags, R.id.rv_mine_image_all, 0);
        down.set(false);
        click(tags, R.id.bt_request_error);
        idleUntil("my image tag", () -> count(tags, R.id.rv_mine_image_chosed) == 1);
        // Waiting a further second gives any late or repeated answer time to arrive before the
        // lists are counted.
        settle(1000);
        // 8 tags less my one chosen tag leaves 7. With exactly 1 in the chosen list, the retry
        // showed each tag once.
        assertEquals(7, count(tags, R.id.rv_mine_image_all));
        assertEquals(1, count(tags, R.id.rv_mine_image_chosed));
        assertEquals(View.GONE, error.getVisibility());
    }

    /** My interests can't be had: the error page stays, taps wait, and a retry shows each interest once. */
    @Test
    public void interestsRetried() throws Exception {
        FirstPageActivity first = mine(registered("小郑"));
        AtomicBoolean down = unreachable("/user/getUserFunLabels");
        item(first, R.id.lv_mine_a, 4);
        MineFunLableActivity fun = next(first, MineFunLableActivity.class);
        View error = (View) fun.findViewById(R.id.bt_request_error).getParent();
        // The full list of 24 interests loads even though my own interests failed.
        idleUntil("all interests", () -> count(fun, R.id.rv_mine_funlable_n) == 24);
        assertEquals(View.VISIBLE, error.getVisibility());
        item(fun, R.id.rv_mine_funlable_n, 0);
        down.set(false);
        click(fun, R.id.bt_request_error);
        idleUntil("my two interests", () -> count(fun, R.id.rv_mine_funlable_y) == 2);
        settle(1000);
        // 24 interests less my two chosen ones leaves 22.
        assertEquals(22, count(fun, R.id.rv_mine_funlable_n));
        assertEquals(View.GONE, error.getVisibility());
    }

    /** Feedback the server refuses (a stale sign-in) is not thanked for, and its text stays. */
    @Test
    public void feedbackRefused() throws Exception {
        MineFeedBackActivity fb = launch(MineFeedBackActivity.class);
        // Overwriting the stored token makes the server answer with its not-signed-in message,
        // which the toast check below waits for.
        SPUtils.put(fb, "access_token", "stale");
        type(fb, R.id.et_feedback_content, "希望能加夜间模式");
        click(fb, R.id.bt_feedback_submit);
        idleUntil("the refusal", () -> toast().equals("用户未登陆"));
        // The typed text is still in the field after the refusal.
        assertEquals("希望能加夜间模式", text(fb, R.id.et_feedback_content));
    }

    /** The camera left without a photo (its file made, nothing taken) starts no crop. */
    @Test
    public void avatarCameraLeft() throws Exception {
        MinePersonInfoActivity info = launch(MinePersonInfoActivity.class);
        File dir = info.getExternalCacheDir() != null ? info.getExternalCacheDir() : info.getCacheDir();
        // createNewFile returning true proves the file is new and empty, as after a camera that
        // was opened and then left.
        assertTrue(new File(dir, "avatar_camera.jpg").createNewFile());
        info.onActivityResult(0x101, Activity.RESULT_CANCELED, null); // the camera's answer (0x101: OPEN_CAMERA)
        // No activity is started, so no crop begins.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    /**
     * A visitor who taps four of the mine page's entries gets a new sign-in dialog each time and
     * no new screen. The settings entry still opens for a visitor.
     */
    @Test
    public void visitorIsAskedToSignIn() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_reg_visitor);
        FirstPageActivity first = next(main, FirstPageActivity.class);
        try {
            click(first, R.id.tv_first_tab_mine);
            int[][] entries = {{R.id.lv_mine_a, 0}, {R.id.lv_mine_a, 3}, {R.id.lv_mine_a, 4}, {R.id.lv_mine_b, 1}};
            for (int[] entry : entries) {
                // Comparing the latest dialog before and after each tap proves that every tap
                // showed a fresh dialog rather than the previous one still on screen.
                Dialog before = ShadowDialog.getLatestDialog();
                item(first, entry[0], entry[1]);
                Dialog asked = ShadowDialog.getLatestDialog();
                assertNotSame(before, asked);
                assertTrue(asked.isShowing() && asked.findViewById(R.id.tv_dialog_visitor_login) != null);
                assertNull(shadowOf(first).getNextStartedActivity());
            }
            // The settings entry is the exception: it opens MineSetActivity even for a visitor.
            item(first, R.id.lv_mine_b, 2);
            next(first, MineSetActivity.class);
        } finally {
            // The visitor flag is static, so it is cleared even when an assertion fails.
            MApplication.isVisitorLogin = false;
        }
    }

    /**
     * The first launch sees no newer version and shows no dialog. The second launch sees version 3
     * and downloads the file. The file from archive is then deleted and not installed, as the
     * assertion messages state.
     */
    @Test
    public void updateOnlyWhenNewerAndSignedAlike() throws Exception {
        // The server's download is 4096 bytes of zeros, which is just enough to complete a
        // download.
        put("download/selnevex.apk", new byte[4096]);
        File saved = archive("0d0e0f");
        next(launch(WelcomeActivity.class), MainActivity.class);
        // Two seconds give the launch's update check time to answer before the test asserts that
        // no dialog appeared.
        settle(2000);
        assertNull("no newer version, no dialog", ShadowDialog.getLatestDialog());

        // MApplication.mCheckUpdate is reset before the second launch, so nothing stored by the
        // first check carries over.
        MApplication.mCheckUpdate = null;
        // Version 3 is above the default of 1, which the finally block restores.
        server.setVersion(3);
        try {
            MainActivity main = next(launch(WelcomeActivity.class), MainActivity.class);
            Dialog dialog = update();
            idleUntil("the download", () -> !dialog.isShowing());
            assertFalse("another signer's file is deleted", saved.exists());
            assertNull("and not installed", shadowOf(main).getNextStartedActivity());
        } finally {
            server.setVersion(1);
        }
    }
}
