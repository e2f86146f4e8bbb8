/*
 * Shows a paged list of shares inside the parent RecordFragment, sharing that parent's
 * SwipeRefreshLayout. initView builds the view once, registers this fragment for the parent's
 * refresh callbacks and a "RECORD_FUN_CLICK" broadcast receiver, then asks for the first page.
 * getData posts lastId and requestTag; successRes parses the reply into quyelist, replaces or
 * appends, and moves lastId to the last share's id so the next request continues from there. A
 * page of exactly 20 turns on loading the next page when scrolling stops at the end. A parent
 * refresh of type 2, the broadcast, or initData reset lastId to "-1" to start again; initData
 * replays a cached first page when one exists.
 */
package cn.selnevex.fragment;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.selnevex.adapter.ShareListAdapter;
import cn.selnevex.application.MApplication;
import cn.selnevex.bean.ShareQuYe;
import cn.selnevex.utils.DiskCache;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.OnCurrentRvListener;
import cn.selnevex.utils.PublishUtil;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.T_Test;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.MyRecyclerView;
import cn.selnevex.views.VisitorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordLiChengFragment extends Fragment implements RecordFragment.OnRecordRefreshListener, OnCurrentRvListener {
    /**
     * Kept across onCreateView calls; initView builds the list only while this is null, so the
     * adapter, listeners and receiver are set up once.
     */
    private View view;
    private Context context;
    private JSONArray shareArray;
    private ShareQuYe quye;
    private List<ShareQuYe> quyelist = new ArrayList<ShareQuYe>();
    private MyRecyclerView share_list;
    /**
     * Paging cursor sent as "lastId". "-1" marks a first page, on which successRes clears the
     * list; otherwise it holds the id of the last share loaded.
     */
    private String lastId = "-1";
    /**
     * True only after a page of exactly 20 shares, meaning more may follow.
     */
    private boolean isNeedLoad = false;
    private int lastItem = 0;
    private BroadcastReceiver funClickReceiver;
    /**
     * Sent as "funId". getData puts it back to "N" right after reading it, so only the request
     * made just after a broadcast carries that broadcast's fun id.
     */
    private String requestTag = "N";
    private ShareListAdapter adapter;
    private RecordFragment mRecordFragment;
    private LinearLayoutManager llManager;
    private SwipeRefreshLayout srl;
    private ImageView ivNoShare;
    private ImageView ivBackTop;
    /**
     * Negative translationY, so showing the icon slides it up by 150 pixels.
     */
    private float backTopDistence = -150;
    private boolean isShow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view may still sit in a container from an earlier onCreateView; clearing that
        // parent's children detaches it so it can be returned again.
        initView();
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeAllViewsInLayout();
        }
        return view;
    }

    private void initView() {
        context = getActivity();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_person, null);
            share_list = (MyRecyclerView) view.findViewById(R.id.share_list);
            share_list.setItemAnimator(new DefaultItemAnimator());
            llManager = new LinearLayoutManager(context);
            llManager.setOrientation(LinearLayoutManager.VERTICAL);
            share_list.setLayoutManager(llManager);
            // The adapter works on quyelist itself, which is why successRes follows each change to
            // the list with a notify call. The user id comes from preferences, "" when absent.
            adapter = new ShareListAdapter(context, quyelist, SPUtils.get(context, "u_id", "").toString(), getParentFragment());
            share_list.setAdapter(adapter);
            // The parent must be a RecordFragment or this cast throws; registering here is what
            // makes onRefresh get called.
            mRecordFragment = (RecordFragment) getParentFragment();
            mRecordFragment.setOnRecordRefreshListener(this);
            srl = mRecordFragment.getSrl();
            ivNoShare = (ImageView) view.findViewById(R.id.iv_record_history_pub);
            funClickReceiver = new FunClickReceiver();
            IntentFilter filter = new IntentFilter("RECORD_FUN_CLICK");
            // Registered once per built view and unregistered in onDestroy.
            context.registerReceiver(funClickReceiver, filter);
            ivBackTop = (ImageView) view.findViewById(R.id.iv_record_licheng_backtop);
            // lastId is still "-1" here, so this loads the first page.
            getData();
            addListener();
        }
    }

    private void addListener() {
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the top without smooth scrolling and hides the icon.
                llManager.scrollToPosition(0);
                showBackIcon(false);
            }
        });

        ivNoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MApplication.isVisitorLogin) {
                    VisitorDialog.showDialog(context);
                } else {
                    PublishUtil.pubShare(context);
                }
            }
        });
        share_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Saved for onScrollStateChanged, which has no position of its own.
                lastItem = llManager.findLastVisibleItemPosition();
                if (llManager.findFirstVisibleItemPosition() == 0) {
                    // Tells the parent whenever the first row is in view.
                    mRecordFragment.setSrlState();
                }
                // Shown once position 7 or beyond is the last visible, hidden at 5 or less (a
                // fling may pass over either). isShow stops the same animation from running twice.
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
                // Paging is only checked once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads when the last share or the footer after it is in view, e.g. position 20
                    // or 21 of 22. isNeedLoad is cleared after the first trigger, so
                    // repeated idle events fire no more requests until successRes sets it again.
                    if (lastItem + 2 >= adapter.getItemCount()) {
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
            // Animates from 0 to backTopDistence, e.g. 0 to -150.
            ObjectAnimator.ofFloat(ivBackTop, "translationY", 0, backTopDistence).start();
        } else {
            ObjectAnimator.ofFloat(ivBackTop, "translationY", backTopDistence, 0).start();
            ivBackTop.setVisibility(View.GONE);
        }
    }

    /**
     * Starts over from the first page. A cached reply goes through successRes with lastId "-1", so
     * it replaces the list and no request is sent; without a cache the first page is requested.
     */
    public void initData() {
        lastId = "-1";
        if (DiskCache.getAsString("myRecord") != null) {
            successRes(DiskCache.getAsString("myRecord"));
        } else {
            getData();
        }
    }

    /**
     * Does nothing until a context exists. The params map is built before requestTag is reset, so
     * this request still carries the current fun id.
     */
    private void getData() {
        if (context != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
            params.put("lastId", lastId);
            params.put("funId", requestTag);
            requestTag = "N";
            Fun.postStrRequest("/share/myRecord_18", params, new Fun.FunCallBack() {
                @Override
                public void onResponse(String response) {
                    T_Test.showShort(context, "历程刷新ok", 0);
                    try {
                        // The reply's code is turned into tip text, and only the success text
                        // counts as success; any other text is shown as a toast and the spinner is
                        // stopped.
                        String message = TipResponse.getTip(new JSONObject(response).getString("code"));
                        if (message.equals("操作成功")) {
                            successRes(response);
                            // Only a successful unfiltered first page is cached, as initData
                            // replays it as one.
                            if (params.get("lastId").equals("-1") && "N".equals(params.get("funId")))
                                DiskCache.put("myRecord", response);
                        } else {
                            T.showShort(context, message, 1);
                            srl.setRefreshing(false);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    T_Test.showShort(context, "历程刷新error", 0);
                    // A network error shows the mapped error tip and stops the spinner; the list
                    // is left as it was.
                    Errorres(error);
                    srl.setRefreshing(false);
                }
            });
        }

    }

    /**
     * Fills quyelist from a reply whose "data" holds a "share" array, one ShareQuYe per entry. The
     * spinner is stopped before and after parsing.
     */
    private void successRes(String res) {
        if (srl.isRefreshing()) {
            srl.setRefreshing(false);
        }
        try {
            if (lastId.equals("-1")) {
                quyelist.clear();
            }
            // "data" is read as a string and parsed again, which works whether it arrives as a
            // nested object or as JSON text.
            JSONObject data = new JSONObject(new JSONObject(res).getString("data"));
            shareArray = data.getJSONArray("share");
            // The parent of the empty-state image is shown when this reply has no shares and
            // hidden otherwise.
            if (shareArray.length() == 0) {
                ((View) ivNoShare.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) ivNoShare.getParent()).setVisibility(View.GONE);
            }
            // E.g. 20 shares shows the footer and allows another load; 13 hides the footer and
            // stops paging.
            if (shareArray.length() == 20) {
                isNeedLoad = true;
                adapter.setFooterHide(false);
            } else {
                isNeedLoad = false;
                adapter.setFooterHide(true);
            }
            for (int i = 0; i < shareArray.length(); i++) {
                String user_name = null;
                // Shadows the context field inside this loop and holds comment text.
                String context = null;
                quye = new ShareQuYe();
                JSONObject share = shareArray.getJSONObject(i);
                quye.setBrowse_number(share.getInt("browse_number"));
                quye.setComment_number(share.getInt("comment_number"));
                quye.setStamp_number(share.getInt("stamp_number"));
                quye.setContext(share.getString("context"));
                quye.setCreate_time(share.getString("create_time"));
                quye.setName(share.getString("name"));
                quye.setPraise_number(share.getInt("praise_number"));
                quye.setCreate_time(share.getString("create_time"));
                quye.setId(share.getString("id"));
                JSONArray ImageArray = share.getJSONArray("images");
                ArrayList<String> images = new ArrayList<String>();
                for (int j = 0; j < ImageArray.length(); j++) {
                    images.add(ImageArray.get(j).toString());
                }
                quye.setImages(images);

                JSONArray praiseArray = share.getJSONArray("praiseNick");
                StringBuffer sb = new StringBuffer();
                for (int x = 0; x < praiseArray.length(); x++) {
                    JSONObject nickName = praiseArray.getJSONObject(x);
                    // Each nick name is followed by a comma, e.g. two likers give "a,b,".
                    sb.append(nickName.getString("nickName") + ",");
                }
                quye.setNickName(sb.toString());
                JSONArray commArray = share.getJSONArray("comment");
                quye.setCommArray(commArray);
                // After the loop, user_name and context hold the last comment's values, or null
                // when the share has no comments.
                for (int k = 0; k < commArray.length(); k++) {
                    JSONObject comment = commArray.getJSONObject(k);
                    user_name = comment.getString("user_name");
                    context = comment.getString("context");
                }
                quye.setComm_context(context);
                quye.setComm_name(user_name);
                quyelist.add(quye);
            }
            if (srl.isRefreshing()) {
                srl.setRefreshing(false);
            }
            if (lastId.equals("-1")) {
                adapter.notifyDataSetChanged();
            } else {
                // E.g. a list of 40 after adding 20 notifies the range that starts at 20 and holds
                // 20 items.
                adapter.notifyItemRangeInserted(quyelist.size() - shareArray.length(), shareArray.length());
            }
            if (quyelist.size() > 0) {
                // Becomes the cursor for the next page; it keeps its old value when the list is
                // empty.
                lastId = quyelist.get(quyelist.size() - 1).getId();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The list may already be cleared or partly filled; the adapter is told of it.
            adapter.notifyDataSetChanged();
        }

    }

    private void Errorres(String err) {
        T.showShort(context, TipError.getTip(err.toString()), 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        context.unregisterReceiver(funClickReceiver);
    }

    /**
     * Only type 2 is handled here; RecordTopicFragment answers type 1.
     */
    @Override
    public void onRefresh(int type) {
        if (type == 2) {
            setRefresh(true);
            lastId = "-1";
            getData();
        }
    }

    /**
     * srl is null until initView has run.
     */
    private void setRefresh(boolean refreshing) {
        if (srl != null) {
            srl.setRefreshing(refreshing);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the shared spinner so it does not keep spinning after this view is gone.
        if (srl.isRefreshing()) {
            srl.setRefreshing(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 12 the returned praise and stamp counts are copied to the share at the
        // given position, 0 by default. An exception, e.g. from a position outside the list,
        // leaves the list unchanged.
        if (requestCode == 12 && data != null) {
            try {
                int position = data.getIntExtra("position", 0);
                if (data.hasExtra("praise_number")) {
                    ShareQuYe share = quyelist.get(position);
                    share.setPraise_number(data.getIntExtra("praise_number", 0));
                    share.setStamp_number(data.getIntExtra("stamp_number", 0));
                    adapter.notifyItemChanged(position);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Reloads the record list from the start, filtered by the broadcast fun id.
     */
    private class FunClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String idString = intent.getStringExtra("fun_id");
            requestTag = idString;
            lastId = "-1";
            getData();
        }

    }

    /**
     * Gives callers of OnCurrentRvListener the list this fragment scrolls.
     */
    @Override
    public RecyclerView getRv() {
        return share_list;
    }

    /**
     * No top padding is added to this list.
     */
    @Override
    public int getTopSpec() {
        return 0;
    }

}
