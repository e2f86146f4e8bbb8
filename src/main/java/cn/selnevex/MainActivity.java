/*
 * Shows the start screen for a user who is not signed in: a four-page image pager with a sliding
 * indicator, plus controls that open registration, login or the user agreement, or sign in as a
 * visitor. A background thread ticks once a second. After three ticks while isSlide is set, it
 * posts a page advance to the main thread. A finger release resets the count, and reaching the
 * last page or pausing clears isSlide. Visitor login posts fixed credentials, stores the returned
 * account fields in preferences and opens the first page. Closing the screen takes a second back
 * press within two seconds.
 */
package cn.selnevex;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.selnevex.application.MApplication;
import cn.selnevex.ui.ArguementActivity;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.LoginActivity;
import cn.selnevex.ui.RegisterActivity;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set to this activity in initView and used by the network callbacks, toasts and preference
	 * writes.
	 */
	private Context context;
	/**
	 * True for two seconds after the first back press; a second press while it is true finishes
	 * the activity.
	 */
	private boolean isExit = false;

	private ViewPager vpFeature;
	/**
	 * One pager page per drawable; its length sets the page count and the last index, where
	 * automatic sliding stops.
	 */
	private int[] featureImgs = { R.drawable.feature1, R.drawable.feature2,
			R.drawable.feature3, R.drawable.feature4 };
	/**
	 * Built once in initView and reused by FeatureAdapter, which never detaches its pages.
	 */
	private List<ImageView> featureIvs = new ArrayList<ImageView>();
	/**
	 * Created only in the first onResume, so a single ticker thread serves the whole activity.
	 */
	private Thread featureThread;
	private Handler mainHandler = new Handler();
	/**
	 * Index of the selected page, written by onPageSelected on swipes and by setCurFeature on
	 * timed advances.
	 */
	private int featureCurIndex = 0;
	private ImageView ivIndicator;
	/**
	 * Indicator shift per page in pixels, about 3.3% of screen width; for example a
	 * 1080-pixel-wide screen gives (int) 35.64 = 35.
	 */
	private static int animDistance;
	/**
	 * Ticks counted by the ticker since the last advance or finger release; reaching 3 triggers an
	 * advance.
	 */
	private int timeCount;
	/**
	 * While false, the ticker neither counts nor advances.
	 */
	private boolean isSlide;

	// 注册控件
	private ImageView btRegister;
	// 登陆控件
	private TextView tvLoginButton;
	// 游客登录
	private TextView tvVisitorLogin;
	// 用户协议
	private TextView tvArguement;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must follow setContentView, because initView looks up its views in that layout.
		initView();
	}

	private void initView() {
		context = this;

		// 注册
		btRegister = (ImageView) findViewById(R.id.bt_reg_register);
		btRegister.setOnClickListener(this);
		// 登陆
		tvLoginButton = (TextView) findViewById(R.id.tv_reg_loginbutton);
		tvLoginButton.setText(Html.fromHtml("我有<font color='#ff3225'>账户</font>"));
		tvLoginButton.setOnClickListener(this);
		// 游客登录
		tvVisitorLogin = (TextView) findViewById(R.id.tv_reg_visitor);
		tvVisitorLogin.setOnClickListener(this);
		// 用户协议
		tvArguement = (TextView) findViewById(R.id.tv_reg_argument);
		tvArguement.setOnClickListener(this);
		tvArguement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 底部划线
		tvArguement.getPaint().setAntiAlias(true); // 抗锯齿

		// 特征
		vpFeature = (ViewPager) findViewById(R.id.vp_reg_feature);
		// Each image fills its page and is stretched to fit it.
		for (int i = 0; i < featureImgs.length; i++) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setImageResource(featureImgs[i]);
			featureIvs.add(iv);
		}
		vpFeature.setAdapter(new FeatureAdapter());
		vpFeature.setCurrentItem(0);
		ivIndicator = (ImageView) findViewById(R.id.iv_reg_indicator);
		animDistance = (int) (ScreenUtils.getScreenWidth(context) * 0.033);

		addListener();
	}

	private void addListener() {

		vpFeature.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the timer's index in step with manual swipes and stops auto-sliding on the
				// last page; for example, selecting index 3 of 4 sets isSlide to false.
				featureCurIndex = position;
				if (position == featureImgs.length - 1)
					isSlide = false;
				else
					isSlide = true;
				// false means only the indicator moves, because the pager already shows this page.
				setCurFeature(false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// 触摸屏幕，计数器清零
		vpFeature.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Resetting on release means the next automatic advance comes three full ticks
				// after the user lets go; returning false leaves the pager's own swipe handling
				// working.
				if (event.getAction() == MotionEvent.ACTION_UP)
					timeCount = 0;
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_reg_register:
			// 注册
			Intent i = new Intent(this, RegisterActivity.class);
			startActivity(i);
			break;

		case R.id.tv_reg_loginbutton:
			// 登陆
			startActivity(new Intent(this, LoginActivity.class));
			break;

		case R.id.tv_reg_visitor:
			// 游客登陆
			visitorLogin();
			break;

		case R.id.tv_reg_argument:
			// 用户协议
			startActivity(new Intent(this, ArguementActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Signs in with the shared visitor account; the loading view stays up until either callback
	 * cancels it.
	 */
	private void visitorLogin() {
		L.i("app", "游客登录");
		showLoading();
		JSONObject jso = new JSONObject();
		try {
			jso.accumulate("u_name", "88888888888");
			jso.accumulate("u_pwd", "1234567");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Fun.postJsonRequest("/user/login", jso, new Fun.FunCallBack() {

			@Override
			public void onResponse(String res) {
				cancelLoading();
				try {
					JSONObject response = new JSONObject(res);
					String message = TipResponse
							.getTip(response.getString("code"));
					// Success is detected from the mapped tip text, not the raw code, so this
					// depends on TipResponse returning exactly this text.
					if (message.equals("操作成功")) {
						T.showShort(context, "登录成功", 1);
						resSuccess(response.toString());
					} else
						T.showShort(context, message, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				cancelLoading();
				T.showShort(context, TipError.getTip(error.toString()), 1);
				L.i("Login", error);
			}
		});
	}

	private void resSuccess(String res) {
		// 接受所有信息
		try {
			JSONObject response = new JSONObject(res);
			// Reading with getString and re-parsing accepts data whether it arrives as a nested
			// object or as a JSON-encoded string; detail is read the same way.
			JSONObject data = new JSONObject(response.getString("data"));
			// 以下是app基本信息
			SPUtils.put(context, "u_name", data.getString("u_name"));
			SPUtils.put(context, "access_token",
					data.getString("access_token"));
			SPUtils.put(context, "userId", data.getString("userId"));
			JSONObject detail = new JSONObject(data.getString("detail"));
			// 以下是用户信息
			SPUtils.put(context, "u_nickName", detail.getString("u_nickName"));
			SPUtils.put(context, "u_id", detail.getString("u_id"));
			SPUtils.put(context, "u_fun_label_ids",
					detail.getString("u_fun_label_ids"));
			// A missing key throws before this point: values already stored stay stored and this
			// screen stays open. Only a visitor who got in counts as one.
			MApplication.isVisitorLogin = true;
			// finish removes this screen, so pressing back on the first page does not return here.
			startActivity(new Intent(context, FirstPageActivity.class));
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 创建退出线程
	private Runnable exitRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs on its own thread so the two-second wait does not block input; each first press
			// starts a new thread.
			try {
				// 2s没有按第二次，表示取消退出
				Thread.sleep(2000);
				isExit = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Any key press, back or not, hides the loading view first.
		cancelLoading();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				T.showShort(this, "再次点击退出", 1);
				new Thread(exitRunnable).start();
			} else
				finish();
		} else
			result = super.onKeyDown(keyCode, event);
		// Back is always reported as handled, so the default back action never runs here.
		return result;
	}

	private Runnable feaRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Loops until onDestroy interrupts the sleep; the thrown exception lands in the
				// empty catch below and ends the thread.
				while (true) {
					Thread.sleep(1000);
					if (isSlide) {
						timeCount++;
						if (timeCount >= 3) {
							timeCount = 0;
							// setCurFeature changes views, so it is posted to the main thread
							// through mainHandler.
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									setCurFeature(true);
								}
							});
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	private class FeatureAdapter extends PagerAdapter {

		/**
		 * Fixed when the adapter is created.
		 */
		int size = featureImgs.length;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the same prebuilt ImageView each time. Because destroyItem leaves it
			// attached, it is first removed from any current parent, since addView rejects a view
			// that already has one.
			ImageView iv = featureIvs.get(position);
			ViewParent vp = iv.getParent();
			if (vp != null) {
				ViewGroup vg = (ViewGroup) vp;
				vg.removeView(iv);
			}
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so an identity comparison is enough.
			return view == object;
		}

	}

	private void setCurFeature(boolean b) {
		// Wraps the index into range before use. Trace: at index 1, the timer path gives 1 % 4 =
		// 1, then 2, shows page 2 and moves the indicator to 2 × animDistance. At index 2 it
		// advances to 3, and that page's onPageSelected clears isSlide, so the timer never goes
		// past the last page.
		featureCurIndex = featureCurIndex % featureImgs.length;
		if (b) {
			featureCurIndex++;
			vpFeature.setCurrentItem(featureCurIndex);
		}
		// With a single value, ObjectAnimator starts from the current translationX, so the
		// indicator slides to its place rather than jumping.
		ObjectAnimator.ofFloat(ivIndicator, "translationX",
				featureCurIndex * animDistance).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check keeps a return to this screen from starting a second ticker.
		if (featureThread == null) {
			featureThread = new Thread(feaRunnable);
			featureThread.start();
		}
		// Resumes auto-sliding unless the last page is showing.
		isSlide = featureCurIndex < featureImgs.length - 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops counting while the screen is hidden; the thread keeps sleeping and ticking.
		isSlide = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the paging thread: its sleep is interrupted.
		if (featureThread != null)
			featureThread.interrupt();
	}
}
