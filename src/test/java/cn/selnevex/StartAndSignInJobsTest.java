/*
 * Drives the app's start, entry, visitor, sign-up and sign-in screens under Robolectric and checks
 * both what the user sees and what the test server and shared preferences end up holding. Each
 * test opens screens through the inherited launch/next/click/type helpers. It advances the paused
 * main looper with frames or idleUntil, because nothing runs on its own. Activity results are
 * handed back by hand with receiveResult. The Device provider supplies contacts and a media store
 * wherever a screen queries them. The static visitor flag in MApplication outlives a test, so it
 * is cleared after each one.
 */
package cn.selnevex;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.selnevex.application.MApplication;
import cn.selnevex.ui.*;
import cn.selnevex.ui.zone.CountryModel;
import cn.selnevex.utils.CrashHandler;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.views.SlideVanishView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-13 (issue 9): start, entry pages, visitor, sign-up, each way to sign in; then their rules. */
public class StartAndSignInJobsTest extends AppRun {

    /**
     * Static fields survive from one test to the next in the same JVM, so the visitor flag set by
     * a visitor test is reset here; otherwise later tests would start as if a visitor were signed
     * in.
     */
    @After
    public void newProcess() {
        // Only the flag is cleared; the signed-in user kept in preferences is left as it is.
        MApplication.isVisitorLogin = false;
    }

    /**
     * Reads a stored preference as text, with an empty string when the key is absent, so
     * assertions can compare and join values without null checks.
     */
    static String sp(String key) {
        // toString on the stored value lets numeric or string preferences be compared the same
        // way.
        return SPUtils.get(RuntimeEnvironment.getApplication(), key, "").toString();
    }

    /** Clicks; the tip shown then (after the server's answer, if asked). */
    static String tip(Activity a, int id) throws Exception {
        // Clearing earlier toasts first means the wait below ends only on a toast raised by this
        // click, not on one left from a previous step.
        ShadowToast.reset();
        click(a, id);
        // Polls until a toast appears, so tips raised only after a server round trip are also
        // caught.
        idleUntil("a tip", () -> !toast().isEmpty());
        return toast();
    }

    /** Phone, a code sent (once the button is free) and the code the SMS brought. */
    static void code(Activity a, String phone) throws Exception {
        // The send button stays unclickable while a previous countdown runs; advancing the clock
        // 61 s first lets the button be pressed again in tests that send several codes on one
        // screen.
        if (!a.findViewById(R.id.bt_common_valicode_getValiNum).isClickable())
            frames(61000);
        type(a, R.id.et_common_valicode_phone, phone);
        // The tip must read "code sent"; a refusal here stops the test before a stale code is
        // typed.
        assertEquals("验证码已发送", tip(a, R.id.bt_common_valicode_getValiNum));
        // The test server keeps the last code per phone, so the field gets exactly the code the
        // server expects.
        type(a, R.id.et_common_valicode_validate, server.lastCode(phone));
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that comes due, which
     * is how timers, countdowns and animations progress in these tests.
     */
    static void frames(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets a scrolling view reach its place, as frames drawn meanwhile would. */
    static void settle(View v) {
        // One second of looper time lets the pager's settle animation run to its end.
        frames(1000);
        // computeScroll normally runs once per drawn frame; calling it after time has moved on
        // lets the view apply the scroller's final position without any drawing.
        v.computeScroll();
        v.computeScroll();
    }

    /** A finger dragged sideways across the view. */
    static void drag(View v, float fromPart, float toPart) {
        // All events share the down time t and are stamped 10 ms apart, so the pager sees a drag
        // lasting about 110 ms.
        long t = SystemClock.uptimeMillis();
        // Positions are fractions of the view's size; on a view 720 px wide, 0.1 to 0.8 runs from
        // x 72 to x 576 along the middle row.
        float y = v.getHeight() / 2f, from = v.getWidth() * fromPart, to = v.getWidth() * toPart;
        // The DOWN starts the gesture; each later event moves a tenth of the way.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Steps 1-10 are MOVEs that reach the end point at step 10; step 11 is the UP at that same
        // point because Math.min caps the fraction at 10/10. With 72 to 576 each step moves 50.4
        // px.
        for (int i = 1; i <= 11; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i > 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    from + (to - from) * Math.min(i, 10) / 10, y, 0));
    }

    /**
     * Taps a list row without needing it on screen: a fresh row view is built from the adapter and
     * handed to performItemClick with the position doubling as the id.
     */
    static void tapItem(Activity a, int listId, int position) {
        AdapterView<?> list = a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Picks an entry on a wheel picker, waiting until the wheel reports that entry as current.
     */
    static void turn(Activity a, int wheelId, int to) throws Exception {
        WheelView wheel = a.findViewById(wheelId);
        // The set is repeated on every poll, so it takes effect as soon as the wheel's entries
        // have arrived; the wait ends only when the wheel reports the asked-for item.
        idleUntil("the wheel's entries", () -> {
            wheel.setCurrentItem(to);
            return wheel.getCurrentItem() == to;
        });
    }

    /** Ticks (or unticks) a label on the top card. */
    static void tick(SlideVanishView cards, int label) {
        // The card view stacks its cards as children, and the code takes the last child as the top
        // card; the label grid sits inside that card.
        GridView grid = cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.gv_reg_chose_lable);
        // A fresh view for the label is built from the grid's adapter, and its inner layout is
        // clicked, because the click listener is attached there rather than on the grid item.
        grid.getAdapter().getView(label, null, grid).findViewById(R.id.ll_reg_chose_secitem_layout).performClick();
    }

    /** The camera or crop app: a picture where the intent asks, RESULT_OK. */
    static Intent photo(Activity a) throws Exception {
        // Takes the screen's most recent outgoing intent, which must carry an EXTRA_OUTPUT file
        // Uri; the camera or crop app would write there.
        Intent intent = shadowOf(a).getNextStartedActivity();
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The Base64 text is decoded and written as the picture at the path the intent named.
        Files.write(new File(out.getPath()).toPath(), android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0));
        // RESULT_OK with no data intent, as the screen reads the picture from the file it asked
        // for.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        // The intent is returned so callers can check what kind of app was asked, for instance the
        // crop action.
        return intent;
    }

