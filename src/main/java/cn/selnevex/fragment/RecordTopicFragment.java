/*
 * Shows a paged list of topics inside the parent RecordFragment, sharing that parent's
 * SwipeRefreshLayout. init builds the view once, then initData shows a cached first page or
 * requests one. getData posts page number pageCount + 1 together with the comma-separated ids
 * already loaded in sbIds; successRes parses each item with Gson into mDatas, appends its id and
 * advances pageCount. A page of exactly 20 allows the next load when scrolling stops on the last
 * item. A parent refresh of type 1 resets pageCount and sbIds and reloads.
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

import cn.selnevex.R;
import cn.selnevex.adapter.RecordTopicAdapter;
import cn.selnevex.application.MApplication;
import cn.selnevex.bean.HomeTopic;
import cn.selnevex.utils.DiskCache;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.OnCurrentRvListener;
import cn.selnevex.utils.PublishUtil;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.MyRecyclerView;
import cn.selnevex.views.VisitorDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordTopicFragment extends Fragment implements RecordFragment.OnRecordRefreshListener, OnCurrentRvListener {
    private MyRecyclerView mRecyclerView;
    private View view;
    private ArrayList<HomeTopic> mDatas = new ArrayList<HomeTopic>();
    /**
     * Set when getData runs before a context exists; initData then skips the cache and requests
     * fresh data.
     */
    private boolean isHasNew = false;
    private RecordTopicAdapter recordTopicAdapter;
    private Context context;
    private ImageView ivNoTopicPub;
    private ImageView ivNoTopicSee;
    private RecordFragment mRecordFragment;
    private SwipeRefreshLayout srl;
    private LinearLayoutManager llManager;
    private ImageView ivBackTop;
    private boolean isShow;
    private float backTopDistence = -150;
    /**
     * Number of pages loaded. 0 means the next reply is treated as the first page: it is cached,
     * clears the list, and may show the empty state.
     */
    private int pageCount = 0;
    private int lastItem = 0;
    private boolean isNeedLoad = false;
    /**
     * Ids of every loaded topic, comma-joined and sent as "ids" with each request.
     */
    private StringBuffer sbIds = new StringBuffer();
    /**
     * Top padding of the list, also returned by getTopSpec.
     */
    private int spec;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init();
        // Detaches the reused view from any earlier container so it can be returned again.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeAllViewsInLayout();
        }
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
        ivNoTopicPub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MApplication.isVisitorLogin) {
                    VisitorDialog.showDialog(context);
                } else {
                    PublishUtil.pubTopic(context, null);
                }
            }
        });
        ivNoTopicSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the broadcast; this fragment does not receive it.
                context.sendBroadcast(new Intent("MYTOPIC_SEEOTHER"));
            }
        });
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastItem = llManager.findLastVisibleItemPosition();
                if (llManager.findFirstVisibleItemPosition() == 0) {
                    // Tells the parent whenever the first row is in view.
                    mRecordFragment.setSrlState();
                }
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
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads when the final adapter item is the last visible one. isNeedLoad is
                    // cleared once the page is asked for; only a full page in successRes sets it.
                    if (lastItem + 1 == recordTopicAdapter.getItemCount()) {
                        if (isNeedLoad) {
                            getData();
                        }
                        isNeedLoad = false;
                    }
                }
            }
        });
    }

    private void showBackIcon(boolean show) {
        if (show) {
            ivBackTop.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(ivBackTop, "translationY", 0, backTopDistence).start();
        } else {
            ObjectAnimator.ofFloat(ivBackTop, "translationY", backTopDistence, 0).start();
            ivBackTop.setVisibility(View.GONE);
        }
    }

    private void init() {
        context = getActivity();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_record_topic, null);
            mRecyclerView = (MyRecyclerView) view.findViewById(R.id.rv_record_topiclist);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            llManager = new LinearLayoutManager(context);
            llManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(llManager);
            recordTopicAdapter = new RecordTopicAdapter(getActivity(), mDatas, getParentFragment());
            mRecyclerView.setAdapter(recordTopicAdapter);
            // 2.6% of the screen width, truncated, e.g. 1080 px gives 28. With clipToPadding off,
            // rows scroll through this top gap instead of being cut at it.
            spec = (int) (ScreenUtils.getScreenWidth(context) * 0.026);
            mRecyclerView.setPadding(0, spec, 0, 0);
            mRecyclerView.setClipToPadding(false);
            ivNoTopicPub = (ImageView) view.findViewById(R.id.iv_record_topic_pubtopic);
            ivNoTopicSee = (ImageView) view.findViewById(R.id.iv_record_topic_seeother);
            mRecordFragment = (RecordFragment) getParentFragment();
            mRecordFragment.setOnRecordRefreshListener(this);
            srl = mRecordFragment.getSrl();
            ivBackTop = (ImageView) view.findViewById(R.id.iv_record_topic_backtop);
            addListener();
            // Runs after addListener, so scroll handling is already in place when data arrives.
            initData();
        }
    }

    private void initData() {
        // The cache is used only if no getData call came in before a context was set.
        if (DiskCache.getAsString("recordgetTopicArticleList") != null && !isHasNew) {
            successRes(DiskCache.getAsString("recordgetTopicArticleList"));
        } else {
            getData();
        }
    }

    /**
     * With no context it only marks isHasNew. Otherwise the page number is computed before the
     * string is joined, e.g. pageCount 0 sends "1".
     */
    public void getData() {
        if (context == null) {
            isHasNew = true;
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
            params.put("page", pageCount + 1 + "");//第一次传1
            params.put("ids", sbIds.toString());
            Fun.postStrRequest("/share/getMyTopicList", params, new Fun.FunCallBack() {

                @Override
                public void onResponse(String response) {
                    // The spinner is stopped for any reply, before the code is checked.
                    setRefresh(false);
                    try {
                        String message = TipResponse.getTip(new JSONObject(response).getString("code"));
                        if (message.equals("操作成功")) {
                            // Only a first page (pageCount still 0) is cached, before parsing, so a
                            // replayed cache is page 1.
                            if (pageCount == 0)
                                DiskCache.put("recordgetTopicArticleList", response);
                            successRes(response);
                        } else {
                            T.showShort(context, message, 1);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // A network error shows the mapped tip; list and paging are left unchanged.
                    T.showShort(context, TipError.getTip(error.toString()), 1);
                    setRefresh(false);
                }
            });
        }

    }

    /**
     * Parses a reply whose "data" is an array of topics. Any exception is only printed, which can
     * leave the list partly updated with no notify.
     */
    private void successRes(String res) {
        try {
            JSONArray dataArray = new JSONObject(res).getJSONArray("data");
            int size = dataArray.length();
            if (size == 20) {
                isNeedLoad = true;
                recordTopicAdapter.setFooterHide(false);
            } else {
                isNeedLoad = false;
                recordTopicAdapter.setFooterHide(true);
            }
            // The empty state appears only when the first page is empty; an empty later page hides
            // it.
            if (pageCount == 0 && size == 0) {
                ((View) ivNoTopicPub.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) ivNoTopicPub.getParent()).setVisibility(View.GONE);
            }
            Gson gson = new Gson();
            // A first page replaces both the list and the id string.
            if (pageCount == 0) {
                mDatas.clear();
                sbIds = new StringBuffer();
            }
            for (int i = 0; i < size; i++) {
                JSONObject json = (JSONObject) dataArray.get(i);
                // Gson maps each JSON object onto HomeTopic's fields by name.
                HomeTopic topic = gson.fromJson(json.toString(), HomeTopic.class);
                // separate ids from those of earlier pages as well
                if (sbIds.length() > 0) {
                    sbIds.append(",");
                }
                sbIds.append(topic.id);
                mDatas.add(topic);
            }
            if (pageCount == 0) {
                recordTopicAdapter.notifyDataSetChanged();
            } else {
                // E.g. 25 topics after adding 5 notifies the 5 items starting at 20.
                recordTopicAdapter.notifyItemRangeInserted(mDatas.size() - size, size);
            }
            // pageCount stays at 0 while nothing has loaded, so the next reply is still handled as
            // a first page.
            if (mDatas.size() > 0) {
                pageCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRefresh(boolean refreshing) {
        if (srl != null) {
            srl.setRefreshing(refreshing);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles request code 32 unless the result code is 322. The returned bundle gives the
        // position and the new join count, and the browse count goes up by one locally.
        if (requestCode == 32 && resultCode != 322 && data != null) {
            // Guards only against an empty list; the position must still lie inside mDatas.
            if (data.hasExtra("bundle") && mDatas.size() > 0) {
                Bundle bundle = data.getBundleExtra("bundle");
                int position = bundle.getInt("position");
                HomeTopic topic = mDatas.get(position);
                topic.join_number = bundle.getInt("joinNum");
                topic.browse_number++;
                recordTopicAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the shared spinner so it does not keep spinning after this view is gone.
        setRefresh(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh(int type) {
        // Only type 1 is handled here. Resetting pageCount and sbIds makes the reply count as a
        // new first page.
        if (type == 1) {
            pageCount = 0;
            sbIds = new StringBuffer();
            setRefresh(true);
            getData();
        }
    }

    @Override
    public RecyclerView getRv() {
        return mRecyclerView;
    }

    /**
     * Returns the top padding set in init, so callers know where the first row starts.
     */
    @Override
    public int getTopSpec() {
        return spec;
    }
}
