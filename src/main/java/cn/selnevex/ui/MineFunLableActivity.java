/*
 * Lets the user edit their interest labels by moving them between two grids, the chosen labels in
 * rvY backed by chosed_fun_ids and the available ones in rvN backed by all_fun_ids. initData
 * starts two requests at once, one for every label and one for the user's saved label ids; each
 * response sets its flag and calls setData, which acts only once both flags are set. setData moves
 * the saved labels from the available list into the chosen list and snapshots the chosen list as
 * original_ids. Each tap moves one label, and checkChosedList shows the done button only while the
 * chosen labels differ from that snapshot. submit posts the chosen ids as one comma-joined string,
 * then closes the screen with a result code.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.adapter.MineFunLableAdapter;
import cn.selnevex.adapter.MineFunLableAllAdapter;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFunLableActivity extends BaseActivity {

	private Context context;
	// 顶部标题栏
	private TextView tvTopTitle, tvTopRight;
	private ImageView ivTopRight, ivBack;

	// 已有 待添加列表
	private GridView rvY, rvN;

	// 已选标签列表
	private ArrayList<JSONObject> chosed_fun_ids;

	// 未选标签列表
	private ArrayList<JSONObject> all_fun_ids;

	private MineFunLableAdapter funAdapter;
	private MineFunLableAllAdapter funAllAdapter;

	// 此用户选择的标签
	private String fun_ids[];

	/**
	 * Snapshot of the chosen labels taken in setData; it stays null until both lists have loaded,
	 * which is what the available grid's tap handler checks.
	 */
	private ArrayList<JSONObject> original_ids;

	// 联网失败页面
	private ImageView ivErrorPage;

	// 网 1 2 是否加载完毕
	private boolean req1, req2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_funlable);
		init();
		addListener();
		initData();
	}

	private void initData() {
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		Fun.postStrRequest("/user/querySecondFunLabels", params,
				new Fun.FunCallBack() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject res = new JSONObject(response);
							String message = TipResponse.getTip(res.getString("code"));
							// Either of these two mapped messages is accepted as a successful
							// label list; any other shows the message and leaves req1 unset.
							if (message.equals("操作成功") || message.equals("手机号不存在")) {
								successAllLable(res.getString("data"));
							} else {
								T.showShort(context,message, 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String error) {
						T.showShort(context, TipError.getTip(error), 1);
						cancelLoading();
						// 连网失败页面显示
						((ViewGroup) ivErrorPage.getParent())
								.setVisibility(View.VISIBLE);
					}
				});

		params = new HashMap<String, String>();
		params.put("userToken", SPUtils.get(context, "access_token", "")
				.toString());
		Fun.postStrRequest("/user/getUserFunLabels", params, new Fun.FunCallBack() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject res = new JSONObject(response);
					String message = TipResponse.getTip(res.getString("code"));
					if (message.equals("操作成功")) {
						String str_ids_arr = res.getJSONArray("data")
								.getJSONObject(0)
								.getString("u_fun_label_ids");
						// The first data entry holds the saved ids as one comma-separated string,
						// e.g. "3,7,12" gives three ids that setData matches against each label's
						// "id".
						fun_ids = str_ids_arr.split(",");
						// req1 is set in successAllLable and req2 here, so whichever response
						// arrives second performs the merge in setData.
						req2 = true;
						setData();
					} else {
						T.showShort(context, message, 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				T.showShort(context, TipError.getTip(error), 1);
				cancelLoading();
				// 连网失败页面显示
				((ViewGroup) ivErrorPage.getParent())
						.setVisibility(View.VISIBLE);
			}
		});

	}

	private void successAllLable(String data) {
		try {
			JSONArray dataArray = new JSONArray(data);
			int size = dataArray.length();

			for (int i = 0; i < size; i++) {
				JSONObject json = dataArray.getJSONObject(i);
				all_fun_ids.add(json);
			}
			req1 = true;
			setData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setData() {
		try {
			// Loading is dismissed on every call, including the first of the two responses.
			cancelLoading();
			if (req1 && req2) {
				((ViewGroup) ivErrorPage.getParent()).setVisibility(View.GONE);
				// For each saved id the available list is scanned and the matching label moved to
				// the chosen list, so the chosen order follows the saved ids; ids with no matching
				// label are skipped.
				int length = fun_ids.length;
				for (int i = 0; i < length; i++) {
					for (int j = 0; j < all_fun_ids.size(); j++) {
						if (all_fun_ids.get(j).getString("id")
								.equals(fun_ids[i])) {
							// 从集合1中取出标签放入集合2
							chosed_fun_ids.add(all_fun_ids.remove(j));
							// Stops at the first match, so at most one label moves per saved id.
							break;
						}
					}
				}
				// A shallow copy holding the same JSONObject instances; checkChosedList relies on
				// this, since containsAll compares them with equals, which JSONObject does not
				// override, so matching is by instance.
				original_ids = (ArrayList<JSONObject>) chosed_fun_ids.clone();

				funAdapter.notifyDataSetChanged();
				funAllAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}

	}

	private void addListener() {

		// 添加监听
		ivErrorPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry loads both lists afresh.
				all_fun_ids.clear();
				// The grid is notified right after clearing so it does not draw from the emptied
				// list while the new requests run.
				funAllAdapter.notifyDataSetChanged();
				// Clearing both flags makes setData wait for two fresh responses again.
				req1 = false;
				req2 = false;
				initData();
			}
		});
		// 返回
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 未选标签列表
		rvN.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps wait for the user's own labels, which setData moves first.
				if (original_ids == null) {
					return;
				}
				// 从集合1中取出标签放入集合2
				JSONObject json = all_fun_ids.remove(position);
				// The tapped label leaves the available list and is appended to the end of the
				// chosen list.
				chosed_fun_ids.add(json);
				funAdapter.notifyDataSetChanged();
				funAllAdapter.notifyDataSetChanged();
				checkChosedList();
			}
		});
		// 已有兴趣标签列表
		rvY.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 从集合2中取出标签放入集合1
				if (chosed_fun_ids.size() > 1) {
					// Runs only while more than one label is chosen, so at least one always stays;
					// the removed label goes to the front of the available list.
					JSONObject json = chosed_fun_ids.remove(position);
					all_fun_ids.add(0, json);
					funAdapter.notifyDataSetChanged();
					funAllAdapter.notifyDataSetChanged();
					checkChosedList();
				}
			}
		});
	}

	// 检查选择的兴趣标签是否发生改变
	private void checkChosedList() {
		// Unchanged means the same size and the same instances, regardless of order: moving a
		// label out and back restores the same object, so the done button hides again.
		if (chosed_fun_ids.size() == original_ids.size()
				&& chosed_fun_ids.containsAll(original_ids)) {
			tvTopRight.setVisibility(View.INVISIBLE);
			tvTopRight.setEnabled(false);
		} else {
			tvTopRight.setEnabled(true);
			tvTopRight.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	private void init() {
		context = this;

		// 顶部标题栏
		ivBack = (ImageView) findViewById(R.id.iv_share_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_share_top_title);
		tvTopTitle.setText("我的兴趣");
		ivTopRight = (ImageView) findViewById(R.id.iv_share_top_right);
		ivTopRight.setVisibility(View.GONE);
		tvTopRight = (TextView) findViewById(R.id.tv_share_top_right);
		tvTopRight.setText("完成");
		tvTopRight.setEnabled(false);
		tvTopRight.setVisibility(View.INVISIBLE);
		// 点击完成
		tvTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		rvY = (GridView) findViewById(R.id.rv_mine_funlable_y);
		rvN = (GridView) findViewById(R.id.rv_mine_funlable_n);

		// 已选标签列表
		chosed_fun_ids = new ArrayList<JSONObject>();
		// 未选标签列表
		all_fun_ids = new ArrayList<JSONObject>();
		// 两个适配器，分别绑定两个集合
		funAdapter = new MineFunLableAdapter(context, chosed_fun_ids);
		funAllAdapter = new MineFunLableAllAdapter(context, all_fun_ids);
		rvY.setAdapter(funAdapter);
		rvN.setAdapter(funAllAdapter);

		// 设置GridView的边间距
		int margin = (int) ((ScreenUtils.getScreenWidth(context) * 0.025));
		// Spacing is 2.5% of the screen width, truncated, e.g. a 1080-pixel screen gives 27
		// pixels.
		rvY.setHorizontalSpacing(margin);
		rvY.setVerticalSpacing(margin);
		rvN.setHorizontalSpacing(margin);
		rvN.setVerticalSpacing(margin);

		// 联网失败页面
		ivErrorPage = (ImageView) findViewById(R.id.bt_request_error);
	}

	private void submit() {
		StringBuilder sb = new StringBuilder();
		int length = chosed_fun_ids.size();
		// Appends each chosen id followed by a comma; an entry without "id" is skipped after its
		// stack trace is printed.
		for (int i = 0; i < length; i++) {
			JSONObject object = chosed_fun_ids.get(i);
			try {
				sb.append(object.getString("id"));
				sb.append(",");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
		String str_arr = "";
		if (sb.length() > 0) {
			// Drops the trailing comma, e.g. "3,7," becomes "3,7"; with nothing chosen the empty
			// string is sent.
			str_arr = sb.substring(0, sb.length() - 1);
		}
		params.put("strAyy", str_arr);
		Fun.postStrRequest("/user/setUserSecondFunLabels", params,
				new Fun.FunCallBack() {

					@Override
					public void onResponse(String response) {
						cancelLoading();
						try {
							JSONObject res = new JSONObject(response);
							String message = TipResponse.getTip(res
									.getString("code"));
							if (message.equals("操作成功") || message.equals("手机号不存在")) {
								T.showShort(context, "修改成功!", 1);
								// The change broadcast is sent only when the screen was opened
								// with the fromRecord extra.
								if (getIntent().hasExtra("fromRecord")) {
									sendBroadcast(new Intent("RECORD_FUN_CHANGED"));
								}
								// Result code 10101 tells the calling screen that the labels were
								// saved.
								setResult(10101);
								finish();
							} else {
								T.showShort(context, message, 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error) {
						T.showShort(context,
								TipError.getTip(error.toString()), 1);
						cancelLoading();
					}
				});
	}
}