    /**
     * Reads the user's profile from the server and joins nickname, gender, age label, province id
     * and city id with single spaces, so one assertion can check the whole profile.
     */
    static String profile(String token) throws Exception {
        JSONObject me = new JSONObject(http("/share/getUseInfo", "userToken=" + token)).getJSONObject("data");
        return me.getString("u_nickName") + " " + me.getString("gender") + " " + me.getString("ageLabel") + " "
                + me.getString("provinceId") + " " + me.getString("cityId");
    }

    /** The phone's contacts, and the media store taking in a camera's file. */
    public static class Device extends ContentProvider {
        /**
         * Two contacts, each with an id, a display name and a phone number; the phone query joins
         * on the id.
         */
        static final String[][] PEOPLE = { { "1", "张三", "13900000001" }, { "2", "李四", "13900000002" } };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI whose path contains "phones" is answered as the phone-number table; every
            // other URI is the contacts table.
            boolean phones = uri.getPath().contains("phones");
            // Column names follow the contacts contract the screen reads: contact_id and data1 for
            // numbers, _id and display_name for people.
            MatrixCursor c = new MatrixCursor(phones ? new String[] { "contact_id", "data1" } : new String[] { "_id", "display_name" });
            // Phone queries must pass a selection of exactly contact_id=<id>; only that person's
            // number is returned. Contact queries return everyone and ignore the selection.
            for (String[] p : PEOPLE)
                if (!phones || selection.equals("contact_id=" + p[0]))
                    c.addRow(phones ? new Object[] { p[0], p[2] } : new Object[] { p[0], p[1] });
            return c;
        }

        @Override
        public Bundle call(String method, String file, Bundle extras) {
            // Answers a call with the given file path as a file Uri under EXTRA_STREAM, whatever
            // the method name.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
            return out;
        }

