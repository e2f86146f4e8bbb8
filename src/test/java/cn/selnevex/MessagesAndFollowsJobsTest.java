/*
 * Runs end-to-end scenarios between users. Most tests register and log in users over HTTP, make
 * one user act directly against the server with ask, then sign the other into FirstPageActivity
 * and check what the screens show. The helpers here wrap the base class's waiting: find and row
 * idle until a view or a laid-out row exists, list fixes find's type, others waits for a profile
 * page's share list, and mine opens an entry of the mine tab's list. Unread counts are read from
 * FirstPageActivity's static unReadPraise and unReadEmail. The paging tests compare the insertions
 * the adapter records with the expected page sizes.
 */
package cn.selnevex;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import cn.selnevex.bean.PraiseOfMes;
import cn.selnevex.fragment.MesThirdFm;
import cn.selnevex.fragment.OthersFunFm;
import cn.selnevex.service.JPushReceiverService;
import cn.selnevex.ui.DetailShareActivity;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.MesEmailPageActivity;
import cn.selnevex.ui.MineFocusMeActivity;
import cn.selnevex.ui.MineMyFocusActivity;
import cn.selnevex.ui.OthersPersonActivity;
import cn.selnevex.ui.RecordXingQuActivity;
import cn.selnevex.utils.SPUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of issue 12: notices, private messages, other users' pages, follows and pushes, between two users. */
public class MessagesAndFollowsJobsTest extends AppRun {

    /** A request of that user as the app sends it; returns the response's data. */
    static Object ask(JSONObject who, String path, String form) throws Exception {
        // The user's access_token is sent as userToken ahead of the form. opt returns null instead
        // of throwing when the JSON body has no data key.
        return new JSONObject(http(path, "userToken=" + who.getString("access_token") + "&" + form)).opt("data");
    }

    /** A share without pictures in interest 11 (读书), as the app publishes it; returns its id. */
    static String share(JSONObject who, String text) throws Exception {
        // %23 is the URL-encoded '#', sent for both image fields; the cast expects data to be an
        // object holding the new share's id.
        return ((JSONObject) ask(who, "/share/addShareArticle", "context=" + text
                + "&fun_id=11&img_name=%23&image_path=%23&activity_id=0")).getString("id");
    }

    /**
     * Screens inflate some views only after their data arrives, so this idles until the id
     * resolves; the return type is inferred from the caller's assignment.
     */
    static <T extends View> T find(Activity screen, int id) throws Exception {
        idleUntil("view " + id, () -> screen.findViewById(id) != null);
        return screen.findViewById(id);
    }

    static RecyclerView list(Activity screen, int id) throws Exception {
        // Pins find's type parameter to RecyclerView, so it can be used inside expressions that
        // give no target type, such as lambdas.
        return find(screen, id);
    }

