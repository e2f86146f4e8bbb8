/*
 * Shows an event's detail page in a WebView with JavaScript enabled and caching off. init builds
 * the address from a prefix stored in preferences, the active_id extra and the act_page_url extra.
 * It sets the act_name extra as the title and loads the page. The back button and the hardware
 * back key both go through back(), which closes the screen. A page load whose URL contains "alert"
 * also closes it.
 */
package cn.selnevex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.SPUtils;

/**
 * 此界面是用于展示活动的详情页面 activity_active_web
 */
public class ActiveWebActivity extends BaseActivity implements
		OnClickListener {

	private ImageView ivTopRight;
	private TextView tvTopTiltle;
	private WebView wvActiveDetail;
	private ImageView ivBack;

	private String actUrl;// 活动的url
	private String actId;// 活动的id
	private String actName;// 活动的名称
	private Context context;

	/** 初始化layout */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_web);
		init();
	}

	/** 初始化界面 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void init() {
		context = this;

		actId = getIntent().getStringExtra("active_id");
		// Example: with stored prefix P, id 7 and page url U, the loaded address is P7&is=U; the
		// prefix is read under the key shareActivitUrl.
		actUrl = SPUtils.get(context, "shareActivitUrl", "") + actId + "&is="
				+ getIntent().getStringExtra("act_page_url");
		actName = getIntent().getStringExtra("act_name");

		ivBack = (ImageView) findViewById(R.id.iv_share_top_back);
		ivBack.setOnClickListener(ActiveWebActivity.this);

		ivTopRight = (ImageView) findViewById(R.id.iv_share_top_right);
		ivTopRight.setImageResource(R.drawable.jiaochengfengxiang);
		ivTopRight.setOnClickListener(ActiveWebActivity.this);

		tvTopTiltle = (TextView) findViewById(R.id.tv_share_top_title);
		tvTopTiltle.setText(actName);

		wvActiveDetail = (WebView) findViewById(R.id.wv_activeweb);
		WebSettings settings = wvActiveDetail.getSettings();
		settings.setJavaScriptEnabled(true);// 设置WebView属性,能够执行Javascript脚本

		wvActiveDetail.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs for every page start, including links and redirects inside the page, and
				// matches "alert" anywhere in the URL, not just in the path.
				if (url.contains("alert")) {
					finish();
				}
			}
		});
		// With no cache, each opening fetches the page from the network again.
		wvActiveDetail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvActiveDetail.loadUrl(actUrl);// 加载需要显示的网页

	}

	@Override
	public void onClick(View v) {
		// Only the back icon is matched; any other clicked view falls to default and does nothing.
		switch (v.getId()) {
		case R.id.iv_share_top_back:
			back();
			break;
		default:
			break;
		}

	}

	/** activity_active返回按钮的方法,或者是点击返回键 */
	private void back() {
		finish();
	}

	/** 重载onKeyDown,控制返回键的功能 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true marks the key as handled, so the default back handling does not run
			// in addition to back().
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
