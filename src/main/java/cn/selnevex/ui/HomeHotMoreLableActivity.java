/*
 * Shows a grid of interest labels the signed-in user does not already have and returns the one
 * they tap to the calling screen. Two independent POST requests fetch the full label list and the
 * user's own label ids. Each response sets its own flag and calls setData, which builds the lists
 * only once both have arrived. That works whichever response returns first. The adapter renders
 * from unChosed_fun, tapping a cell stores it in selectedLable, and back() hands it back as a JSON
 * string under result code 2120.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择兴趣标签
 */
public class HomeHotMoreLableActivity extends BaseActivity {

	private Context context;
	private LayoutInflater inflater;

	private MyGridView gvTop;
	/**
	 * Reads unChosed_fun and selectedLable straight from the activity, so every change to either
	 * needs notifyDataSetChanged to be seen.
	 */
	public PublishTopAdapter topAdapter = new PublishTopAdapter();
	private ImageView ivBack;
	private TextView tvPublish;
	private TextView tvContent;
	private TextView tvTabMine;
	/**
	 * Raw JSON-array text from the first request, kept unparsed until setData can also use
	 * mineLable.
	 */
	private String allLable = null;
	/**
	 * Comma-separated label ids the user already owns, taken from the second request.
	 */
	private String mineLable = null;
	/**
	 * Labels whose id appears in mineLable; they are moved out of unChosed_fun and are not drawn.
	 */
	private List<JSONObject> chosed_fun = new ArrayList<JSONObject>();
	private List<JSONObject> unChosed_fun = new ArrayList<JSONObject>();
	/**
	 * The label last tapped in the grid; it stays null until a tap, and while it is null the
	 * finish button refuses to close the screen.
	 */
	private JSONObject selectedLable = null;
	/**
	 * req1 and req2 record which of the two requests has succeeded; setData does nothing until
	 * both are true.
	 */
	private boolean req1;
	private boolean req2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_choselable);
		init();
		initData();
	}

	private void init() {
		context = this;
		inflater = LayoutInflater.from(context);
		tvContent = (TextView) findViewById(R.id.tv_record_chosefun_top_title);
		tvContent.setText("更多兴趣");
		tvTabMine = (TextView) findViewById(R.id.tv_publish_choselable_tab_chosed);
		((View) tvTabMine.getParent()).setVisibility(View.GONE);
		gvTop = (MyGridView) findViewById(R.id.gv_record_chosefun_top);
		// Spacing is 2.5% of screen width; on a 1080 px screen (int)(1080 * 0.025) gives 27 px
		// both ways.
		int spec = (int) (ScreenUtils.getScreenWidth(context) * 0.025);
		gvTop.setVerticalSpacing(spec);
		gvTop.setHorizontalSpacing(spec);
		gvTop.setAdapter(topAdapter);
		ivBack = (ImageView) findViewById(R.id.iv_record_chosefun_back);
		tvPublish = (TextView) findViewById(R.id.tv_record_chosefun_publish);
		tvPublish.setText("完成");
		addListener();
	}

	private void addListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		tvPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedLable == null) {
					T.showShort(context, "请选择兴趣标签", 1);
				} else {
					back();
				}
			}
		});
		gvTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes unChosed_fun, the same list the adapter draws. Redrawing
				// moves the highlight to the new cell.
				selectedLable = unChosed_fun.get(position);
				topAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initData() {
		Fun.postStrRequest("/user/querySecondFunLabels",
				new HashMap<String, String>(), new Fun.FunCallBack() {

					@Override
					public void onResponse(String response) {
						JSONObject res;
						try {
							res = new JSONObject(response);
							String message = TipResponse.getTip(res
									.getString("code"));
							// Either of these two messages is treated as success here, and both
							// store the label data.
							if (message.equals("操作成功")
									|| message.equals("手机号不存在")) {
								allLable = res.getString("data");
								req1 = true;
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
					}
				});

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userToken", SPUtils.get(context, "access_token", "")
				.toString());
		Fun.postStrRequest("/user/getUserFunLabels", params,
				new Fun.FunCallBack() {

					@Override
					public void onResponse(String response) {
						JSONObject res;
						try {
							res = new JSONObject(response);
							String message = TipResponse.getTip(res
									.getString("code"));
							if (message.equals("操作成功")) {
								// Only the first object of the data array is read; its
								// u_fun_label_ids field is a comma-separated id string.
								JSONObject data = res.getJSONArray("data")
										.getJSONObject(0);
								mineLable = data.getString("u_fun_label_ids");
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
					}
				});
	}

	private void setData() {
		if (req1 && req2) {
			try {
				JSONArray dataArray = new JSONArray(allLable);
				int size = dataArray.length();
				for (int i = 0; i < size; i++) {
					unChosed_fun.add(dataArray.getJSONObject(i));
				}
				// Example: the labels have ids 1, 2 and 3 and mineLable is "2,3". After the loops
				// unChosed_fun holds only label 1 and chosed_fun holds 2 and 3.
				String[] fun_ids = mineLable.split(",");
				for (int i = 0, length = fun_ids.length; i < length; i++) {
					for (int j = 0; j < unChosed_fun.size(); j++) {
						if (unChosed_fun.get(j).getString("id")
								.equals(fun_ids[i])) {
							// remove(j) returns the removed object, so it moves into chosed_fun in
							// one step. The break stops after the first match, so an id listed
							// twice moves only one label.
							chosed_fun.add(unChosed_fun.remove(j));
							break;
						}
					}
				}
				topAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void back() {
		cancelLoading();
		// A result is set only when a label was picked. Otherwise the screen just closes and the
		// caller gets no "lable" extra.
		if (selectedLable != null) {
			Intent result = new Intent();
			result.putExtra("lable", selectedLable.toString());
			setResult(2120, result);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PublishTopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return unChosed_fun.size();
		}

		@Override
		public Object getItem(int position) {
			return unChosed_fun.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_lable_textview, null);
			TextView tv = (TextView) view
					.findViewById(R.id.tv_item_lable_textview);
			// selectedLable is the same object taken from unChosed_fun in the click handler, so
			// this match finds exactly the tapped cell.
			if (selectedLable != null
					&& selectedLable.equals(unChosed_fun.get(position))) {
				tv.setBackgroundResource(R.drawable.funlable_bg);
			} else {
				tv.setBackgroundResource(R.drawable.baibaibaibai);
			}
			try {
				tv.setText(unChosed_fun.get(position).getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

	}

}