    static View row(RecyclerView rv, int position) throws Exception {
        // A holder exists only once the row is bound and laid out, so this waits on both loading
        // and layout; callers scroll first when the row lies below the visible ones.
        idleUntil("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The other user's page that the screen opened, once its profile arrived (its tabs are made then). */
    static OthersPersonActivity others(Activity from) throws Exception {
        OthersPersonActivity page = next(from, OthersPersonActivity.class);
        // The result is unused; the call is made only for its wait, so later clicks reach a page
        // whose tabs already exist.
        find(page, R.id.share_list);
        return page;
    }

    /** Opens entry i of the mine page's first list (5 whom I follow, 6 who follows me). */
    static void mine(FirstPageActivity first, int i) {
        click(first, R.id.tv_first_tab_mine);
        // Idling attaches the mine fragment's view before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = (ListView) first.findViewById(R.id.lv_mine_a);
        // performItemClick needs a row view, so one is built from the adapter for position i with
        // no view to reuse; i also serves as the id.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** Job 29: B praises and comments on A's share; A sees both unread, opens the praise: read, share shown. */
    @Test
    public void praiseAndCommentNotices() throws Exception {
        String a = registered("Ann");
        JSONObject ann = login(a), bob = login(registered("Bob"));
        String id = share(ann, "hello"), me = ann.getString("userId");
        ask(bob, "/share/priaseOrStamp", "a_id=" + id + "&a_create_user_id=" + me + "&priaseOrStamp=0&isPraise=false&isStamp=false");
        ask(bob, "/share/addComment", "article_id=" + id + "&article_create_user_id=" + me
                + "&context=nice&type=1&review_id=0&review_user_id=0&img_name=%23&image_path=%23");

        FirstPageActivity first = signIn(a);
        // One praise plus one comment make the static count 2; being static, it is read without
        // going through the activity.
        idleUntil("2 unread notices", () -> FirstPageActivity.unReadPraise == 2);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_first_mes_tip).getVisibility());
        click(first, R.id.tv_first_tab_mes);
        RecyclerView rv = list(first, R.id.rl_mes_first);
        // Two notices give three items, so the adapter holds one row beyond the notices; a page of
        // 20 below likewise counts 21.
        idleUntil("the notices listed", () -> rv.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_mes_tab_one_tip).getVisibility());
        // The comment, sent last, is row 0 and the praise is row 1.
        assertEquals("添加了评论", text(row(rv, 0), R.id.tv_mes_praise_state));
        View praise = row(rv, 1);
        assertEquals("Bob", text(praise, R.id.tv_mes_praise_name));
        assertEquals("赞了你的分享", text(praise, R.id.tv_mes_praise_state));
        praise.findViewById(R.id.rl_mes_praise_parent).performClick();
        DetailShareActivity detail = next(first, DetailShareActivity.class);
        assertEquals(id, detail.getIntent().getStringExtra("a_id"));
        // Opening the praise marks only it read, so the count drops from 2 to 1 while the comment
        // stays unread.
        idleUntil("1 unread notice", () -> FirstPageActivity.unReadPraise == 1);
        JSONObject page = ((JSONArray) ask(ann, "/user/getCommentAndPraise_18", "lastId=-1")).getJSONObject(0);
        // The server agrees: the first entry of the read list has type "p".
        assertEquals("p", page.getJSONArray("ReadList").getJSONObject(0).getString("type"));
        // The tab dot stays because the comment is still unread.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_mes_tab_one_tip).getVisibility());
        // My own share's author is me: following myself is not offered.
        click(detail, R.id.iv_header_detail_avatar);
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Row 0 is the comment; opening it passes type "c" and clears the last unread notice,
        // after which both dots are hidden.
        row(rv, 0).findViewById(R.id.rl_mes_praise_parent).performClick();
        assertEquals("c", next(first, DetailShareActivity.class).getIntent().getStringExtra("type"));
        idleUntil("nothing unread", () -> FirstPageActivity.unReadPraise == 0
                && first.findViewById(R.id.iv_mes_tab_one_tip).getVisibility() == View.GONE
                && first.findViewById(R.id.iv_first_mes_tip).getVisibility() == View.GONE);
    }

    /** A page of praise notices, as screens pass one on (serialized), keeps its notices. */
    @Test
    public void praisePagePassesOn() throws Exception {
        PraiseOfMes page = new PraiseOfMes();
        page.data = new ArrayList<>();
        // Data is an inner class, so each entry is created through the page instance.
        page.data.add(page.new Data());
        page.data.get(0).article_id = "12";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ObjectOutputStream(out).writeObject(page);
        Object back = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
        // After the round trip, code and mess are still null and the one entry keeps its
        // article_id "12".
        assertEquals("codenulldata[article_id12]messnull", back.toString());
    }

