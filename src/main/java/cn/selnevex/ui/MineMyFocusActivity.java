/*
 * Shows the list of people the signed-in user follows, loaded page by page from the server. A
 * lastId cursor drives the paging: "-1" asks for the first page and makes the result replace the
 * list, and any other value asks for the items after that id and appends them. initData, the error
 * image and pull-to-refresh all reset the cursor before calling getData. The scroll listener calls
 * getData again only while the last page was full. getData shows a loading state and posts the
 * request, and successRes parses the reply into mDatas, the list the adapter displays.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.adapter.MineMyFocusAdapter;
import cn.selnevex.bean.Focus;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.SpaceItemDecoration;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipNoData;
import cn.selnevex.utils.TipResponse;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注
 */
public class MineMyFocusActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private TextView tvTopTitle;
    private ImageView ivTopBack, ivErrorPage;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout srl;

    private LinearLayoutManager llManager;
    private MineMyFocusAdapter myFocusAdapter;

    public TipNoData tipNoData;

    /**
     * Paging cursor sent as "lastId". "-1" means first page, and successRes replaces the list for
     * it. After each page it holds the id of the last loaded Focus, so the next request continues
     * after that item.
     */
    private String lastId = "-1";
    /**
     * Written by onScrolled and read by onScrollStateChanged to tell whether the bottom of the
     * list is visible when scrolling stops.
     */
    private int lastItem = 0;
    /**
     * True only when the last page returned exactly 20 items. Until then no further page is
     * requested on scroll.
     */
    private boolean isNeedLoad;

    private ArrayList<Focus> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_myfocus);
        context = this;
        initView();
        initData();
        addListener();
    }

    private void initView() {
        tvTopTitle = (TextView) findViewById(R.id.tv_share_top_title);
        tvTopTitle.setText("我关注的");
        ivTopBack = (ImageView) findViewById(R.id.iv_share_top_back);
        srl = (SwipeRefreshLayout) findViewById(R.id.srl_mine_focus);
        srl.setColorSchemeResources(
                android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        srl.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_mine_focus);
        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(llManager);
        // Item spacing is 2.5% of screen width, truncated to int. For example, a 1080 px wide
        // screen gives 27 px, passed as the decoration's fourth argument.
        int spec = (int) (ScreenUtils.getScreenWidth(context) * 0.025);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, spec));
        myFocusAdapter = new MineMyFocusAdapter(context, mDatas);
        mRecyclerView.setAdapter(myFocusAdapter);
        ivErrorPage = (ImageView) findViewById(R.id.bt_request_error);

        // The empty-list tip is attached to the parent of the refresh layout rather than to the
        // list itself.
        tipNoData = new TipNoData(context, "还没有关注任何人 ！", (ViewGroup) srl.getParent());
    }

    private void initData() {
        // Resetting the cursor makes the reply replace the current list instead of being appended.
        lastId = "-1";
        getData();
    }

    private void addListener() {
        ivErrorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        ivTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastItem = llManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has settled, the last adapter position is visible
                // and the last page was full. For example, with 20 items lastItem must be 19.
                // isNeedLoad stops requests past the final page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastItem + 1 == myFocusAdapter.getItemCount() &&
                        isNeedLoad)
                    getData();
            }
        });
    }

    private void getData() {
        // Hides the empty tip before each request. successRes shows it again only if the list ends
        // up empty.
        tipNoData.setTip(false);
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        // Sends the stored access token, or an empty string if none is stored.
        params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
        params.put("lastId", lastId);
        Fun.postStrRequest("/share/getAttentionPeople_18", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                cancelLoading();
                srl.setRefreshing(false);
                ((ViewGroup) ivErrorPage.getParent()).setVisibility(View.GONE);
                try {
                    srl.setRefreshing(false);
                    // The list is touched only when the reply code maps to the success message.
                    // Other codes, and malformed JSON, leave the list unchanged apart from a
                    // printed stack trace.
                    if (TipResponse.getTip(new JSONObject(response).getString("code")).equals("操作成功"))
                        successRes(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // On failure a short toast shows the mapped error and the error container is
                // shown. Its image calls initData to retry from the first page.
                T.showShort(context, TipError.getTip(error.toString()), 1);
                srl.setRefreshing(false);
                cancelLoading();
                ((ViewGroup) ivErrorPage.getParent()).setVisibility(View.VISIBLE);
            }
        });
    }

    private void successRes(String res) {
        try {
            Gson gson = new Gson();

            // The first page clears the old items before parsing, so a refresh never duplicates
            // them.
            if (lastId.equals("-1")) mDatas.clear();
            // "data" is read as a string and parsed a second time to reach its "result" array.
            JSONArray focusArray = new JSONObject(new JSONObject(res).getString("data"))
                    .getJSONArray("result");
            int size = focusArray.length();
            // A full page of 20 means more may follow, so the footer stays visible. Fewer items
            // means this was the last page, and the footer is hidden.
            if (size == 20) {
                isNeedLoad = true;
                myFocusAdapter.setFooterHide(false);
            } else {
                isNeedLoad = false;
                myFocusAdapter.setFooterHide(true);
            }
            for (int i = 0; i < size; i++) {
                JSONObject json = (JSONObject) focusArray.get(i);
                Focus focus = gson.fromJson(json.toString(), Focus.class);
                mDatas.add(focus);
            }
            // The first page redraws the whole list. Later pages report only the new range: with
            // 20 old and 20 new items, mDatas.size() is 40 and positions 20 to 39 are inserted.
            if (lastId.equals("-1"))
                myFocusAdapter.notifyDataSetChanged();
            else
                myFocusAdapter.notifyItemRangeInserted(mDatas.size() - size, size);

            // An empty result on the first page leaves mDatas empty and shows the "no follows yet"
            // tip.
            if (mDatas.size() == 0) tipNoData.setTip(true);
            // Advances the cursor to the last item's id. When the list is empty the cursor keeps
            // its previous value.
            if (mDatas.size() > 0) lastId = mDatas.get(mDatas.size() - 1).getId();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from the first page. The refresh spinner stops in either
        // callback of getData.
        srl.setRefreshing(true);
        lastId = "-1";
        getData();
    }
}
