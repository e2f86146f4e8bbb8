package cn.selnevex;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.selnevex.fragment.RecordFragment;
import cn.selnevex.ui.DetailShareActivity;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.views.MyGridView;
import cn.selnevex.views.MyRefreshImageView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list views the jobs rest on, in my share history (RecordLiChengFragment in the record page). */
public class ViewsRulesTest extends AppRun {
    private FirstPageActivity fp;
    private String shareId;

    /** Signs in an account with one share of five pictures and shows its history tab; returns the list, laid out. */
    private RecyclerView history(int height) throws Exception {
        String phone = registered("历程者");
        String token = token(phone);
        shareId = new JSONObject(http("/share/addShareArticle", "userToken=" + token + "&context=hello&fun_id=11"
                + "&img_name=a,b,c,d,e&image_path=1/1/,1/1/,1/1/,1/1/,1/1/&activity_id=0")).getJSONObject("data").getString("id");
        fp = signIn(phone);
        final View page = fp.getSupportFragmentManager().getFragments().get(0).getView();
        // the tabs work once the page has its header (the user taps what is shown)
        idleUntil("my record page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) page.findViewById(R.id.item_recode_username)).getText().toString().equals("历程者");
            }
        });
        page.findViewById(R.id.tv_quye_tab_xiangce).performClick();
        idleUntil("my share", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) page.findViewById(R.id.share_list)).getAdapter().getItemCount() == 2;
            }
        });
        RecyclerView rv = (RecyclerView) page.findViewById(R.id.share_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, height);
        return rv;
    }

    /** Pull-to-refresh of the record page is on only while the current list shows its top (RvTop). */
    @Test
    public void refreshOnlyAtTheTop() throws Exception {
        RecyclerView rv = history(300);
        SwipeRefreshLayout srl = (SwipeRefreshLayout) ((RecordFragment) fp.getSupportFragmentManager().getFragments()
                .get(0)).getSrl();
        rv.scrollBy(0, 40);
        assertFalse(srl.isEnabled());
        rv.scrollBy(0, -40);
        assertTrue(srl.isEnabled());
    }

    /** The pull image (MyRefreshImageView): a downward drag lowers its picture by the drag. */
    @Test
    public void pullImageFollowsTheDrag() {
        MyRefreshImageView pull = new MyRefreshImageView(RuntimeEnvironment.getApplication());
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 10, 0));
        assertTrue(pull.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, 40, 0)));
        assertEquals(-20 + 30, pull.getPaddingTop());
    }

    /** Taps the view at (x, y) and returns the one screen that the tap opened. */
    private ShadowActivity.IntentForResult tap(View v, float x, float y) {
        while (shadowOf(fp).getNextStartedActivityForResult() != null) ;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult opened = shadowOf(fp).getNextStartedActivityForResult();
        assertNull(shadowOf(fp).getNextStartedActivityForResult());
        return opened;
    }

    /**
     * A share row (ShareListAdapter) opens DetailShareActivity for request 12 through the record page, with a_id,
     * userId and position; a tap on a picture opens that picture, a tap on the grid's blank opens the row
     * (MyGridView); the counts the detail returns reach the row. The footer shows only while more may follow.
     */
    @Test
    public void shareRowOpensItsDetail() throws Exception {
        final RecyclerView rv = history(4000);
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(1).itemView.getVisibility());
        MyGridView grid = (MyGridView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gv_item_share_images);
        ShadowActivity.IntentForResult opened = tap(grid, grid.getChildAt(1).getLeft() + 5, grid.getChildAt(1).getTop() + 5);
        assertEquals(1, opened.intent.getIntExtra("index", -1));

        opened = tap(grid, grid.getWidth() - 5, grid.getChildAt(4).getTop() + 5);
        Intent intent = opened.intent;
        assertEquals(12, opened.requestCode & 0xffff);
        assertFalse(intent.hasExtra("index"));
        assertEquals(shareId, intent.getStringExtra("a_id"));
        assertEquals(SPUtils.get(RuntimeEnvironment.getApplication(), "u_id", ""), intent.getStringExtra("userId"));
        assertEquals(0, intent.getIntExtra("position", -1));

        final DetailShareActivity detail = launch(DetailShareActivity.class, intent);
        idleUntil("the share", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) detail.findViewById(R.id.tv_header_detail_content)).getText().toString().equals("hello");
            }
        });
        click(detail, R.id.iv_detail_header_nice);
        idleUntil("the praise", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) detail.findViewById(R.id.tv_detail_header_praisesnum)).getText().toString().equals("1");
            }
        });
        click(detail, R.id.iv_share_top_back);
        shadowOf(fp).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idleUntil("the praise in my history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 720, 4000);
                return ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_share_praisenum))
                        .getText().toString().equals("赞 1");
            }
        });
    }
}
