/*
 * Robolectric tests that drive the "mine" screens through taps on views and list rows, then check
 * the result twice: once in what the screens show, and once in the profile the server returns for
 * the saved token. The static helpers return the screen that was reached, so one test can walk
 * from one screen to the next and hand each finished child's result back to its parent before it
 * asserts on the parent. updateCheck changes the server's version and sets it back in a finally
 * block, so later tests see version 1 again.
 */
package cn.selnevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.selnevex.application.MApplication;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.MineAboutWeiboActivity;
import cn.selnevex.ui.MineAddressActivity;
import cn.selnevex.ui.MineEditNameActivity;
import cn.selnevex.ui.MineFeedBackActivity;
import cn.selnevex.ui.MineFunLableActivity;
import cn.selnevex.ui.MinePersonInfoActivity;
import cn.selnevex.ui.MineSetAboutActivity;
import cn.selnevex.ui.MineSetActivity;
import cn.selnevex.ui.MineSixActivity;
import cn.selnevex.ui.MineTagActivity;
import cn.selnevex.ui.MineYearActivity;
import cn.selnevex.utils.SPUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13, jobs 39 and 43-49: profile, image tags, interests, feedback, settings (cache, about, log out), update. */
public class ProfileJobsTest extends AppRun {

    /** Signs the account in and opens the "mine" tab. */
    static FirstPageActivity mine(String phone) throws Exception {
        // The tab switch keeps the same activity, so callers go on reading its counter and lists
        // from the returned screen.
        FirstPageActivity first = signIn(phone);
        click(first, R.id.tv_first_tab_mine);
        return first;
    }

    /**
     * Passing null as the row view gives the item listener no view, and the position is also used
     * as the row id; the listener runs even for rows that were never laid out.
     */
    static void item(Activity screen, int listId, int position) {
        ((AdapterView<?>) screen.findViewById(listId)).performItemClick(null, position, position);
    }

    /**
     * Counts the adapter's items rather than the visible children, so rows scrolled off screen
     * still count.
     */
    static int count(Activity screen, int listId) {
        return ((AdapterView<?>) screen.findViewById(listId)).getAdapter().getCount();
    }

