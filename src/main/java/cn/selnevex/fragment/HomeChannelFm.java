/*
 * Shows a paged feed of shared articles inside a parent HomeFragment, whose swipe-refresh layout
 * and refresh callback it borrows. init builds the view once, wires the scroll listeners and fills
 * the list from the disk-cached first page or, failing that, from a network request. getData posts
 * the user token and the lastId cursor; successRes parses the reply, clears the list when lastId
 * is "-1" or appends otherwise, then moves lastId to the id of the last item. isNeedLoad, set only
 * by a full page of 20, gates the next request made when the list rests on its final row, and a
 * refresh from the parent resets the cursor to "-1".
 */
package cn.selnevex.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.adapter.HomeChannelAdapter;
import cn.selnevex.bean.HomeShare;
import cn.selnevex.utils.DiskCache;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.OnCurrentRvListener;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.SpaceItemDecoration;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页频道
 */
public class HomeChannelFm extends Fragment implements HomeFragment.OnHomeRefreshListener, OnCurrentRvListener {

    /**
     * Shared with HomeChannelAdapter by reference; the adapter puts a header row first, so adapter
     * position p is index p - 1 here, as onActivityResult uses.
     */
    private ArrayList<HomeShare> mDatas = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private View view;
    /**
     * "-1" asks for the first page; otherwise it holds the id of the last loaded item.
     */
    private String lastId = "-1";
    /**
     * Written in onScrolled and read in onScrollStateChanged to tell whether the last row is on
     * screen.
     */
    private int lastItem = 0;
    private LinearLayoutManager llManager;
    private Gson gson = new Gson();
    private Context context;
    private HomeChannelAdapter channelAdapter;
    private boolean isShow, isNeedLoad = false;
    private int spec;
    private ImageView ivBackTop;
    /**
     * translationY is in pixels, so -150 lifts the icon 150 px above its laid-out spot when shown.
     */
    private float backTopDistence = -150;
    private HomeFragment mHomeFragment;
    private SwipeRefreshLayout srl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init inflates only on the first call, so the reused view may still sit in its old
        // container; removeAllViewsInLayout empties that parent so returning the view does not
        // fail with "child already has a parent".
        init();
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null)
            vg.removeAllViewsInLayout();
        return view;
    }

    private void addListener() {

        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llManager.scrollToPosition(0);
                showBackIcon(false);
            }
        });

        // setOnScrollListener keeps a single listener, so a later call would replace this one.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastItem = llManager.findLastVisibleItemPosition();
                int firstPosition = llManager.findFirstVisibleItemPosition();

                // With the first row visible the list is at its top, so the parent is told to
                // update its refresh layout.
                if (firstPosition == 0) {
                    mHomeFragment.setSrlState();
                }
                // Showing from 7 on and hiding from 5 down leaves a gap so the icon does not
                // flicker; a fast fling or a jump to the top may pass over either row.
                if (lastItem >= 7 && !isShow) {
                    isShow = true;
                    showBackIcon(true);
                }
                if (lastItem <= 5 && isShow) {
                    isShow = false;
                    showBackIcon(false);
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the list rests on its last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastItem + 1) == channelAdapter.getItemCount()) {
                    if (isNeedLoad)
                        getData();
                    // One request per page: only a full page in successRes sets it again.
                    isNeedLoad = false;
                }
            }


        });
    }

    private void showBackIcon(boolean b) {
        if (b) {
            // Made visible first so the slide from 0 to -150 is seen.
            ivBackTop.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(ivBackTop, "translationY", 0,
                    backTopDistence)
                    .start();
        } else {
            ObjectAnimator.ofFloat(ivBackTop, "translationY", backTopDistence, 0).start();
            ivBackTop.setVisibility(View.GONE);
        }
    }

    private void init() {

        context = getActivity();

        // view is null only on the first call; every later onCreateView reuses it, so the
        // listeners and the first load are set up once per fragment instance.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_home_channel, null);
            ivBackTop = (ImageView) view.findViewById(R.id.iv_channel_backtop);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_home_first_dynamic);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            llManager = new LinearLayoutManager(context);
            llManager.setOrientation(LinearLayoutManager.VERTICAL);

            mRecyclerView.setLayoutManager(llManager);
            channelAdapter = new HomeChannelAdapter(getActivity(), mDatas, getParentFragment());
            mRecyclerView.setAdapter(channelAdapter);
            // Spacing is 2.6% of the screen width, truncated: a 1080 px screen gives 28.
            spec = (int) (ScreenUtils.getScreenWidth(context) * 0.026);
            mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, spec));
            // The fragment must be a child of HomeFragment; any other parent fails at this cast,
            // and no parent leaves null and fails on the next line.
            mHomeFragment = (HomeFragment) getParentFragment();
            mHomeFragment.setOnHomeRefreshListener(this);
            srl = mHomeFragment.getSrl();
            addListener();
            initData();
        }
    }

    private void initData() {
        // Reset so successRes treats the cached reply as a first page and clears the list before
        // filling it.
        lastId = "-1";
        // A cache hit makes no network call, so newer data arrives only through onRefresh or
        // paging.
        if (DiskCache.getAsString("getShareActicleList") != null) {
            successRes(DiskCache.getAsString("getShareActicleList"));
        } else {
            getData();
        }

    }

    private void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // An empty token is sent when none has been stored.
        params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
        params.put("lastId", lastId);
        Fun.postStrRequest("/share/getShareArticleList_18", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonO = new JSONObject(response);
                    // Success is recognised by the message TipResponse maps the code to, not by
                    // the code itself.
                    String message = TipResponse.getTip(jsonO.getString("code"));
                    if (message.equals("操作成功")) {
                        // successRes has already moved lastId, which is why the cache check below
                        // reads the cursor sent from params.
                        successRes(response);
                        // Only a first page is cached, as initData replays it as one.
                        if (params.get("lastId").equals("-1"))
                            DiskCache.put("getShareActicleList", response);
                    } else {
                        T.showShort(context, message, Toast.LENGTH_LONG);
                        // Stops the spinner, since successRes, which also stops it, does not run
                        // on failure.
                        setRefresh(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                T.showShort(context, TipError.getTip(error.toString()), Toast.LENGTH_LONG);
                setRefresh(false);
            }
        });
    }

    private void successRes(String res) {
        try {
            if (lastId.equals("-1"))
                mDatas.clear();
            JSONObject jsonO = new JSONObject(res);
            // getString takes either an embedded object or a JSON-encoded string, and the result
            // is parsed again as an object.
            JSONObject jsonData = new JSONObject(jsonO.getString("data"));
            JSONArray shareArray = jsonData.getJSONArray("article");
            int size = shareArray.length();
            // a full page of 20 means more may follow
            if (size == 20) {
                isNeedLoad = true;
                channelAdapter.setFooterHide(false);
            } else {
                isNeedLoad = false;
                channelAdapter.setFooterHide(true);
            }
            JSONObject json;
            for (int i = 0; i < size; i++) {
                json = (JSONObject) shareArray.get(i);
                // Each element is turned back into text and mapped by Gson onto HomeShare.
                HomeShare share = gson.fromJson(json.toString(), HomeShare.class);
                mDatas.add(share);
            }
            setRefresh(false);
            // Appending, e.g. 20 rows then a page of 20: size is 40, so 20 rows are inserted from
            // adapter position 40 - 20 + 1 = 21.
            if (lastId.equals("-1"))
                channelAdapter.notifyDataSetChanged();
            else
                channelAdapter.notifyItemRangeInserted(mDatas.size() - size + 1, size); // after the header row
            // An empty reply to the first page leaves lastId at "-1".
            if (mDatas.size()>0)
                lastId = mDatas.get(mDatas.size() - 1).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 22 that carry data are handled.
        if (requestCode == 22 && data != null) {
            // The returned position is an adapter position and must be at least 1, since index
            // position - 1 is read below.
            int position = data.getIntExtra("position", 0);
            if (data.hasExtra("praise_number")) {
                HomeShare share = mDatas.get(position - 1);
                share.setPraise_number(data.getIntExtra("praise_number", 0));
                share.setStamp_number(data.getIntExtra("stamp_number", 0));
                share.setPraise(data.getBooleanExtra("isPraise", false));
                share.setStamp(data.getBooleanExtra("isStamp", false));
                // Notified by adapter position, not list index, because of the header row.
                channelAdapter.notifyItemChanged(position);
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The refresh layout belongs to the parent and outlives this view, so its spinner is
        // stopped here.
        setRefresh(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRefresh(int i) {
        // Only i == 1 reloads; any other value is ignored. Resetting the cursor makes the reply
        // replace the list and be cached again.
        if (i == 1) {
            lastId = "-1";
            getData();
        }
    }

    private void setRefresh(boolean b) {
        // srl comes from the parent and is checked because it may be null.
        if (srl != null)
            srl.setRefreshing(b);
    }

    @Override
    public RecyclerView getRv() {
        // Hands this list to OnCurrentRvListener callers.
        return mRecyclerView;
    }

    @Override
    public int getTopSpec() {
        // Reports no top spacing for this list.
        return 0;
    }


}
