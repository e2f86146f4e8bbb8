/*
 * Screen for posting a comment on a topic, optionally with images and optionally as a reply to
 * another comment. Selected images live in the shared MApplication.selectedImage list: the grid
 * adapter shows it, and the grid refreshes when PublishChoseActivity returns. Publishing checks
 * the text, then either posts at once or first uploads the images through PublishUtil and posts
 * from its success callback. The request carries the text, ids from the intent extras and
 * comma-joined image names and paths. On success it sets result 4110 and closes.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.adapter.PublishFilterTopAdapter;
import cn.selnevex.application.MApplication;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.CheckText;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.KeyBoardUtils;
import cn.selnevex.utils.PublishUtil;
import cn.selnevex.utils.PublishUtil.OnUploadResultListener;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.utils.UserUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布评论的activity activity_publish_topic
 */
public class DetailTopicJoinActivity extends BaseActivity implements OnClickListener {

	private Context context; // 上下文引用
	private GridView gvImages; // 图片的gridview
	private EditText etContent; // 评论的内容的edittext
	private PublishFilterTopAdapter publishFilterTopAdapter;// 顶部发表过滤图片的adapter
	private PublishUtil uploadPubImgUtil; // 上传发布图片的方法类

	/**
	 * 初始化layout
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_topic);
		init();
		initGreenhandView();
		addListener();
	}

	private void initGreenhandView() {

		final View greenhandView = findViewById(R.id.view_publish_topic);
		greenhandView.setBackgroundResource(R.drawable.greenhand_jointopic);
		// The tag is saved before the guide overlay is shown, so the overlay appears only on the
		// first visit without the tag; later visits hide and disable it at once.
		if (!UserUtils.hasUserTag(context, "joinTopic")) {
			UserUtils.putUserTag(context, "joinTopic");
			greenhandView.setVisibility(View.VISIBLE);
			greenhandView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					greenhandView.setVisibility(View.GONE);
					greenhandView.setEnabled(false);
				}
			});
		} else {
			greenhandView.setVisibility(View.GONE);
			greenhandView.setEnabled(false);

		}
	}

	/** 初始化布局 */
	private void init() {
		context = this;
		ImageView ivBack = (ImageView) findViewById(R.id.iv_pub_topic_back);
		ivBack.setOnClickListener(DetailTopicJoinActivity.this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_pub_topic_title);
		tvTitle.setText("参与话题");
		TextView tvPublish = (TextView) findViewById(R.id.tv_pub_topic_pub);
		tvPublish.setOnClickListener(DetailTopicJoinActivity.this);
		gvImages = (GridView) findViewById(R.id.gv_pub_topic_images);
		etContent = (EditText) findViewById(R.id.et_pub_topic_content);
		
		if (getIntent().hasExtra("review_userName")) {
			etContent.setHint("回复" + getIntent().getStringExtra("review_userName"));
		}

		// The grid reads MApplication.selectedImage with a limit of six; onActivityResult
		// refreshes it after the chooser returns.
		MApplication.MAXIMGSIZE = 6;
		publishFilterTopAdapter = new PublishFilterTopAdapter(context, MApplication.selectedImage, R.drawable.pub_img_add,
				R.layout.item_quye_shareimg, MApplication.MAXIMGSIZE);
		gvImages.setAdapter(publishFilterTopAdapter);

	}