    /** Hands a finished screen's result back to the screen that started it, as Android would. */
    static void back(Activity parent, Activity child) {
        // The child must already have set its result and finished, which is why the tests wait for
        // isFinishing before calling this; otherwise the parent would get the default result code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * The token comes from the screen's saved preferences, so a signed-out screen sends an empty
     * token; getJSONObject throws if the answer has no "data", which fails the test.
     */
    static JSONObject me(Activity screen) throws Exception {
        return new JSONObject(http("/share/getUseInfo", "userToken=" + SPUtils.get(screen, "access_token", "")))
                .getJSONObject("data");
    }

    /** Waits for the update dialog, asks for the update and returns the dialog. */
    static Dialog update() throws Exception {
        // A one-element array lets the lambda store the dialog it found, because a local variable
        // captured by a lambda cannot be reassigned.
        Dialog[] dialog = new Dialog[1];
        // The condition both reads the latest dialog and requires it to be showing, so a dialog
        // from an earlier step that was already dismissed does not count.
        idleUntil("the update dialog", () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing());
        dialog[0].findViewById(R.id.iv_dialog_update_update).performClick();
        return dialog[0];
    }

    /**
     * Plays the OS's package parser (which the host lacks): the downloaded file reads as this app signed by signer;
     * with no signer it is left to the host's parser.
     */
    static File archive(String signer) {
        // The downloaded package is expected at this path; updateCheck later checks whether it
        // exists and compares its bytes.
        File saved = new File(Environment.getExternalStorageDirectory(), "FunUpdate/selnevex.apk");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // With a null signer nothing is registered for this path, so the first check in
        // updateCheck refuses the download.
        if (signer != null) {
            PackageInfo archive = new PackageInfo();
            archive.packageName = "cn.selnevex";
            archive.signatures = new Signature[] {new Signature(signer)};
            shadowOf(pm).setPackageArchiveInfo(saved.getPath(), archive);
        }
        // The installed package's signature is reset on every call, so archive("0a0b0c") yields a
        // downloaded file whose signature matches the installed one and archive(null) does not.
        shadowOf(pm).getInternalMutablePackageInfo("cn.selnevex").signatures = new Signature[] {new Signature("0a0b0c")};
        // Clearing this field makes the next launch check for updates again.
        MApplication.mCheckUpdate = null; // a new process
        return saved;
    }

    @Test
    public void editProfile() throws Exception {
        String phone = registered("小明");
        // Setting a city with an empty province leaves the profile with two gaps, which is the
        // count "2" the next wait expects.
        http("/user/updateAddress?userToken=" + token(phone) + "&province_id=&city_id=001001004", null);
        FirstPageActivity first = mine(phone);
        // Waiting for the username as well makes sure the profile has loaded, not just the
        // counter.
        idleUntil("image and province missing", () -> text(first, R.id.tv_first_mine_num).equals("2")
                && text(first, R.id.item_recode_username).equals("小明"));
        item(first, R.id.lv_mine_a, 0);
        MinePersonInfoActivity info = next(first, MinePersonInfoActivity.class);
        // A freshly registered account already has this age label and gender.
        assertEquals("90后 男", text(info, R.id.tv_mine_year) + " " + text(info, R.id.tv_mine_six));
        // The place name is expected from the city id alone, even though the province id is empty.
        idleUntil("my place", () -> text(info, R.id.tv_location).equals("北京 朝阳区"));

        click(info, R.id.rl_mine_name);
        MineEditNameActivity name = next(info, MineEditNameActivity.class);
        type(name, R.id.et_edit_name, "大明");
        click(name, R.id.tv_share_top_right);
        // The screen finishes only after its save succeeds, so it has set its result before back()
        // hands it over.
        idleUntil("the nickname saved", name::isFinishing);
        back(info, name);
        assertEquals("大明", text(info, R.id.tv_info_name));

        click(info, R.id.rl_mine_year);
        MineYearActivity year = next(info, MineYearActivity.class);
        click(year, R.id.ll_year);
        ((WheelView) year.findViewById(R.id.wheel_common_time_first)).setCurrentItem(2);
        click(year, R.id.tv_common_time_submit);
        click(year, R.id.tv_share_top_right);
        idleUntil("the age saved", year::isFinishing);
        back(info, year);
        assertEquals("80后", text(info, R.id.tv_mine_year));

        click(info, R.id.rl_mine_six);
        MineSixActivity six = next(info, MineSixActivity.class);
        // The current gender is preselected; tapping it again before switching checks that a
        // repeated tap does not disturb the choice, which the server then stores as "2".
        assertTrue(((RadioButton) six.findViewById(R.id.rb_man)).isChecked());
        click(six, R.id.rb_man);
        click(six, R.id.rb_woman);
        click(six, R.id.tv_share_top_right);
        idleUntil("the gender saved", six::isFinishing);
        back(info, six);
        assertEquals("女", text(info, R.id.tv_mine_six));

        click(info, R.id.rl_mine_di);
        MineAddressActivity addr = next(info, MineAddressActivity.class);
        click(addr, R.id.ll_addr_layout);
        WheelView province = (WheelView) addr.findViewById(R.id.wheel_common_first);
        // setCurrentItem is retried until the wheel really sits at index 9, because the province
        // list arrives asynchronously.
        idleUntil("the provinces", () -> { province.setCurrentItem(9); return province.getCurrentItem() == 9; });
        ((WheelView) addr.findViewById(R.id.wheel_common_second)).setCurrentItem(0);
        click(addr, R.id.tv_common_submit);
        // The second pick of index 3 is cancelled, so the saved place must stay the first choice:
        // province "009" and city "009001" on the server.
        Thread.sleep(1000); // the user looks at the choice while its ids are looked up
        click(addr, R.id.ll_addr_layout); // and at another province, which he leaves
        province.setCurrentItem(3);
        click(addr, R.id.tv_common_cancel);
        click(addr, R.id.tv_share_top_right);
        idleUntil("the address saved", addr::isFinishing);
        back(info, addr);
        assertEquals("江苏 南京", text(info, R.id.tv_location));

        // The avatar from the gallery: the test plays the gallery's crop, which answers with the picture in "data".
        click(info, R.id.rl_mine_camera);
        // The first item of the source dialog must lead to a gallery pick, which the next
        // assertion checks.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 200x200 bitmap, filled with one colour, is returned under "data", which is where this
        // screen reads the cropped picture.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffcc3333);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        idleUntil("the avatar uploaded", () -> toast().equals("头像修改成功！"));

        JSONObject me = me(info);
        assertEquals("大明", me.getString("u_nickName"));
        assertEquals("80后", me.getString("ageLabel"));
        assertEquals("2", me.getString("gender"));
        assertEquals("009", me.getString("provinceId"));
        assertEquals("009001", me.getString("cityId"));
        // The avatar URL must answer 200, so the upload is actually being served.
        assertEquals(200, ((HttpURLConnection) new URL(me.getString("u_avatar")).openConnection()).getResponseCode());
        click(info, R.id.iv_share_top_back);
        back(first, info);
        // Once the place is set, only the image tags are still missing from the profile.
        idleUntil("only the image missing", () -> text(first, R.id.tv_first_mine_num).equals("1"));
    }

    @Test
    public void imageTags() throws Exception {
        FirstPageActivity first = mine(registered("小红"));
        idleUntil("the image missing", () -> text(first, R.id.tv_first_mine_num).equals("1"));
        item(first, R.id.lv_mine_a, 3);
        MineTagActivity tags = next(first, MineTagActivity.class);
        // The grid of all tags holds 8 items.
        idleUntil("all image tags", () -> count(tags, R.id.rv_mine_image_all) == 8);
        // the grid fills on the first of two answers; the screen takes taps once the second (my tags, none) is in too
        long both = System.currentTimeMillis() + 1000;
        // The looper keeps being idled for one second so the second answer, my own tags, is
        // handled before the tap below.
        idleUntil("my image tags", () -> System.currentTimeMillis() > both);
        item(tags, R.id.rv_mine_image_all, 2);
        assertEquals(1, count(tags, R.id.rv_mine_image_chosed));
        click(tags, R.id.tv_share_top_right);
        idleUntil("the tags saved", tags::isFinishing);
        // Tapping grid position 2 is expected to store the tag with id 3.
        assertEquals(3, me(tags).getJSONArray("userFunLabels").getJSONObject(0).getInt("id"));
        back(first, tags);
        // The counter is hidden once nothing is missing.
        idleUntil("nothing missing", () -> first.findViewById(R.id.tv_first_mine_num).getVisibility() == View.GONE);
    }

    @Test
    public void interests() throws Exception {
        FirstPageActivity first = mine(registered("小刚"));
        item(first, R.id.lv_mine_a, 4);
        MineFunLableActivity fun = next(first, MineFunLableActivity.class);
        // A new account starts with 2 interests, and 22 more are on offer.
        idleUntil("my two interests", () -> count(fun, R.id.rv_mine_funlable_y) == 2);
        assertEquals(22, count(fun, R.id.rv_mine_funlable_n));
        item(fun, R.id.rv_mine_funlable_y, 0);
        item(fun, R.id.rv_mine_funlable_n, 5);
        item(fun, R.id.rv_mine_funlable_n, 5);
        click(fun, R.id.tv_share_top_right);
        idleUntil("the interests saved", fun::isFinishing);
        // Three interests remain: one was removed from the two, and two were added, because after
        // the first tap at position 5 that row leaves the list and the second tap picks the row
        // that moved up.
        assertEquals(3, me(fun).getJSONArray("userSecLabels").length());
    }

    @Test
    public void feedback() throws Exception {
        FirstPageActivity first = mine(registered("小芳"));
        item(first, R.id.lv_mine_b, 1);
        MineFeedBackActivity fb = next(first, MineFeedBackActivity.class);
        // An '&' in the text would split a form-encoded body if it were sent unescaped.
        type(fb, R.id.et_feedback_content, "希望能加夜间模式 & 更多标签");
        type(fb, R.id.et_feedback_phone, "13900000000");
        click(fb, R.id.bt_feedback_submit);
        idleUntil("the thanks", () -> toast().equals("谢谢您的反馈！"));
        // After the thanks message appears, the content field is cleared.
        assertEquals("", text(fb, R.id.et_feedback_content));
    }

    @Test
    public void cacheAboutAndLogOut() throws Exception {
        FirstPageActivity first = mine(registered("小军"));
        item(first, R.id.lv_mine_b, 2);
        MineSetActivity set = next(first, MineSetActivity.class);
        // What the requests so far cached (no external storage here, so the app's own cache folder).
        assertTrue(text(set, R.id.tv_mine_set_size), text(set, R.id.tv_mine_set_size).matches("[1-9][0-9.]*KB"));
        click(set, R.id.ll_mine_set_three);
        assertEquals("已清理", toast());
        assertEquals("0KB", text(set, R.id.tv_mine_set_size));
        // Clearing must empty the cache folder on disk, not just reset the label.
        assertEquals(0, set.getCacheDir().list().length);

        click(set, R.id.ll_mine_set_four);
        MineSetAboutActivity about = next(set, MineSetAboutActivity.class);
        assertEquals("V1.0", text(about, R.id.tv_about_version));
        click(about, R.id.tv_about_share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Picking a share target closes the dialog.
        share.findViewById(R.id.iv_dialog_share_sina).performClick();
        assertFalse(share.isShowing());
        click(about, R.id.tv_about_follow);
        MineAboutWeiboActivity weibo = next(about, MineAboutWeiboActivity.class);
        assertEquals("http://weibo.example/sample_account?is_all=1",
                shadowOf((WebView) weibo.findViewById(R.id.wv_mine_about_follow)).getLastLoadedUrl());

        // The settings screen is still alive under the about screen, so its exit button can be
        // tapped here.
        click(set, R.id.bt_mine_set_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_visitor_positive).performClick();
        next(set, MainActivity.class);
        idleUntil("the main screen closed", first::isFinishing);
        assertTrue(set.isFinishing());
        // Logging out clears the saved token, and the main screen and settings screen both finish.
        assertEquals("", SPUtils.get(set, "access_token", ""));
    }

    /** 49: the stand-in's own package is downloaded to the end and refused; read as signed alike, it goes to the installer. */
    @Test
    public void updateCheck() throws Exception {
        // Version 2 on the server makes the app offer an update; the finally block restores 1 for
        // the other tests.
        server.setVersion(2);
        try {
            File saved = archive(null);
            MainActivity refused = next(launch(WelcomeActivity.class), MainActivity.class);
            // The dialog's cancel label shows the download's progress, and "下载完成" marks the end.
            TextView state = (TextView) update().findViewById(R.id.tv_dialog_update_cancel);
            idleUntil("the download done", () -> state.getText().toString().equals("下载完成"));
            // A package with a signature that does not match is deleted and never opened in the
            // installer.
            assertFalse(saved.exists());
            assertNull(shadowOf(refused).getNextStartedActivity());

            archive("0a0b0c");
            MainActivity main = next(launch(WelcomeActivity.class), MainActivity.class);
            Dialog dialog = update();
            // The second tap must not start a second download or a second installer.
            dialog.findViewById(R.id.iv_dialog_update_update).performClick(); // tapped twice
            Intent[] install = new Intent[1];
            idleUntil("the installer", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertEquals(saved.getPath(), install[0].getData().getPath());
            URL apk = new URL("http://127.0.0.1:" + server.port() + "/download/selnevex.apk");
            // The saved file must match the server's package byte for byte.
            assertArrayEquals(apk.openStream().readAllBytes(), Files.readAllBytes(saved.toPath()));
            assertFalse(dialog.isShowing());
            Thread.sleep(1000);
            // After waiting and idling the main looper, any late second start would show up.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull("one download, one installer", shadowOf(main).getNextStartedActivity());
        } finally {
            server.setVersion(1);
        }
    }
}
