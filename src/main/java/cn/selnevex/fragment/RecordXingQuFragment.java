/*
 * Shows the signed-in user's interests as a list inside a parent RecordFragment, which owns the
 * swipe-refresh spinner and calls back through onRefresh. The view is inflated and wired once per
 * instance; later onCreateView calls reuse it. Data comes from a disk-cached copy of the last
 * "/user/getMyInterests" response, then from the network. A broadcast, an activity result or a
 * parent refresh re-runs the same fetch. Each successful reply is parsed by successRes into a list
 * of at most five interests, a summary line of new interests and the visibility of the
 * quick-publish area.
 */
package cn.selnevex.fragment;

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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.adapter.RecordFunAdapter;
import cn.selnevex.application.MApplication;
import cn.selnevex.bean.XingQubean;
import cn.selnevex.ui.MineFunLableActivity;
import cn.selnevex.ui.RecordXingQuActivity;
import cn.selnevex.utils.DiskCache;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.OnCurrentRvListener;
import cn.selnevex.utils.PublishUtil;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.SpaceItemDecoration;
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

public class RecordXingQuFragment extends Fragment implements
		RecordFragment.OnRecordRefreshListener, OnCurrentRvListener {

	private Context context;
	private View view;
	private MyRecyclerView mRecyclerView;// 星趣列表
	private LinearLayoutManager llManager;
	public RecordFunAdapter recordFunAdapter; // 星趣adapter
	private ArrayList<XingQubean> mDatas = new ArrayList<XingQubean>(); // 星趣数据
	private BroadcastReceiver mBroadcastReceiver;
	private SwipeRefreshLayout srl;
	private RecordFragment mRecordFragment;
	private int spec;
	private TextView aihaoId; // 我的爱好
	private ImageView kuaishufabuxinaihao; // 快速发布新爱好

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init only builds the view the first time. On later calls the kept view may still be
		// attached to its previous parent, so that parent is emptied before the view is returned.
		init();
		ViewGroup vg = (ViewGroup) view.getParent();
		if (vg != null) {
			vg.removeAllViewsInLayout();
		}
		return view;
	}

	private void addListener() {

		((View) aihaoId.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MApplication.isVisitorLogin) {
					VisitorDialog.showDialog(context);
				} else {
					if (aihaoId.getText().toString().contains("添加一个新爱好")) {
						Intent intent = new Intent(context,
								MineFunLableActivity.class);
						intent.putExtra("fromRecord", "fun");
						getActivity().startActivity(intent);
					} else {
						getActivity().startActivity(
								new Intent(context, RecordXingQuActivity.class));
					}
				}
			}
		});
		kuaishufabuxinaihao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MApplication.isVisitorLogin) {
					VisitorDialog.showDialog(context);
				} else {
					PublishUtil.pubShare(context);
				}
			}
		});

		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// lastItem is tracked here so onScrollStateChanged can tell whether the list
				// stopped at its final row.
				lastItem = llManager.findLastVisibleItemPosition();
				if (llManager.findFirstVisibleItemPosition() == 0) {
					// Being at the first row is reported to the parent, which holds the
					// SwipeRefreshLayout.
					mRecordFragment.setSrlState();
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Fetching more needs all three: scrolling has stopped, the last visible row is
				// the adapter's last item, and isNeedLoad is true.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastItem + 1 == recordFunAdapter.getItemCount()
						&& isNeedLoad) {
					getData();
				}
			}
		});
	}

	private int lastItem = 0;
	private boolean isNeedLoad = false;

	/**
	 * Requires the parent fragment to be a RecordFragment, because of the cast below. srl is taken
	 * from the parent before initData runs, so the spinner can be stopped when the first reply
	 * arrives.
	 */
	private void init() {
		context = getActivity();
		if (recordFunAdapter != null)
			recordFunAdapter.notifyDataSetChanged();

		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.fragment_record_xiangqu, null);
			mRecyclerView = (MyRecyclerView) view.findViewById(R.id.rv_record_xingqu);
			aihaoId = (TextView) view.findViewById(R.id.aihaoId);
			kuaishufabuxinaihao = (ImageView) view
					.findViewById(R.id.kuaishufabutupian);

			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
			llManager = new LinearLayoutManager(context);
			llManager.setOrientation(LinearLayoutManager.VERTICAL);
			mRecyclerView.setLayoutManager(llManager);
			recordFunAdapter = new RecordFunAdapter(getActivity(), mDatas); // 星趣
			mRecyclerView.setAdapter(recordFunAdapter);
			// Item gap as 0.8% of screen width, truncated: a 1080 px wide screen gives 8.64, so 8
			// px. getTopSpec returns the same value.
			spec = (int) (ScreenUtils.getScreenWidth(context) * (0.008));
			mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, spec, 0, 0));
			mRecordFragment = (RecordFragment) getParentFragment();
			mRecordFragment.setOnRecordRefreshListener(this);
			srl = mRecordFragment.getSrl();
			initReceiver();
			addListener();
			initData();
		}
	}

	private void initReceiver() {
		mBroadcastReceiver = new FunChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("RECORD_FUN_CHANGED");
		// Registered on the activity context; onDestroy unregisters it, so the two must stay
		// paired.
		context.registerReceiver(mBroadcastReceiver, filter);
	}

	private class FunChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("RECORD_FUN_CHANGED")) {
				getData();
			}
		}
	}

	/**
	 * The cached response is drawn first so the list is not empty while the request runs, and the
	 * fresh reply then replaces it.
	 */
	private void initData() {
		if (DiskCache.getAsString("getMyInterests") != null) {
			successRes(DiskCache.getAsString("getMyInterests"));
		}
		getData();
	}

	public void getData() {
		// context is null until init has run, so an earlier call sends no request.
		if (context != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			// When no "u_id" is stored, the request goes out with an empty userID.
			params.put("userID", (String) SPUtils.get(context, "u_id", ""));
			String url = "/user/getMyInterests";
			Fun.postStrRequest(url, params, new Fun.FunCallBack() {
				@Override
				public void onError(String error) {
					T.showShort(context, TipError.getTip(error.toString()),
							Toast.LENGTH_LONG);
					L.i("Record", error.toString());
					setRefresh(false);
				}

				@Override
				public void onResponse(String response) {
					setRefresh(false);
					try {
						JSONObject json = new JSONObject(response);
						String message = TipResponse.getTip(json.getString("code"));
						// Success is judged by the tip text that the reply code maps to. Only then
						// is the reply parsed and cached, so the cache only holds replies with
						// that code.
						if (message.equals("操作成功")) {
							successRes(response);
							DiskCache.put("getMyInterests", response);
						} else {
							T.showShort(context, message, Toast.LENGTH_LONG);
							setRefresh(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void successRes(String res) {
		try {
			JSONObject json = new JSONObject(res);
			JSONObject data = new JSONObject(json.getString("data"));
			// The key is read with the spelling "myIntetrests" as it stands; a key mismatch throws
			// and ends in the catch below.
			JSONArray myInterests = data.getJSONArray("myIntetrests");
			JSONArray newInterests = data.getJSONArray("newInterests");
			int newCount = newInterests.length();
			if (myInterests.length() == 0) {
				((View) kuaishufabuxinaihao.getParent()).setVisibility(View.VISIBLE);
			} else {
				((View) kuaishufabuxinaihao.getParent()).setVisibility(View.GONE);
			}
			mDatas.clear();
			Gson gson = new Gson();
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < newCount; j++) {
				JSONObject jsonObject = (JSONObject) newInterests.get(j);
				String name = jsonObject.getString("name");
				// Each name gets a trailing "、". For names A and B this gives "A、B、", and the last
				// character is cut below to give "A、B".
				sb = sb.append(name + "、");
			}
			if (sb.length() > 0) {
				String lable = sb.substring(0, sb.length() - 1);
				aihaoId.setText(Html.fromHtml("我有" + newCount + "个新爱好 : "
						+ "<font color = '#929292'>" + lable + "</font>"));
			} else {
				aihaoId.setText("世界很有趣，添加一个新爱好");
			}
			int size;
			// The list shows at most five interests: with 8 returned, size is 5; with 3, size is
			// 3.
			if (myInterests.length() <= 5) {
				size = myInterests.length();
			} else {
				size = 5;
			}

			for (int i = 0; i < size; i++) {
				JSONObject interestJson = (JSONObject) myInterests.get(i);
				XingQubean interest = gson.fromJson(interestJson.toString(),
						XingQubean.class);
				mDatas.add(interest);
			}
			recordFunAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setRefresh(boolean b) {
		if (srl != null) {
			srl.setRefreshing(b);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1210 triggers a reload whatever the result code is.
		if (requestCode == 1210)
			getData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The spinner belongs to the parent, so it is stopped here rather than left running after
		// this view goes away.
		setRefresh(false);
		L.i("生命home", "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(mBroadcastReceiver);
		L.i("生命home", "onDestroy");
	}

	@Override
	public void onRefresh(int currentItem) {
		// Only reloads when the parent reports page 0 as current.
		if (currentItem == 0) {
			setRefresh(true);
			getData();
		}
	}

	@Override
	public RecyclerView getRv() {
		return mRecyclerView;
	}

	@Override
	public int getTopSpec() {
		return spec;
	}

}
