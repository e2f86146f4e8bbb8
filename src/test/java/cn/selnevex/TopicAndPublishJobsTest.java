/*
 * Tests the topic and publish flows: reading, following, joining, deleting and reporting topics,
 * and publishing shares and topics with pictures, each from a signed-in user on the main screen. A
 * fake media provider lists the static pictures list, and the before-method fills that list with
 * eight generated PNG files. Tests drive screens through the inherited helpers and set up other
 * users' topics and comments directly through server endpoints. Results come back from the
 * server's read endpoints. MApplication's static picture selection is shared across screens and
 * tests, so the before-method resets it.
 */
package cn.selnevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import cn.selnevex.application.MApplication;
import cn.selnevex.fragment.RecordFragment;
import cn.selnevex.ui.*;
import cn.selnevex.utils.SPUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.*;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Topics and publishing (issue 11): jobs 25-28, 37, 38 and their rules, from the signed-in main screen. */
public class TopicAndPublishJobsTest extends AppRun {
    /** The device's pictures, as MediaStore lists them. */
    static final List<File> pictures = new ArrayList<>();

    /** The device's media provider: rows of the pictures; a scanned file (a camera's output) joins them. */
    public static class Media extends ContentProvider {
        /**
         * Only query and call are used; the other methods answer with null or zero.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets all pictures, whatever the URI, projection or selection, with the file
         * path and its last-modified time as the date taken.
         */
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, "datetaken"});
            for (File f : pictures) c.addRow(new Object[] {f.getPath(), f.lastModified()});
            return c;
        }
        @Override public Bundle call(String method, String path, Bundle extras) {
            // A scanned file joins the list, so later gallery queries list it too.
            pictures.add(new File(path));
            Bundle b = new Bundle();
            // The returned id is the file's index in pictures; with the eight starting files the
            // first scanned one gets id 8, which job37 reads back with parseId.
            b.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size() - 1));
            return b;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A device with mounted storage and eight small pictures in the app's pictures folder. */
    @Before
    public void device() throws Exception {
        // The selection lives in static fields, so anything a previous test picked is dropped.
        MApplication.selectedImage.clear();
        // Eight bitmap slots, one for each picture that can be selected.
        MApplication.selectedBitmap = new Bitmap[8];
        pictures.clear();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Widths 60 to 67 px give each file different content; timestamps one minute apart give a
        // fixed order by date taken.
        for (int i = 0; i < 8; i++) {
            File f = new File(dir, "p" + i + ".png");
            ImageIO.write(new BufferedImage(60 + i, 40, BufferedImage.TYPE_INT_RGB), "png", f);
            f.setLastModified(1500000000000L + i * 60000);
            pictures.add(f);
        }
        // The picker checks storage state; rules_pickerWithoutStorage later unmounts it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under the "media" authority, the one MediaStore URIs use.
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    /** Runs the looper with the clock moving: layout passes. */
    static void frame() {
        // 200 ms of looper time is enough for posted layout passes to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * An AdapterView with no adapter yet counts as -1, so waits on a count keep polling rather
     * than failing before data arrives.
     */
    static int count(View list) {
        if (list instanceof RecyclerView) return ((RecyclerView) list).getAdapter().getItemCount();
        return ((AdapterView<?>) list).getAdapter() == null ? -1 : ((AdapterView<?>) list).getAdapter().getCount();
    }

    /** The view with this id in a dialog shown. */
    static View inDialog(int id) {
        // Returns the view from the first dialog that is showing and contains the id; dismissed
        // dialogs are skipped even if still recorded.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d.findViewById(id);
        throw new AssertionError("no dialog shows " + id);
    }

    /**
     * getChildAt only covers rows on screen, so the position is made relative to the first visible
     * one; with row 3 first visible, row 5 is child 2.
     */
    static View cell(View list, int i) {
        // A layout pass first, so the children match the adapter's current data.
        frame();
        return ((AdapterView<?>) list).getChildAt(i - ((AdapterView<?>) list).getFirstVisiblePosition());
    }

    static void item(View list, int i) {
        ((AdapterView<?>) list).performItemClick(cell(list, i), i, i);
    }

    /**
     * The tick listener sits on the image inside the grid cell, not on the cell itself.
     */
    static void tick(Activity picker, int i) {
        cell(picker.findViewById(R.id.id_gridView), i).findViewById(R.id.id_item_image).performClick();
    }

    /** The picker's gallery page, with n pictures. */
    static void gallery(Activity picker, int n) throws Exception {
        click(picker, R.id.tv_record_chose_pic);
        idleUntil("the pictures", () -> count(picker.findViewById(R.id.id_gridView)) == n);
    }

    /** The grid of the labels I chose, on the label screen. */
    static View labels(PublishChoseLableActivity lable) throws Exception {
        // Two fragments mean the label screen has loaded; the first one holds the chosen labels.
        idleUntil("the labels", () -> lable.getSupportFragmentManager().getFragments().size() == 2);
        return lable.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Hands a finished screen's result to its caller, as Android would. */
    static void result(Activity caller, Activity done) throws Exception {
        // Robolectric does not pass results between activities, so the finished screen's code and
        // data are handed to the caller here.
        idleUntil(done.getClass().getSimpleName() + " finished", done::isFinishing);
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static View row(Activity a, int listId, int i) {
        frame();
        return ((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(i).itemView;
    }

    /** A tap at a fraction of the width of DetailTopicActivity's header row. */
    static void touch(Activity detail, double at) {
        // The header row is the follow count's parent view.
        View v = (View) detail.findViewById(R.id.tv_topic_detail_focusnum).getParent();
        frame();
        // DOWN then UP at the same point 5 px from the top; 1.5/6 and 4.5/6 are the centres of the
        // second and fifth sixths of the row.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) (v.getWidth() * at), 5, 0));
    }

    static String token(Activity a) {
        return SPUtils.get(a, "access_token", "").toString();
    }

    /** The "data" of the server's answer to a setup request or a read. */
    static Object data(String path, String form) throws Exception {
        // Returns only the "data" member, so callers cast it to the object or array the endpoint
        // sends.
        return new JSONObject(http(path, form)).get("data");
    }

    /** A topic on label 11 published through the server's endpoint, or a comment on one; its id. */
    static String topic(String token, String topicId, String text) throws Exception {
        // A null topicId publishes a topic, while any id adds a comment to that topic; both go to
        // label 11 with img_name and image_path set to %23, the URL form of #, and the text
        // URL-encoded as UTF-8.
        return ((JSONObject) data(topicId == null ? "/share/addTopic" : "/share/addTopicComment", "type=1&fun_id=11&topic_id=" + topicId
                + "&img_name=%23&image_path=%23&userToken=" + token + "&context=" + URLEncoder.encode(text, "UTF-8"))).getString("id");
    }

    static JSONArray shares(Activity a, String fun) throws Exception {
        // lastId=-1 asks for the first page of my shares under one label; "N" is used for all of
        // them.
        return ((JSONObject) data("/share/myRecord_18", "lastId=-1&funId=" + fun + "&userToken=" + token(a))).getJSONArray("share");
    }

    static JSONArray comments(String topicId) throws Exception {
        return (JSONArray) data("/share/getTopicCommentList_18", "lastId=-1&topicId=" + topicId);
    }

    /** Opens row i of a topic list of the main screen. */
    static DetailTopicActivity open(FirstPageActivity first, int listId, int i) throws Exception {
        while (shadowOf(first).getNextStartedActivity() != null) ;
        // row waits a frame so the view holder exists before clicking it.
        row(first, listId, i).performClick();
        DetailTopicActivity detail = next(first, DetailTopicActivity.class);
        assertNull("started once", shadowOf(first).getNextStartedActivity());
        idleUntil("the topic", () -> text(detail, R.id.tv_topic_detail_name).length() > 0);
        return detail;
    }

    /** Opens the newest topic of the home page's hot list. */
    static DetailTopicActivity hot(FirstPageActivity first, String text) throws Exception {
        click(first, R.id.tv_first_tab_home);
        // Polls with a frame each time until row 1 of the hot list starts with the wanted text, so
        // a list still showing older topics is not opened.
        idleUntil("the hot list", () -> {
            frame();
            RecyclerView.ViewHolder h = ((RecyclerView) first.findViewById(R.id.rv_home_hot)).findViewHolderForAdapterPosition(1);
            return h != null && text(h.itemView, R.id.tv_item_topic_content).startsWith(text);
        });
        return open(first, R.id.rv_home_hot, 1);
    }

    /** The record page's topic tab ("my topics"), reloaded as a pull does. */
    static void myTopics(FirstPageActivity first, int n) throws Exception {
        click(first, R.id.tv_first_tab_record);
        click(first, R.id.tv_quye_tab_licheng);
        // Calls onRefresh on each RecordFragment found, as a pull-to-refresh would, so topics
        // created through the server after the list loaded appear.
        for (Fragment f : first.getSupportFragmentManager().getFragments())
            if (f instanceof RecordFragment) ((RecordFragment) f).onRefresh();
        // The list holds one more entry than there are topics.
        idleUntil("my topics", () -> count(first.findViewById(R.id.rv_record_topiclist)) == n + 1);
    }

    @Test
    public void job25_readTopic() throws Exception {
        String other = token(registered("话题主"));
        // The inner call creates the topic and returns its id; the outer call comments on it.
        topic(other, topic(other, null, "去哪跑步"), "河边");
        FirstPageActivity first = signIn(registered("读者"));
        DetailTopicActivity detail = hot(first, "去哪跑步");
        assertEquals("去哪跑步", text(detail, R.id.tv_topic_detail_content));
        // Three rows for a topic with one comment, so the comment appears at row 1.
        idleUntil("the discussion", () -> count(detail.findViewById(R.id.rv_topic_detailpage)) == 3);
        assertEquals("河边", text(row(detail, R.id.rv_topic_detailpage, 1), R.id.tv_item_topicdetail_content));
        topic(token(first), null, "我的话题");
        myTopics(first, 1);
        assertEquals("我的话题", text(open(first, R.id.rv_record_topiclist, 0), R.id.tv_topic_detail_content));
    }

    @Test
    public void job26_followTopic() throws Exception {
        String id = topic(token(registered("话题主")), null, "一起读书吧");
        FirstPageActivity first = signIn(registered("关注者"));
        DetailTopicActivity detail = hot(first, "一起读书吧");
        String read = "topicId=" + id + "&userToken=" + token(first);
        // A tap on the second sixth follows the topic; the count goes to 1 and the server reports
        // the reader as following.
        touch(detail, 1.5 / 6);
        idleUntil("followed", () -> text(detail, R.id.tv_topic_detail_focusnum).equals("1"));
        assertTrue(http("/share/getShareTopicDetail", read).contains("\"isAttention\":true"));
        // Visiting my topics in between checks that following survives the main screen reloading;
        // the detail screen is then tapped again to unfollow.
        myTopics(first, 1);
        touch(detail, 1.5 / 6);
        idleUntil("unfollowed", () -> text(detail, R.id.tv_topic_detail_focusnum).equals("0"));
        assertTrue(http("/share/getShareTopicDetail", read).contains("\"isAttention\":false"));
    }

    @Test
    public void job27_joinTopic() throws Exception {
        String other = token(registered("书友"));
        String id = topic(other, null, "晒书架");
        topic(other, id, "很乱");
        FirstPageActivity first = signIn(registered("参与者"));
        DetailTopicActivity detail = hot(first, "晒书架");
        // A tap on the fifth sixth opens the join screen.
        touch(detail, 4.5 / 6);
        DetailTopicJoinActivity join = next(detail, DetailTopicJoinActivity.class);
        click(join, R.id.tv_pub_topic_pub);
        // Publishing with nothing written is refused before any request.
        assertEquals("话题内容不能为空", toast());
        // The first image tile opens the picker.
        item(join.findViewById(R.id.gv_pub_topic_images), 0);
        PublishChoseActivity picker = next(join, PublishChoseActivity.class);
        gallery(picker, 8);
        // Seven ticks, but the picker stops at six, as the continue label shows.
        for (int i = 0; i < 7; i++) tick(picker, i);
        assertEquals("继续(6/6)", text(picker, R.id.tv_fm_img_continue));
        click(picker, R.id.tv_fm_img_continue);
        result(join, picker);
        // The grid shows six pictures, the most a comment takes.
        assertEquals(6, count(join.findViewById(R.id.gv_pub_topic_images)));
        type(join, R.id.et_pub_topic_content, "整整齐齐");
        click(join, R.id.tv_pub_topic_pub);
        result(detail, join);
        // The new comment brings the rows from three to four, and the server keeps all six
        // pictures.
        idleUntil("the comment", () -> count(detail.findViewById(R.id.rv_topic_detailpage)) == 4);
        assertEquals(6, comments(id).getJSONObject(0).getJSONArray("img_url").length());
        // a reply to the other's comment
        row(detail, R.id.rv_topic_detailpage, 2).performClick();
        inDialog(R.id.tv_pop_sharedetail_do).performClick();
        join = next(detail, DetailTopicJoinActivity.class);
        // Replying puts the other user's name in the hint.
        assertEquals("回复书友", ((TextView) join.findViewById(R.id.et_pub_topic_content)).getHint().toString());
        type(join, R.id.et_pub_topic_content, "同感");
        click(join, R.id.tv_pub_topic_pub);
        result(detail, join);
        idleUntil("the reply", () -> count(detail.findViewById(R.id.rv_topic_detailpage)) == 5);
        // The reply is shown with that prefix, and the server stores it as type "2".
        assertEquals("回复书友: 同感", text(row(detail, R.id.rv_topic_detailpage, 1), R.id.tv_item_topicdetail_content));
        assertEquals("2", comments(id).getJSONObject(0).getString("type"));
    }

    @Test
    public void job28_deleteCommentShareReportDeleteTopic() throws Exception {
        String id = topic(token(registered("雨天")), null, "雨天做什么");
        FirstPageActivity first = signIn(registered("评论者"));
        topic(token(first), id, "看电影");
        // d is a second name for the detail screen, for use inside the lambdas.
        DetailTopicActivity detail = hot(first, "雨天做什么"), d = detail;
        // A topic of my own, deleted later from my topics.
        String mine = topic(token(first), null, "要删的话题");
        idleUntil("the discussion", () -> count(d.findViewById(R.id.rv_topic_detailpage)) == 3);
        // Tapping my own comment asks whether to delete it.
        row(detail, R.id.rv_topic_detailpage, 1).performClick();
        assertEquals("删除评论？", ((TextView) inDialog(R.id.tv_pop_sharedetail_tit)).getText().toString());
        inDialog(R.id.tv_pop_sharedetail_do).performClick();
        idleUntil("the comment deleted", () -> count(d.findViewById(R.id.rv_topic_detailpage)) == 2);
        assertEquals(0, comments(id).length());
        // share, then report the other's topic
        click(detail, R.id.iv_share_top_right);
        // The share dialog hides its delete option for a topic that isn't mine.
        assertEquals(View.GONE, ((View) inDialog(R.id.iv_dialog_share_delete).getParent()).getVisibility());
        View wx = inDialog(R.id.iv_dialog_share_wx);
        wx.performClick();
        // Choosing WeChat closes the dialog; the share is checked through the log line tagged
        // ShareAction, which holds platform, link and title.
        assertFalse(wx.isShown());
        assertEquals("WEIXIN " + server.baseUrl() + "/topic.html?id=" + id + " 雨天做什么",
                ShadowLog.getLogsForTag("ShareAction").get(0).msg);
        click(detail, R.id.iv_share_top_right);
        inDialog(R.id.iv_dialog_share_report).performClick();
        // The report reaches the server with the topic's id.
        idleUntil("the report", () -> server.reports().toString().contains("topic_id=" + id));
        // delete my own topic, from my topics
        myTopics(first, 1);
        DetailTopicActivity own = open(first, R.id.rv_record_topiclist, 0);
        click(own, R.id.iv_share_top_right);
        // Delete, then the confirm button of the dialog that follows.
        inDialog(R.id.iv_dialog_share_delete).performClick();
        inDialog(R.id.iv_dialog_visitor_positive).performClick();
        idleUntil("the topic deleted", own::isFinishing);
        // The screen finishes with this result code so the caller can drop the topic.
        assertEquals(322, shadowOf(own).getResultCode());
        // The server answers "failed" for the deleted topic.
        assertTrue(http("/share/getShareTopicDetail", "topicId=" + mine).contains("failed"));
        // Only the list's extra entry remains.
        idleUntil("my topics emptied", () -> count(first.findViewById(R.id.rv_record_topiclist)) == 1);
    }

    @Test
    public void job37_publishShare() throws Exception {
        FirstPageActivity first = signIn(registered("发布者"));
        // The main screen's publish menu offers share and topic.
        first.openPubMeun();
        inDialog(R.id.tv_first_pub_share).performClick();
        PublishChoseActivity picker = next(first, PublishChoseActivity.class);
        // the camera page first, its tab lit: the test plays the camera
        assertEquals(picker.getResources().getColor(R.color.sansansan),
                ((TextView) picker.findViewById(R.id.tv_record_chose_camera)).getCurrentTextColor());
        click(picker, R.id.tv_fm_camera_take);
        Intent camera = shadowOf(picker).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output Uri names an index into pictures; the file at that index gets an 80
        // by 60 JPEG, as a camera would write.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", pictures.get((int) ContentUris.parseId(out)));
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        PublishFilterActivity filter = next(picker, PublishFilterActivity.class);
        // The shot becomes the first selected picture; the provider's call added it as index 8.
        assertEquals(pictures.get(8).getPath(), MApplication.selectedImage.get(0));
        // Filter item 1 is the add tile; it closes the filter screen and returns to the picker.
        item(filter.findViewById(R.id.mhs_record_filter_pic), 1); // the add tile: back to the picker
        assertTrue(filter.isFinishing());
        // the gallery page: one of the common pictures, one from the folder list
        gallery(picker, 9);
        tick(picker, 1);
        click(picker, R.id.tv_fm_img_dir_name);
        // Item 1 of the folder list in the popup switches the grid to one folder.
        item(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir), 1);
        AdapterView<?> grid = picker.findViewById(R.id.id_gridView);
        int p0 = 0;
        while (!grid.getAdapter().getItem(p0).equals("p0.png")) p0++;
        tick(picker, p0);
        // The shot, one gallery picture and p0.png make three of at most eight.
        assertEquals("继续(3/8)", text(picker, R.id.tv_fm_img_continue));
        click(picker, R.id.tv_fm_img_continue);
        filter = next(picker, PublishFilterActivity.class);
        item(filter.findViewById(R.id.mhs_record_filter_pic), 2);
        // Picture 2 is chosen on the filter screen and filter 3 applied to it.
        item(filter.findViewById(R.id.mhs_record_filter_filter), 3);
        click(filter, R.id.iv_record_filter_use);
        PublishPreviewActivity preview = next(filter, PublishPreviewActivity.class);
        // The preview grid has four entries for three pictures.
        assertEquals(4, count(preview.findViewById(R.id.gv_record_publish_list)));
        type(preview, R.id.et_record_publish_content, "湖边的早晨");
        click(preview, R.id.tv_record_publish_chosefun);
        PublishChoseLableActivity lable = next(preview, PublishChoseLableActivity.class);
        // Label 1 of the chosen list gives the share secondFunID 21.
        item(labels(lable), 1);
        click(lable, R.id.tv_record_chosefun_publish);
        idleUntil("the share", () -> shares(first, "N").length() == 1);
        JSONObject share = shares(first, "N").getJSONObject(0);
        assertEquals("湖边的早晨", share.getString("context"));
        assertEquals("21", share.getString("secondFunID"));
        assertEquals(3, share.getJSONArray("images").length());
        // Each image URL must serve a non-empty file.
        for (int i = 0; i < 3; i++) // every picture is on the server
            assertTrue(new URL(share.getJSONArray("images").getString(i)).openStream().readAllBytes().length > 0);
        idleUntil("my history", () -> count(first.findViewById(R.id.share_list)) == 2);
        // Publishing closes every screen of the flow and clears the shared selection.
        for (Activity a : Arrays.asList(picker, filter, preview, lable)) assertTrue(a.isFinishing());
        assertTrue(MApplication.selectedImage.isEmpty());
        // The recently used labels are kept to compare after the second share.
        String recent = SPUtils.get(first, "used_Lable", "").toString();
        // again from the interest's publish button: its label is set, the label screen is skipped
        idleUntil("my interests", () -> count(first.findViewById(R.id.rv_record_xingqu)) == 2);
        // An interest row's publish button sets that interest as the label.
        row(first, R.id.rv_record_xingqu, 0).findViewById(R.id.fabuId).performClick();
        inDialog(R.id.tv_first_pub_share).performClick();
        picker = next(first, PublishChoseActivity.class);
        gallery(picker, 9);
        tick(picker, 0);
        click(picker, R.id.tv_fm_img_continue);
        filter = next(picker, PublishFilterActivity.class);
        click(filter, R.id.iv_record_filter_use);
        preview = next(filter, PublishPreviewActivity.class);
        // With the label set, the preview's button reads 发布 and the share goes out without a label
        // being picked.
        assertEquals("发布", text(preview, R.id.tv_record_publish_chosefun));
        click(preview, R.id.tv_record_publish_chosefun);
        next(preview, PublishChoseLableActivity.class);
        idleUntil("the second share", () -> count(first.findViewById(R.id.share_list)) == 3);
        // Both shares sit under label 21.
        assertEquals(2, shares(first, "21").length());
        assertEquals(recent, SPUtils.get(first, "used_Lable", "")); // the recent labels stay
    }

    @Test
    public void job38_publishTopic() throws Exception {
        FirstPageActivity first = signIn(registered("出题人"));
        click(first, R.id.tv_quye_tab_licheng);
        // With no topics, the record page shows its publish button.
        idleUntil("no topics yet", () -> first.findViewById(R.id.iv_record_topic_pubtopic).isShown());
        click(first, R.id.iv_record_topic_pubtopic);
        PublishChoseLableActivity lable = next(first, PublishChoseLableActivity.class);
        click(lable, R.id.tv_record_chosefun_publish);
        // Publishing without a label is refused.
        assertEquals("请选择兴趣标签", toast());
        // Label 0 is 读书, as the server's fun_name shows below.
        item(labels(lable), 0);
        click(lable, R.id.tv_record_chosefun_publish);
        PublishTopicActivity topic = next(lable, PublishTopicActivity.class);
        click(topic, R.id.tv_pub_topic_pub);
        assertEquals("话题内容不能为空", toast());
        item(topic.findViewById(R.id.gv_pub_topic_images), 0);
        PublishChoseActivity picker = next(topic, PublishChoseActivity.class);
        gallery(picker, 8);
        tick(picker, 0);
        tick(picker, 1);
        click(picker, R.id.tv_fm_img_continue);
        result(topic, picker);
        // Two pictures plus one more entry in the grid.
        assertEquals(3, count(topic.findViewById(R.id.gv_pub_topic_images)));
        type(topic, R.id.et_pub_topic_content, "哪本书？");
        click(topic, R.id.tv_pub_topic_pub);
        // The new topic appears in my topics, and the publish screen closes.
        idleUntil("my topic", () -> count(first.findViewById(R.id.rv_record_topiclist)) == 2);
        assertTrue(topic.isFinishing());
        // ids= empty asks the server for all my topics.
        JSONObject mine = ((JSONArray) data("/share/getMyTopicList", "ids=&userToken=" + token(first))).getJSONObject(0);
        assertEquals("读书", mine.getString("fun_name"));
        assertEquals(2, mine.getJSONArray("images").length());
        assertEquals("哪本书？", text(open(first, R.id.rv_record_topiclist, 0), R.id.tv_topic_detail_content));
    }

    /** A share the server refuses (a session ended meanwhile): its answer is shown and the loading dialog closes. */
    @Test
    public void rules_refusedShare() throws Exception {
        // Signing in opens the main screen, which loads the picture store settings; the wait below
        // needs them.
        Context app = signIn(registered("被拒者")); // the main screen gets the picture store's settings
        idleUntil("the picture store", () -> MApplication.endPoint != null);
        // One picture selected as the share's only image.
        MApplication.selectedImage.add(pictures.get(0).getPath());
        // The label screen is opened directly with the text a preview would pass.
        PublishChoseLableActivity lable = launch(PublishChoseLableActivity.class, new Intent(app, PublishChoseLableActivity.class).putExtra("content", "被拒"));
        item(labels(lable), 1);
        // The server will refuse this token, so publishing fails.
        SPUtils.put(app, "access_token", "expired");
        for (int i = 0; i < 2; i++) { // and once more, tapped again
            ShadowToast.reset();
            click(lable, R.id.tv_record_chosefun_publish);
            idleUntil("the refusal", () -> toast().equals("用户未登陆"));
            // The loading dialog must be closed after each refusal, including the second tap.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** A topic's comments come 20 a page; pulling twice while the next page is on its way asks for it once. */
    @Test
    public void rules_commentPages() throws Exception {
        String other = token(registered("话题主"));
        String id = topic(other, null, "多评论");
        // Twenty-five comments, more than one page of 20.
        for (int i = 0; i < 25; i++) topic(other, id, "评论" + i);
        DetailTopicActivity detail = launch(DetailTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailTopicActivity.class).putExtra("topicId", id));
        RecyclerView list = detail.findViewById(R.id.rv_topic_detailpage);
        // 22 rows are 20 comments plus the two rows that aren't comments; after the next page, 25
        // plus two gives 27.
        idleUntil("the first page", () -> count(list) == 22);
        list.scrollToPosition(21);
        frame();
        // insertions records each insert on the adapter as start+count.
        List<String> inserted = insertions(list);
        HomeAndShareJobsTest.drag(list);
        HomeAndShareJobsTest.drag(list);
        // Waits for the next page, then lets more time pass so a second request would have landed
        // too.
        idleUntil("the next page", () -> count(list) >= 27);
        Thread.sleep(500);
        frame();
        assertEquals(27, count(list));
        // Exactly one insert of 5 rows at position 21 shows the page was asked for once.
        assertEquals(Arrays.asList("21+5"), inserted);
    }

    /** A comment delete that the server refuses (the session is over) leaves the comment listed. */
    @Test
    public void rules_refusedCommentDelete() throws Exception {
        String id = topic(token(registered("晴天")), null, "晴天做什么");
        FirstPageActivity first = signIn(registered("评论者"));
        topic(token(first), id, "爬山");
        DetailTopicActivity detail = hot(first, "晴天做什么");
        idleUntil("the discussion", () -> count(detail.findViewById(R.id.rv_topic_detailpage)) == 3);
        // The session ends after the list has loaded, so only the delete is refused.
        SPUtils.put(detail, "access_token", "expired");
        row(detail, R.id.rv_topic_detailpage, 1).performClick();
        inDialog(R.id.tv_pop_sharedetail_do).performClick();
        // Real and looper time for the refused answer to arrive.
        Thread.sleep(1000);
        frame();
        // Both the list and the server still hold the comment.
        assertEquals(3, count(detail.findViewById(R.id.rv_topic_detailpage)));
        assertEquals(1, comments(id).length());
    }

    /** Two of my comments deleted in a row: each answer takes its own comment off the list. */
    @Test
    public void rules_twoCommentDeletesInARow() throws Exception {
        String id = topic(token(registered("阴天")), null, "阴天做什么");
        FirstPageActivity first = signIn(registered("评论者"));
        for (String s : new String[] {"看书", "喝茶", "睡觉"}) topic(token(first), id, s);
        DetailTopicActivity detail = hot(first, "阴天做什么");
        View list = detail.findViewById(R.id.rv_topic_detailpage);
        idleUntil("the discussion", () -> count(list) == 5);
        // Both rows are taken before any delete, so the second tap hits the second comment even
        // after the first delete shifts the list.
        View one = row(detail, R.id.rv_topic_detailpage, 1), two = row(detail, R.id.rv_topic_detailpage, 2);
        // The third comment must end at row 1 once both deletes are answered.
        String kept = text(row(detail, R.id.rv_topic_detailpage, 3), R.id.tv_item_topicdetail_content);
        one.performClick();
        inDialog(R.id.tv_pop_sharedetail_do).performClick();
        two.performClick();
        inDialog(R.id.tv_pop_sharedetail_do).performClick();
        idleUntil("two deleted", () -> count(list) == 3);
        assertEquals(kept, text(row(detail, R.id.rv_topic_detailpage, 1), R.id.tv_item_topicdetail_content));
    }

    /** A topic without words (as the server may hold one) is listed among my topics with its mark alone. */
    @Test
    public void rules_topicWithoutWords() throws Exception {
        FirstPageActivity first = signIn(registered("无字"));
        // A single space is published as the topic's text.
        topic(token(first), null, " ");
        myTopics(first, 1);
        // The row shows the space followed by U+FFFC, the object replacement character that a span
        // puts in place of an embedded image.
        assertEquals(" \uFFFC", text(row(first, R.id.rv_record_topiclist, 0), R.id.tv_item_topic_content));
    }

    /** Topic pictures: none, at most six, kept on the back key; a topic begun with a label id can go back and on. */
    @Test
    public void rules_topicPictures() throws Exception {
        FirstPageActivity first = signIn(registered("规则一"));
        // The stored label id makes the topic screen open without a label screen first.
        SPUtils.put(first, "publis_fun_id", "11"); // as an interest's publish button does
        first.openPubMeun();
        inDialog(R.id.tv_first_pub_topic).performClick();
        PublishTopicActivity topic = next(first, PublishTopicActivity.class);
        item(topic.findViewById(R.id.gv_pub_topic_images), 0);
        PublishChoseActivity picker = next(topic, PublishChoseActivity.class);
        gallery(picker, 8);
        // Continue stays disabled until a picture is ticked.
        assertFalse(picker.findViewById(R.id.tv_fm_img_continue).isEnabled());
        // Eight ticks, but the selection stops at six.
        for (int i = 0; i < 8; i++) tick(picker, i);
        assertEquals(6, MApplication.selectedImage.size());
        // Back is sent as a down and up pair, as the key would be pressed.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        result(topic, picker);
        // Going back keeps the six pictures and shows them in the topic's grid.
        assertEquals(6, MApplication.selectedImage.size());
        assertEquals(6, count(topic.findViewById(R.id.gv_pub_topic_images)));
        type(topic, R.id.et_pub_topic_content, "书单");
        // The back icon returns to the label screen with the label already chosen, so publishing
        // goes on straight away.
        click(topic, R.id.iv_pub_topic_back);
        PublishChoseLableActivity lable = next(topic, PublishChoseLableActivity.class);
        labels(lable);
        click(lable, R.id.tv_record_chosefun_publish);
        topic = next(lable, PublishTopicActivity.class);
        // The reopened topic screen receives the label as JSON and keeps the text typed before.
        assertEquals("读书", new JSONObject(topic.getIntent().getStringExtra("selectedLable")).getString("name"));
        assertEquals("书单", text(topic, R.id.et_pub_topic_content));
    }

    /** The picker on a device without storage: its folder name opens an empty folder list. */
    @Test
    public void rules_pickerWithoutStorage() throws Exception {
        FirstPageActivity first = signIn(registered("规则三"));
        // Storage is unmounted after sign-in, before the picker opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        first.openPubMeun();
        inDialog(R.id.tv_first_pub_share).performClick();
        PublishChoseActivity picker = next(first, PublishChoseActivity.class);
        click(picker, R.id.tv_record_chose_pic);
        frame();
        assertEquals("暂无外部存储", toast());
        click(picker, R.id.tv_fm_img_dir_name);
        // The folder list in the popup is empty, not absent: count would give -1 with no adapter.
        assertEquals(0, count(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir)));
    }

    /** A folder that MediaStore still lists but that is gone shows no pictures. */
    @Test
    public void rules_folderGone() throws Exception {
        // A picture in a folder "Gone" beside the pictures folder, which is never created.
        pictures.add(new File(pictures.get(0).getParentFile().getParentFile(), "Gone/lost.png"));
        FirstPageActivity first = signIn(registered("规则四"));
        first.openPubMeun();
        inDialog(R.id.tv_first_pub_share).performClick();
        PublishChoseActivity picker = next(first, PublishChoseActivity.class);
        // The gallery still shows eight, as the missing file is skipped.
        gallery(picker, 8);
        click(picker, R.id.tv_fm_img_dir_name);
        // Folder list item 2 is the gone folder.
        item(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir), 2);
        assertEquals("Gone", text(picker, R.id.tv_fm_img_dir_name));
        assertEquals(0, count(picker.findViewById(R.id.id_gridView)));
    }

    /** A share: the empty states' entries; a filter follows its picture on unticks; cancel closes all. */
    @Test
    public void rules_sharePublish() throws Exception {
        FirstPageActivity first = signIn(registered("规则二"));
        // Either empty-state button may be shown, so the wait accepts both.
        idleUntil("no shares yet", () -> first.findViewById(R.id.iv_record_history_pub).isShown()
                || first.findViewById(R.id.kuaishufabutupian).isShown());
        click(first, R.id.kuaishufabutupian);
        // The quick publish button opens the picker, which is closed again at once.
        next(first, PublishChoseActivity.class).finish();
        click(first, R.id.iv_record_history_pub);
        PublishChoseActivity picker = next(first, PublishChoseActivity.class);
        gallery(picker, 8);
        for (int i = 0; i < 3; i++) tick(picker, i);
        click(picker, R.id.tv_fm_img_continue);
        PublishFilterActivity filter = next(picker, PublishFilterActivity.class);
        item(filter.findViewById(R.id.mhs_record_filter_pic), 1);
        // The filter on picture 1 is kept in selectedBitmap slot 1.
        item(filter.findViewById(R.id.mhs_record_filter_filter), 2);
        Bitmap filtered = MApplication.selectedBitmap[1];
        click(filter, R.id.iv_record_filter_back);
        // Back to the picker and untick picture 0: the filtered bitmap moves down to slot 0 with
        // its picture and slot 1 is emptied.
        tick(picker, 0);
        assertSame(filtered, MApplication.selectedBitmap[0]);
        assertNull(MApplication.selectedBitmap[1]);
        click(picker, R.id.tv_fm_img_continue);
        filter = next(picker, PublishFilterActivity.class);
        click(filter, R.id.iv_record_filter_use);
        PublishPreviewActivity preview = next(filter, PublishPreviewActivity.class);
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back on the preview only asks; the dialog's negative button keeps the screen.
        assertFalse(preview.isFinishing()); // the back key asks first
        inDialog(R.id.iv_dialog_visitor_negative).performClick();
        click(preview, R.id.tv_record_publish_cancel);
        // Cancel and its positive button close every screen of the flow, clear the selection and
        // publish nothing.
        inDialog(R.id.iv_dialog_visitor_positive).performClick();
        frame();
        for (Activity a : Arrays.asList(picker, filter, preview)) assertTrue(a.isFinishing());
        assertTrue(MApplication.selectedImage.isEmpty());
        assertEquals(0, shares(first, "N").length());
    }
}