	/** 给相应控件添加监听 */
	private void addListener() {
		// 点击发表框,弹出键盘
		((View) etContent.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping anywhere in the content box's parent focuses the field and opens the
				// keyboard.
				etContent.requestFocus();
				KeyBoardUtils.openKeybord(etContent, context);
			}
		});
		// gridview的item的点击监听
		gvImages.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any grid cell opens the image chooser, not only the add cell, and the keyboard
				// is closed first.
				KeyBoardUtils.closeKeybord(etContent, context);
				toChoseImg();

			}
		});
	}

	/** 跳到选择图片界面 */
	private void toChoseImg() {
		Intent intent = new Intent(context, PublishChoseActivity.class);
		intent.putExtra("pubTopic", "pubTopic");
		// Request code 162 is matched in onActivityResult to refresh the grid.
		startActivityForResult(intent, 162);
	}

	/** 返回结束当前actvity */
	public void finishPubTopic() {
		// The PUBLISH_END_ACTION broadcast is sent only when images are selected; the screen
		// closes in both cases.
		if (MApplication.selectedImage.size() > 0) {
			Intent intent = new Intent("PUBLISH_END_ACTION");
			sendBroadcast(intent);
		}
		finish();
	}

	/** 发布该内容 */
	private void pubTopicComment() {
		if (!CheckText.isEmpty(etContent.getText().toString())) {
			// The empty-content tip is shown when CheckText.isEmpty returns false; otherwise
			// loading starts and publishing proceeds.
			T.showShort(context, "话题内容不能为空", 1);
		} else {
			showLoading();
			// Without images publish runs directly; with images it runs from the upload success
			// callback, so uploadPubImgUtil holds its name and path arrays by the time publish
			// reads them.
			if (MApplication.selectedImage.size() == 0) { // 此时没有选择图片
				publish();
			} else { // 此时有选择图片
				uploadPubImgUtil = new PublishUtil(context);
				uploadPubImgUtil.setOnUploadResultListener(new OnUploadResultListener() {

					@Override
					public void onSuccess() {
						publish();
					}

					@Override
					public void onFailed() {
						// runOnUiThread moves the toast and the dialog cancel onto the main
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								T.showShort(context, "图片上传失败", 1);
								cancelLoading();
							}
						});
					}
				});
				uploadPubImgUtil.startUpload();
			}
		}
	}

	/**
	 * 此方法用于提交话题评论到服务端
	 */
	private void publish() {
		try {
			KeyBoardUtils.closeKeybord(etContent, context);
			// "#" is sent for both image fields when no images are selected.
			String img_name = "#";
			String image_path = "#";
			String review_id = getIntent().getStringExtra("review_id");
			String review_user_id = getIntent().getStringExtra("review_user_id");
			String type = getIntent().getStringExtra("type");

			String topic_id = getIntent().getStringExtra("topic_id");
			String topic_create_user_id = getIntent().getStringExtra("topic_create_user_id");
			String fun_id = getIntent().getStringExtra("fun_id");

			// Each array is joined with commas and the last comma cut off, e.g. names a and b give
			// "a,b," and then "a,b".
			if (MApplication.selectedImage.size() > 0) {
				StringBuffer sbName = new StringBuffer();
				StringBuffer sbPath = new StringBuffer();
				// 将所有图片集合字符串拼接
				for (int i = 0; i < uploadPubImgUtil.image_name.length; i++) {
					sbName.append(uploadPubImgUtil.image_name[i]).append(",");
				}
				for (int i = 0; i < uploadPubImgUtil.image_path.length; i++) {
					sbPath.append(uploadPubImgUtil.image_path[i]).append(",");
				}
				// 去除最后的分隔符
				img_name = sbName.substring(0, sbName.length() - 1);
				image_path = sbPath.substring(0, sbPath.length() - 1);
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userToken", (String)SPUtils.get(context, "access_token", ""));
			params.put("context", etContent.getText().toString());
			params.put("topic_id", topic_id);
			params.put("topic_create_user_id", topic_create_user_id);
			params.put("type", type);
			// getStringExtra returns null for an absent extra, so reply and topic fields missing
			// from the intent go into the map as null.
			params.put("review_id", review_id);
			params.put("review_user_id", review_user_id);
			params.put("img_name", img_name);
			params.put("image_path", image_path);
			params.put("fun_id", fun_id);

			Fun.postStrRequest("/share/addTopicComment", params, new Fun.FunCallBack() {
				@Override
				public void onResponse(String response) {
					cancelLoading();
					try {
						JSONObject json = new JSONObject(response);
						String code = json.getString("code");

						String tip = TipResponse.getTip(code);

						// Success is decided by the text TipResponse gives for the code, not by
						// the code itself; any other tip is shown as a toast and the screen stays
						// open.
						if (tip.equals("操作成功")) {
							// Set before finishing, so an activity that started this one for a
							// result receives 4110.
							setResult(4110);
							finishPubTopic();
						} else {
							T.showShort(context, tip, 1);
						}
					} catch (JSONException e) {
						// A response that is not JSON or lacks a code is only logged; the loading
						// dialog was already cancelled above.
						e.printStackTrace();
					}

				}

				@Override
				public void onError(String error) {
					T.showShort(context, TipError.getTip(error.toString()), 1);
					cancelLoading();
				}
			});
		} catch (Exception e) {
			// Any exception while building or sending the request is only printed, and the loading
			// dialog is left as it is.
			e.printStackTrace();
		}
	}

	/** 请求获取图片后的结果集回掉 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 162) {
			publishFilterTopAdapter.notifyDataSetChanged();
		}
	}

	/** 发布界面的控件的事件监听 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pub_topic_back:
			finishPubTopic();
			break;
		case R.id.tv_pub_topic_pub:
			pubTopicComment();
			break;
		default:
			break;
		}

	}

	/** 重载onKeyDown,控制返回键的功能 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves the same way as the back icon, without publishing, and also cancels any
			// loading dialog still showing.
			finishPubTopic();
			cancelLoading();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
