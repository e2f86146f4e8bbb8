/*
 * Shows a request-error layout with a retry image and passes each tap on it to a listener set from
 * outside. Every constructor chains down to the four-argument one, which inflates the layout once.
 */
package cn.selnevex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.selnevex.R;

public class ErrorPage extends LinearLayout {
	private Context context;
	private ImageView ivAgainBtn;
	private OnErrorPageListener errorPageListener;
	public void setOnErrorPageListener(OnErrorPageListener l){
		this.errorPageListener = l;
	}

	/**
	 * The four-argument LinearLayout constructor needs a newer API level, hence the lint
	 * suppression. The shorter constructors still route through it.
	 */
	@SuppressLint("NewApi")
	public ErrorPage(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		init();
	}

	public ErrorPage(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public ErrorPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ErrorPage(Context context) {
		this(context, null);
	}

	private void init() {
		inflate(context, R.layout.common_request_error, this);
		ivAgainBtn = (ImageView) findViewById(R.id.bt_request_error);
		ivAgainBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener must be set before the first tap, since it is called with no null
				// check.
				errorPageListener.againRequest();
			}
		});
	}
	public interface OnErrorPageListener{
		public void againRequest();
	}
}
