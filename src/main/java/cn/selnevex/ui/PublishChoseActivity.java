/*
 * Hosts two publishing tabs, a picture chooser and a camera page, swapping fragments in one
 * container. init opens on the camera tab, and each tab tap goes through setCurTab, which
 * recolours the labels, slides the indicator line and replaces the container's fragment. A
 * "pubTopic" intent extra switches the mode from share to topic, which decides whether the back
 * key broadcasts PUBLISH_END_ACTION.
 */
package cn.selnevex.ui;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.fragment.PublishCameraImgFm;
import cn.selnevex.fragment.PublishChoseImgFm;
import cn.selnevex.ui.base.PublishBaseActivity;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.StatusBarUtil;

/**
 * 发布界面(图片)
 */
public class PublishChoseActivity extends PublishBaseActivity implements View.OnClickListener {

	/**
	 * Becomes "topic" in init when the intent carries a "pubTopic" extra.
	 */
	public String shareOrTopic = "share";

	private Context context;
	private TextView tvImage, tvCamera;
	private FragmentManager fmManager;
	private FragmentTransaction ft;
	private View viewLine;
	private Fragment imageFragment, cameraFragment;
	private float animRange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarMoved(this);
		setContentView(R.layout.activity_record_publish_choseimg);
		init();
	}

	private void init() {
		context = this;
		if (getIntent().hasExtra("pubTopic"))
			shareOrTopic = "topic";
		tvImage = (TextView) findViewById(R.id.tv_record_chose_pic);
		tvImage.setOnClickListener(this);
		tvCamera = (TextView) findViewById(R.id.tv_record_chose_camera);
		tvCamera.setOnClickListener(this);
		viewLine = findViewById(R.id.view_record_chose_line);
		fmManager = getFragmentManager();

		// Indicator offset of the picture tab, half the screen width; the camera tab sits at
		// translation 0.
		animRange = (float)(ScreenUtils.getScreenWidth(context) * 0.5); //指示线的移动

		// Starts with the colours of the camera tab selected, matching the fragment put in the
		// container below.
		tvImage.setTextColor(getResources().getColor(R.color.jiujiujiu));
		tvCamera.setTextColor(getResources().getColor(R.color.sansansan));

		// Each fragment is created once and then reused, so switching back to a tab returns the
		// same instance.
		if (cameraFragment == null)
			cameraFragment = new PublishCameraImgFm();
		fmManager.beginTransaction().replace(R.id.view_record_chose_container, cameraFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_record_chose_pic:
			setCurTab(0);
			break;
		case R.id.tv_record_chose_camera:
			setCurTab(1);
			break;
		default:
			break;
		}
	}

	/**设置导航文字的颜色和Content显示*/
	private void setCurTab(int p) {
		// Each call opens a new transaction and commits it at the end, even for an index other
		// than 0 or 1.
		ft = fmManager.beginTransaction();
		switch (p) {
		case 0:
			tvImage.setTextColor(getResources().getColor(R.color.sansansan));
			tvCamera.setTextColor(getResources().getColor(R.color.jiujiujiu));
			// The line animates from its current position, so a tap during a slide continues from
			// wherever the line is.
			ObjectAnimator.ofFloat(viewLine, "translationX", viewLine.getTranslationX(), animRange).start();
			if (imageFragment == null)
				imageFragment = new PublishChoseImgFm();
			ft.replace(R.id.view_record_chose_container, imageFragment);
			break;
		case 1:
			tvCamera.setTextColor(getResources().getColor(R.color.sansansan));
			tvImage.setTextColor(getResources().getColor(R.color.jiujiujiu));
			ObjectAnimator.ofFloat(viewLine, "translationX", viewLine.getTranslationX(), 0).start();
			if (cameraFragment == null)
				cameraFragment = new PublishCameraImgFm();
			ft.replace(R.id.view_record_chose_container, cameraFragment);
			break;
		default:
			break;
		}
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Share mode broadcasts PUBLISH_END_ACTION (a topic keeps its pictures, as with the back
		// icon), then falls through to the default handling, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && shareOrTopic.equals("share"))
			context.sendBroadcast(new Intent("PUBLISH_END_ACTION"));
		return super.onKeyDown(keyCode, event);
	}

}
