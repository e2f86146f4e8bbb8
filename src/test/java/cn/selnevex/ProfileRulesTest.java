package cn.selnevex;

import android.app.Dialog;

import cn.selnevex.application.MApplication;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.MineEditNameActivity;
import cn.selnevex.ui.MineFeedBackActivity;
import cn.selnevex.ui.MineFunLableActivity;
import cn.selnevex.ui.MinePersonInfoActivity;
import cn.selnevex.ui.MineSetActivity;
import cn.selnevex.ui.MineTagActivity;

import java.io.File;

import org.junit.Test;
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
        long end = System.currentTimeMillis() + ms;
        idleUntil("a pause", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void editorsRefuseBadInput() throws Exception {
        String phone = registered("小李");
        http("/user/setUserImageFunLabels", "userToken=" + token(phone) + "&strAyy=2");
        FirstPageActivity first = mine(phone);

        item(first, R.id.lv_mine_a, 0);
        MinePersonInfoActivity info = next(first, MinePersonInfoActivity.class);
        click(info, R.id.rl_mine_name);
        MineEditNameActivity name = next(info, MineEditNameActivity.class);
        type(name, R.id.et_edit_name, "一二三四五六七八九十一二三四五六七");
        click(name, R.id.tv_share_top_right);
        assertEquals("昵称不能超过16个字符", toast());
        assertFalse(name.isFinishing());
        assertEquals("小李", me(name).getString("u_nickName"));

        item(first, R.id.lv_mine_b, 1);
        MineFeedBackActivity fb = next(first, MineFeedBackActivity.class);
        type(fb, R.id.et_feedback_content, "  ");
        click(fb, R.id.bt_feedback_submit);
        assertEquals("请填写反馈内容", toast());

        item(first, R.id.lv_mine_a, 3);
        MineTagActivity tags = next(first, MineTagActivity.class);
        idleUntil("my image tag", () -> count(tags, R.id.rv_mine_image_chosed) == 1);
        item(tags, R.id.rv_mine_image_chosed, 0);
        click(tags, R.id.tv_share_top_right);
        assertEquals("请选择形象标签", toast());
        assertFalse(tags.isFinishing());

        item(first, R.id.lv_mine_a, 4);
        MineFunLableActivity fun = next(first, MineFunLableActivity.class);
        idleUntil("my interests", () -> count(fun, R.id.rv_mine_funlable_y) == 2);
        item(fun, R.id.rv_mine_funlable_y, 0);
        item(fun, R.id.rv_mine_funlable_y, 0); // the last interest stays
        assertEquals(1, count(fun, R.id.rv_mine_funlable_y));
    }

    @Test
    public void visitorIsAskedToSignIn() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_reg_visitor);
        FirstPageActivity first = next(main, FirstPageActivity.class);
        try {
            click(first, R.id.tv_first_tab_mine);
            int[][] entries = {{R.id.lv_mine_a, 0}, {R.id.lv_mine_a, 3}, {R.id.lv_mine_a, 4}, {R.id.lv_mine_b, 1}};
            for (int[] entry : entries) {
                Dialog before = ShadowDialog.getLatestDialog();
                item(first, entry[0], entry[1]);
                Dialog asked = ShadowDialog.getLatestDialog();
                assertNotSame(before, asked);
                assertTrue(asked.isShowing() && asked.findViewById(R.id.tv_dialog_visitor_login) != null);
                assertNull(shadowOf(first).getNextStartedActivity());
            }
            item(first, R.id.lv_mine_b, 2);
            next(first, MineSetActivity.class);
        } finally {
            MApplication.isVisitorLogin = false;
        }
    }

    @Test
    public void updateOnlyWhenNewerAndSignedAlike() throws Exception {
        put("download/selnevex.apk", new byte[4096]);
        File saved = archive("0d0e0f");
        next(launch(WelcomeActivity.class), MainActivity.class);
        settle(2000);
        assertNull("no newer version, no dialog", ShadowDialog.getLatestDialog());

        MApplication.mCheckUpdate = null;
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
