/*
 * Shows a banner's web page. onCreate reads the url, title and bannerImg extras into fields, puts
 * the title in the top bar and loads the url in a WebView with JavaScript on. onClick later reuses
 * the same fields: the back icon closes the screen, and the right icon hands url, bannerImg and
 * title to ShareThird. The fields are set only in onCreate, so a missing extra stays null for both
 * the page load and the share.
 */
package cn.selnevex.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.ShareThird;

/**
 * 首页banner的详情页面 activity_active_web: loads the "url" extra under the "title" extra; the
 * right icon shares the page with the "bannerImg" picture.
 */
public class HomeBannerWebActivity extends BaseActivity implements OnClickListener {

	private String url;// banner的页面
	private String title;// banner的标题
	private String bannerImg;// banner的图片

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_web);

		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		bannerImg = getIntent().getStringExtra("bannerImg");

		findViewById(R.id.iv_share_top_back).setOnClickListener(this);
		ImageView ivTopRight = (ImageView) findViewById(R.id.iv_share_top_right);
		ivTopRight.setImageResource(R.drawable.jiaochengfengxiang);
		ivTopRight.setVisibility(View.VISIBLE);
		ivTopRight.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_share_top_title)).setText(title);

		WebView wv = (WebView) findViewById(R.id.wv_activeweb);
		wv.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page rather than in a browser.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share_top_back:
			finish();
			break;
		case R.id.iv_share_top_right:
			// This shares the url read in onCreate, not the WebView's current address. If the user
			// has followed links inside the page, the shared link is still the banner's first
			// page.
			new ShareThird(this, false, false, null).openSharePage(url, bannerImg, title);
			break;
		default:
			break;
		}
	}
}
