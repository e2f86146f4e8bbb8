/*
 * Robolectric tests for the record page (the first fragment of FirstPageActivity), its interest,
 * topic and history tabs, the album and an event's web page. Each test first seeds the fake server
 * over http with accounts, labels, shares, praises, comments or topics. It then signs in, waits
 * with idleUntil until the lists are filled, and checks texts, pager positions and started
 * activities. The static helpers here, including page, row, count, shown, click and openAlbum, are
 * also used by RecordRulesTest. Rows can only be read after row has laid their RecyclerView out.
 */
package cn.selnevex;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.selnevex.application.MApplication;
import cn.selnevex.ui.ActiveWebActivity;
import cn.selnevex.ui.DetailShareActivity;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.MineAlbumActivity;
import cn.selnevex.ui.RecordXingQuActivity;
import cn.selnevex.ui.XiangCeDianJiActivity;
import cn.selnevex.utils.SPUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 33-36, 42 and 51: the record page and its tabs, the album, an event's web page. */
public class RecordJobsTest extends AppRun {

    /** Stores a 1-pixel PNG under the key as the OSS SDK uploads it (PUT). */
    static void picture(String key) throws Exception {
        // The image content does not matter; picture only needs an image to exist at the given
        // key.
        put(key, android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0));
    }

    static String share(String token, int funId, String text, int n) throws Exception {
        // n is the number of pictures: in album, 5 plus 4 pictures for interest 11 show as "共9张".
        // The returned string serves as the share's id, for example as a_id in shareHistory.
        return publish("/share/addShareArticle", token, funId, text, n);
    }

    static Fragment page(FirstPageActivity fp, int i) {
        // The index follows the fragment manager's order. These tests use 0 for the record page, 1
        // for the page with the hot list and 3 for the mine page.
        return fp.getSupportFragmentManager().getFragments().get(i);
    }

    static void click(View root, int id) {
        // performClick calls the view's listener directly, so the view does not need to be
        // visible.
        root.findViewById(id).performClick();
    }

    static boolean shown(View root, int id) {
        // It is the parent's visibility that is checked, so the id can name a child of a container
        // that is shown or hidden as a whole. A missing id counts as not shown.
        return root.findViewById(id) != null && ((View) root.findViewById(id).getParent()).getVisibility() == View.VISIBLE;
    }

    /** Lays the list out so its rows are bound; returns row i. */
    static View row(View root, int list, int i) {
        RecyclerView rv = (RecyclerView) root.findViewById(list);
        // A 720 by 4000 layout binds the first rows. findViewHolderForAdapterPosition returns null
        // for an unbound position, so i must fall within what fits in that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static Callable<Boolean> count(View root, int list, int n) {
        // Returns a condition that idleUntil checks again on each pass. It is false while the list
        // view is absent.
        return () -> root.findViewById(list) != null && ((RecyclerView) root.findViewById(list)).getAdapter().getItemCount() == n;
    }

    static int watermark(View row) {
        // getCreatedFromResId gives the drawable resource the watermark was set from, which tests
        // compare with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_item_topic_watermark)).getDrawable()).getCreatedFromResId();
    }

    /** 33: my name, avatar, counts and image labels; the avatar leads to the mine page, which shows it too. */
    @Test
    public void recordPage() throws Exception {
        String phone = registered("记录者"), token = token(phone);
        // The avatar is stored under user_avatar/ followed by the u_id that /share/getUseInfo
        // returns for this token.
        picture("user_avatar/" + new JSONObject(http("/share/getUseInfo", "userToken=" + token)).getJSONObject("data").getString("u_id"));
        // Labels 1 and 6 appear in the header as "我是文艺范、爱旅行".
        http("/user/setUserImageFunLabels", "userToken=" + token + "&strAyy=1,6");
        share(token, 11, "读了一本书", 1);
        share(token, 21, "跑了五公里", 2);
        // Clearing the shared bitmap means the avatar check below can only pass once the avatar
        // has been loaded again.
        MApplication.avatarBitmap = null;

        FirstPageActivity fp = signIn(phone);
        View v = page(fp, 0).getView();
        idleUntil("the header", () -> text(v, R.id.item_recode_username).equals("记录者"));
        // The count of 2 matches the two shares published above.
        assertEquals("2", text(v, R.id.tv_item_fenxiang));
        assertEquals("我是文艺范、爱旅行", text(v, R.id.item_record_xingqu));
        // The check compares the Bitmap instance itself, so the header must show the very bitmap
        // kept in MApplication.avatarBitmap.
        idleUntil("the avatar", () -> MApplication.avatarBitmap != null
                && ((BitmapDrawable) ((ImageView) v.findViewById(R.id.item_recode_avatar)).getDrawable()).getBitmap() == MApplication.avatarBitmap);
        ((View) v.findViewById(R.id.item_recode_avatar).getParent()).performClick();
        // Tapping the avatar shows the mine page (fragment 3) and hides the record page.
        idleUntil("the mine page", () -> !page(fp, 3).isHidden() && page(fp, 0).isHidden());
        ImageView mine = page(fp, 3).getView().findViewById(R.id.iv_mine_avatar);
        assertEquals(MApplication.avatarBitmap, ((BitmapDrawable) mine.getDrawable()).getBitmap());
    }

    /** 34: my interests, all my interests, and my history of the one I tap. */
    @Test
    public void interests() throws Exception {
        String phone = registered("兴趣者"), token = token(phone);
        // Chooses three interests. 11 and 21 get shares below, and 31 gets none.
        http("/user/setUserSecondFunLabels", "userToken=" + token + "&strAyy=11,21,31");
        share(token, 11, "读书一", 1);
        share(token, 21, "跑步一", 1);
        share(token, 11, "读书二", 1);

        FirstPageActivity fp = signIn(phone);
        View v = page(fp, 0).getView();
        idleUntil("my interests", count(v, R.id.rv_record_xingqu, 3));
        // Only interest 31 has no share, and the header names it as the one new hobby.
        assertEquals("我有1个新爱好 : 动漫", text(v, R.id.aihaoId));
        // The first row is interest 11, with its two shares.
        assertEquals("2", text(row(v, R.id.rv_record_xingqu, 0), R.id.fenxiangId));

        ((View) v.findViewById(R.id.aihaoId).getParent()).performClick();
        RecordXingQuActivity all = next(fp, RecordXingQuActivity.class);
        View a = all.getWindow().getDecorView();
        idleUntil("all my interests", count(a, R.id.rv_record_funlable_y, 4));
        ((View) row(a, R.id.rv_record_funlable_y, 1).findViewById(R.id.xingquId).getParent()).performClick();
        // Tapping an entry closes the list of all interests.
        assertTrue(all.isFinishing());
        // share_list holds one item more than the shares it shows (historyPages turns 20 shares
        // into 21 items), so 2 is the single share for interest 21.
        idleUntil("my history of one interest", count(v, R.id.share_list, 2));
        // The pager has moved to its history page, index 2.
        assertEquals(2, ((ViewPager) v.findViewById(R.id.vp_quye_share)).getCurrentItem());
        assertEquals("跑步一", text(row(v, R.id.share_list, 0), R.id.tv_item_share_content));
    }

    /** 35: with no topics, "see others'" leads to the hot list; then my topics, published and followed. */
    @Test
    public void topics() throws Exception {
        // Another user's topic, whose id is kept so it can be followed later.
        String other = publish("/share/addTopic", token(registered("别人")), 21, "谁一起跑步？", 1);
        FirstPageActivity fp = signIn(registered("话题者"));
        String token = SPUtils.get(fp, "access_token", "").toString();
        View v = page(fp, 0).getView();
        idleUntil("no topics yet", () -> shown(v, R.id.iv_record_topic_pubtopic));
        click(v, R.id.tv_quye_tab_licheng);
        click(v, R.id.iv_record_topic_seeother);
        // "see others'" shows fragment 1 with its pager on page 0 and hides the record page.
        idleUntil("the hot list", () -> !page(fp, 1).isHidden() && page(fp, 0).isHidden());
        assertEquals(0, ((ViewPager) page(fp, 1).getView().findViewById(R.id.vp_home_share)).getCurrentItem());

        String mine = publish("/share/addTopic", token, 11, "最近在读什么书？", 2);
        http("/share/attentionTopic", "userToken=" + token + "&isAttention=true&topicId=" + other + "&funId=21");
        click(fp, R.id.tv_first_tab_record);
        ((cn.selnevex.fragment.RecordFragment) page(fp, 0)).onRefresh();
        // 3 items are the published and followed topics plus the list's extra item.
        idleUntil("my topics", count(v, R.id.rv_record_topiclist, 3));
        // My published topic comes first and the followed one second, each with its own watermark
        // drawable.
        assertEquals(R.drawable.mytopic_pub, watermark(row(v, R.id.rv_record_topiclist, 0)));
        assertEquals(R.drawable.mytopic_focus, watermark(row(v, R.id.rv_record_topiclist, 1)));
        row(v, R.id.rv_record_topiclist, 0).performClick();
        assertEquals(mine, shadowOf(fp).getNextStartedActivity().getStringExtra("topicId"));
    }

    /** 36: my history with pictures, praises and the last comment; a share opens, its new counts come back. */
    @Test
    public void shareHistory() throws Exception {
        String phone = registered("历程者"), token = token(phone), otherToken = token(registered("路人"));
        share(token, 11, "第一次分享", 3);
        String second = share(token, 21, "第二次分享", 1);
        // priaseOrStamp=0 counts as a praise, shown below as "路人 觉得很赞".
        http("/share/priaseOrStamp", "userToken=" + otherToken + "&a_id=" + second + "&priaseOrStamp=0");
        // context is the URL-encoded comment that the last-comment line shows as "加油".
        http("/share/addComment", "userToken=" + otherToken + "&article_id=" + second + "&type=1&context=%E5%8A%A0%E6%B2%B9");

        FirstPageActivity fp = signIn(phone);
        View v = page(fp, 0).getView();
        // 3 items are two shares plus the extra item.
        idleUntil("my history", count(v, R.id.share_list, 3));
        click(v, R.id.tv_quye_tab_xiangce);
        // Row 0 is the newer share, which has the praise and the comment. Row 1 is the first
        // share, with 3 pictures.
        View row = row(v, R.id.share_list, 0);
        assertEquals("路人 觉得很赞", text(row, R.id.tv_item_share_praise));
        assertEquals("路人 : 加油", text(row, R.id.tv_item_share_comment));
        assertEquals(3, ((GridView) row(v, R.id.share_list, 1).findViewById(R.id.gv_item_share_images)).getCount());

        row.performClick();
        // peekNextStartedActivity leaves the Intent queued, so next() below can still start the
        // detail from it.
        Intent open = shadowOf(fp).peekNextStartedActivity();
        assertEquals(second, open.getStringExtra("a_id"));
        DetailShareActivity detail = next(fp, DetailShareActivity.class);
        View d = detail.getWindow().getDecorView();
        // The detail starts at 1, the praise from 路人, and a tap on the nice icon raises it to 2.
        idleUntil("the share", () -> text(d, R.id.tv_detail_header_praisesnum).equals("1"));
        click(d, R.id.iv_detail_header_nice);
        idleUntil("my praise", () -> text(d, R.id.tv_detail_header_praisesnum).equals("2"));
        click(d, R.id.iv_share_top_back);
        // Passes the detail's result code and Intent back to fp, as the framework would when the
        // detail closes.
        shadowOf(fp).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The history row now shows the new count that came back in the result.
        assertEquals("赞 2", text(row(v, R.id.share_list, 0), R.id.tv_item_share_praisenum));
    }

    /** Opens the album from the mine page, as its list's third entry. */
    static void openAlbum(FirstPageActivity fp) {
        click(fp, R.id.tv_first_tab_mine);
        ListView list = (ListView) page(fp, 3).getView().findViewById(R.id.lv_mine_a);
        // Clicks position 2 with id 2, using a row view taken from the adapter.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
    }

    /** 42: my album by interest, and all pictures of one interest. */
    @Test
    public void album() throws Exception {
        String phone = registered("相册者"), token = token(phone);
        share(token, 21, "跑步", 1);
        share(token, 11, "书一", 5);
        share(token, 11, "书二", 4);

        FirstPageActivity fp = signIn(phone);
        openAlbum(fp);
        MineAlbumActivity album = next(fp, MineAlbumActivity.class);
        View a = album.getWindow().getDecorView();
        // Two album rows, one per interest with shares (11 and 21).
        idleUntil("my album", count(a, R.id.rv_xiangce_first_dynamic, 2));
        View row = row(a, R.id.rv_xiangce_first_dynamic, 0);
        assertEquals("读书", text(row, R.id.tv_item_record_funlable));
        // Interest 11 has 5 plus 4 pictures, which shows as "共9张".
        assertEquals("共9张", text(row, R.id.imageNum));
        // The row's grid shows 8 of the 9 pictures.
        assertEquals(8, ((GridView) row.findViewById(R.id.gv_item_record_image_more)).getCount());

        click(row, R.id.chakanquanbutupian);
        XiangCeDianJiActivity all = next(album, XiangCeDianJiActivity.class);
        // The page for one interest shows all 9 pictures.
        idleUntil("all pictures of one interest", () -> ((GridView) all.findViewById(R.id.gv_image_more)).getCount() == 9);
    }

    /** The album recreated on a configuration change keeps its one album page. */
    @Test
    public void albumRecreated() {
        // setup runs the activity through to resume, and recreate rebuilds it as a configuration
        // change does.
        ActivityController<MineAlbumActivity> album = Robolectric.buildActivity(MineAlbumActivity.class).setup();
        album.recreate();
        // Exactly one fragment after recreation means the page was not added a second time.
        assertEquals(1, album.get().getSupportFragmentManager().getFragments().size());
    }

    /** 51: an event's page, at the prefix /share/init gave plus the Intent's id and page, answers; an "alert" page closes it. */
    @Test
    public void eventPage() throws Exception {
        FirstPageActivity fp = signIn(registered("看活动"));
        // Waits until the values from /share/init have been saved to preferences, since the event
        // page builds its address from them.
        idleUntil("the share addresses", () -> SPUtils.get(fp, "shareActivitUrl", "").toString().length() > 0);
        ActiveWebActivity event = launch(ActiveWebActivity.class, new Intent(fp, ActiveWebActivity.class)
                .putExtra("active_id", "1").putExtra("act_page_url", "2").putExtra("act_name", "读书周"));
        assertEquals("读书周", text(event.getWindow().getDecorView(), R.id.tv_share_top_title));
        WebView wv = (WebView) event.findViewById(R.id.wv_activeweb);
        String url = shadowOf(wv).getLastLoadedUrl();
        // The address is the base URL, then /active.html?id= with active_id, then &is= with
        // act_page_url.
        assertEquals(server.baseUrl() + "/active.html?id=1&is=2", url);
        assertTrue(http(url.substring(server.baseUrl().length()), null).contains("<h1>读书周</h1>")); // 200, its page
        // A page start at the normal address leaves the activity open. The address with is=alert
        // finishes it.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        assertTrue(!event.isFinishing());
        shadowOf(wv).getWebViewClient().onPageStarted(wv, server.baseUrl() + "/active.html?id=1&is=alert", null);
        assertTrue(event.isFinishing());
    }
}