    /** Rule of 29: my notices come 20 a page; the end nudged twice before the next page is there asks for it once. */
    @Test
    public void noticesPagedOnce() throws Exception {
        String a = registered("Ann");
        JSONObject ann = login(a), bob = login(registered("Bob"));
        String id = share(ann, "talk"), me = ann.getString("userId");
        // 23 comments fill one page of 20 and leave 3 for the second.
        for (int i = 0; i < 23; i++)
            ask(bob, "/share/addComment", "article_id=" + id + "&article_create_user_id=" + me + "&context=c" + i
                    + "&type=1&review_id=0&review_user_id=0&img_name=%23&image_path=%23");
        ask(ann, "/user/readComment", "article_id=" + id);
        FirstPageActivity first = signIn(a);
        click(first, R.id.tv_first_tab_mes);
        RecyclerView rv = list(first, R.id.rl_mes_first);
        // 21 items: the first 20 notices plus the extra row.
        idleUntil("the first page", () -> rv.getAdapter().getItemCount() == 21);
        // Scrolling to the end and waiting for its row makes the next drag start at the bottom of
        // the list.
        rv.scrollToPosition(20);
        row(rv, 20);
        // Records each range the adapter inserts from here on, written as position+count.
        List<String> inserted = insertions(rv);
        HomeAndShareJobsTest.drag(rv);
        // Two drags are made before the next page can arrive; the assertions below show they cause
        // a single request.
        HomeAndShareJobsTest.drag(rv);
        idleUntil("the next page", () -> rv.getAdapter().getItemCount() >= 24);
        // The extra settling gives a duplicate page time to arrive; 21 + 3 = 24 and one range 20+3
        // show one page, placed right after the 20 shown notices.
        ProfileRulesTest.settle(500);
        assertEquals(24, rv.getAdapter().getItemCount());
        assertEquals(Arrays.asList("20+3"), inserted);
    }

    /** Job 30: B writes to A; A reads the conversation, answers, and reaches it again from B's page. */
    @Test
    public void privateMessages() throws Exception {
        String a = registered("Ann");
        JSONObject ann = login(a), bob = login(registered("Bob"));
        ask(bob, "/sms/sendMessage", "toUserId=" + ann.getString("userId") + "&messageContent=hi+Ann");

        FirstPageActivity first = signIn(a);
        // Waits until the static unread-message count reaches 1.
        idleUntil("1 unread message", () -> FirstPageActivity.unReadEmail == 1);
        click(first, R.id.tv_first_tab_mes);
        click(first, R.id.tv_mes_tab_three);
        RecyclerView rv = list(first, R.id.rl_mes_three);
        idleUntil("the conversation listed", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_mes_tab_three_tip).getVisibility());
        View conversation = row(rv, 0);
        assertEquals("Bob", text(conversation, R.id.tv_mes_email_name));
        assertEquals("hi Ann", text(conversation, R.id.tv_mes_email_content));
        conversation.findViewById(R.id.rl_mes_email_parent).performClick();
        MesEmailPageActivity page = next(first, MesEmailPageActivity.class);
        // Opening the conversation marks it read, clearing both the count and the tab dot.
        idleUntil("read", () -> FirstPageActivity.unReadEmail == 0
                && first.findViewById(R.id.iv_mes_tab_three_tip).getVisibility() == View.GONE);

        RecyclerView talk = list(page, R.id.rv_mes_email);
        idleUntil("B's message", () -> talk.getAdapter().getItemCount() == 1);
        assertEquals("hi Ann", text(row(talk, 0), R.id.tv_emailpage_left_say));
        click(page, R.id.iv_detailpage_send); // an empty message is not sent
        type(page, R.id.et_detailpage_say, "hi Bob");
        click(page, R.id.iv_detailpage_send);
        // id_sum identifies the conversation as it appears in Bob's list; it is used to read the
        // messages from Bob's side.
        String idSum = ((JSONArray) ask(bob, "/user/getSmsList", "")).getJSONObject(0).getString("id_sum");
        // The wait also queries the server, so it ends only when the answer is both listed on
        // screen and stored.
        idleUntil("the answer shown", () -> talk.getAdapter().getItemCount() == 2
                && ((JSONArray) ask(bob, "/user/getSms", "usePage=1&id_sum=" + idSum)).length() == 2);
        assertEquals("hi Bob", text(row(talk, 1), R.id.tv_emailpage_right_say));
        // Bob's first message is the answer, which was sent last, so his getSms lists the newest
        // first.
        assertEquals("hi Bob", ((JSONArray) ask(bob, "/user/getSms", "usePage=1&id_sum=" + idSum)).getJSONObject(0).getString("content"));

