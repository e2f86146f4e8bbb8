/*
 * Lets the user pick one interest label for either a share post or a topic. initFrom decides the
 * mode from the intent: a "content" extra means share, with a PublishUtil uploader, and anything
 * else means topic. Otherwise two server requests load every label and the user's own label ids,
 * and setData merges them once both have arrived. The result fills a chosen list, an unchosen
 * list, a recent-label grid and two pager pages. setChosed writes the shared selection, and the
 * publish button reads it to upload-then-post a share or to forward it to PublishTopicActivity.
 */
package cn.selnevex.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.fragment.PublishChoseLableFm;
import cn.selnevex.utils.CheckText;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.LoadingDialog;
import cn.selnevex.utils.PublishUtil;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.StatusBarUtil;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享选择兴趣标签
 */
public class PublishChoseLableActivity extends FragmentActivity{
	private Context context;
	private LayoutInflater inflater;

	private MyGridView gvTop;
	private ImageView ivBack;
	private TextView tvPublish;
	private ViewPager viewPager;
	private View viewIndicator;
	private TextView tvTabChosed;
	private TextView tvTabUnChosed;

	/**
	 * allLable holds the raw JSON array text of every label; mineLable holds the user's label ids
	 * as a comma-separated string. Both stay null until their request succeeds.
	 */
	private String allLable = null, mineLable = null;
	/**
	 * chosed_fun holds the user's own labels, unChosed_fun holds all the rest, and used_fun holds
	 * the recent labels shown in gvTop, newest first.
	 */
	private List<JSONObject> chosed_fun = new ArrayList<JSONObject>();
	private List<JSONObject> unChosed_fun = new ArrayList<JSONObject>();
	private List<JSONObject> used_fun = new ArrayList<JSONObject>();
	/**
	 * selectedLable is the current choice; fun_id and fun_id_name are copied from its "id" and
	 * "name" by setChosed.
	 */
	private JSONObject selectedLable = null;
	private String fun_id;
	/**
	 * req1 and req2 mark that the all-labels and user-labels responses have arrived; setData waits
	 * for both.
	 */
	private boolean req1, req2;
	private LoadingDialog ld;
	/**
	 * Distance in pixels the tab indicator slides between the two tabs.
	 */
	private int animInstance;
	/**
	 * Recent label names split from the stored "used_Lable" string, oldest first; null when
	 * nothing is stored.
	 */
	private String[] used_lables;
	private List<Fragment> fmList = new ArrayList<Fragment>();
	private String shareOrTopic = "share";
	private PublishUtil uploadPubImgUtil;
	private String content, fun_id_name;
	/**
	 * Public so code outside the activity can refresh the recent grid; it reads used_fun and
	 * selectedLable directly.
	 */
	public PublishTopAdapter topAdapter = new PublishTopAdapter();
	/**
	 * Callbacks run by setChosed whenever the selection changes.
	 */
	private List<OnPublishChosedChangedListener> listeners = new ArrayList<OnPublishChosedChangedListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarTrans(this);
		context = this;

		ld = new LoadingDialog(context);

		// Must run before the branch below, because it sets shareOrTopic and creates
		// uploadPubImgUtil, which the branch reads.
		initFrom();

