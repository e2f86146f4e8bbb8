/*
 * Robolectric tests for the record page's empty states, what a visitor can try there and in the
 * album, broadcasts heard before the page has its header, and paging of the history and topic
 * lists. They reuse RecordJobsTest's helpers and drag and frame from other tests. empty waits for
 * the whole empty state before a test taps anything. The visitor test clears
 * MApplication.isVisitorLogin in finally, even after a failure.
 */
package cn.selnevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.selnevex.application.MApplication;
import cn.selnevex.fragment.RecordLiChengFragment;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.LoginActivity;
import cn.selnevex.ui.MineAlbumActivity;
import cn.selnevex.ui.MineFunLableActivity;
import cn.selnevex.ui.PublishChoseActivity;
import cn.selnevex.ui.PublishChoseLableActivity;
import cn.selnevex.ui.RegChoseFunActivity;
import cn.selnevex.utils.SPUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static cn.selnevex.RecordJobsTest.count;
import static cn.selnevex.RecordJobsTest.page;
import static cn.selnevex.RecordJobsTest.shown;
import static cn.selnevex.RecordJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Empty states, a visitor's attempts and paging of the record page and the album. */
public class RecordRulesTest extends AppRun {

    static void click(View root, int id) {
        // Delegates to RecordJobsTest's View-based click, so the tests here call it under the
        // short name.
        RecordJobsTest.click(root, id);
    }

    /** Waits until every part of the record page shows it is empty. */
    static View empty(FirstPageActivity fp) throws Exception {
        View v = page(fp, 0).getView();
        // All four empty images and both placeholder texts must hold at the same time before the
        // page counts as empty.
        idleUntil("an empty record page", () -> shown(v, R.id.iv_record_history_pub) && shown(v, R.id.iv_record_topic_pubtopic)
                && shown(v, R.id.iv_record_no_fun) && shown(v, R.id.kuaishufabutupian)
                && text(v, R.id.aihaoId).equals("世界很有趣，添加一个新爱好") && text(v, R.id.item_record_xingqu).equals("暂无标签"));
        return v;
    }

    static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the Intent from the queue, so consecutive calls check
        // starts in the order they happened.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A visitor's attempts on the record page and the album only ask him to sign in; "去登录" ends the visit. */
    @Test
    public void visitor() throws Exception {
        try {
            Activity main = launch(MainActivity.class);
            click(main, R.id.tv_reg_visitor);
            FirstPageActivity fp = next(main, FirstPageActivity.class);
            View v = empty(fp);
            Dialog dialog = null;
            // 0 stands for the album, which is opened through the mine page rather than by a view
            // on the record page.
            for (int id : new int[] { R.id.iv_record_no_fun, R.id.aihaoId, R.id.kuaishufabutupian,
                    R.id.iv_record_topic_pubtopic, R.id.iv_record_history_pub, 0 }) {
                if (id == 0) RecordJobsTest.openAlbum(fp);
                else if (id == R.id.aihaoId) ((View) v.findViewById(id).getParent()).performClick();
                else click(v, id);
                Dialog d = ShadowDialog.getLatestDialog();
                // Each attempt must show a new dialog with the sign-in button and must not start
                // any screen.
                assertTrue(d != dialog && d.isShowing() && d.findViewById(R.id.tv_dialog_visitor_login) != null);
                assertNull(shadowOf(fp).getNextStartedActivity());
                dialog = d;
            }
            dialog.findViewById(R.id.tv_dialog_visitor_login).performClick();
            started(fp, LoginActivity.class);
            // After "去登录" the visitor flag is off and no access_token is stored.
            assertFalse(MApplication.isVisitorLogin || SPUtils.contains(fp, "access_token"));
        } finally {
            MApplication.isVisitorLogin = false;
        }
    }

    /** An account with nothing yet: each empty part leads to where it is filled; chosen interests then show. */
    @Test
    public void emptyAccount() throws Exception {
        String phone = registered("空白者");
        // An empty strAyy leaves the account with no interests, so the no-interest image shows.
        http("/user/setUserSecondFunLabels", "userToken=" + RecordJobsTest.token(phone) + "&strAyy=");
        FirstPageActivity fp = signIn(phone);
        View v = empty(fp);
        click(v, R.id.iv_record_history_pub);
        started(fp, PublishChoseActivity.class);
        click(v, R.id.iv_record_topic_pubtopic);
        started(fp, PublishChoseLableActivity.class);
        ((View) v.findViewById(R.id.aihaoId).getParent()).performClick();
        // Opening from the record page marks the Intent with fromRecord set to "fun".
        assertEquals("fun", started(fp, MineFunLableActivity.class).getStringExtra("fromRecord"));
        click(v, R.id.iv_record_no_fun);
        Intent chose = started(fp, RegChoseFunActivity.class);
        assertTrue(chose.hasExtra("record"));
        // The interest is set on the server before the chooser's result comes back. Even a
        // cancelled result makes the page show it.
        http("/user/setUserSecondFunLabels", "userToken=" + SPUtils.get(fp, "access_token", "") + "&strAyy=31");
        shadowOf(fp).receiveResult(chose, Activity.RESULT_CANCELED, null);
        idleUntil("my new interest", () -> !shown(v, R.id.iv_record_no_fun) && text(v, R.id.aihaoId).equals("我有1个新爱好 : 动漫"));

        RecordJobsTest.openAlbum(fp);
        MineAlbumActivity album = next(fp, MineAlbumActivity.class);
        idleUntil("an empty album", () -> shown(album.getWindow().getDecorView(), R.id.iv_record_album_pub));
    }

