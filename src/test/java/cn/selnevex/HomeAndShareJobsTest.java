/*
 * Drives the home feeds, the share detail and its comment, praise, stamp, share-sheet and picture
 * screens under Robolectric. Each test first builds its accounts, shares, topics and comments with
 * direct HTTP calls from AppRun, then acts as a user would on the screens. The static helpers at
 * the top wrap server endpoints and view lookups, and most of them poll through idleUntil, so a
 * check waits for asynchronous loads on the main looper instead of reading a view once. Where one
 * screen returns a result to another, the test delivers that result by hand. The last group covers
 * visitor prompts, page ends and refused empty input.
 */
package cn.selnevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.adapter.ClassifyAdapter;
import cn.selnevex.application.MApplication;
import cn.selnevex.fragment.PublishCameraImgFm;
import cn.selnevex.ui.DetailShareActivity;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.HomeBannerWebActivity;
import cn.selnevex.ui.HomeClassifyActivity;
import cn.selnevex.ui.HomeHotMoreLableActivity;
import cn.selnevex.ui.OthersPersonActivity;
import cn.selnevex.ui.ShowBigImgActivity;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.DiskCache;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static cn.selnevex.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-24 (home feeds, share detail, comments, praise and sharing) from the main screen on, and their rules. */
public class HomeAndShareJobsTest extends AppRun {

    /** A share as the app publishes it; returns its id. */
    static String publish(String token, int fun, String text, int pictures) throws Exception {
        // Delegates to AppRun.publish with the share endpoint; because that path has no
        // "Article"-free form issue, it also sends activity_id=0, as AppRun does for any path
        // containing "Article".
        return publish("/share/addShareArticle", token, fun, text, pictures);
    }

    /**
     * The text is put into the form without URL encoding, so callers pass plain ASCII words. "%23"
     * is an encoded '#', the same marker AppRun.publish sends when there are no pictures.
     */
    static void comment(String token, String id, String text) throws Exception {
        // type=1 and the '#' picture fields make a top-level text comment with no image; replies
        // are made through the screens instead.
        http("/share/addComment", "userToken=" + token + "&context=" + text + "&article_id=" + id + "&type=1&img_name=%23&image_path=%23");
    }

    /**
     * Reads only page 1 of the comment list, which is enough for the few comments these tests
     * make. The indexes the tests use (0, 1, 2, 3) are positions in that server order.
     */
    static JSONArray comments(String id) throws Exception {
        return new JSONObject(http("/share/getCommentList", "a_id=" + id + "&page=1")).getJSONArray("data");
    }

    /**
     * The detail endpoint returns the share as the first element of its "data" array. An empty
     * token is passed where the reader does not matter, as in the picture and visitor tests.
     */
    static JSONObject detail(String token, String id) throws Exception {
        return new JSONObject(http("/share/getShareArticleDetail", "userToken=" + token + "&a_id=" + id))
                .getJSONArray("data").getJSONObject(0);
    }

    /**
     * Downloads a URL completely (InputStream.readAllBytes needs Java 9 or later). Tests use it to
     * prove that an uploaded or saved picture has real content.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A view of a screen once it is there (the pages of a pager come with its first layout). */
    static <T extends View> T find(Activity screen, int id) throws Exception {
        // The view is polled instead of looked up once, because pager pages and fragment views
        // only exist after a layout pass has run on the main looper.
        idleUntil("view " + id, () -> screen.findViewById(id) != null);
        return screen.findViewById(id);
    }