		// When a label id was saved earlier, a share's layout and listeners are never set up and
		// the stored upload is resumed, with the uploadPubImgUtil initFrom created. A topic (which
		// has no uploader here) still chooses its label.
		if (shareOrTopic.equals("share") && SPUtils.contains(context, "publis_fun_id")) {
			fun_id = SPUtils.get(context, "publis_fun_id", "").toString();
			ld.show();
			uploadPubImgUtil.startUpload();
		} else {
			// init must come before addListener, which attaches listeners to the views init looks
			// up. The responses from initData reach setData, which needs viewPager from init.
			setContentView(R.layout.activity_record_choselable);

			init();
			initData();
			addListener();
		}
	}

	private void init() {
		inflater = LayoutInflater.from(context);

		gvTop = (MyGridView) findViewById(R.id.gv_record_chosefun_top);
		// Grid spacing is 2.5% of the screen width, e.g. 1080 px gives 27 px.
		int spec = (int) (ScreenUtils.getScreenWidth(context) * 0.025);
		gvTop.setVerticalSpacing(spec);
		gvTop.setHorizontalSpacing(spec);
		ivBack = (ImageView) findViewById(R.id.iv_record_chosefun_back);
		tvPublish = (TextView) findViewById(R.id.tv_record_chosefun_publish);
		if (!shareOrTopic.equals("share"))
			tvPublish.setText("完成");
		if (getIntent().hasExtra("selectedLable")) {// 被话题选择的标签
			try {
				// The label comes in before the lists load; setData later replaces it with the
				// listed object whose id matches.
				setChosed(new JSONObject(getIntent().getStringExtra("selectedLable")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		viewPager = (ViewPager) findViewById(R.id.vp_publish_choselable);

		viewIndicator = findViewById(R.id.view_public_shoselable_indicator);
		// For a 1080 px screen this is 507 px, slightly under half the width.
		animInstance = (int) (ScreenUtils.getScreenWidth(context) * 0.47);
		tvTabChosed = (TextView) findViewById(R.id.tv_publish_choselable_tab_chosed);
		tvTabUnChosed = (TextView) findViewById(R.id.tv_publish_choselable_tab_unchosed);

		// 获取最近使用标签
		String u_l = SPUtils.get(context, "used_Lable", "").toString();
		// An empty stored string hides the whole recent-label area; the grid adapter is then never
		// set.
		if (u_l.equals("")) {
			((View) gvTop.getParent()).setVisibility(View.GONE);
		} else {
			((View) gvTop.getParent()).setVisibility(View.VISIBLE);
			used_lables = u_l.split(",");

			// The adapter starts with zero items; setData fills used_fun and refreshes it.
			gvTop.setAdapter(topAdapter);
		}

	}

	/**
	 * 获取上一页面传递的数据
	 */
	private void initFrom() {
		// Only a share carries "content", so only a share gets an uploader; in topic mode
		// uploadPubImgUtil stays null.
		if (getIntent().hasExtra("content")) {
			shareOrTopic = "share";
			content = getIntent().getStringExtra("content");
			uploadPubImgUtil = new PublishUtil(context);
			uploadPubImgUtil.setOnUploadResultListener(new UploadPubImgListener());
		} else {
			shareOrTopic = "topic";
		}
	}

	private void addListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// back() finishes the activity first; the dialog is cancelled afterwards if it is
				// still showing.
				back();
				if (ld.isShowing()) {
					ld.cancel();
				}
			}
		});
		tvPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CheckText.isEmpty(fun_id)) {
					T.showShort(context, "请选择兴趣标签", Toast.LENGTH_LONG);
				} else {
					if (shareOrTopic.equals("share")) {
						ld.show();
						uploadPubImgUtil.startUpload();
					} else if (shareOrTopic.equals("topic")) {
						try {
							Intent intent = new Intent(context, PublishTopicActivity.class);
							// For a topic, nothing is saved here; the new recent-label string goes
							// to the next screen as "save". It is null when the name is already
							// recent.
							intent.putExtra("selectedLable", selectedLable.toString());
							String save = saveUsedLable(selectedLable.getString("name").toString());
							intent.putExtra("save", save);
							if (getIntent().hasExtra("topicContent")) {
								intent.putExtra("topicContent", getIntent().getStringExtra("topicContent"));
							}
							startActivity(intent);
							// Finishing here keeps this screen out of the back stack behind the
							// topic editor.
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							L.i("发布话题选择兴趣标签 异常");
						}
					}
				}
			}
		});

		gvTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions index used_fun, the same list the adapter draws.
				setChosed(used_fun.get(position));
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurrent(position, false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		tvTabChosed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrent(0, true);
			}
		});
		tvTabUnChosed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrent(1, true);
			}
		});
	}

	/**
	 * 设置相对应的viewPage显示的页面并设置lable字体颜色
	 * 
	 * @param index
	 * @param fromTab
	 */
	private void setCurrent(int index, boolean fromTab) {
		// fromTab is true for tab clicks. Clicking the tab already shown does nothing.
		if (fromTab && viewPager.getCurrentItem() == index) {
			// 重复点击
		} else {
			if (index == 0) {// 已选中,—>未选中
				// Moving to tab 0 slides the indicator from animInstance back to 0 and greys tab
				// 1. Tab 1 is the mirror case. The first two children of the indicator's parent
				// are treated as the two tab TextViews.
				ObjectAnimator.ofFloat(viewIndicator, "translationX", animInstance, 0).start();
				((TextView) ((ViewGroup) viewIndicator.getParent()).getChildAt(1)).setTextColor(Color.parseColor("#333333"));
			} else if (index == 1) {// 未选中，—>已选中
				ObjectAnimator.ofFloat(viewIndicator, "translationX", 0, animInstance).start();
				((TextView) ((ViewGroup) viewIndicator.getParent()).getChildAt(0)).setTextColor(Color.parseColor("#333333"));
			}
			((TextView) ((ViewGroup) viewIndicator.getParent()).getChildAt(index)).setTextColor(Color.parseColor("#ff3d3a"));
			if (fromTab) {
				// Only tab clicks move the pager. Swipes arrive here from onPageSelected with
				// fromTab false, after the pager has already moved.
				viewPager.setCurrentItem(index);
			}
		}
	}

	/**
	 * 检测 是否有相同的标签存在，没有则加入最近使用标签
	 * 
	 * @param name---兴趣标签名称
	 * @return 新的最近使用标签串，已存在时为null
	 */
	private String saveUsedLable(String name) {
		// With no stored recent labels, an empty array lets the duplicate check and rebuild below
		// run.
		if (used_lables == null)
			used_lables = new String[0];
		for (int i = 0; i < used_lables.length; i++) {
			if (name.equals(used_lables[i])) {
				// A name already in the list leaves storage untouched and returns null.
				return null;
			}
		}

		StringBuffer sb = new StringBuffer();
		// Keeps at most four names, newest last. For example, "a,b,c,d" plus "e" skips "a" and
		// gives "b,c,d,e", while "a,b" plus "c" gives "a,b,c".
		for (int i = (used_lables.length <= 3 ? 0 : 1); i < used_lables.length; i++) {
			sb.append(used_lables[i]).append(",");
		}
		sb.append(name);
		// Only share mode writes to preferences; topic mode just returns the string.
		if (shareOrTopic.equals("share")) {
			SPUtils.put(context, "used_Lable", sb.toString());
		}
		return sb.toString();
	}

	/**
	 * 发布
	 */
	private void publish() {
		StringBuffer sbName = new StringBuffer();
		StringBuffer sbPath = new StringBuffer();
		// Joins uploaded image names and paths with commas; substring below drops the final comma,
		// e.g. ["x.jpg","y.jpg"] gives "x.jpg,y.jpg".
		for (int i = 0; i < uploadPubImgUtil.image_name.length; i++) {
			sbName.append(uploadPubImgUtil.image_name[i]).append(",");
		}
		for (int i = 0; i < uploadPubImgUtil.image_path.length; i++) {
			sbPath.append(uploadPubImgUtil.image_path[i]).append(",");
		}

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userToken", SPUtils.get(context, "access_token", "").toString());
		param.put("context", content);
		param.put("fun_id", fun_id);
		param.put("img_name", sbName.substring(0, sbName.length() - 1));
		param.put("image_path", sbPath.substring(0, sbPath.length() - 1));
		param.put("activity_id", "0");

		Fun.postStrRequest("/share/addShareArticle", param, new Fun.FunCallBack() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject res = new JSONObject(response);
					String message = TipResponse.getTip(res.getString("code"));
					if (message.equals("操作成功") || message.equals("手机号不存在")) {
						ld.cancel();

						// 广播发布结束
						Intent intent = new Intent("PUBLISH_END_ACTION");
						// The "publish" extra tells receivers the post went through, unlike the
						// bare broadcast sent by back().
						intent.putExtra("publish", true);
						sendBroadcast(intent);
						// The label is recorded as recently used only after the server accepts the
						// post, and only when it was chosen here (not given as publis_fun_id).
						if (fun_id_name != null)
							saveUsedLable(fun_id_name);
						finish();
						T.showShort(context, "发布成功", Toast.LENGTH_LONG);
					} else {
						T.showShort(context, message, Toast.LENGTH_LONG);
						ld.cancel();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ld.cancel();
				}
				req1 = true;
			}

			@Override
			public void onError(String error) {
				T.showShort(context, TipError.getTip(error), Toast.LENGTH_LONG);
				ld.cancel();
			}
		});
	}

	public List<JSONObject> getChosedList() {
		return chosed_fun;
	}

	public List<JSONObject> getUnChosedList() {
		return unChosed_fun;
	}

	public void setChosed(JSONObject json) {
		selectedLable = json;
		// Listeners and the grid are notified before fun_id and fun_id_name are updated, so they
		// should read the new choice from getChosed rather than from those fields.
		for (OnPublishChosedChangedListener l : listeners) {
			l.onChanged();
		}
		topAdapter.notifyDataSetChanged();
		try {
			// If "id" or "name" is missing, the exception leaves the old fun_id and/or name while
			// selectedLable already holds the new object.
			fun_id = selectedLable.getString("id");
			fun_id_name = selectedLable.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getChosed() {
		// Returns an empty string, not null, when nothing is chosen.
		return selectedLable == null ? "" : selectedLable.toString();
	}
	
	public void setOnPublishChosedChangedListener(OnPublishChosedChangedListener l) {
		// Adding the same listener twice registers it once.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public interface OnPublishChosedChangedListener {
		void onChanged();
	}

	/**
	 * Draws the recent labels in gvTop, highlighting the one that is currently chosen.
	 */
	private class PublishTopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return used_fun.size();
		}

		@Override
		public Object getItem(int position) {
			return used_fun.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.item_lable_textview, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_item_lable_textview);
			// JSONObject does not override equals, so this is an identity check: only the very
			// object passed to setChosed is highlighted.
			if (selectedLable != null && selectedLable.equals(used_fun.get(position))) {
				tv.setBackgroundResource(R.drawable.funlable_bg);
			} else {
				tv.setBackgroundResource(R.drawable.baibaibaibai);
			}
			try {
				tv.setText(used_fun.get(position).getString("name"));
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * 所有标签和我的标签都返回后，整理标签数据并显示
	 */
	private void setData() {
		// Each response handler calls setData, but only the second one to arrive passes this check
		// and builds the lists.
		if (req1 && req2) {
			try {
				JSONArray dataArray = new JSONArray(allLable);
				int size = dataArray.length();
				for (int i = 0; i < size; i++) {
					unChosed_fun.add(dataArray.getJSONObject(i));
					// A label passed in by id alone (PublishUtil.pubTopic) gives way to the listed
					// one, which has the name that setChosed and the publish button read.
					if (dataArray.getJSONObject(i).getString("id").equals(fun_id))
						setChosed(dataArray.getJSONObject(i));
				}

				// Moves the user's own labels into chosed_fun in mineLable order. For example,
				// labels with ids 1, 2, 3 and mineLable "3,1" give chosed [3,1] and unchosed [2].
				// An id repeated in mineLable finds nothing the second time, because the first
				// match was already removed.
				String[] fun_ids = mineLable.split(",");
				for (int i = 0, length = fun_ids.length; i < length; i++) {
					for (int j = 0; j < unChosed_fun.size(); j++) {
						if (unChosed_fun.get(j).getString("id").equals(fun_ids[i])) {
							// break stops the inner loop right after remove(j), so the shifted
							// indices are never walked.
							chosed_fun.add(unChosed_fun.remove(j));
							break;
						}
					}
				}

				if (used_lables != null) {// 有缓存
					for (int i = 0; i < used_lables.length; i++) {
						for (int j = 0; j < chosed_fun.size(); j++) {
							// Recent names are matched only against the user's own labels, so a
							// recent label outside chosed_fun is not shown.
							if (chosed_fun.get(j).getString("name").equals(used_lables[i])) {
								used_fun.add(chosed_fun.get(j));
							}
						}
					}
					// used_lables is stored oldest first, so reversing puts the newest first in
					// the grid.
					Collections.reverse(used_fun);
					topAdapter.notifyDataSetChanged();
				}

				// Each page gets an "index" argument: 0 for the chosen page, 1 for the unchosen
				// one.
				PublishChoseLableFm choseFm = new PublishChoseLableFm();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("index", 0);
				choseFm.setArguments(bundle1);

				PublishChoseLableFm unChoseFm = new PublishChoseLableFm();
				Bundle bundle2 = new Bundle();
				bundle2.putInt("index", 1);
				unChoseFm.setArguments(bundle2);

				fmList.add(choseFm);
				fmList.add(unChoseFm);
				viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

					@Override
					public int getCount() {
						return fmList.size();
					}

					@Override
					public Fragment getItem(int position) {
						return fmList.get(position);
					}
				});
				// Colours the tabs for page 0 without moving the pager, which starts there.
				setCurrent(0, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initData() {
		// The full label list is requested without a user token, in parallel with the request
		// below.
		Fun.postStrRequest("/user/querySecondFunLabels", new HashMap<String, String>(), new Fun.FunCallBack() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject res = new JSONObject(response);
					String message = TipResponse.getTip(res.getString("code"));
					if (message.equals("操作成功") || message.equals("手机号不存在")) {
						allLable = res.getString("data");
						req1 = true;
						setData();
					} else {
						T.showShort(context, message, Toast.LENGTH_LONG);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				T.showShort(context, TipError.getTip(error), Toast.LENGTH_LONG);
			}
		});

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userToken", SPUtils.get(context, "access_token", "").toString());
		Fun.postStrRequest("/user/getUserFunLabels", params, new Fun.FunCallBack() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject res = new JSONObject(response);
					String message = TipResponse.getTip(res.getString("code"));
					if (message.equals("操作成功")) {
						JSONArray array = res.getJSONArray("data");
						// Only the first element of "data" is read, for its comma-separated id
						// string.
						JSONObject json = array.getJSONObject(0);
						mineLable = json.getString("u_fun_label_ids");
						req2 = true;
						setData();
					}else{
						T.showShort(context, message, Toast.LENGTH_LONG);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				T.showShort(context, TipError.getTip(error), Toast.LENGTH_LONG);
			}
		});
	}

	private class UploadPubImgListener implements PublishUtil.OnUploadResultListener {

		@Override
		public void onSuccess() {
			// Posting waits for the upload result, because publish reads the image names and paths
			// stored on uploadPubImgUtil.
			publish();
		}

		@Override
		public void onFailed() {
			// The toast and dialog are touched through runOnUiThread, so this callback may arrive
			// on any thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					T.showShort(context, "图片上传失败", Toast.LENGTH_LONG);
					ld.cancel();
				}
			});

		}
	}

	private void back() {
		// Leaving topic mode while images are still selected in MApplication sends the end
		// broadcast without the "publish" extra.
		if (shareOrTopic.equals("topic") && MApplication.selectedImage.size() > 0) {
			Intent intent = new Intent("PUBLISH_END_ACTION");
			sendBroadcast(intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog is cancelled before back() finishes the activity, and the key is still
			// passed to the superclass.
			if (ld.isShowing())
				ld.cancel();
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

}