        /**
         * Provider methods the tests never use answer with null or zero so the provider can be
         * built.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Job 1: the start without, with and with an old token; crash log, login log, update check. */
    @Test
    public void start() throws Exception {
        // Clearing the cached update check makes this launch ask the server again.
        MApplication.mCheckUpdate = null;
        // The server advertises version 99, which makes the start screen offer an update; the
        // finally block restores version 1 so later tests see no update.
        server.setVersion(99);
        // A crash log written before launch should be uploaded and then removed by the start
        // screen.
        File crash = new File(CrashHandler.crashPath);
        Files.write(crash.toPath(), "boom".getBytes());
        try {
            // No token is stored yet, so the welcome screen leads to the entry page.
            next(launch(WelcomeActivity.class), MainActivity.class);
            // The file vanishing is the sign the log was sent; the next line confirms the server
            // received its text.
            idleUntil("the crash log taken", () -> !crash.exists());
            assertTrue(server.logs(true).stream().anyMatch(l -> l.get("error_info").contains("boom")));
            idleUntil("the update offered", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_update_update) != null);
        } finally {
            server.setVersion(1);
        }
        // After a real sign-in a token is stored, so the next launch must go straight to the main
        // page and send a login log with the user's id.
        signIn(registered("启动"));
        String uId = sp("u_id");
        next(launch(WelcomeActivity.class), FirstPageActivity.class);
        assertTrue(server.logs(false).stream().anyMatch(l -> uId.equals(l.get("u_id"))));
        // The server does not accept this token, so the launch falls back to the entry page.
        SPUtils.put(RuntimeEnvironment.getApplication(), "access_token", "expired");
        next(launch(WelcomeActivity.class), MainActivity.class);
    }

    /** Job 2: pages turn by themselves and by swipe, the indicator follows, the last stays; back twice leaves. */
    @Test
    public void featurePages() throws Exception {
        // setup runs create, start and resume, so the paging thread and its timer are already
        // running.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ViewPager pages = main.findViewById(R.id.vp_reg_feature);
        View indicator = main.findViewById(R.id.iv_reg_indicator);
        // The indicator moves by 3.3% of the screen width per page, truncated to whole pixels; on
        // a 720 px screen that is 23 px, so page 2 puts it at 46 px.
        int step = (int) (ScreenUtils.getScreenWidth(main) * 0.033);
        // The first turn comes from the app's own timer, not from the test.
        idleUntil("a page turned by itself", () -> pages.getCurrentItem() > 0);
        settle(pages);
        int page = pages.getCurrentItem();
        // A tolerance of half a pixel covers float rounding of the translation.
        assertEquals(page * step, indicator.getTranslationX(), 0.5);
        // A drag to the right brings back the previous page.
        drag(pages, 0.1f, 0.8f);
        assertEquals(page - 1, pages.getCurrentItem());
        settle(pages);
        assertEquals((page - 1) * step, indicator.getTranslationX(), 0.5);
        // Up to three leftward drags, stopping early once page 3, the last, is reached.
        for (int i = 0; i < 3 && pages.getCurrentItem() < 3; i++) {
            drag(pages, 0.8f, 0.1f);
            settle(pages);
        }
        // Pausing and resuming checks that returning to the screen does not restart paging from
        // the first page.
        screen.pause().resume(); // left and come back to
        // Real time is given to featureThread, a separate thread that the looper's fake clock does
        // not move, so any turn it would make past the last page has a chance to happen.
        Thread.sleep(7000);
        settle(pages);
        assertEquals(3, pages.getCurrentItem());
        assertEquals(3 * step, indicator.getTranslationX(), 0.5);
        // The same key event is sent twice; the first must only warn with a toast, the second must
        // finish the screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再次点击退出", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        // The paging thread is read before destroy so it can be checked once the screen is gone;
        // join waits at most 3 s.
        Thread paging = ReflectionHelpers.getField(main, "featureThread");
        screen.destroy();
        paging.join(3000);
        assertFalse("the paging thread ends with the screen", paging.isAlive());
    }

    /** The code field watches the SMS inbox while its screen lives, and no longer once the screen is gone. */
    @Test
    public void smsWatchEndsWithTheScreen() {
        // The code field registers its SMS inbox observer on setup; the count must be exactly one,
        // so a second registration would also fail.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        ContentResolver resolver = screen.get().getContentResolver();
        Uri sms = Uri.parse("content://sms/");
        assertEquals(1, shadowOf(resolver).getContentObservers(sms).size());
        // The full pause, stop, destroy sequence must remove the observer.
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(resolver).getContentObservers(sms).size());
    }

    /** Job 3: the user agreement, from the entry page and from Mine, settings, about. */
    @Test
    public void agreement() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_reg_argument);
        ArguementActivity fromMain = next(main, ArguementActivity.class);
        // Over 100 characters means the agreement text has loaded, not just a placeholder.
        idleUntil("the agreement", () -> text(fromMain, R.id.tv_arguement).length() > 100);
        FirstPageActivity first = signIn(registered("协议"));
        click(first, R.id.tv_first_tab_mine);
        // Row 2 of the second Mine list opens settings.
        tapItem(first, R.id.lv_mine_b, 2);
        MineSetActivity settings = next(first, MineSetActivity.class);
        click(settings, R.id.ll_mine_set_four);
        MineSetAboutActivity about = next(settings, MineSetAboutActivity.class);
        click(about, R.id.tv_about_argue);
        ArguementActivity fromAbout = next(about, ArguementActivity.class);
        // The copy reached from About must match the one from the entry page.
        idleUntil("the agreement", () -> text(fromAbout, R.id.tv_arguement).equals(text(fromMain, R.id.tv_arguement)));
    }

    /** Job 4: a visitor gets in; the next launch forgets it; VisitorDialog where an account is needed. */
    @Test
    public void visitor() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_reg_visitor);
        next(main, FirstPageActivity.class);
        assertTrue(MApplication.isVisitorLogin);
        // Relaunching the welcome screen ends the visitor session: flag cleared and no token
        // stored.
        next(launch(WelcomeActivity.class), MainActivity.class);
        assertFalse(MApplication.isVisitorLogin);
        assertEquals("", sp("access_token"));
        main = launch(MainActivity.class);
        click(main, R.id.tv_reg_visitor);
        FirstPageActivity first = next(main, FirstPageActivity.class);
        click(first, R.id.tv_first_tab_mine);
        // Row 0 of the first Mine list starts no screen for a visitor; a dialog with a login
        // button is shown instead.
        tapItem(first, R.id.lv_mine_a, 0);
        assertNull(shadowOf(first).peekNextStartedActivity());
        // The dialog's login button leads to the login screen and leaves neither visitor flag nor
        // stored user name.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_visitor_login).performClick();
        next(first, LoginActivity.class);
        assertFalse(MApplication.isVisitorLogin);
        assertEquals("", sp("u_name"));
    }

    /** Jobs 5-8: sign-up from the entry page to the main page; the app then knows the user as after a sign-in. */
    @Test
    public void signUp() throws Exception {
        String phone = newPhone();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.bt_reg_register);
        RegisterActivity reg = next(main, RegisterActivity.class);
        // 5: the zone, the code with its countdown
        click(reg, R.id.et_common_valicode_zone);
        RegZoneActivity zone = next(reg, RegZoneActivity.class);
        AdapterView<?> zones = zone.findViewById(R.id.lv_reg_zone);
        // Scans the zone list until the Hong Kong entry; it fails with an index error if the entry
        // is missing.
        int hk = 0;
        while (!((CountryModel) zones.getItemAtPosition(hk)).countryName.equals("中国香港")) hk++;
        // A null view is enough because the zone screen reads the row from its position.
        zones.performItemClick(null, hk, hk);
        // Robolectric does not deliver results between activities, so the zone screen's result is
        // handed to the sign-up screen here.
        shadowOf(reg).receiveResult(zone.getIntent(), shadowOf(zone).getResultCode(), shadowOf(zone).getResultIntent());
        assertEquals("+852", text(reg, R.id.et_common_valicode_zone));
        code(reg, phone);
        // Right after sending, the button shows a resend countdown and can't be pressed; after 61
        // s of looper time it offers sending again.
        assertTrue(text(reg, R.id.bt_common_valicode_getValiNum).startsWith("重新发送("));
        assertFalse(reg.findViewById(R.id.bt_common_valicode_getValiNum).isClickable());
        frames(61000);
        assertEquals("发送验证码", text(reg, R.id.bt_common_valicode_getValiNum));
        click(reg, R.id.iv_reg_next);
        RegWriteInfoActivity info = next(reg, RegWriteInfoActivity.class);
        // 6: the profile on the wheels, an avatar from the camera, cropped
        type(info, R.id.et_writeinfo_name, "新人");
        // The year field opens a wheel picker; entry 3 yields the age label checked below as part
        // of the profile.
        click(info, R.id.et_writeinfo_year);
        turn(info, R.id.wheel_common_time_first, 3);
        click(info, R.id.tv_common_time_submit);
        // Province wheel at 2 and city wheel at 1 give the place shown, stored as province id 003
        // and city id 003002.
        click(info, R.id.et_writeinfo_addr);
        turn(info, R.id.wheel_common_first, 2);
        turn(info, R.id.wheel_common_second, 1);
        click(info, R.id.tv_common_submit);
        assertEquals("河北  唐山", text(info, R.id.et_writeinfo_addr));
        // This click yields gender 1 in the profile; signUpRules, which leaves it alone, gets
        // gender 2.
        click(info, R.id.iv_writeinfo_m);
        // The media provider is registered before the camera is chosen, so the screen can hand the
        // camera's file to the media store.
        Robolectric.buildContentProvider(Device.class).create("media");
        click(info, R.id.iv_writeinfo_camera);
        // Dialog item 1 is the camera; item 0 is the gallery, as signUpRules checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The first photo answers the camera; the second answers the crop step the screen then
        // starts.
        photo(info);
        assertEquals("com.android.camera.action.CROP", photo(info).getAction());
        click(info, R.id.iv_reg_writeinfo_next);
        RegChoseFunActivity fun = next(info, RegChoseFunActivity.class);
        // The token arrives in the intent that opened the label screen, so the server can be asked
        // about the new user before sign-up ends.
        String token = fun.getIntent().getStringExtra("token");
        assertEquals("新人 1 90后 003 003002", profile(token));
        JSONObject me = new JSONObject(http("/share/getUseInfo", "userToken=" + token)).getJSONObject("data");
        // The avatar URL must serve a non-empty file, showing the cropped picture was uploaded.
        assertTrue(new URL(me.getString("u_avatar")).openStream().readAllBytes().length > 0);
        // 7: a label on the first card, a swipe, a label on the next card
        SlideVanishView cards = fun.findViewById(R.id.view_slide_vanish);
        // Eight cards are stacked once the label data has loaded.
        idleUntil("the eight cards", () -> cards.getChildCount() == 8);
        // Label 0 on the first card, then a leftward drag to the next card and label 1 there; the
        // server records label ids 11,22 and image ids 1,2.
        tick(cards, 0);
        drag(cards, 0.8f, 0.1f);
        frames(1000);
        tick(cards, 1);
        // The contacts provider must exist before the next screen starts, since that screen lists
        // the phone's contacts as soon as it opens.
        Robolectric.buildContentProvider(Device.class).create("com.android.contacts");
        click(fun, R.id.iv_reg_chosefun_submit);
        RegEndActivity end = next(fun, RegEndActivity.class);
        JSONObject labels = new JSONObject(http("/user/getUserFunLabels", "userToken=" + token))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("11,22 1,2", labels.getString("u_fun_label_ids") + " " + labels.getString("u_fun_image_ids"));
        // Reaching the last step closes the earlier sign-up screens.
        idleUntil("the sign-up screens closed", () -> info.isFinishing() && fun.isFinishing());
        // 8: invite both contacts by SMS, then the main page
        RecyclerView friends = end.findViewById(R.id.rv_reg_friend);
        idleUntil("the contacts", () -> friends.getAdapter().getItemCount() == 2);
        // The list is not attached to a window, so it is measured and laid out by hand to 720 by
        // 1000 px to create view holders for both contacts.
        friends.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        friends.layout(0, 0, 720, 1000);
        for (int i = 0; i < 2; i++)
            friends.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_item_req_chose).performClick();
        click(end, R.id.tv_req_top_right);
        Intent sms = shadowOf(end).getNextStartedActivity();
        // The SMS intent lists both chosen numbers joined by a semicolon.
        assertEquals("13900000001;13900000002", sms.getStringExtra("address"));
        // Returning from the SMS app moves on to the main page.
        shadowOf(end).receiveResult(sms, Activity.RESULT_OK, null);
        next(end, FirstPageActivity.class);
        String id = me.getString("u_id");
        // u_id and userId both hold the server's id, and the token is the one sign-up used, so the
        // app treats the user as signed in.
        assertEquals(phone + " 新人 " + id + " " + id + " 11,22 " + token, sp("u_name") + " " + sp("u_nickName")
                + " " + sp("u_id") + " " + sp("userId") + " " + sp("u_fun_label_ids") + " " + sp("access_token"));
        // A fresh start now skips the entry page.
        next(launch(WelcomeActivity.class), FirstPageActivity.class);
    }

    /** Job 9: sign in with phone and SMS code. */
    @Test
    public void signInWithCode() throws Exception {
        String phone = registered("验证码");
        signIn(phone);
        // The registered helper's account comes with label ids 11,21; sign-in must copy them into
        // preferences.
        assertEquals(phone + " 验证码 11,21", sp("u_name") + " " + sp("u_nickName") + " " + sp("u_fun_label_ids"));
        // A server user id begins with "q", and a token must be stored.
        assertTrue(sp("u_id").startsWith("q") && sp("access_token").length() > 0);
    }

    /** Jobs 12 and 10: reset a forgotten password, then sign in with phone and password. */
    @Test
    public void resetPasswordThenSignIn() throws Exception {
        String phone = registered("忘记");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_reg_loginbutton);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.tv_login_forgetpwd);
        LoginForgetPwdActivity forget = next(login, LoginForgetPwdActivity.class);
        code(forget, phone);
        type(forget, R.id.et_forgetpwd_pwd, "new_pwd1");
        click(forget, R.id.iv_forget_next);
        // The forgot-password screen closes itself once the server accepts the new password,
        // returning to the login screen.
        idleUntil("the password reset", forget::isFinishing);
        // Switches the login screen from code to password mode.
        click(login, R.id.tv_login_usepwd);
        type(login, R.id.et_common_valicode_phone, phone);
        type(login, R.id.et_login_pwd, "new_pwd1");
        click(login, R.id.iv_login_next);
        next(login, FirstPageActivity.class);
        assertEquals(phone + " 忘记", sp("u_name") + " " + sp("u_nickName"));
    }

    /** Job 11: WeChat (its app there), Weibo, QQ; a platform's account comes back as itself. */
    @Test
    public void signInThird() throws Exception {
        PackageInfo weChat = new PackageInfo();
        // Installing a package with WeChat's name makes the WeChat button visible; signInRules
        // shows it hidden without one.
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Set<String> ids = new HashSet<>();
        // Weibo is tried twice, so the four sign-ins yield three distinct ids only if the same
        // platform account maps back to the same user.
        for (int button : new int[] { R.id.iv_login_wx, R.id.iv_login_sina, R.id.iv_login_qq, R.id.iv_login_sina }) {
            LoginActivity login = launch(LoginActivity.class);
            assertEquals(View.VISIBLE, login.findViewById(button).getVisibility());
            click(login, button);
            next(login, FirstPageActivity.class);
            // Every third-party sign-in is stored under the user name "thirdlogin".
            assertEquals("thirdlogin", sp("u_name"));
            assertTrue(sp("u_nickName").length() > 0 && sp("access_token").length() > 0);
            ids.add(sp("u_id"));
        }
        assertEquals(3, ids.size());
    }

    /** Job 13: set the password from Mine. */
    @Test
    public void setPasswordFromMine() throws Exception {
        String phone = registered("设密码");
        FirstPageActivity first = signIn(phone);
        click(first, R.id.tv_first_tab_mine);
        // Row 1 of the first Mine list opens the password screen, titled for setting a password.
        tapItem(first, R.id.lv_mine_a, 1);
        LoginForgetPwdActivity set = next(first, LoginForgetPwdActivity.class);
        assertEquals("设置密码", text(set, R.id.tv_share_top_title));
        code(set, phone);
        type(set, R.id.et_forgetpwd_pwd, "mine_pwd");
        click(set, R.id.tv_share_top_right);
        idleUntil("the password set", set::isFinishing);
        // A login with the new password must return the code A0000.
        assertEquals("A0000", new JSONObject(http("/user/login", "u_name=" + phone + "&u_pwd=mine_pwd")).getString("code"));
    }

    /** Sign-up: phone, code, a taken phone; resumed at a sign-in; each field asked; gallery; "no interest". */
    @Test
    public void signUpRules() throws Exception {
        RegisterActivity reg = launch(RegisterActivity.class);
        // Next is disabled until a code has been sent.
        assertFalse(reg.findViewById(R.id.iv_reg_next).isClickable());
        // Seven digits are refused before any code is sent.
        type(reg, R.id.et_common_valicode_phone, "1390000");
        assertEquals("请输入11位有效的手机号", tip(reg, R.id.bt_common_valicode_getValiNum));
        // A phone that already has an account passes the code step but is refused at next.
        code(reg, registered("老用户"));
        assertEquals("用户已存在", tip(reg, R.id.iv_reg_next));
        String phone = newPhone();
        code(reg, phone);
        type(reg, R.id.et_common_valicode_validate, "123");
        assertEquals("请输入4位验证码", tip(reg, R.id.iv_reg_next));
        // Picks a wrong code that differs from the real one whatever it is: 1111 when the real
        // code is 0000, else 0000.
        type(reg, R.id.et_common_valicode_validate, server.lastCode(phone).equals("0000") ? "1111" : "0000");
        assertEquals("验证码错误", tip(reg, R.id.iv_reg_next));
        type(reg, R.id.et_common_valicode_validate, server.lastCode(phone));
        assertEquals("注册成功", tip(reg, R.id.iv_reg_next));
        // Success only starts the profile screen; the account is left unfinished.
        assertTrue(shadowOf(reg).getNextStartedActivity().getComponent().getClassName().endsWith("RegWriteInfoActivity"));
        // left there: the next sign-in goes on with sign-up
        LoginActivity login = launch(LoginActivity.class);
        code(login, phone);
        // Signing in with an unfinished account continues sign-up at the profile screen and stores
        // no token.
        assertEquals("该账号未完成注册流程,请继续!", tip(login, R.id.iv_login_next));
        RegWriteInfoActivity info = next(login, RegWriteInfoActivity.class);
        assertEquals("", sp("access_token"));
        // Each missing field is reported in order: nickname, year, place, then avatar.
        assertEquals("请输入昵称", tip(info, R.id.iv_reg_writeinfo_next));
        type(info, R.id.et_writeinfo_name, "相册");
        assertEquals("请输入年代", tip(info, R.id.iv_reg_writeinfo_next));
        click(info, R.id.et_writeinfo_year);
        // Submitting the year wheel untouched keeps its first entry, stored as the 60后 age label.
        click(info, R.id.tv_common_time_submit);
        assertEquals("请输入所在地", tip(info, R.id.iv_reg_writeinfo_next));
        click(info, R.id.et_writeinfo_addr);
        // Only the province wheel is turned; the city wheel keeps its first entry.
        turn(info, R.id.wheel_common_first, 1);
        click(info, R.id.tv_common_submit);
        assertEquals("请设置头像", tip(info, R.id.iv_reg_writeinfo_next));
        click(info, R.id.iv_writeinfo_camera);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery answer carries a Bitmap under "data" instead of a file.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        click(info, R.id.iv_reg_writeinfo_next);
        RegChoseFunActivity fun = next(info, RegChoseFunActivity.class);
        String token = fun.getIntent().getStringExtra("token");
        assertEquals("相册 2 60后 002 002001001", profile(token));
        SlideVanishView cards = fun.findViewById(R.id.view_slide_vanish);
        idleUntil("the cards", () -> cards.getChildCount() == 8);
        View submit = fun.findViewById(R.id.iv_reg_chosefun_submit);
        // Submit stays hidden until a label is ticked, and ticking the same label again hides it.
        assertEquals(View.GONE, submit.getVisibility());
        tick(cards, 2);
        assertEquals(View.VISIBLE, submit.getVisibility());
        tick(cards, 2);
        assertEquals(View.GONE, submit.getVisibility());
        // "No interest" skips labels and still stores the token.
        click(fun, R.id.layout_reg_chosefun_nofun);
        next(fun, RegEndActivity.class);
        assertEquals(token, sp("access_token"));
        // The server finishes the account asynchronously; uStatus A means sign-up is complete.
        idleUntil("the account complete", () -> signedInAs(phone).equals("A"));
    }

    /** A place whose name the area data has across two reads of it comes out whole. */
    @Test
    public void signUpPlace() throws Exception {
        RegWriteInfoActivity info = launch(RegWriteInfoActivity.class);
        click(info, R.id.et_writeinfo_addr);
        // Province 17 and city 1 on the wheels.
        turn(info, R.id.wheel_common_first, 17);
        turn(info, R.id.wheel_common_second, 1);
        click(info, R.id.tv_common_submit);
        assertEquals("湖南  株洲", text(info, R.id.et_writeinfo_addr));
    }

    /**
     * Asks the server for a code and signs in with it, returning the account status; the flow
     * needs the code id that the send request returns.
     */
    static String signedInAs(String phone) throws Exception {
        String codeId = new JSONObject(http("/user/sendVerificationCode_18/" + phone, null)).getString("data");
        return new JSONObject(http("/user/login_18", "u_name=" + phone + "&u_num=" + server.lastCode(phone)
                + "&u_secCode=" + codeId)).getJSONObject("data").getString("uStatus");
    }

    /** Sign-in: WeChat needs its app; next after a code; unknown phone, wrong code or password; new password's rule. */
    @Test
    public void signInRules() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // No WeChat package is installed in this test.
        assertEquals(View.GONE, login.findViewById(R.id.iv_login_wx).getVisibility());
        assertFalse(login.findViewById(R.id.iv_login_next).isClickable());
        // Password mode enables next straight away; switching back disables it until a code is
        // sent.
        click(login, R.id.tv_login_usepwd);
        assertTrue(login.findViewById(R.id.iv_login_next).isClickable());
        click(login, R.id.tv_login_usepwd);
        assertFalse(login.findViewById(R.id.iv_login_next).isClickable());
        // A fresh phone gets a code but is refused at next as unregistered.
        code(login, newPhone());
        assertEquals("该手机号尚未注册", tip(login, R.id.iv_login_next));
        String phone = registered("规则");
        type(login, R.id.et_common_valicode_phone, phone);
        // The phone typed stays, while password mode asks for the password.
        click(login, R.id.tv_login_usepwd);
        assertEquals("请输入密码", tip(login, R.id.iv_login_next));
        type(login, R.id.et_login_pwd, "nothing");
        assertEquals("密码错误", tip(login, R.id.iv_login_next));
        assertEquals("", sp("access_token"));
        LoginForgetPwdActivity forget = launch(LoginForgetPwdActivity.class);
        code(forget, phone);
        assertEquals("请输入密码", tip(forget, R.id.iv_forget_next));
        // Five characters break the 6-16 length rule; abc_12 is then valid, but an unregistered
        // phone is still refused and the screen stays open.
        type(forget, R.id.et_forgetpwd_pwd, "abc12");
        assertEquals("密码只能包含数字、字母或下划线,长度为6-16位", tip(forget, R.id.iv_forget_next));
        type(forget, R.id.et_forgetpwd_pwd, "abc_12");
        code(forget, newPhone());
        assertEquals("该手机号尚未注册", tip(forget, R.id.iv_forget_next));
        assertFalse(forget.isFinishing());
        login = launch(LoginActivity.class);
        // A QQ user's Mine row 1 starts no screen.
        click(login, R.id.iv_login_qq);
        FirstPageActivity first = next(login, FirstPageActivity.class);
        click(first, R.id.tv_first_tab_mine);
        tapItem(first, R.id.lv_mine_a, 1);
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    /** A failed visitor login leaves no visitor: the user who then signs in is not taken for one. */
    @Test
    public void failedVisitor() throws Exception {
        // Changes the password of the account the visitor button signs into, so that login fails
        // with "wrong password".
        String id = new JSONObject(http("/user/sendVerificationCode_18/88888888888", null)).getString("data");
        String reset = "phone=88888888888&securityCode=" + server.lastCode("88888888888") + "&securityCodeId=" + id;
        http("/user/resetPassword", reset + "&newPassword=changed");
        try {
            assertEquals("密码错误", tip(launch(MainActivity.class), R.id.tv_reg_visitor));
            assertFalse(MApplication.isVisitorLogin);
        } finally {
            // The password is restored even when the assertions fail, since later tests use the
            // visitor account.
            http("/user/resetPassword", reset + "&newPassword=1234567");
        }
        FirstPageActivity first = signIn(registered("非游客"));
        click(first, R.id.tv_first_tab_mine);
        // Row 1 of the second Mine list opens feedback for a real user, which fails if the failed
        // visitor attempt left the visitor flag set.
        tapItem(first, R.id.lv_mine_b, 1);
        next(first, MineFeedBackActivity.class);
    }
}
