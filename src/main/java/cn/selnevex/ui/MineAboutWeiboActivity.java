/*
 * Displays a fixed web page in a WebView with JavaScript on and caching off, under a fixed title.
 * The screen closes when the back icon is tapped or when a page load starts at a URL containing
 * "alert".
 */
package cn.selnevex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;

public class MineAboutWeiboActivity extends BaseActivity {

	private ImageView ivBack;
	private TextView tvTopTitle;
	private WebView wv;
	private Context context;
	
	private String url = "http://weibo.example/sample_account?is_all=1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_about_follow);
		init();
		addListener();
	}

	private void init(){
		context = this;
		ivBack = (ImageView) findViewById(R.id.iv_share_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_share_top_title);
		tvTopTitle.setText("示例微博");
		wv = (WebView) findViewById(R.id.wv_mine_about_follow);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				// Checked at the start of every page load, redirects included; a URL containing
				// "alert" finishes the activity.
				if(url.contains("alert")){
					finish();
				}
			}
		});
		// LOAD_NO_CACHE makes each visit fetch the page from the network rather than from the
		// cache.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.loadUrl(url);
	}
	
	private void addListener() {
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
