/*
 * Shows a paged, pull-to-refresh list of the users who follow the current user, fetched from the
 * server in pages of up to 20. getData posts the stored access token with the lastId cursor, and
 * successRes parses the returned array into Focus objects in mDatas, which the adapter displays.
 * lastId is the shared paging state: "-1" asks for the first page and makes the next response
 * replace the list, and after each page it becomes the id of the last loaded item. A scroll
 * listener fetches the next page when scrolling stops on the last row and the previous page was
 * full. Pull-to-refresh resets the cursor, and a network failure shows an error image that retries
 * when tapped.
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
import cn.selnevex.adapter.MineFocusMeAdapter;
import cn.selnevex.bean.Focus;
import cn.selnevex.ui.base.BaseActivity;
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

public class MineFocusMeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	private Context context;
	// 标题栏
	private TextView tvTopTitle;
	private ImageView ivTopBack;

	// 主要内容
	private LinearLayoutManager llManager;
	private SwipeRefreshLayout srl;

	private MineFocusMeAdapter focusMeAdapter;
	/**
	 * This is the same list the adapter was built with, so it is changed in place and each change
	 * is followed by an adapter notify call rather than replaced.
	 */
	private ArrayList<Focus> mDatas = new ArrayList<Focus>();

	private RecyclerView mRecyclerView;
	/**
	 * "-1" marks the first page; besides this start value it is set only in onRefresh and in
	 * successRes.
	 */
	private String lastId = "-1";

	// 滑到最后一个
	private int lastItem = 0;

	// 是否需要加载下一页
	private boolean isNeedLoad;

	// 无数据提示
	private TipNoData tipNoData;
	// 联网失败页面
	private ImageView ivErrorPage;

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
		tvTopTitle.setText("关注我的");
		ivTopBack = (ImageView) findViewById(R.id.iv_share_top_back);
		srl = (SwipeRefreshLayout) findViewById(R.id.srl_mine_focus);

		// 下拉刷新
		srl.setColorSchemeResources(android.R.color.holo_purple,
				android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		srl.setOnRefreshListener(this);

		mRecyclerView = (RecyclerView) findViewById(R.id.rv_mine_focus);
		// 给RecyclerView设置布局管理
		llManager = new LinearLayoutManager(context,
				LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(llManager);
		// 给RecyclerView设置适配器
		focusMeAdapter = new MineFocusMeAdapter(context, mDatas);
		mRecyclerView.setAdapter(focusMeAdapter);

		ivErrorPage = (ImageView) findViewById(R.id.bt_request_error);
		// The empty-state tip is attached to the refresh layout's parent so it can show in place
		// of the list.
		tipNoData = new TipNoData(context, "没有关注我的人 /(ㄒoㄒ)/~~！",
				(ViewGroup) srl.getParent());
	}

	private void initData() {
		getData();
	}

	private void addListener() {
		ivErrorPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
		// 返回
		ivTopBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 滚动条监听
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Tracks the last visible position on every scroll step so the idle check below
				// can compare it with the item count.
				lastItem = llManager.findLastVisibleItemPosition();
			}

			// 停止滚动且滑到最后一项时，如果需要则加载下一页
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// The next page loads only after scrolling has stopped with the final adapter
				// position visible and the previous page was full, so a short page ends paging.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& (lastItem + 1 == focusMeAdapter.getItemCount()) && isNeedLoad) {
					getData();
				}
			}
		});
	}

	// 获取数据
	private void getData() {
		// 无数据不显示
		if (tipNoData != null) {
			// Hides any earlier empty-state tip before each request so it does not stay over new
			// results.
			tipNoData.setTip(false);
		}
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		// 用户令牌
		params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
		// With "-1" the server is asked for the first page; otherwise for entries after this id.
		params.put("lastId", lastId);
		Fun.postStrRequest("/share/getFollowMe_18", params,
				new Fun.FunCallBack() {

					@Override
					public void onResponse(String response) {
						srl.setRefreshing(false);
						cancelLoading();
						((ViewGroup) ivErrorPage.getParent()).setVisibility(View.GONE);
						try {
							srl.setRefreshing(false);
							JSONObject res = new JSONObject(response);
							String message = TipResponse.getTip(res
									.getString("code"));
							// Only a code that maps to the success message reaches successRes;
							// other codes just leave the list as it was after the loading
							// indicators are hidden.
							if (message.equals("操作成功")) {

								successRes(response);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String error) {
						T.showShort(
								context,
								TipError.getTip(error.toString()), 1);
						srl.setRefreshing(false);
						// The cursor is not touched here, so a retry through the error image asks
						// for the same page again.
						cancelLoading();
						// 连网失败页面显示
						((ViewGroup) ivErrorPage.getParent())
								.setVisibility(View.VISIBLE);
					}
				});

	}

	private void successRes(String res) {
		try {
			Gson gson = new Gson();
			// 第一页时清空数据集合
			if (lastId.equals("-1")) {
				// A first-page response replaces the whole list; later pages append to it.
				mDatas.clear();
			}
			JSONObject resObj = new JSONObject(res);
			JSONObject dataObj = new JSONObject(resObj.getString("data"));
			JSONArray focusArray = dataObj.getJSONArray("result");
			int size = focusArray.length();
			// Exactly 20 results counts as a full page that may have more after it: 20 results set
			// isNeedLoad and show the footer, while 7 or 0 stop paging and hide it.
			if (size == 20) {
				isNeedLoad = true;
				focusMeAdapter.setFooterHide(false);
			} else {
				isNeedLoad = false;
				focusMeAdapter.setFooterHide(true);
			}

			for (int i = 0; i < size; i++) {
				JSONObject json = (JSONObject) focusArray.get(i);
				Focus focus = gson.fromJson(json.toString(), Focus.class);
				mDatas.add(focus);
			}
			// 刷新列表
			if (lastId.equals("-1")) {
				// The first page redraws everything; later pages notify only the appended rows,
				// e.g. 20 existing plus 20 new gives an insert at position 20 with count 20.
				focusMeAdapter.notifyDataSetChanged();
			} else {
				// 为上拉特殊处理
				focusMeAdapter.notifyItemRangeInserted(mDatas.size() - size, size);
			}
			// 无数据提示
			if (mDatas.size() == 0) {
				// Shown only when nothing at all has been loaded, not when a later page comes back
				// empty.
				tipNoData.setTip(true);
			}
			// 只要有值，下一页从最后一项的id开始
			if (mDatas.size() > 0) {
				// With an empty list the cursor keeps its value.
				lastId = mDatas.get(mDatas.size() - 1).getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		srl.setRefreshing(true);
		// Resetting the cursor makes the next response clear the list instead of appending.
		lastId = "-1";
		getData();
	}
}
