/*
 * Shows a paged, pull-to-refresh list of comment and praise messages fetched from
 * "/user/getCommentAndPraise_18". refreshData resets the cursor lastId to -1 and calls getData,
 * which posts the stored token and that cursor. A successful reply goes to setData, which fills
 * the shared mData list that the adapter reads and then notifies the adapter. A first page carries
 * unread and read lists and replaces the data. Later pages are requested by the scroll listener
 * once it is idle at the end; they hold only read items and are appended. init must have run
 * before a reply arrives, because the callbacks use its views.
 */
package cn.selnevex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.selnevex.adapter.MesPraiseAdapter;
import cn.selnevex.bean.MesPraise;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.SPUtils;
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

public class MesFirstFm extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View view;

    private RecyclerView mRecyclerView;
    private MesPraiseAdapter praiseAdapter;
    private LinearLayoutManager llManager;
    /**
     * Backing list handed to the adapter in init. It is never reassigned, only cleared and
     * appended, so the adapter always reads this same instance.
     */
    private ArrayList<MesPraise> mData = new ArrayList<MesPraise>();
    private ArrayList<MesPraise> mReadData = new ArrayList<MesPraise>();
    private SwipeRefreshLayout srl;
    private ImageView ivErrorPage;
    private TipNoData tipNoData;

    private Context context;
    /**
     * Paging cursor sent as "lastId". A value of -1 asks for the first page; otherwise it holds
     * the smallest id in the most recent page's read list.
     */
    private int lastId = -1;
    /**
     * Last visible adapter position, updated on each scroll event and compared with the item count
     * when scrolling stops.
     */
    private int lastItem = 0;
    /**
     * Set only after a full page, so the scroll listener requests the next page at most once per
     * page.
     */
    private boolean isNeedLoad = false;
    private Gson gson = new Gson();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        init();
        // The view is cached across onCreateView calls. If it is still attached to an earlier
        // parent, that parent drops it here, because a view can belong to only one parent.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeAllViewsInLayout();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The context is refreshed here because this hint can arrive before onCreateView, and
        // getData does nothing while there is no activity.
        context = getActivity();
        if(isVisibleToUser) {
            refreshData();
        }
    }


    private void init() {

        context = getActivity();

        // Views are built once; later calls reuse them together with mData and the paging state.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_mes_first, null);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.rl_mes_first);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            llManager = new LinearLayoutManager(context);
            llManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(llManager);
            praiseAdapter = new MesPraiseAdapter(context, mData);
            mRecyclerView.setAdapter(praiseAdapter);

            srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_mes_first);
            srl.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            srl.setOnRefreshListener(this);
            // The spinner starts on, but init sends no request; the first load comes from
            // setUserVisibleHint.
            srl.setRefreshing(true);

            ivErrorPage = (ImageView) view.findViewById(R.id.bt_request_error);

            // Placeholder attached to the refresh layout's parent. setData shows it when mData
            // ends up empty, and getData hides it at the start of each request.
            tipNoData = new TipNoData(context, "没有消息 ！", (ViewGroup) srl.getParent());

            addListener();
        }
    }


    private void addListener() {
        ivErrorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current lastId, so the page that failed, whether first or
                // later, is asked for again unchanged.
                getData();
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
                // Fetch the next page only when scrolling has stopped on the last adapter position
                // and the previous page was full. lastItem is 0-based, hence the +1; for example,
                // position 19 of 20 items. It is cleared once asked, so a page is requested once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItem + 1 == praiseAdapter.getItemCount() && isNeedLoad) {
                    isNeedLoad = false;
                    getData();
                }
            }
        });

    }


    private void getData() {

        // Without an activity the token cannot be read, so the request is skipped.
        if(context == null) {
            return;
        }

        if(tipNoData != null) {
            tipNoData.setTip(false);
        }

        if(srl != null) {
            srl.setRefreshing(true);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userToken", (String)SPUtils.get(context, "access_token", ""));
        // For example, -1 on a refresh, or 48 after a page whose lowest read id was 48.
        params.put("lastId", new StringBuilder().append(lastId).toString());

        Fun.postStrRequest("/user/getCommentAndPraise_18", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                srl.setRefreshing(false);
                ((ViewGroup)ivErrorPage.getParent()).setVisibility(View.GONE);
                try {
                    JSONObject result = new JSONObject(response);
                    String message = TipResponse.getTip(result.getString("code"));
                    // Only a code whose tip is one of these two strings counts as data; any other
                    // code shows a toast and leaves the list as it was.
                    if(message.equals("操作成功") || message.equals("手机号不存在")) {
                        setData(result);
                    } else {
                        T.showShort(context, message, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ((ViewGroup)ivErrorPage.getParent()).setVisibility(View.VISIBLE);
                // The error container stays visible until a later reply hides it, and its image
                // retries the request.
                T.showShort(context, TipError.getTip(error.toString()), 1);
                srl.setRefreshing(false);
            }
        });
    }


    private void setData(JSONObject result) {

        // Remembers whether this reply is a first page, because the loop below overwrites lastId
        // and the notify choice at the end needs the old value.
        int lastlastId = lastId;

        // The broadcast goes out on every first-page reply, before parsing.
        if(lastId == -1) {
            Intent intent = new Intent("HAS_NEW_NOTIFY_RECEIVER");
            context.sendBroadcast(intent);
        }

        try {
            if(lastId == -1) {
                mData.clear();
                mReadData.clear();
            }
            JSONArray readArray;

            if(lastId == -1) {
                JSONArray dataArray = result.getJSONArray("data");
                // A first page is an array whose element 0 holds "ReadList" and "notReadList".
                // Unread items go first in mData and never move lastId.
                readArray = dataArray.getJSONObject(0).getJSONArray("ReadList");
                JSONArray unReadArray = dataArray.getJSONObject(0).getJSONArray("notReadList");
                for(int i = 0; i < unReadArray.length(); i++) {
                    MesPraise praise = gson.fromJson(unReadArray.getString(i), MesPraise.class);
                    mData.add(praise);
                }
            } else {
                // Later pages are a flat array of read items.
                readArray = result.getJSONArray("data");
            }

            int size = readArray.length();

             // lastId ends as the smallest id in this read list: for ids 50, 48, 49 it ends at 48.
             // An empty read list leaves lastId unchanged.
             for(int i = 0; i < size; i++) {
                MesPraise praise = gson.fromJson(readArray.getString(i), MesPraise.class);
                mData.add(praise);
                if(i == 0) {
                    lastId = praise.getId();
                } else {
                    lastId = lastId < praise.getId() ? lastId : praise.getId();
                }
            }

            // A full page of 20 means more items may follow
            if(size == 20) {
                // The footer shows only while more can load. Any other size, including 0, stops
                // paging until the next refresh.
                isNeedLoad = true;
                praiseAdapter.setFooterHide(false);
            } else {
                isNeedLoad = false;
                praiseAdapter.setFooterHide(true);
            }

            if(mData.size() == 0) {
                tipNoData.setTip(true);
            }

            // A first page rebuilds the whole list. A later page inserts only the new tail: 20
            // items added after 40 give a range starting at 40 with a count of 20.
            if(lastlastId == -1) {
                praiseAdapter.notifyDataSetChanged();
            } else {
                praiseAdapter.notifyItemRangeInserted(mData.size() - size, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        // Cancels pending requests tied to this context as the view goes away.
        Fun.cancelAllReq(context);
        super.onDestroyView();
    }


    @Override
    public void onRefresh() {
        refreshData();
    }

    public void refreshData() {
        // Resetting the cursor makes getData fetch a first page, which setData then uses to
        // replace the list.
        lastId = -1;
        getData();
    }


}
