/*
 * Shows the user agreement text read from the bundled asset userargue.txt. initView shows a
 * loading dialog and starts a background thread that reads the whole asset into arguText. That
 * thread then sends message 0 to MyHandler, which on the main thread cancels the dialog and puts
 * the text into the TextView. The handler holds the activity only through a weak reference, so a
 * message arriving after the activity is gone is dropped.
 */
package cn.selnevex.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.LoadingDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * 此页面是用户协议页面 activity_arguement
 */
public class ArguementActivity extends BaseActivity {

	/**
	 * Written on the reader thread before the message is sent, then read by the handler on the
	 * main thread.
	 */
	private String arguText = "";
	private ImageView ivBack;
	private TextView tvArgue;
	private TextView tvTopTitle;
	private LoadingDialog ld;

	/** 初始化layout */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arguement);
		initView();
	}

	/** 初始化view */
	private void initView() {
		ld = new LoadingDialog(this);

		tvArgue = (TextView) findViewById(R.id.tv_arguement);

		tvTopTitle = (TextView) findViewById(R.id.tv_reg_top_title);
		tvTopTitle.setText("用 户 协 议");
		tvTopTitle.setTextColor(Color.BLACK);

		ivBack = (ImageView) findViewById(R.id.iv_reg_top_back);
		ivBack.setImageResource(R.drawable.return_black);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				readFromAssets();
			}
		}).start();

		// The dialog stays up until the handler runs; if opening or reading the asset throws, no
		// message is sent and the exception is only printed.
		ld.show();

	}

	/**
	 * 从assets下读取协议
	 */
	private void readFromAssets() {
		try {
			InputStream is = getAssets().open("userargue.txt");
			arguText = readTextFromSDcard(is);
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 从流中读取数据
	 */
	private String readTextFromSDcard(InputStream is) throws Exception {
		InputStreamReader reader = new InputStreamReader(is);
		BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuffer buffer = new StringBuffer("");
		String str;
		// readLine strips line endings, so a newline is appended after each line; a file with
		// lines yields text ending in a newline.
		while ((str = bufferedReader.readLine()) != null) {
			buffer.append(str);
			buffer.append("\n");
		}
		return buffer.toString();
	}

	/**
	 * Created during construction on the main thread, so its messages are handled on the main
	 * looper.
	 */
	private MyHandler handler = new MyHandler(this);

	private static class MyHandler extends Handler {
		WeakReference<ArguementActivity> mActivityReference;

		MyHandler(ArguementActivity activity) {
			mActivityReference = new WeakReference<ArguementActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ArguementActivity activity = mActivityReference.get();
			if (activity != null) {
				activity.ld.cancel();
				activity.tvArgue.setText(activity.arguText);
			}
		}
	}
}
