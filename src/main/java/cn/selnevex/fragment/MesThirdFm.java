/*
 * Shows the private-message list fetched from "/user/getSmsList" in a pull-to-refresh
 * RecyclerView. A load can be started by refreshData, by pull-to-refresh or by the error image,
 * and it posts only the stored token. setData then clears mData and refills it from the reply's
 * "data" array, so each successful load replaces the whole list. mData is shared with the adapter
 * created in init, and the request callbacks use init's views, so init must have run before a
 * reply arrives.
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
import cn.selnevex.adapter.MesEmailAdapter;
import cn.selnevex.bean.MesEmail;
import cn.selnevex.utils.DividerGridItemDecoration;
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

public class MesThirdFm extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View view;

    private RecyclerView mRecyclerView;
    private MesEmailAdapter emailAdapter;
    /**
     * List instance given to the adapter in init. It is never reassigned, only cleared and
     * refilled.
     */
    private ArrayList<MesEmail> mData = new ArrayList<MesEmail>();
    private LinearLayoutManager llManager;
    private SwipeRefreshLayout srl;
    private ImageView ivErrorPage;
    private TipNoData tipNoData;

    private int pageCount = 0;
    /**
     * Last visible adapter position, refreshed on each scroll event.
     */
    private int lastItem = 0;
    private boolean isNeedLoad = false;


    private Context context;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The context is refreshed here because this hint can arrive before onCreateView; initData
        // skips the request while it is null.
        context = getActivity();
        if(isVisibleToUser) {
            refreshData();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        init();
        // The view is cached across onCreateView calls, so it is detached from any earlier parent
        // before being returned again.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeAllViewsInLayout();
        }
        return view;
    }


    private void addListener() {
        ivErrorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reloads the full list, since there is no cursor.
                initData();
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
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastItem + 1 == emailAdapter.getItemCount()) {
                }

            }
        });
    }

    private void initData() {

        // Without an activity the token cannot be read, so nothing is sent.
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

        // Only the token is sent, with no page or cursor, so each reply is treated as the complete
        // list.
        params.put("userToken", (String)SPUtils.get(context, "access_token", ""));

        Fun.postStrRequest("/user/getSmsList", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                srl.setRefreshing(false);
                ((ViewGroup)ivErrorPage.getParent()).setVisibility(View.GONE);
                try {
                    JSONObject result = new JSONObject(response);
                    String message = TipResponse.getTip(result.getString("code"));
                    // Only a code whose tip is one of these two strings is parsed; any other code
                    // shows a toast and keeps the current list.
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
                T.showShort(context, TipError.getTip(error.toString()), 1);
                srl.setRefreshing(false);
            }
        });
    }


    private void setData(JSONObject result) {
        try {
            // The broadcast goes out on every reply that reaches setData, before the data is
            // parsed.
            Intent intent = new Intent("HAS_NEW_NOTIFY_RECEIVER");
            context.sendBroadcast(intent);

            mData.clear();

            Gson gson = new Gson();

            // "data" is read as a string and reparsed as an array. Each element is turned into a
            // MesEmail by Gson, in reply order.
            String data = result.getString("data");
            JSONArray dataArray = new JSONArray(data);
            for(int i = 0; i < dataArray.length(); i++) {
                MesEmail email = gson.fromJson(dataArray.getString(i), MesEmail.class);
                mData.add(email);
            }

            // An empty result shows the placeholder; initData hides it again at the start of the
            // next request.
            if (mData.size() == 0) {
                tipNoData.setTip(true);
            }

            // A full notify is used because the whole list was replaced.
            emailAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void init() {

        context = getActivity();

        // Views are built only once; later onCreateView calls reuse them.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_mes_third,
                    null);

            mRecyclerView = (RecyclerView) view.findViewById(R.id.rl_mes_three);

            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            llManager = new LinearLayoutManager(context);
            llManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.addItemDecoration(new DividerGridItemDecoration(context));
            mRecyclerView.setLayoutManager(llManager);
            emailAdapter = new MesEmailAdapter(context, mData);
            mRecyclerView.setAdapter(emailAdapter);

            srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_mes_three);
            srl.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            srl.setOnRefreshListener(this);
            // The spinner stays on until the first reply or error turns it off.
            srl.setRefreshing(true);

            ivErrorPage = (ImageView) view.findViewById(R.id.bt_request_error);

            // Placeholder attached to the refresh layout's parent, shown when a reply yields no
            // items.
            tipNoData = new TipNoData(context, "没有私信 ！", (ViewGroup) srl.getParent());

            addListener();
        }
    }


    @Override
    public void onRefresh() {
        refreshData();
    }

    public void refreshData() {
        // Clearing first empties the screen while the new request is in flight.
        mData.clear();
        // This can run before init() has made the adapter.
        if (emailAdapter != null) {
            emailAdapter.notifyDataSetChanged();
        }
        initData();
    }


    @Override
    public void onDestroyView() {
        // Cancels pending requests tied to this context as the view goes away.
        Fun.cancelAllReq(context);
        super.onDestroyView();
    }
}