        // Tapping B's avatar opens B's page; its message button must lead back to the same
        // two-message conversation.
        row(talk, 0).findViewById(R.id.iv_emailpage_left_avatar).performClick();
        OthersPersonActivity bobsPage = others(page);
        click(bobsPage, R.id.iv_other_email);
        MesEmailPageActivity again = next(bobsPage, MesEmailPageActivity.class);
        idleUntil("the same conversation", () -> list(again, R.id.rv_mes_email).getAdapter().getItemCount() == 2);
    }

    /** Rule of 30: my conversations reloaded (a pull) while I scroll them: the list keeps to its emptied data. */
    @Test
    public void conversationsScrolledWhileReloaded() throws Exception {
        String a = registered("Ann");
        JSONObject ann = login(a);
        // One message from each of fourteen new users gives Ann fourteen conversations.
        for (int i = 0; i < 14; i++)
            ask(login(registered("Writer" + i)), "/sms/sendMessage", "toUserId=" + ann.getString("userId") + "&messageContent=hi" + i);
        FirstPageActivity first = signIn(a);
        click(first, R.id.tv_first_tab_mes);
        click(first, R.id.tv_mes_tab_three);
        RecyclerView rv = list(first, R.id.rl_mes_three);
        idleUntil("the conversations", () -> rv.getAdapter().getItemCount() == 14);
        row(rv, 0);
        // refreshData is called directly and the list is scrolled by a screen height before the
        // reload returns, so the scroll happens while the data is emptied.
        for (Fragment f : first.getSupportFragmentManager().getFragments())
            if (f instanceof MesThirdFm) ((MesThirdFm) f).refreshData();
        rv.scrollBy(0, rv.getHeight());
        // The reload ends with the same fourteen conversations.
        idleUntil("the conversations again", () -> rv.getAdapter().getItemCount() == 14);
    }

    /** Jobs 41, 31: B follows A; A finds B among who follows A and opens B's page: counts, interests, shares. */
    @Test
    public void followersAndTheirPage() throws Exception {
        String a = registered("Ann");
        JSONObject ann = login(a), bob = login(registered("Bob"));
        // One share gives Bob one share in interest 11, which his page must count and list.
        share(bob, "reading");
        ask(bob, "/share/addAttention", "touser_id=" + ann.getString("userId") + "&fun_id=1");

        FirstPageActivity first = signIn(a);
        mine(first, 6);
        MineFocusMeActivity fans = next(first, MineFocusMeActivity.class);
        RecyclerView rv = list(fans, R.id.rv_mine_focus);
        idleUntil("my follower", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Bob", text(row(rv, 0), R.id.tv_item_focusme_name));
        row(rv, 0).findViewById(R.id.iv_item_focusme_avatar).performClick();

        OthersPersonActivity page = others(fans);
        View top = page.getWindow().getDecorView();
        // top is the whole window, so header fields are found wherever the page's layout places
        // them.
        idleUntil("B's counts", () -> text(top, R.id.tv_other_share_num).equals("1"));
        assertEquals("0", text(top, R.id.tv_other_comment_num));
        RecyclerView funs = list(page, R.id.rv_other_fun), shares = list(page, R.id.share_list);
        // One interest and one share give two items in each list; in the interest list, row 1
        // holds the footer that opens all interests.
        idleUntil("B's interest and share", () -> funs.getAdapter().getItemCount() == 2 && shares.getAdapter().getItemCount() == 2);
        assertEquals("读书", text(row(funs, 0), R.id.tv_other_fun_lable));
        assertEquals("1", text(row(funs, 0), R.id.tv_other_fun_sharenum));
        assertEquals("reading", text(row(shares, 0), R.id.tv_item_share_content));

        ((View) row(funs, 1).findViewById(R.id.tv_other_fun_footer).getParent()).performClick();
        RecordXingQuActivity all = next(page, RecordXingQuActivity.class);
        assertEquals("Bob的全部兴趣", text(all.getWindow().getDecorView(), R.id.tv_share_top_title));
        RecyclerView allFuns = list(all, R.id.rv_record_funlable_y);
        // The all-interests page counts three items for B's one interest.
        idleUntil("all of B's interests", () -> allFuns.getAdapter().getItemCount() == 3);
        assertEquals("读书", text(row(allFuns, 0), R.id.tv_other_fun_lable));
    }

    /** Rules of 40, 41: whom I follow and who follows me come 20 a page; the next page's rows follow those shown. */
    @Test
    public void followPages() throws Exception {
        String a = registered("Ann");
        JSONObject ann = login(a);
        // Each of 21 users follows Ann and is followed by her, so both lists hold one page of 20
        // and one more user.
        for (int i = 0; i < 21; i++) {
            JSONObject fan = login(registered("Fan" + i));
            ask(fan, "/share/addAttention", "touser_id=" + ann.getString("userId") + "&fun_id=1");
            ask(ann, "/share/addAttention", "touser_id=" + fan.getString("userId") + "&fun_id=1");
        }
        FirstPageActivity first = signIn(a);
        for (Class<? extends Activity> screen : Arrays.asList(MineMyFocusActivity.class, MineFocusMeActivity.class)) {
            // Entries 5 and 6 open the two lists, and the same checks run on each screen.
            mine(first, screen == MineMyFocusActivity.class ? 5 : 6);
            RecyclerView rv = list(next(first, screen), R.id.rv_mine_focus);
            // A full page here is exactly 20 items, with no extra row, unlike the notice and share
            // lists.
            idleUntil("the first page", () -> rv.getAdapter().getItemCount() == 20);
            rv.scrollToPosition(19);
            row(rv, 19);
            List<String> inserted = insertions(rv);
            HomeAndShareJobsTest.drag(rv);
            idleUntil("the next page", () -> rv.getAdapter().getItemCount() == 21);
            // One range 20+1: the 21st user is inserted right after the first page.
            assertEquals(Arrays.asList("20+1"), inserted);
        }
    }

    /** Rule of 31: B's shares come 20 a page on his page; the next page's rows follow those shown. */
    @Test
    public void othersSharePages() throws Exception {
        JSONObject bob = login(registered("Bob"));
        // 22 shares: 20 for the first page, 2 for the next.
        for (int i = 0; i < 22; i++) share(bob, "s" + i);
        FirstPageActivity first = signIn(registered("Ann"));
        // The page is opened directly with the extras it reads, userId and useName.
        OthersPersonActivity page = launch(OthersPersonActivity.class, new Intent(first, OthersPersonActivity.class)
                .putExtra("userId", bob.getString("userId")).putExtra("useName", "Bob"));
        RecyclerView shares = list(page, R.id.share_list);
        // 21 items: 20 shares plus one extra row.
        idleUntil("B's first page", () -> shares.getAdapter().getItemCount() == 21);
        shares.scrollToPosition(20);
        row(shares, 20);
        List<String> inserted = insertions(shares);
        HomeAndShareJobsTest.drag(shares);
        idleUntil("the next page", () -> shares.getAdapter().getItemCount() == 23);
        // The two remaining shares are inserted at position 20, right after the first twenty.
        assertEquals(Arrays.asList("20+2"), inserted);
    }

    /** Rule of 31: B's interests reloaded once he has more than six: the list keeps to its emptied data. */
    @Test
    public void moreThanSixInterests() throws Exception {
        String a = registered("Ann");
        JSONObject bob = login(registered("Bob"));
        share(bob, "reading");
        FirstPageActivity first = signIn(a);
        OthersPersonActivity page = launch(OthersPersonActivity.class, new Intent(first, OthersPersonActivity.class)
                .putExtra("userId", bob.getString("userId")).putExtra("useName", "Bob"));
        RecyclerView funs = list(page, R.id.rv_other_fun);
        // Also waiting for row 1 makes sure the list has bound views before its data is reloaded.
        idleUntil("B's interest", () -> funs.getAdapter().getItemCount() == 2 && row(funs, 1) != null);
        // Shares in six more interests take Bob from one interest to seven, more than six.
        for (int fun : new int[] { 21, 31, 41, 51, 61, 71 })
            ask(bob, "/share/addShareArticle", "context=more&fun_id=" + fun + "&img_name=%23&image_path=%23&activity_id=0");
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof OthersFunFm) ((OthersFunFm) f).getData();
        // The reload first empties the list; after a frame, no child views from the old rows may
        // remain.
        idleUntil("B's interests reloaded", () -> funs.getAdapter().getItemCount() == 0);
        TopicAndPublishJobsTest.frame();
        assertEquals(0, funs.getChildCount());
    }

    /** Jobs 32, 40: A follows B from B's page and unfollows; then whom A follows: message B, unfollow there. */
    @Test
    public void followUnfollowAndWhomIFollow() throws Exception {
        String a = registered("Ann");
        JSONObject ann = login(a), bob = login(registered("Bob"));
        // The message gives Ann a conversation, the path by which she reaches Bob's page.
        ask(bob, "/sms/sendMessage", "toUserId=" + ann.getString("userId") + "&messageContent=hello");

        FirstPageActivity first = signIn(a);
        click(first, R.id.tv_first_tab_mes);
        click(first, R.id.tv_mes_tab_three);
        row(list(first, R.id.rl_mes_three), 0).findViewById(R.id.rl_mes_email_parent).performClick();
        MesEmailPageActivity talk = next(first, MesEmailPageActivity.class);
        row(list(talk, R.id.rv_mes_email), 0).findViewById(R.id.iv_emailpage_left_avatar).performClick();
        OthersPersonActivity page = others(talk);
        // The same button toggles: follow, unfollow, follow again; each state is confirmed on the
        // server, first in Bob's followers and then in Ann's follows.
        click(page, R.id.iv_other_focus);
        idleUntil("B followed", () -> ((JSONObject) ask(bob, "/share/getFollowMe_18", "lastId=-1")).getJSONArray("result").length() == 1);
        click(page, R.id.iv_other_focus);
        idleUntil("B unfollowed", () -> ((JSONObject) ask(bob, "/share/getFollowMe_18", "lastId=-1")).getJSONArray("result").length() == 0);
        click(page, R.id.iv_other_focus);
        idleUntil("B followed again", () -> ((JSONObject) ask(ann, "/share/getAttentionPeople_18", "lastId=-1")).getJSONArray("result").length() == 1);

        mine(first, 5);
        MineMyFocusActivity mine = next(first, MineMyFocusActivity.class);
        RecyclerView rv = list(mine, R.id.rv_mine_focus);
        idleUntil("whom I follow", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Bob", text(row(rv, 0), R.id.tv_item_myfocus_name));
        // The row's message button opens the existing one-message conversation with Bob.
        row(rv, 0).findViewById(R.id.iv_item_myfocus_email).performClick();
        MesEmailPageActivity toBob = next(mine, MesEmailPageActivity.class);
        idleUntil("our conversation", () -> list(toBob, R.id.rv_mes_email).getAdapter().getItemCount() == 1);
        // The row's follow button unfollows: the row is dropped and the server's list of whom Ann
        // follows is empty.
        row(rv, 0).findViewById(R.id.iv_item_myfocus_focus).performClick();
        idleUntil("B no longer listed", () -> rv.getAdapter().getItemCount() == 0);
        assertEquals(0, ((JSONObject) ask(ann, "/share/getAttentionPeople_18", "lastId=-1")).getJSONArray("result").length());
    }

    /** Two unfollows tapped in a row among whom I follow: each answer takes its own user off the list. */
    @Test
    public void twoUnfollowsInARow() throws Exception {
        String a = registered("Ann");
        JSONObject ann = login(a);
        // Ann follows Bob first, then Cid, then Dan.
        for (String name : new String[] { "Bob", "Cid", "Dan" })
            ask(ann, "/share/addAttention", "touser_id=" + login(registered(name)).getString("userId") + "&fun_id=1");
        FirstPageActivity first = signIn(a);
        mine(first, 5);
        RecyclerView rv = list(next(first, MineMyFocusActivity.class), R.id.rv_mine_focus);
        idleUntil("whom I follow", () -> rv.getAdapter().getItemCount() == 3);
        View dan = row(rv, 0), cid = row(rv, 1);
        // Both taps are made before idling, so two unfollow requests are out at once; Bob,
        // followed first, must be the one left, so rows 0 and 1 are the later follows.
        dan.findViewById(R.id.iv_item_myfocus_focus).performClick();
        cid.findViewById(R.id.iv_item_myfocus_focus).performClick();
        idleUntil("two unfollowed", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Bob", text(row(rv, 0), R.id.tv_item_myfocus_name));
    }

    /** An unfollow that the server refuses (the session is over) says so and keeps the user listed. */
    @Test
    public void refusedUnfollow() throws Exception {
        String a = registered("Ann");
        ask(login(a), "/share/addAttention", "touser_id=" + login(registered("Bob")).getString("userId") + "&fun_id=1");
        FirstPageActivity first = signIn(a);
        mine(first, 5);
        MineMyFocusActivity mine = next(first, MineMyFocusActivity.class);
        RecyclerView rv = list(mine, R.id.rv_mine_focus);
        idleUntil("whom I follow", () -> rv.getAdapter().getItemCount() == 1);
        // Overwriting the stored token makes the next request carry a token the server does not
        // accept.
        SPUtils.put(mine, "access_token", "expired");
        row(rv, 0).findViewById(R.id.iv_item_myfocus_focus).performClick();
        // The wait ends on the app's failure toast; the row count must still be 1.
        idleUntil("the refusal", () -> toast().equals("取消关注失败"));
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    /** A row shown again for a user without interests (after a pull) shows no interests, in both follow lists. */
    @Test
    public void rowWithoutInterests() throws Exception {
        String a = registered("Ann");
        JSONObject ann = login(a), bob = login(registered("Bob")), cid = login(registered("Cid"));
        // Bob gets an interest label, so his rows show label text; Cid sets none.
        ask(bob, "/user/setUserImageFunLabels", "strAyy=1");
        ask(ann, "/share/addAttention", "touser_id=" + bob.getString("userId") + "&fun_id=1");
        ask(bob, "/share/addAttention", "touser_id=" + ann.getString("userId") + "&fun_id=1");
        FirstPageActivity first = signIn(a);
        mine(first, 5);
        MineMyFocusActivity mine = next(first, MineMyFocusActivity.class);
        RecyclerView rv = list(mine, R.id.rv_mine_focus);
        idleUntil("Bob's interests", () -> text(row(rv, 0), R.id.tv_item_myfocus_lable).startsWith("我是"));
        // Ann swaps Bob for Cid and the screen refreshes: row 0, which showed Bob's label, now
        // binds Cid and must show an empty label.
        ask(ann, "/share/delAttention", "touser_id=" + bob.getString("userId"));
        ask(ann, "/share/addAttention", "touser_id=" + cid.getString("userId") + "&fun_id=1");
        mine.onRefresh();
        idleUntil("Cid", () -> text(row(rv, 0), R.id.tv_item_myfocus_name).equals("Cid"));
        assertEquals("", text(row(rv, 0), R.id.tv_item_myfocus_lable));

        mine(first, 6);
        MineFocusMeActivity fans = next(first, MineFocusMeActivity.class);
        RecyclerView fv = list(fans, R.id.rv_mine_focus);
        idleUntil("Bob's interests", () -> text(row(fv, 0), R.id.tv_item_focusme_lable).startsWith("Ta是"));
        // The same check on who follows me: Bob stops following Ann and Cid starts.
        ask(bob, "/share/delAttention", "touser_id=" + ann.getString("userId"));
        ask(cid, "/share/addAttention", "touser_id=" + ann.getString("userId") + "&fun_id=1");
        fans.onRefresh();
        idleUntil("Cid", () -> text(row(fv, 0), R.id.tv_item_focusme_name).equals("Cid"));
        assertEquals("", text(row(fv, 0), R.id.tv_item_focusme_lable));
    }

    /** Rules of 29, 30: nothing unread shows no dots and the empty tips of both message pages. */
    @Test
    public void nothingUnread() throws Exception {
        FirstPageActivity first = signIn(registered("Ann"));
        click(first, R.id.tv_first_tab_mes);
        View messages = first.getWindow().getDecorView();
        // The empty tip appears only once the notice list has loaded with nothing in it.
        idleUntil("no notices", () -> messages.findViewById(R.id.tv_common_nodata_tip) != null);
        assertEquals("没有消息 ！", text(messages, R.id.tv_common_nodata_tip));
        click(first, R.id.tv_mes_tab_three);
        // The private-message tip is searched under the parent of that page's refresh layout, so
        // the notice page's tip, which has the same id, is not found instead.
        View page = (View) find(first, R.id.srl_mes_three).getParent();
        idleUntil("no messages", () -> page.findViewById(R.id.tv_common_nodata_tip) != null);
        assertEquals("没有私信 ！", text(page, R.id.tv_common_nodata_tip));
        assertEquals(0, FirstPageActivity.unReadPraise + FirstPageActivity.unReadEmail);
        for (int id : new int[] { R.id.iv_first_mes_tip, R.id.iv_mes_tab_one_tip, R.id.iv_mes_tab_three_tip })
            assertEquals(View.GONE, first.findViewById(id).getVisibility());
    }

    /** Job 50: a push of each type, as the push SDK delivers it, reaches the receiver, whose service posts a notification opening the app. */
    @Test
    public void pushNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // tips[i] is the text expected for a push of type i + 1.
        String[] tips = { "你有一条未读私信", "你有一个新的点赞", "你有一条未读讨论", "你有一条来自趣也官方号的消息" };
        for (int i = 0; i < 4; i++) {
            // Each broadcast carries the push SDK's message action, the app's package as its
            // category, a message and a JSON extra whose type runs from 1 to 4.
            app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("cn.selnevex")
                    .putExtra("cn.jpush.android.MESSAGE", "new").putExtra("cn.jpush.android.EXTRA", "{\"type\":\"" + (i + 1) + "\"}"));
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric records the service start without running it, so the service is built
            // and started here with the captured intent.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(JPushReceiverService.class.getName(), started.getComponent().getClassName());
            // Passes flags 0 and start id i.
            Robolectric.buildService(JPushReceiverService.class, started).create().startCommand(0, i);
            Notification posted = null;
            // The notification is matched by its text, so notifications from earlier rounds are
            // not taken.
            for (Notification n : shadowOf(nm).getAllNotifications())
                if (tips[i].equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) posted = n;
            // Its content intent must open FirstPageActivity; if no text matched, posted stays
            // null and this fails.
            assertEquals(FirstPageActivity.class.getName(),
                    shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
