/*
 * Shows another user's shares as a paged vertical list; the user id comes from the "u_id"
 * argument. initView builds the list once and calls getData, which resets the cursor to "-1" and
 * posts a request. successRes turns the JSON "data" array into ShareQuYe items in quyelist, a list
 * the adapter also holds. A full page of 20 sets isNeedLoad, and the scroll listener then asks for
 * the next page, passing the last item's id as lastId, when scrolling stops on the last item. The
 * same listener shows or hides a back-to-top button, and onActivityResult writes counts returned
 * for one item back into the list.
 */
package cn.selnevex.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.selnevex.R;
import cn.selnevex.adapter.ShareListAdapter;
import cn.selnevex.bean.ShareQuYe;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.OnCurrentRvListener;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class OthersShareFm extends Fragment implements OnCurrentRvListener {
    private Context context;
    private View view;
    private RecyclerView share_list;
    private ShareListAdapter adapter;
    private JSONArray shareArray;
    private LinearLayoutManager llManager;
    /**
     * Handed to the adapter at construction, so each change here must be followed by a notify call
     * on the adapter.
     */
    private List<ShareQuYe> quyelist = new ArrayList<>();
    private ShareQuYe quye;
    /**
     * Paging cursor: "-1" asks for the first page and makes successRes clear the list; otherwise
     * it holds the id of the last loaded item.
     */
    private String lastId = "-1";
    /**
     * Set only after a full page and cleared when a load starts, so one stop at the bottom
     * triggers one request.
     */
    private boolean isNeedLoad = false;
    private int lastItem = 0;
    private ImageView ivBackTop;
    private boolean isShow;
    /**
     * Pixel offset for translationY; the negative value moves the button up from its laid-out
     * place.
     */
    private float backTopDistence = -150.0F;
    private String u_id;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept in a field, so a later call reuses it and must first
        // detach it from its earlier parent.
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
            // The arguments must carry "u_id"; it is read only on the first build.
            u_id = getArguments().getString("u_id");
            view = LayoutInflater.from(context).inflate(R.layout.fragment_person, null);
            share_list = (RecyclerView) view.findViewById(R.id.share_list);
            share_list.setItemAnimator(new DefaultItemAnimator());
            llManager = new LinearLayoutManager(context);
            llManager.setOrientation(LinearLayoutManager.VERTICAL);
            share_list.setLayoutManager(llManager);
            // The adapter gets the same quyelist instance that successRes fills.
            adapter = new ShareListAdapter(context, quyelist,u_id, this);
            share_list.setAdapter(adapter);
            ivBackTop = (ImageView) view.findViewById(R.id.iv_record_licheng_backtop);
            getData();
            addListener();
        }
    }

    private void showBackIcon(boolean b) {
        if (b) {
            ivBackTop.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(ivBackTop, "translationY", 0, backTopDistence).start();
        } else {
            ObjectAnimator.ofFloat(ivBackTop, "translationY", backTopDistence, 0f).start();
            ivBackTop.setVisibility(View.GONE);
        }
    }

    private void addListener() {
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps without smooth scrolling and hides the button at once instead of waiting
                // for the scroll listener.
                llManager.scrollToPosition(0);
                showBackIcon(false);
            }
        });
        share_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastItem = llManager.findLastVisibleItemPosition();
                // Position 7 or beyond shows the icon and 5 or less hides it (a fling may pass over
                // either); position 6 keeps the current state, so it does not flicker near the edge.
                if (lastItem >= 7 && !isShow) {
                    isShow = true;
                    showBackIcon(isShow);
                }
                if (lastItem <= 5 && isShow) {
                    isShow = false;
                    showBackIcon(isShow);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads only when the last visible position is the adapter's final one, e.g.
                    // 40 items and lastItem 39.
                    if (lastItem + 1 == adapter.getItemCount()) {
                        if (isNeedLoad) {
                            initData();
                        }
                        // Cleared even when no load ran, so another idle event at the bottom does
                        // nothing until a new full page arrives.
                        isNeedLoad = false;
                    }
                }
            }
        });
    }

    public void getData() {
        // Restarting from "-1" makes successRes replace the list instead of appending.
        lastId = "-1";
        initData();
    }

    private void initData() {
        if (context != null) {
            HashMap<String, String> params = new HashMap<>();
            // Token from SharedPreferences, an empty string when none is stored.
            params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
            params.put("lastId", lastId);
            params.put("to_u_id", u_id);
            Fun.postStrRequest("/share/othersHome_18", params, new Fun.FunCallBack() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String message = TipResponse.getTip(json.getString("code"));
                        // Success is decided by the tip text mapped from "code", not by the code
                        // itself; any other tip is shown as a toast.
                        if (message.equals("操作成功")) {
                            successRes(response);
                        } else {
                            T.showShort(context, message, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    private void successRes(String res) {
        try {
            if (lastId.equals("-1")) {
                quyelist.clear();
            }
            JSONObject json = new JSONObject(res);
            shareArray = json.getJSONArray("data");
            // Exactly 20 rows counts as a full page, so more may follow and the footer stays
            // visible; fewer rows, zero included, end paging and hide the footer.
            if (shareArray.length() == 20) {
                isNeedLoad = true;
                adapter.setFooterHide(false);
            } else {
                isNeedLoad = false;
                adapter.setFooterHide(true);
            }
            for (int i = 0; i < shareArray.length(); i++) {
                // A fresh object per row; the field only holds the row being built.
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
                ArrayList<String> images = new ArrayList<>();
                for (int j = 0; j < ImageArray.length(); j++) {
                    images.add(ImageArray.get(j).toString());
                }
                quye.setImages(images);

                JSONArray praiseArray = share.getJSONArray("praiseNick");
                // Each liker's nickname followed by a comma, e.g. "A,B," for two likers, or an
                // empty string when there are none.
                StringBuffer sb = new StringBuffer();
                for (int x = 0; x < praiseArray.length(); x++) {
                    JSONObject nickName = praiseArray.getJSONObject(x);
                    sb = sb.append(nickName.getString("nickName") + ",");
                }
                quye.setNickName(sb.toString());

                String comm_name = null;
                String comm_content = null;
                JSONArray commArray = share.getJSONArray("comment");
                quye.setCommArray(commArray);
                // Only the last comment's name and text survive the loop, and both stay null with
                // no comments; the whole array is kept through setCommArray.
                for (int k = 0; k < commArray.length(); k++) {
                    JSONObject comment = commArray.getJSONObject(k);
                    comm_name = comment.getString("user_name");
                    comm_content = comment.getString("context");
                }
                quye.setComm_context(comm_content);
                quye.setComm_name(comm_name);
                quyelist.add(quye);
            }

            if (lastId.equals("-1")) {
                // A first page replaced the whole list, so the adapter redraws everything.
                adapter.notifyDataSetChanged();
            } else {
                // New rows sit at the end: with 20 old items and 20 new, the inserted range starts
                // at 20 and has length 20.
                adapter.notifyItemRangeInserted(quyelist.size() - shareArray.length(), shareArray.length());
            }
            if (quyelist.size() > 0) {
                // The next cursor; with an empty list lastId keeps its old value.
                lastId = quyelist.get(quyelist.size() - 1).getId();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The list may already be cleared or partly filled; the adapter is told of it.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            // The position and the counts all default to 0 when missing, and only the row at that
            // position is redrawn.
            int position = data.getIntExtra("position", 0);
            if (data.hasExtra("praise_number")) {
                ShareQuYe share = quyelist.get(position);
                share.setPraise_number(data.getIntExtra("praise_number", 0));
                share.setStamp_number(data.getIntExtra("stamp_number", 0));
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public RecyclerView getRv() {
        // Exposes the list to OnCurrentRvListener callers; getTopSpec reports no top spacing.
        return share_list;
    }

    @Override
    public int getTopSpec() {
        return 0;
    }
}
