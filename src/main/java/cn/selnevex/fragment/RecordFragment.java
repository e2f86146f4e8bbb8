/*
 * Builds the user's profile page: a header with avatar, nickname, counts and interest labels,
 * above a three-tab pager, all inside a pull-to-refresh layout. Header JSON comes first from the
 * DiskCache entry "getUseInfo", then from the /share/getUseInfo request. The first successful
 * parse creates the three tab fragments, so the pager stays empty until then. Tab clicks, swipes
 * and broadcasts all go through setCurrent, which moves the indicator and points the AppBar offset
 * listener at the current tab. Pull-to-refresh reloads the header and passes the current tab index
 * to every registered OnRecordRefreshListener.
 */
package cn.selnevex.fragment;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.bean.RecodeUserInfo;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.RegChoseFunActivity;
import cn.selnevex.utils.AppBarOffsetChangedListener;
import cn.selnevex.utils.DiskCache;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.L;
import cn.selnevex.utils.OnCurrentRvListener;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.T_Test;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.CircularImage;
import cn.selnevex.views.MyViewPager;
import cn.selnevex.views.VisitorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {

	private SwipeRefreshLayout srl;

	private TextView username, xingqu;
	private TextView fenxiang, tv_zan, tv_renqi;
	private View view;
	private Context context;
	private CircularImage userImage;

	private MyViewPager vpShare;
	private List<Fragment> shareFmList = new ArrayList<Fragment>();
	private View tabIndicator;
	private TextView tvTabXingQu, tvTabLiCheng, tvTabXiangCe;
	/**
	 * Pixels the indicator moves per tab: 32.2% of screen width, for example 347 px on a 1080 px
	 * screen.
	 */
	private int tabAnimInstance;
	private ImageView ivNofun;

	private BroadcastReceiver funClickReceiver;

	private AppBarOffsetChangedListener offsetListener;
	private AppBarLayout mAppBarLayout;
	private RecodeUserInfo info = new RecodeUserInfo();
	private OnCurrentRvListener currentRvListener;

	/**
	 * setOnRecordRefreshListener skips a listener that is already in this list (compared by
	 * equals), so each one is called once per refresh.
	 */
	private ArrayList<OnRecordRefreshListener> listeners = new ArrayList<OnRecordRefreshListener>();
	/**
	 * Tab last applied by setCurrent; it is the start point of the indicator animation and the
	 * index passed on refresh.
	 */
	private int curIndex;
	/**
	 * True when the header's userSecLabels array is empty.
	 */
	private boolean isNoFun;

	public void setOnRecordRefreshListener(OnRecordRefreshListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * 当界面不可见时，若是刷新框正好被拉下状态，则收回刷新框
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (srl != null && !isVisibleToUser) {
			if (srl.isRefreshing()) {
				srl.setRefreshing(false);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		init();
		// The cached view may still sit in an earlier container; emptying that container lets it
		// be returned again.
		ViewGroup vg = (ViewGroup) view.getParent();
		if (vg != null) {
			vg.removeAllViewsInLayout();
		}
		return view;
	}

	private void init() {
		context = getActivity();
		// Building the view and registering the receiver happen once per instance, matching the
		// single unregister in onDestroy.
		if (view == null) {

			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_quye, null);

			srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_quye);
			srl.setColorSchemeResources(android.R.color.holo_purple,
					android.R.color.holo_blue_bright,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
			srl.setOnRefreshListener(this);
			vpShare = (MyViewPager) view.findViewById(R.id.vp_quye_share);
			vpShare.setSrl(srl);
			mAppBarLayout = (AppBarLayout) view
					.findViewById(R.id.appbar_record);
			userImage = (CircularImage) view
					.findViewById(R.id.item_recode_avatar);
			username = (TextView) view.findViewById(R.id.item_recode_username);
			fenxiang = (TextView) view.findViewById(R.id.tv_item_fenxiang);
			tv_zan = (TextView) view.findViewById(R.id.tv_item_zan);
			tv_renqi = (TextView) view.findViewById(R.id.tv_item_renqi);
			xingqu = (TextView) view.findViewById(R.id.item_record_xingqu);

			tvTabXingQu = (TextView) view.findViewById(R.id.tv_quye_tab_xingqu);
			tvTabLiCheng = (TextView) view
					.findViewById(R.id.tv_quye_tab_licheng);
			tvTabXiangCe = (TextView) view
					.findViewById(R.id.tv_quye_tab_xiangce);
			tabIndicator = view.findViewById(R.id.indicator_quye_tab);
			tabAnimInstance = (int) ((ScreenUtils.getScreenWidth(context)) * 0.322);
			ivNofun = (ImageView) view.findViewById(R.id.iv_record_no_fun);

			funClickReceiver = new FunClickReceiver();

			IntentFilter filter = new IntentFilter();
			filter.addAction("PUBLISH_END_ACTION");
			filter.addAction("RECORD_FUN_CLICK");
			filter.addAction("USER_LABLE_CHANGED_ACTION");

			context.registerReceiver(funClickReceiver, filter);

			addListener();

			// Called last because setHeadData writes into the views found above.
			initHeadData();
		}
	}

	/**
	 * Runs only from setHeadData while shareFmList is empty, so the tabs are created once.
	 */
	private void initFragment() {
		shareFmList.add(new RecordXingQuFragment());
		shareFmList.add(new RecordTopicFragment());
		shareFmList.add(new RecordLiChengFragment());

		vpShare.setAdapter(new ShareAdapter(getChildFragmentManager()));
		// All three tabs are kept alive: the history tab must hear RECORD_FUN_CLICK before it was shown.
		vpShare.setOffscreenPageLimit(2);

		// Must exist before setCurrent below, which calls setListener on it.
		offsetListener = new AppBarOffsetChangedListener(srl);

		// With curIndex still 0 the indicator animates from 0 to 0, so this only binds tab 0 to
		// the refresh logic.
		setCurrent(0, false);

		mAppBarLayout.addOnOffsetChangedListener(offsetListener);
	}

	public SwipeRefreshLayout getSrl() {
		return srl;
	}

	/* 初始化头部数据 */
	private void initHeadData() {

		// The cached header is shown at once; headData then replaces it when the request succeeds.
		if (DiskCache.getAsString("getUseInfo") != null) {
			String headCache = DiskCache.getAsString("getUseInfo");
			setHeadData(headCache);
		}
		headData();
	}

	private void headData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The stored access token is sent, or an empty string if none is saved.
		params.put("userToken", (String) SPUtils.get(context,
				"access_token", ""));
		Fun.postStrRequest("/share/getUseInfo", params, new Fun.FunCallBack() {
			@Override
			public void onResponse(String response) {
				String message;
				try {
					message = TipResponse.getTip(new JSONObject(response)
							.getString("code"));

					// Only a code that TipResponse maps to "操作成功" is displayed and cached; any
					// other message is shown as a toast and the old header stays.
					if (message.equals("操作成功")) {
						setHeadData(response);
						DiskCache.put("getUseInfo", response);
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

	/**
	 * 设置头部信息
	 * 
	 * @param res
	 */
	private void setHeadData(String res) {
		try {
			JSONObject obj = new JSONObject(res);

			JSONObject data = new JSONObject(obj.getString("data"));
			JSONArray userFunLabels = data.getJSONArray("userFunLabels");
			StringBuffer sb = new StringBuffer();
			// Names are joined with "、" and the last separator is cut off: "A", "B" gives "A、B、",
			// which becomes "A、B".
			for (int i = 0; i < userFunLabels.length(); i++) {
				JSONObject json = userFunLabels.getJSONObject(i);
				String name = json.getString("name");
				sb = sb.append(name + "、");
			}
			if (sb.length() > 0) {
				String lable = sb.substring(0, sb.length() - 1);

				xingqu.setText(Html.fromHtml("我是<font color = '#ff3d3a'>" + lable
						+ "</font>"));
			} else {

				xingqu.setText("暂无标签");
			}

			JSONArray userSecLables = data.getJSONArray("userSecLabels");

			if (userSecLables.length() > 0) {// 有趣儿
				((View) ivNofun.getParent()).setVisibility(View.GONE);
				isNoFun = false;
			} else {
				((View) ivNofun.getParent()).setVisibility(View.VISIBLE);
				isNoFun = true;
			}
			// Tabs are built on the first parse that reaches this point, whether it came from the
			// cache or from the network.
			if (shareFmList.size() == 0) {
				initFragment();
			}

			SPUtils.put(context, "user_avatar", data.getString("u_avatar"));
			username.setText(data.getString("u_nickName"));
			tv_zan.setText(data.getString("praise_num"));
			tv_renqi.setText(data.getString("fans_num"));
			info.setU_avatar(data.getString("u_avatar"));
			fenxiang.setText(data.getString("article_num"));
			SPUtils.put(context, "article_num", data.getString("article_num"));
			// The profile editors' settings: gender "1"/"2", the era text and the city's area id.
			SPUtils.put(context, "u_gender", data.getString("gender"));
			SPUtils.put(context, "u_time_id", data.getString("ageLabel"));
			SPUtils.put(context, "city_id", data.getString("cityId"));
			((RecordXingQuFragment) shareFmList.get(0)).getData();
			Glider.getAvatarbitmap(context, userImage);

		} catch (Exception e) {
			e.printStackTrace();
			L.i("异常", "RecordFragment 异常 \n" + e.toString());
		}
	}

	private class ShareAdapter extends FragmentPagerAdapter {

		public ShareAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return shareFmList.get(pos);
		}

		@Override
		public int getCount() {
			return shareFmList.size();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 comes from the no-label image's activity and reloads the header; 12 and 32 are
		// forwarded to tabs 2 and 1.
		switch (requestCode) {
		case 1001:
			headData();
			break;
		case 12:
			shareFmList.get(2).onActivityResult(requestCode, resultCode, data);
			break;
		case 32:
			shareFmList.get(1).onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void addListener() {
		tvTabXingQu.setOnClickListener(this);
		tvTabLiCheng.setOnClickListener(this);
		tvTabXiangCe.setOnClickListener(this);

		ivNofun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visitor logins get a dialog instead of the label picker.
				if (MApplication.isVisitorLogin) {
					VisitorDialog.showDialog(context);
				}else{
					Intent intent = new Intent(context,
							RegChoseFunActivity.class);
					intent.putExtra("record", true);
					startActivityForResult(intent, 1001);
				}
			}
		});

		((View) userImage.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FirstPageActivity) getActivity()).setCurIndex(3);
			}
		});

		// Swipes call setCurrent with false because the pager is already on pos.
		vpShare.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				setCurrent(pos, false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onRefresh() {
		// The header reloads on every pull, whichever tab is current.
		headData();
		for (OnRecordRefreshListener l : listeners) {
			l.onRefresh(curIndex);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view is cached and reused, so a spinner left running would still show when the view
		// comes back.
		if (srl.isRefreshing()) {
			srl.setRefreshing(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init, using the same context.
		context.unregisterReceiver(funClickReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_quye_tab_xingqu:
			setCurrent(0, true);
			break;
		case R.id.tv_quye_tab_licheng:
			setCurrent(1, true);
			break;
		case R.id.tv_quye_tab_xiangce:
			setCurrent(2, true);
			break;
		}
	}

	/**
	 * 按 AppBar 当前偏移同步 srl 的可刷新状态
	 */
	public void setSrlState() {
		// offsetListener is null until the tabs exist, so this does nothing before the first
		// header parse.
		if (offsetListener != null) {
			offsetListener.onOffsetChanged(mAppBarLayout,
					mAppBarLayout.getTop());
		}
	}

	private void setCurrent(int index, boolean isViewpagerSet) {
		// Does nothing before the tabs exist.
		if (shareFmList.size() == 0)
			return;
		// Each tab fragment must implement OnCurrentRvListener, or this cast throws.
		currentRvListener = (OnCurrentRvListener) shareFmList.get(index);
		offsetListener.setListener(currentRvListener);
		setSrlState();
		// Clicking the tab of the page already shown rebinds the refresh logic but skips the
		// animation.
		if (isViewpagerSet && vpShare.getCurrentItem() == index) {
			return;
		}
		// Going from tab 0 to tab 2 with 347 px per tab animates translationX from 0 to 694.
		int moveStart = curIndex * tabAnimInstance;

		int moveEnd = index * tabAnimInstance;

		ObjectAnimator anim = ObjectAnimator.ofFloat(tabIndicator,
				"translationX", new float[] { moveStart, moveEnd });
		anim.start();
		// Only tab clicks move the pager; a swipe has already moved it.
		if (isViewpagerSet) {
			vpShare.setCurrentItem(index);
		}
		curIndex = index;
	}

	public interface OnRecordRefreshListener {
		public void onRefresh(int index);
	}

	private class FunClickReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only three actions are registered, so the final else branch handles
			// RECORD_FUN_CLICK.
			if (intent.getAction().equals("PUBLISH_END_ACTION")) {
				T_Test.showShort(context, "发布完成开始刷新", 0);
				// Clears the app-wide image selection and gives it a new eight-slot bitmap array.
				if (MApplication.selectedImage.size() > 0) {
					MApplication.selectedImage.clear();
					MApplication.selectedBitmap = new Bitmap[8];
				}

				// Drops the saved label id used by the finished publish.
				if (SPUtils.contains(context, "publis_fun_id")) {
					SPUtils.remove(context, "publis_fun_id");
				}

				// A publish with "publish" true refreshes the header and the LiCheng list. It
				// moves the activity to page 0 and this pager to tab 2. The tabs' lists exist only
				// once the header has parsed; until then they are not there to refresh.
				if (intent.hasExtra("publish")
						&& intent.getBooleanExtra("publish", false)) {
					srl.setRefreshing(true);
					headData();
					((FirstPageActivity) getActivity()).setCurIndex(0);
					if (shareFmList.size() > 0)
						((RecordLiChengFragment) shareFmList.get(2))
								.onRefresh(2);
					setCurrent(2, true);
				} else if (intent.hasExtra("delete")) {
					// A delete reloads the header counts and the LiCheng list.
					headData();
					if (shareFmList.size() > 0)
						((RecordLiChengFragment) shareFmList.get(2)).onRefresh(2);
				} else if (intent.hasExtra("delete_topic")) {
					if (shareFmList.size() > 0)
						((RecordTopicFragment) shareFmList.get(1)).onRefresh(1);
				}else if (intent.hasExtra("publish_topic")) {
					((FirstPageActivity) getActivity()).setCurIndex(0);
					setCurrent(1, true);
					if (shareFmList.size() > 0)
						((RecordTopicFragment) shareFmList.get(1)).onRefresh(1);
				}
			} else if (intent.getAction().equals("USER_LABLE_CHANGED_ACTION")) {
				// A label change reloads the header, which updates the label text and the no-label
				// image.
				headData();
			} else {
				// RECORD_FUN_CLICK switches the pager to tab 2.
				setCurrent(2, true);
			}

		}
	}

}
