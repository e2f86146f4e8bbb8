/*
 * Lets a user choose interest labels, either during registration or, when opened with a "record"
 * extra, from an existing account. initData fetches the first-level groups from "/user/getFun12",
 * and setData turns each JSON entry into a Card paired by position with drawables for
 * SlideVanishView. The public setChosed and removeChosed maintain the chosen second-level label
 * names, and choseChanged switches between the submit button and the no-interest layout.
 * Submitting posts first-level ids and, only after that succeeds, second-level ids. It then either
 * finishes or hands off to RegEndActivity through finishRegister.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.Card;
import cn.selnevex.ui.base.RegBaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.LoadingDialog;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.SlideVanishView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegChoseFunActivity extends RegBaseActivity implements
		View.OnClickListener {

	private Context context;

	/**
	 * These three drawable arrays are parallel and have eight entries each; setData gives the i-th
	 * fetched entry the i-th image, icon and index drawable.
	 */
	private int[] mImages = new int[] { R.drawable.wenyifan,
			R.drawable.aiyundong, R.drawable.zhaizhe, R.drawable.shumakong,
			R.drawable.aishishang, R.drawable.ailvxing, R.drawable.aishougong,
			R.drawable.huishenghuo };

	private int[] mIcons = new int[] { R.drawable.wenyifan_b,
			R.drawable.aiyundong_b, R.drawable.zhaizhe_b,
			R.drawable.shumakong_b, R.drawable.aishishang_b,
			R.drawable.ailvxing_b, R.drawable.aishougong_b,
			R.drawable.huishenghuo_b };

	private int[] mIndex = new int[] { R.drawable.reg_lable_a,
			R.drawable.reg_lable_b, R.drawable.reg_lable_c,
			R.drawable.reg_lable_d, R.drawable.reg_lable_e,
			R.drawable.reg_lable_f, R.drawable.reg_lable_g,
			R.drawable.reg_lable_h };

	private ImageView ivTopBack;
	private TextView tvTopTitle;
	private SlideVanishView slideVanishView;

	private List<Card> dataList = new ArrayList<Card>();

	/**
	 * Holds each label at most once because setChosed checks before adding; pick order is kept and
	 * becomes the id order in submitSecLable.
	 */
	private ArrayList<String> chosed_SecLables = new ArrayList<String>();

	private String user_token;

	private ImageView ivSubmit;

	public interface OnLableChoseChangedListener {
		public void onLableChanged();
	}

	private OnLableChoseChangedListener onLableChoseChangedListener;

	public void setOnChoseChangedListener(
			OnLableChoseChangedListener onLableChoseChangedListener) {
		this.onLableChoseChangedListener = onLableChoseChangedListener;
	}

	/**
	 * The controls are refreshed and the listener called even when the label was already chosen.
	 */
	public void setChosed(String lable) {
		if (!chosed_SecLables.contains(lable)) {
			chosed_SecLables.add(lable);
		}
		choseChanged();
	}

	public boolean isSecChosed(String lable) {
		return chosed_SecLables.contains(lable);
	}

	public void removeChosed(String lable) {
		if (chosed_SecLables.contains(lable)) {
			chosed_SecLables.remove(lable);
		}
		choseChanged();
	}

	/**
	 * The listener is called without a null check, so one must be registered before the first
	 * call, including the one init makes once the views are bound.
	 */
	private void choseChanged() {

		if (chosed_SecLables.size() == 0) {
			ivSubmit.setVisibility(View.GONE);
			ivSubmit.setClickable(false);
			layoutNoFun.setClickable(true);
		} else {
			ivSubmit.setVisibility(View.VISIBLE);
			ivSubmit.setClickable(true);
			layoutNoFun.setClickable(false);
		}

		onLableChoseChangedListener.onLableChanged();

	}

	private PercentLinearLayout layoutNoFun;

	private LoadingDialog ld;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reg_chosefun);

		init();
		initData();

	}

	/**
	 * Set when the screen is opened with a "record" extra; then the stored access_token is used
	 * and success just closes the screen instead of calling finishRegister.
	 */
	private boolean isFormRecord = false;

	private void init() {
		context = this;

		ld = new LoadingDialog(context);

		if (getIntent().hasExtra("record")) {
			isFormRecord = true;
			user_token = SPUtils.get(context, "access_token", "").toString();

		} else {
			user_token = getIntent().getStringExtra("token");

		}

		ivTopBack = (ImageView) findViewById(R.id.iv_reg_top_back);
		ivTopBack.setOnClickListener(this);

		tvTopTitle = (TextView) findViewById(R.id.tv_reg_top_title);
		tvTopTitle.setText("选择兴趣爱好");

		ivSubmit = (ImageView) findViewById(R.id.iv_reg_chosefun_submit);
		ivSubmit.setOnClickListener(this);

		slideVanishView = (SlideVanishView) findViewById(R.id.view_slide_vanish);

		layoutNoFun = (PercentLinearLayout) findViewById(R.id.layout_reg_chosefun_nofun);
		layoutNoFun.setOnClickListener(this);

		choseChanged();

		// Back while the dialog is up dismisses it; returning false still lets the dialog process
		// the key itself.
		ld.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (ld != null) {
						ld.dismiss();
					}
				}
				return false;
			}
		});

	}

	private void initData() {
		ld.show();

		HashMap<String, String> map = new HashMap<String, String>();
		Fun.postStrRequest("/user/getFun12", map, new Fun.FunCallBack() {
			@Override
			public void onResponse(String response) {

				try {
					JSONObject jObject = new JSONObject(response);
					String code = jObject.getString("code");
					String tip = TipResponse.getTip(code);
					// A second tip text besides the success one is also accepted and loads the
					// data.
					if (tip.equals("操作成功") || tip.equals("手机号不存在")) {
						setData(response);
					} else {
						T.showShort(context, tip, 1);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is cancelled after success, an error tip or a JSON failure alike.
				ld.cancel();
			}

			@Override
			public void onError(String error) {
				L.i("请求失败", error);
				T.showShort(context, TipError.getTip(error), 1);
				ld.cancel();
			}
		});

	}

	private String mResponse;

	private void setData(String res) {
		try {
			// The raw text is kept because submitSecLable searches it for label names to find
			// second-level ids.
			mResponse = res;

			JSONObject jObject = new JSONObject(res);
			JSONArray array = new JSONArray(jObject.getString("data"));

			for (int i = 0; i < array.length(); i++) {

				// The card's data is the raw JSON text of the i-th element, later searched by
				// submitFirLable.
				Card card = new Card(mImages[i], mIcons[i], mIndex[i],
						array.getString(i));
				dataList.add(card);

			}

			slideVanishView.setData(dataList);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void submit() {
		submitFirLable();
	}

	private void submitFirLable() {
		ld.show();

		// A set, so a group containing several chosen labels contributes its id once; for example,
		// two labels both found in card 2 add card 2's id a single time.
		HashSet<String> firset = new HashSet<String>();

		try {

			for (int i = 0; i < chosed_SecLables.size(); i++) {

				for (int j = 0; j < dataList.size(); j++) {
					// Matching is a plain substring test on the card's JSON text, and only
					// matching cards are parsed to read their "id".
					if (dataList.get(j).getData()
							.contains(chosed_SecLables.get(i))) {
						firset.add(new JSONObject(dataList.get(j).getData())
								.getString("id"));
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringBuffer sb = new StringBuffer();

		// HashSet order is unspecified, so ids come out in any order; for ids 3 and 5 this builds
		// "3,5," and the trailing comma is cut below.
		for (String string : firset) {
			sb.append(string).append(",");
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userToken", user_token);
		map.put("strAyy", sb.substring(0, sb.length() - 1));
		Fun.postStrRequest("/user/setUserImageFunLabels", map,
				new Fun.FunCallBack() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject result = new JSONObject(response);
							L.i("REsult", result.toString());
							String tip = "";

							// Code B0113 also counts as success here; only success moves on to
							// submitSecLable with the dialog still showing, and failure cancels
							// it.
							if (result.getString("code").equals("B0113")) {
								tip = "操作成功";
							} else {
								tip = TipResponse
										.getTip(result.getString("code"));
							}
							if (tip.equals("操作成功")) {
								submitSecLable();
							} else {
								T.showShort(context, tip, 1);
								ld.cancel();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error) {
						L.i("请求失败", error);
						T.showShort(context, TipError.getTip(error), 1);
						ld.cancel();
					}
				});

	}

	private void submitSecLable() {
		ld.show();
		StringBuffer sb = new StringBuffer();

		// 从原始响应中截取每个二级标签前面的id数字
		for (int i = 0; i < chosed_SecLables.size(); i++) {
			String lable = chosed_SecLables.get(i);
			int index = mResponse.indexOf(lable);

			// Takes the two characters sitting 11 to 9 before the label's first occurrence; for a
			// label found at index 100 that is substring(89, 91), and only its digits are kept, so
			// "4," yields "4".
			String sub = mResponse.substring(index - 11, index - 9);

			for (int j = 0; j < sub.length(); j++) {
				if (sub.charAt(j) >= '0' && sub.charAt(j) <= '9')
					sb.append(sub.charAt(j));
			}

			// A window with no digits leaves an empty field between commas; the final comma is
			// removed when the parameter is built.
			sb.append(",");
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userToken", user_token);
		map.put("strAyy", sb.substring(0, sb.length() - 1));

		Fun.postStrRequest("/user/setUserSecondFunLabels", map,
				new Fun.FunCallBack() {
					@Override
					public void onResponse(String response) {

						try {
							JSONObject jObject = new JSONObject(response);

							String tip = "";
							if (jObject.getString("code").equals("B0113")) {
								tip = "操作成功";
							} else {
								tip = TipResponse.getTip(jObject
										.getString("code"));
							}
							if (tip.equals("操作成功")) {
								// The joined second-level ids are stored locally only after the
								// server accepts them.
								SPUtils.put(context, "u_fun_label_ids", map.get("strAyy"));
								if (isFormRecord) {
									finish();
									// Returning here skips the dialog cancel below while the
									// activity finishes.
									return;
								} else {
									finishRegister();
								}
							} else {
								T.showShort(context, tip, 1);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						ld.cancel();
					}

					@Override
					public void onError(String error) {
						L.i("请求失败", error);
						T.showShort(context, TipError.getTip(error), 1);
						ld.cancel();

					}
				});

	}

	/**
	 * Saves the token as the stored access_token, opens RegEndActivity and sends the
	 * REG_END_ACTION broadcast; this activity itself is not finished here.
	 */
	private void finishRegister() {

		SPUtils.put(context, "access_token", user_token);

		startActivity(new Intent(context, RegEndActivity.class));
		sendBroadcast(new Intent("REG_END_ACTION"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_reg_chosefun_submit:
			submit();
			break;
		case R.id.layout_reg_chosefun_nofun:
			noFun();
			break;
		case R.id.iv_reg_top_back:
			back();
			break;
		}

	}

	/**
	 * Outside the record flow, it stores "chose_no", completes registration first and then posts
	 * "/user/updateUserStatus" with both callbacks left empty.
	 */
	private void noFun() {

		if (isFormRecord) {
			finish();
		} else {
			SPUtils.put(context, "chose_no", "no");
			finishRegister();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userToken", user_token);

			Fun.postStrRequest("/user/updateUserStatus", map,
					new Fun.FunCallBack() {
						@Override
						public void onResponse(String response) {
						}

						@Override
						public void onError(String error) {
						}
					});
		}

	}

	private void back() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through back(), which just closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