    /**
     * A RecyclerView row exists only once it has been bound and laid out. idleUntil keeps idling
     * until the holder at this adapter position appears, and fails after 10 s otherwise.
     */
    static View row(RecyclerView rv, int position) throws Exception {
        // Callers scroll far rows into view (scrollToPosition) before asking, otherwise the holder
        // never appears and the wait times out.
        idleUntil("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a view, "" while the row or screen does not have it yet. */
    static String text(View parent, int id) {
        // Returns "" for a missing view instead of throwing, so idleUntil conditions can compare
        // text while a row is still being built. Because its parameter is a View, it is chosen
        // over AppRun.text(Object, int) for view arguments.
        TextView v = parent.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /**
     * Searches from the window's decor view, so views outside the content area, such as the top
     * bar title, are found too.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, as Robolectric records
     * it. Tests compare this with R.drawable ids to check praise and stamp icons without comparing
     * pixels.
     */
    static int drawn(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A tap at a fraction of a view's width, as the action strips read it. */
    static void tap(View v, double x) {
        // A DOWN then an UP at the same point, x at a fraction of the width and y at 5 px. For
        // example, 0.15 on a 300 px strip taps at 45 px, which the praise strip reads as its
        // praise part.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) (v.getWidth() * x), 5, 0));
    }

    /** A slow finger drag up a list that comes to rest (no fling), as a user pulls at its end for more. */
    static void drag(View v) {
        // Starts from the centre of the view, so the gesture lands inside the list whatever its
        // size.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves 100 px up over 1000 ms, about 0.1 px/ms. This is slow enough that no
        // fling starts, so the list comes to rest at its end, where load-more is triggered.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        // The UP is at the same point as the last MOVE, so no extra movement is added on release.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    /** The channel page of the home screen with its feed shown. */
    static RecyclerView channel(FirstPageActivity first) throws Exception {
        // Both tabs are clicked, the main tab first and then the channel tab, because the channel
        // page lives inside the home page.
        click(first, tv_first_tab_home);
        click(first, tv_home_tab_channel);
        RecyclerView feed = find(first, rv_home_first_dynamic);
        // The callers read row 0 as the header with the channel tiles and row 1 as the newest
        // share. Waiting for more than two rows means the feed has data, not just its fixed rows.
        idleUntil("the shares", () -> feed.getAdapter().getItemCount() > 2);
        return feed;
    }

    /** Opens the newest share of the channel feed in its detail, with its comments loaded. */
    static DetailShareActivity newest(FirstPageActivity first, int comments) throws Exception {
        // Opens the share at feed row 1, which is the last one published because the feed is
        // newest first.
        row(channel(first), 1).performClick();
        DetailShareActivity detail = next(first, DetailShareActivity.class);
        RecyclerView list = find(detail, rv_detail_comment);
        ViewPager pictures = find(detail, vp_header_detail_image);
        // Waits for the picture pager's adapter and for exactly the expected number of comments. A
        // count that is too high also keeps waiting until the timeout, so stray comments make the
        // test fail.
        idleUntil("the detail", () -> pictures.getAdapter() != null && list.getAdapter().getItemCount() == comments);
        return detail;
    }

    /**
     * Looks in the dialog Robolectric recorded last, which is the pop-up the previous click
     * opened.
     */
    static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    static String dialogText(int id) {
        return ((TextView) inDialog(id)).getText().toString();
    }

    /** Job 14: the banners of the home page, one opened in its web page. */
    @Test
    public void bannerOpensItsPage() throws Exception {
        // registered sets the account up on the server with labels 11 and 21; signIn then goes
        // through the SMS code screen and returns the main screen.
        FirstPageActivity first = signIn(registered("Banner reader"));
        click(first, tv_first_tab_home);
        ViewPager banners = find(first, vp_home_banner);
        // Waits for three banners and for at least one page view in the pager, because the click
        // below needs child 0 to exist.
        idleUntil("the banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3
                && banners.getChildCount() > 0);
        // The expected title and URL are taken from the server's own first banner, so the test
        // does not depend on what banner data the server holds.
        JSONObject banner = new JSONObject(http("/share/getBannerList", "page=1")).getJSONObject("data")
                .getJSONArray("Banner").getJSONObject(0);
        banners.getChildAt(0).performClick();
        HomeBannerWebActivity web = next(first, HomeBannerWebActivity.class);
        assertEquals(banner.getString("banner_title"), text(web, tv_share_top_title));
        // The shadow WebView records the URL it was asked to load, and this is compared with the
        // banner's html_path.
        String url = shadowOf((WebView) web.findViewById(wv_activeweb)).getLastLoadedUrl();
        assertEquals(banner.getString("html_path"), url);
    }

    /** Jobs 15, 16: hot topics, filtered by my labels, refreshed, back to top; one more label picked for the strip. */
    @Test
    public void hotTopicsByMyLabels() throws Exception {
        // Eight topics are posted under label 21 and the last one, "Topic8", under 11. That makes
        // Topic8 the newest overall, while the label-21 filter shows only the others.
        String author = token(registered("Topic author"));
        for (int i = 0; i < 9; i++)
            http("/share/addTopic", "userToken=" + author + "&context=Topic" + i + "&fun_id=" + (i < 8 ? 21 : 11)
                    + "&img_name=%23&image_path=%23");
        FirstPageActivity first = signIn(registered("Topic reader"));
        click(first, tv_first_tab_home);
        RecyclerView strip = find(first, rv_home_topic_fun), hot = find(first, rv_home_hot);
        // The reader's two labels fill the strip. With the unfiltered list, Topic8 comes first at
        // row 1, because the list is newest first.
        idleUntil("my two labels and the topics", () -> strip.getAdapter().getItemCount() == 2
                && hot.getAdapter().getItemCount() > 2 && text(row(hot, 1), tv_item_topic_content).startsWith("Topic8"));

        // Strip row 1 switches the list to the label whose topics show "跑步" as their label text,
        // as the next wait checks.
        row(strip, 1).performClick();
        idleUntil("running topics", () -> text(row(hot, 1), tv_item_topic_lable).equals("跑步"));
        // A new topic is posted under the same label before the refresh. It can then only appear
        // at row 1 if the refresh keeps the chosen label and reloads newest first.
        http("/share/addTopic", "userToken=" + author + "&context=Again&fun_id=21&img_name=%23&image_path=%23");
        ((SwipeRefreshLayout.OnRefreshListener) first.getSupportFragmentManager().getFragments().get(1)).onRefresh();
        // The refresh is called on fragment 1 directly instead of with a swipe gesture, so the
        // test does not depend on the pull distance.
        idleUntil("the new topic", () -> text(row(hot, 1), tv_item_topic_content).startsWith("Again"));

        // Scrolling far down must bring up the back-to-top button, which the wait checks before
        // clicking it.
        hot.scrollToPosition(7);
        View backTop = first.findViewById(iv_hot_backtop);
        idleUntil("the back-to-top button", () -> backTop.getVisibility() == View.VISIBLE);
        backTop.performClick();
        // The click has worked when position 0 is the first visible item again.
        idleUntil("the top", () -> ((LinearLayoutManager) hot.getLayoutManager()).findFirstVisibleItemPosition() == 0);

        ((View) first.findViewById(tv_home_topic_fun_more).getParent()).performClick();
        // The label picker is reached by clicking the parent of the "more" text, which is where
        // the click handler sits.
        HomeHotMoreLableActivity more = next(first, HomeHotMoreLableActivity.class);
        GridView grid = more.findViewById(gv_record_chosefun_top);
        // The grid shows 22 labels, the labels the reader does not yet have.
        idleUntil("the other labels", () -> grid.getAdapter().getCount() == 22);
        // The item is picked as a user tap would pick it; position and id are both 2.
        grid.performItemClick(null, 2, 2);
        click(more, tv_record_chosefun_publish);
        // Publishing ends the picker with result code 2120. Robolectric does not send that result
        // back to the opener by itself, so the next two lines take the intent the main screen
        // started and deliver the result to it.
        assertEquals(2120, shadowOf(more).getResultCode());
        Intent asked = shadowOf(first).getNextStartedActivityForResult().intent;
        shadowOf(first).receiveResult(asked, 2120, shadowOf(more).getResultIntent());
        // The strip grows to three, with the picked label "篮球" as the new last chip.
        idleUntil("the third label", () -> strip.getAdapter().getItemCount() == 3);
        assertEquals("篮球", text(row(strip, 2), tv_item_home_topic_fun_name));
    }

    /** A label without topics empties the hot list: no row of the topics before it stays. */
    @Test
    public void labelWithoutTopics() throws Exception {
        // Three topics are posted under label 11 only. The reader below has labels 11 and 73, so
        // choosing 73 should leave no topics.
        String author = token(registered("Topic writer"));
        for (int i = 0; i < 3; i++)
            http("/share/addTopic", "userToken=" + author + "&context=Shown" + i + "&fun_id=11&img_name=%23&image_path=%23");
        String phone = registered("Empty label reader");
        http("/user/setUserSecondFunLabels", "userToken=" + token(phone) + "&strAyy=11,73");
        FirstPageActivity first = signIn(phone);
        click(first, tv_first_tab_home);
        RecyclerView strip = find(first, rv_home_topic_fun), hot = find(first, rv_home_hot);
        // Row 3 must exist before the switch, so there are real topic rows that could stay on
        // screen afterwards.
        idleUntil("the topics", () -> strip.getAdapter().getItemCount() == 2 && hot.getAdapter().getItemCount() > 4 && row(hot, 3) != null);
        row(strip, 1).performClick();
        // Two rows remain, the list's fixed rows without any topic.
        idleUntil("no topics", () -> hot.getAdapter().getItemCount() == 2);
        // TopicAndPublishJobsTest.frame() lets a frame pass, so the RecyclerView lays out again.
        // childCount then shows that no views of the removed topics are still attached.
        TopicAndPublishJobsTest.frame();
        assertEquals(2, hot.getChildCount());
    }

    /** Hot topics' cache keeps the first page when a later one comes; the app opened again asks for the first page. */
    @Test
    public void hotTopicsCache() throws Exception {
        // 22 topics are enough to fill one page and leave some for a second page.
        String author = token(registered("Many topics"));
        for (int i = 0; i < 22; i++)
            http("/share/addTopic", "userToken=" + author + "&context=Many" + i + "&fun_id=11&img_name=%23&image_path=%23");
        String phone = registered("Cache reader");
        FirstPageActivity first = signIn(phone);
        click(first, tv_first_tab_home);
        RecyclerView hot = find(first, rv_home_hot);
        // A first page with 22 adapter rows, measured the same way as in channelPages.
        idleUntil("the first page", () -> hot.getAdapter().getItemCount() == 22);
        hot.scrollToPosition(21);
        // Waits until row 21 is laid out, so the drag happens at the real end of the list.
        row(hot, 21);
        // The observer is registered only now, so only the insertions made by the second page are
        // recorded.
        List<String> inserted = insertions(hot);
        drag(hot);
        idleUntil("the next page", () -> hot.getAdapter().getItemCount() > 22);
        // The new page must be reported as one range starting at 21, with as many rows as the
        // count grew. For example, a count going from 22 to 24 must record "21+2".
        assertEquals(Arrays.asList("21+" + (hot.getAdapter().getItemCount() - 22)), inserted);
        // After the second page has loaded, the disk cache under this key still starts with
        // "Many21", the newest topic of page one. So loading the later page did not overwrite the
        // cached first page.
        JSONObject cached = new JSONObject(DiskCache.getAsString("getTopicArticleList")).getJSONArray("data").getJSONObject(0);
        assertEquals("Many21", cached.getString("content"));

        // A topic posted after the cache was written can only show at the top if the reopened app
        // asks the server for page one instead of showing only what it cached.
        http("/share/addTopic", "userToken=" + author + "&context=Newest&fun_id=11&img_name=%23&image_path=%23");
        FirstPageActivity again = signIn(phone);
        click(again, tv_first_tab_home);
        RecyclerView list = find(again, rv_home_hot);
        idleUntil("the newest topic first", () -> text(row(list, 1), tv_item_topic_content).startsWith("Newest"));
    }

    /** Rule of 17: the channel feed comes 20 a page; the next page's rows are told to the list after those shown. */
    @Test
    public void channelPages() throws Exception {
        String author = token(registered("Page author"));
        // 22 one-picture shares under one label fill the channel feed's first page and leave two
        // for the next.
        for (int i = 0; i < 22; i++) publish(author, 22, "Page " + i, 1);
        RecyclerView feed = channel(signIn(registered("Page reader")));
        // The first page shows 22 adapter rows in the feed.
        idleUntil("the first page", () -> feed.getAdapter().getItemCount() == 22);
        feed.scrollToPosition(21);
        row(feed, 21);
        List<String> inserted = insertions(feed);
        drag(feed);
        // A slow drag at the end must load the second page.
        idleUntil("the next page", () -> feed.getAdapter().getItemCount() > 22);
        // The same rule as for hot topics: the new rows are reported once, from position 21, with
        // a count equal to the growth.
        assertEquals(Arrays.asList("21+" + (feed.getAdapter().getItemCount() - 22)), inserted);
    }

    /** Jobs 17, 18: the channel feed, a channel tile with its label chips, a share's label. */
    @Test
    public void channelFeedAndOneChannel() throws Exception {
        String author = token(registered("Share author"));
        // Two shares under labels 22 and 23, both of which belong to the channel opened below. The
        // yoga one is published second and so comes first in the feed.
        publish(author, 22, "Basketball today", 1);
        publish(author, 23, "Yoga morning", 2);
        FirstPageActivity first = signIn(registered("Channel reader"));
        RecyclerView feed = channel(first);
        assertEquals("Yoga morning", text(row(feed, 1), tv_item_quye_content));
        RecyclerView tiles = row(feed, 0).findViewById(rv_header_home_channel);
        // The header row holds eight channel tiles.
        assertEquals(8, tiles.getAdapter().getItemCount());

        row(tiles, 1).performClick();
        HomeClassifyActivity sport = next(first, HomeClassifyActivity.class);
        // Tile 1 opens a channel list titled "爱运动" that holds both shares.
        assertEquals("爱运动", text(sport, tv_share_top_title));
        RecyclerView list = find(sport, rv_classify_withfun), chips = find(sport, rv_classify_lablelist);
        // The channel shows three label chips and, unfiltered, the newest share first.
        idleUntil("sport shares", () -> chips.getAdapter().getItemCount() == 3
                && text(row(list, 0), tv_item_quye_content).equals("Yoga morning"));
        // Chip 1 filters the list to the other label, whose share then comes first and carries the
        // label text "篮球".
        row(chips, 1).findViewById(tv_classify_top_lable).performClick();
        idleUntil("basketball shares", () -> text(row(list, 0), tv_item_quye_content).equals("Basketball today"));
        assertEquals("篮球", text(row(list, 0), tv_item_quye_funlable));

        // Tapping a share's label in the feed opens the same channel screen.
        row(feed, 1).findViewById(tv_item_quye_funlable).performClick();
        HomeClassifyActivity yoga = next(first, HomeClassifyActivity.class);
        RecyclerView yogaList = find(yoga, rv_classify_withfun), yogaChips = find(yoga, rv_classify_lablelist);
        // The title is the channel's title, and the list starts with the tapped share's label
        // content.
        idleUntil("yoga shares", () -> text(yoga, tv_share_top_title).equals("爱运动")
                && text(row(yogaList, 0), tv_item_quye_content).equals("Yoga morning"));
        // The check expects chip row 2, the yoga label, to have white text.
        assertEquals(Color.WHITE, ((TextView) row(yogaChips, 2).findViewById(tv_classify_top_lable)).getCurrentTextColor());
    }

    /** Job 19: praise in the feed, stamp and praise in the detail; the lists follow and the server keeps it. */
    @Test
    public void praiseAndStamp() throws Exception {
        // The author's token is used only to publish. All actions after that are made by the
        // reader.
        String id = publish(token(registered("Praised author")), 41, "Praise me", 1);
        String phone = registered("Praising reader");
        FirstPageActivity first = signIn(phone);
        RecyclerView feed = channel(first);
        // The praise icon's parent is the action strip, so the tap at 0.15 of its width lands on
        // the praise part.
        tap((View) row(feed, 1).findViewById(iv_item_quye_praise).getParent(), 0.15);
        idleUntil("the praise", () -> text(row(feed, 1), tv_item_quye_praisesnum).equals("1"));
        assertEquals(R.drawable.zan_yaning_yes, drawn(row(feed, 1), iv_item_quye_praise));
        // Besides the row text and icon, the server has stored the praise for this reader.
        assertTrue(detail(token(phone), id).getBoolean("isPraise"));

        row(feed, 1).performClick();
        DetailShareActivity detail = next(first, DetailShareActivity.class);
        View page = detail.getWindow().getDecorView();
        // The detail shows the praise made in the feed, so it reads its state from the server.
        idleUntil("the detail", () -> text(page, tv_detail_header_praisesnum).equals("1"));
        assertEquals(R.drawable.zan_yaning_yes, drawn(page, iv_detail_header_nice));
        click(detail, iv_detail_header_stamp);
        // A stamp sets the stamp count to 1 and the praise count back to 0, so the two are kept
        // exclusive.
        idleUntil("the stamp", () -> text(page, tv_detail_header_stampnum).equals("1"));
        assertEquals("0", text(page, tv_detail_header_praisesnum));
        assertEquals(R.drawable.stamp_on, drawn(page, iv_detail_header_stamp));
        click(detail, iv_share_top_back);
        // Back ends the detail with result code 200. The result is delivered by hand because
        // Robolectric does not pass it to the feed itself.
        assertEquals(200, shadowOf(detail).getResultCode());
        shadowOf(first).receiveResult(detail.getIntent(), 200, shadowOf(detail).getResultIntent());
        // The feed row takes over the stamp from the returned result, with praise cleared and the
        // stamp icon on.
        idleUntil("the feed row", () -> text(row(feed, 1), tv_item_quye_stampnum).equals("1"));
        assertEquals("0", text(row(feed, 1), tv_item_quye_praisesnum));
        assertEquals(R.drawable.stamp_on, drawn(row(feed, 1), iv_item_quye_stamp));
        JSONObject held = detail(token(phone), id);
        // The server holds the same state: stamped, not praised, and one stamp.
        assertTrue(held.getBoolean("isStamp") && !held.getBoolean("isPraise") && held.getInt("stamp_number") == 1);

        // The same share, opened from its label's channel list, goes through the same return path
        // as the feed.
        row(feed, 1).findViewById(tv_item_quye_funlable).performClick();
        HomeClassifyActivity channel = next(first, HomeClassifyActivity.class);
        RecyclerView list = find(channel, rv_classify_withfun);
        idleUntil("the stamped share", () -> text(row(list, 0), tv_item_quye_stampnum).equals("1"));
        row(list, 0).performClick();
        DetailShareActivity again = next(channel, DetailShareActivity.class);
        idleUntil("the detail", () -> text(again, tv_detail_header_stampnum).equals("1"));
        // Praising again now clears the stamp, the reverse of the step above.
        click(again, iv_detail_header_nice);
        idleUntil("the praise", () -> text(again, tv_detail_header_praisesnum).equals("1"));
        click(again, iv_share_top_back);
        // The result goes to the channel screen that opened this detail, not to the feed.
        shadowOf(channel).receiveResult(again.getIntent(), 200, shadowOf(again).getResultIntent());
        idleUntil("the channel row", () -> text(row(list, 0), tv_item_quye_praisesnum).equals("1"));
        assertEquals("0", text(row(list, 0), tv_item_quye_stampnum));
        assertEquals(R.drawable.zan_yaning_yes, drawn(row(list, 0), iv_item_quye_praise));
    }

    /** Job 20: a share in detail with its pictures, thumbnails, comments, praisers and stampers. */
    @Test
    public void shareInDetail() throws Exception {
        // Three pictures, one comment, one praiser and one stamper are all created on the server,
        // each by its own account, before the reader opens the share.
        String id = publish(token(registered("Detail author")), 31, "Three pictures", 3);
        comment(token(registered("Commenter")), id, "Nice");
        // priaseOrStamp=0 is a praise and 1 is a stamp, the same endpoint the screens use.
        http("/share/priaseOrStamp", "userToken=" + token(registered("Praiser")) + "&a_id=" + id + "&priaseOrStamp=0");
        http("/share/priaseOrStamp", "userToken=" + token(registered("Stamper")) + "&a_id=" + id + "&priaseOrStamp=1");
        // newest waits for exactly the one comment made above.
        DetailShareActivity detail = newest(signIn(registered("Detail reader")), 1);
        ViewPager pictures = detail.findViewById(vp_header_detail_image);
        RecyclerView thumbs = detail.findViewById(rv_detail_thumbnail), comments = detail.findViewById(rv_detail_comment);
        assertEquals(3, pictures.getAdapter().getCount());
        assertEquals(3, thumbs.getAdapter().getItemCount());
        assertEquals("Three pictures", text(detail, tv_header_detail_content));
        // The browse count is 1, the reader's own visit.
        assertEquals("已有1人浏览", text(detail, tv_header_detail_browernum));
        assertEquals("Nice", text(row(comments, 0), tv_commentlist_content));
        assertEquals("Commenter", text(row(comments, 0), tv_commentlist_name_a));
        // Tapping thumbnail 2 moves the picture pager to page 2.
        row(thumbs, 2).findViewById(iv_quye_list_img_fromh).performClick();
        assertEquals(2, pictures.getCurrentItem());

        // The praise tab shows the praisers' list.
        click(detail, tv_detail_praise);
        RecyclerView praisers = detail.findViewById(rv_detail_praise), stampers = detail.findViewById(rv_detail_stamp);
        assertEquals(View.VISIBLE, praisers.getVisibility());
        assertEquals("Praiser", text(row(praisers, 0), tv_home_praiselist_name));
        // With the stamp tab chosen, the stamper is listed and the comment list is hidden.
        click(detail, tv_detail_stamp);
        assertEquals("Stamper", text(row(stampers, 0), tv_home_praiselist_name));
        assertEquals(View.GONE, comments.getVisibility());
    }

    /** Jobs 21, 22: a comment, one with a camera picture (after another detail was open), a reply, my comment deleted. */
    @Test
    public void commentReplyAndDelete() throws Exception {
        // One other account's comment is made first, so the reply below has someone to answer and
        // the comment to delete is not at row 0.
        String id = publish(token(registered("Commented author")), 51, "Talk about it", 1);
        comment(token(registered("Other commenter")), id, "First");
        DetailShareActivity detail = newest(signIn(registered("Comment writer")), 1);
        RecyclerView list = detail.findViewById(rv_detail_comment);
        type(detail, et_detailpage_say, "Plain words");
        click(detail, iv_detailpage_send);
        // Sending adds the comment at the end of the list and updates the header count to 2.
        idleUntil("my comment", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Plain words", text(row(list, 1), tv_commentlist_content));
        assertEquals("2", text(detail, tv_detail_header_commentnum));

        // Opening the author's profile and another detail, then closing that detail, checks that
        // the picture comment below still goes into the first detail.
        click(detail, iv_header_detail_avatar);
        OthersPersonActivity others = next(detail, OthersPersonActivity.class);
        RecyclerView history = find(others, share_list);
        idleUntil("his shares", () -> history.getAdapter().getItemCount() > 1);
        row(history, 0).performClick();
        next(others, DetailShareActivity.class).finish();
        click(detail, iv_detailpage_postimg);
        // The picture source is chosen at list item 1 of the alert dialog, which starts the camera
        // intent.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The camera result is delivered as a bitmap under the "data" extra, as a camera app
        // returns its thumbnail.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        type(detail, et_detailpage_say, "With a picture");
        click(detail, iv_detailpage_send);
        idleUntil("my picture comment", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(iv_commentlist_content_img).getVisibility());
        // The server stored the picture comment as comment 2, with an image URL that returns
        // bytes.
        assertTrue(fetch(comments(id).getJSONObject(2).getString("img_url")).length > 0);

        // Tapping the other commenter's row offers "回复" as its action.
        row(list, 0).findViewById(ll_commentlist_layout).performClick();
        assertEquals("回复", dialogText(tv_pop_sharedetail_do));
        inDialog(tv_pop_sharedetail_do).performClick();
        // Choosing reply puts the other commenter's name into the input hint.
        assertEquals("回复 Other commenter : ", ((TextView) detail.findViewById(et_detailpage_say)).getHint().toString());
        type(detail, et_detailpage_say, "I agree");
        click(detail, iv_detailpage_send);
        idleUntil("my reply", () -> list.getAdapter().getItemCount() == 4);
        // The new row shows the reply prefix in front of the text.
        assertEquals("回复Other commenter: I agree", text(row(list, 3), tv_commentlist_content));
        JSONArray held = comments(id);
        // On the server, the reply's review_user_id is the author of comment 0.
        assertEquals(held.getJSONObject(0).getString("create_user_id"), held.getJSONObject(3).getString("review_user_id"));

        // The real token is saved so it can be put back after the refused delete.
        String token = SPUtils.get(detail, "access_token", "").toString();
        SPUtils.put(detail, "access_token", "expired"); // a delete the server refuses leaves it listed
        row(list, 1).findViewById(ll_commentlist_layout).performClick();
        inDialog(tv_pop_sharedetail_do).performClick();
        // Nothing visible changes when the delete is refused, so there is nothing to poll for. The
        // test waits one second for the answer and then idles the looper once.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The refused delete leaves both the list and the header count at 4.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("4", text(detail, tv_detail_header_commentnum));
        SPUtils.put(detail, "access_token", token);
        row(list, 1).findViewById(ll_commentlist_layout).performClick();
        // On the user's own comment the dialog title is "删除评论?".
        assertEquals("删除评论?", dialogText(tv_pop_sharedetail_tit));
        inDialog(tv_pop_sharedetail_do).performClick();
        // The delete removes the row and lowers the count to 3.
        idleUntil("my comment gone", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("3", text(detail, tv_detail_header_commentnum));
        // On the server, the picture comment has moved up to index 1.
        assertEquals("With a picture", comments(id).getJSONObject(1).getString("context"));
    }

    /** Job 23: a share shared through the share sheet and reported by a reader, then deleted by its author. */
    @Test
    public void shareReportAndDelete() throws Exception {
        // The author's phone is kept so the same account can sign in later and delete the share.
        String authorPhone = registered("Sharing author");
        String id = publish(token(authorPhone), 61, "Share me", 1);
        DetailShareActivity detail = newest(signIn(registered("Sharing reader")), 0);
        click(detail, iv_share_top_right);
        // For a reader the share sheet hides the delete option.
        assertEquals(View.GONE, ((View) inDialog(iv_dialog_share_delete).getParent()).getVisibility());
        inDialog(iv_dialog_share_wx).performClick();
        // The share is proven by a log entry under the tag "share成功", whose message names the
        // platform.
        idleUntil("the share", () -> ShadowLog.getLogsForTag("share成功").size() > 0);
        assertEquals("WEIXIN", ShadowLog.getLogsForTag("share成功").get(0).msg);
        click(detail, iv_share_top_right);
        // The reader's report ends with the toast "举报成功".
        inDialog(iv_dialog_share_report).performClick();
        assertEquals("举报成功", toast());

        // The author signs in on a new main screen and opens the same share, which is the only one
        // here without comments.
        DetailShareActivity mine = newest(signIn(authorPhone), 0);
        click(mine, iv_share_top_right);
        // For the author the sheet hides the report option.
        assertEquals(View.GONE, ((View) inDialog(iv_dialog_share_report).getParent()).getVisibility());
        inDialog(iv_dialog_share_delete).performClick();
        // Deleting asks for confirmation in a second dialog, whose positive button is clicked
        // here.
        inDialog(iv_dialog_visitor_positive).performClick();
        idleUntil("the share deleted", mine::isFinishing);
        // After the delete the server answers "failed" for this share.
        assertEquals("failed", new JSONObject(http("/share/getShareArticleDetail", "a_id=" + id)).getString("code"));
    }

    /** A share without pictures goes through the share sheet too. */
    @Test
    public void shareWithoutPictures() throws Exception {
        // With zero pictures, AppRun.publish sends '#' for both picture fields.
        publish(token(registered("Plain author")), 62, "Only words", 0);
        DetailShareActivity detail = newest(signIn(registered("Plain reader")), 0);
        click(detail, iv_share_top_right);
        inDialog(iv_dialog_share_wx).performClick();
        // Sharing still succeeds, shown by the same log tag.
        idleUntil("the share", () -> ShadowLog.getLogsForTag("share成功").size() > 0);
    }

    /** Job 24: a picture of a share full screen, paged to the next one and saved to the app's picture folder. */
    @Test
    public void pictureFullScreenAndSaved() throws Exception {
        // Three pictures, so the full-screen pager can move to a second one.
        String id = publish(token(registered("Picture author")), 71, "Big pictures", 3);
        DetailShareActivity detail = newest(signIn(registered("Picture saver")), 0);
        ((ViewPager) detail.findViewById(vp_header_detail_image)).getChildAt(0).performClick();
        ShowBigImgActivity big = next(detail, ShowBigImgActivity.class);
        ViewPager pager = big.findViewById(vp_showbigimg);
        // The full-screen pager holds all three pictures of the share.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Saving needs external storage, so Robolectric's shadow reports it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(PublishCameraImgFm.mPhotoPath);
        // The folder may already hold files from earlier tests, so the count before is kept for
        // comparison.
        int before = folder.exists() ? folder.list().length : 0;
        click(big, tv_bigimg_save);
        // The toast that starts with "已保存到" shows the save has finished.
        idleUntil("the saved picture", () -> ShadowToast.getLatestToast() != null && toast().startsWith("已保存到"));
        File[] saved = folder.listFiles();
        assertEquals(before + 1, saved.length);
        // Files are sorted by path, and the last one is taken as the new one.
        Arrays.sort(saved);
        String url = detail("", id).getJSONArray("images").getString(1);
        // The saved file must be byte for byte the server's second picture, the page shown.
        assertTrue(Arrays.equals(fetch(url), Files.readAllBytes(saved[saved.length - 1].toPath())));
    }

    // ---- the rules the jobs rest on: visitors, paging, empty input ----

    /** The sign-in dialog for visitors is showing; it is closed for the next attempt. */
    static void askedToSignIn() {
        // Dismissing the dialog matters. getLatestDialog keeps returning the same dialog, so
        // without it the next check could pass on an old dialog that is still showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && d.findViewById(tv_dialog_visitor_login) != null);
        d.dismiss();
    }

    /** A visitor may read shares, but praising, commenting, sharing and adding a hot-topic label ask him to sign in. */
    @Test
    public void visitorIsAskedToSignIn() throws Exception {
        // The share is posted by a real account, then read as a visitor.
        String id = publish(token(registered("Visited author")), 81, "Visitors look", 1);
        MainActivity main = launch(MainActivity.class);
        try {
            // The visitor entry on the first screen leads to the main screen without signing in.
            click(main, tv_reg_visitor);
            FirstPageActivity first = next(main, FirstPageActivity.class);
            View item = row(channel(first), 1);
            tap((View) item.findViewById(iv_item_quye_praise).getParent(), 0.15);
            // Praising from the feed asks the visitor to sign in.
            askedToSignIn();
            ((View) first.findViewById(tv_home_topic_fun_more).getParent()).performClick();
            // The label picker asks for sign-in as well and does not open, as the next line
            // checks.
            askedToSignIn();
            assertNull(shadowOf(first).getNextStartedActivity());

            // Reading a share still works for a visitor.
            item.performClick();
            DetailShareActivity detail = next(first, DetailShareActivity.class);
            idleUntil("the detail", () -> text(detail, tv_header_detail_content).equals("Visitors look"));
            click(detail, iv_detail_header_nice);
            askedToSignIn();
            type(detail, et_detailpage_say, "Hello");
            click(detail, iv_detailpage_send);
            askedToSignIn();
            click(detail, iv_share_top_right);
            askedToSignIn();
            // None of the refused actions reached the server: there are no praises and no
            // comments.
            assertEquals(0, detail("", id).getInt("praise_number") + detail("", id).getInt("comment_number"));
        } finally {
            // isVisitorLogin is a static field shared by the whole test run, so it is reset even
            // if a check fails, keeping later tests signed in as real accounts.
            MApplication.isVisitorLogin = false;
        }
    }

    /** A label's shares come 20 a page with the footer shown; the list grows at its end until a short page ends it. */
    @Test
    public void labelPagingEnds() throws Exception {
        String author = token(registered("Prolific author"));
        // 22 shares under one label make one full page of 20 and a short second page of 2.
        for (int i = 0; i < 22; i++) publish(author, 83, "Pet " + i, 1);
        FirstPageActivity first = signIn(registered("Paging reader"));
        row(channel(first), 1).findViewById(tv_item_quye_funlable).performClick();
        HomeClassifyActivity pets = next(first, HomeClassifyActivity.class);
        RecyclerView list = find(pets, rv_classify_withfun);
        // The first page shows 21 rows, 20 shares and the footer, with the newest share first.
        idleUntil("the first page", () -> list.getAdapter().getItemCount() == 21);
        assertEquals("Pet 21", text(row(list, 0), tv_item_quye_content));
        list.scrollToPosition(20);
        View footer = row(list, 20);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The footer is visible and as tall as the height the adapter reports.
        assertTrue(footer.getHeight() > 0 && footer.getHeight() == ((ClassifyAdapter) list.getAdapter()).getFooterHeight());
        List<String> inserted = insertions(list);
        // The loop drags for more until the footer hides. The cap of 10 pages stops a list that
        // never ends.
        for (int pages = 1; footer.getVisibility() == View.VISIBLE; pages++) {
            assertTrue(pages < 10);
            int had = list.getAdapter().getItemCount();
            list.scrollToPosition(had - 1);
            row(list, had - 1);
            drag(list);
            idleUntil("the next page", () -> list.getAdapter().getItemCount() > had);
        }
        // Only one load added rows: the last 2 shares were inserted at 20, in front of the footer.
        assertEquals(Arrays.asList("20+2"), inserted);
    }

    /** An empty comment is refused before any request; so is leaving the label picker with no label picked. */
    @Test
    public void emptyCommentAndNoLabelRefused() throws Exception {
        String id = publish(token(registered("Quiet author")), 82, "Say something", 1);
        FirstPageActivity first = signIn(registered("Quiet reader"));
        DetailShareActivity detail = newest(first, 0);
        // Whitespace alone counts as empty.
        type(detail, et_detailpage_say, "   ");
        click(detail, iv_detailpage_send);
        assertEquals("评论内容不能为空", toast());
        // The refused text stays in the input, and nothing reaches the server.
        assertEquals("   ", text(detail, et_detailpage_say));
        assertEquals(0, comments(id).length());

        ((View) first.findViewById(tv_home_topic_fun_more).getParent()).performClick();
        HomeHotMoreLableActivity more = next(first, HomeHotMoreLableActivity.class);
        // Publishing with no label picked is refused with a toast, and the picker stays open.
        click(more, tv_record_chosefun_publish);
        assertEquals("请选择兴趣标签", toast());
        assertFalse(more.isFinishing());
    }
}