    /** A publish or a delete heard while my record page never got its header (a stale sign-in) is taken quietly. */
    @Test
    public void publishHeardBeforeTheHeader() throws Exception {
        SPUtils.put(RuntimeEnvironment.getApplication(), "access_token", "stale");
        FirstPageActivity fp = launch(FirstPageActivity.class);
        idleUntil("the header refused", () -> toast().equals("用户未登陆"));
        for (String done : new String[] { "publish", "delete", "delete_topic", "publish_topic" })
            fp.sendBroadcast(new Intent("PUBLISH_END_ACTION").putExtra(done, true));
        // Running the main looper delivers all four broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        // No child fragments exist afterwards, so the broadcasts built no tabs.
        assertEquals(0, page(fp, 0).getChildFragmentManager().getFragments().size());
    }

    /** My history comes in pages of 20: scrolled to its end, the next page follows; the first page stays the one cached. */
    @Test
    public void historyPages() throws Exception {
        String phone = registered("翻页者"), token = RecordJobsTest.token(phone);
        // 23 shares make one full page of 20 plus 3 more.
        for (int i = 0; i < 23; i++) RecordJobsTest.share(token, 11, "分享" + i, 1);
        FirstPageActivity fp = signIn(phone);
        View v = page(fp, 0).getView();
        // 21 items are the first 20 shares plus the list's extra item.
        idleUntil("the first page", count(v, R.id.share_list, 21));
        click(v, R.id.tv_quye_tab_xiangce);
        List<String> inserted = insertions(v.findViewById(R.id.share_list));
        ((RecyclerView) v.findViewById(R.id.share_list)).smoothScrollToPosition(20);
        idleUntil("the next page", () -> {
            // Advancing 100 ms on each check lets the smooth scroll move on and reach the list's
            // end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return count(v, R.id.share_list, 24).call();
        });
        // One insertion recorded as "20+3" means the last three shares were added in a single
        // step.
        assertEquals(Arrays.asList("20+3"), inserted);
        RecordLiChengFragment history = null;
        for (Fragment f : page(fp, 0).getChildFragmentManager().getFragments())
            if (f instanceof RecordLiChengFragment) history = (RecordLiChengFragment) f;
        // Calling initData again brings the list back to the first page of 21.
        history.initData();
        assertEquals(21, ((RecyclerView) v.findViewById(R.id.share_list)).getAdapter().getItemCount());
    }

    /** My topics come 20 a page: the end nudged twice asks for the next page once; opened again, the first page shows. */
    @Test
    public void topicPages() throws Exception {
        String phone = registered("话题多"), token = RecordJobsTest.token(phone);
        for (int i = 0; i < 23; i++)
            http("/share/addTopic", "userToken=" + token + "&context=t" + i + "&fun_id=11&img_name=%23&image_path=%23");
        FirstPageActivity fp = signIn(phone);
        View v = page(fp, 0).getView();
        click(v, R.id.tv_quye_tab_licheng);
        idleUntil("the first page", count(v, R.id.rv_record_topiclist, 21));
        RecyclerView rv = v.findViewById(R.id.rv_record_topiclist);
        // scrollToPosition is followed by frames until row 20 is bound, so the end of the list is
        // really on screen.
        rv.scrollToPosition(20);
        idleUntil("the list's end", () -> {
            TopicAndPublishJobsTest.frame();
            return rv.findViewHolderForAdapterPosition(20) != null;
        });
        List<String> inserted = insertions(rv);
        // Two drags at the end, yet only one insertion is recorded below.
        HomeAndShareJobsTest.drag(rv);
        HomeAndShareJobsTest.drag(rv);
        idleUntil("the next page", () -> rv.getAdapter().getItemCount() >= 24);
        // The extra wait gives a duplicate page request time to answer, so the exact count of 24
        // holds.
        ProfileRulesTest.settle(500);
        assertEquals(24, rv.getAdapter().getItemCount());
        assertEquals(Arrays.asList("20+3"), inserted);

        // Signing in again opens a new page, and it shows the first page of 21 again.
        View w = page(signIn(phone), 0).getView();
        idleUntil("my first page, cached", count(w, R.id.rv_record_topiclist, 21));
    }
}
