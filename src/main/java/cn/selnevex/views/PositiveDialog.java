/*
 * Shows a two-button confirmation dialog through one shared static instance, so repeated calls
 * reuse it instead of stacking new dialogs. showDialog builds a new instance only when none exists
 * or the context has changed. Otherwise it keeps the old one, swaps in the new callback and shows
 * it again. The title and button image are fixed at build time, so a reused dialog keeps the first
 * ones given.
 */
package cn.selnevex.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.utils.ScreenUtils;

/**
 * @ClassName: PositiveDialog
 * 
 * @Description: 只需连续弹窗，则只需第一次调用即可
 */
public class PositiveDialog implements View.OnClickListener {
	public interface PositiveCallBack {
		public void cancel();

		public void positive();
	}

	private static PositiveDialog positiveDialog;
	private PositiveCallBack callBack;
	private Context context;
	private String title = "";
	private int submitImg;
	private Dialog dialog;
	private ImageView ivNegative;
	private ImageView ivPositive;

	private PositiveDialog(Context context, String title, int submitImg) {
		this.context = context;
		this.title = title;
		this.submitImg = submitImg;
		initDialog();
	}

	private void initDialog() {
		dialog = new Dialog(context, R.style.update_dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_visitor_login, null);
		TextView text = (TextView) view.findViewById(R.id.tv_dialog_visitor_text);
		text.setText(title);
		ivNegative = (ImageView) view
				.findViewById(R.id.iv_dialog_visitor_negative);
		ivPositive = (ImageView) view
				.findViewById(R.id.iv_dialog_visitor_positive);
		ivPositive.setImageResource(submitImg);
		ivNegative.setOnClickListener(this);
		ivPositive.setOnClickListener(this);
		dialog.setContentView(view);
	}

	public static void showDialog(Context c,PositiveCallBack cb, String title,
			int submitImg) {
		// If the dialog for the same context is already showing, nothing happens, and the new
		// callback is ignored too.
		if (positiveDialog == null || 
				positiveDialog.context != c ||
				!positiveDialog.dialog.isShowing()) {
			if (positiveDialog == null || 
					positiveDialog.context != c) 
				positiveDialog = new PositiveDialog(c, title, submitImg);
			positiveDialog.callBack = cb;
			positiveDialog.show();
		}
	}

	public void show() {
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Both sides are derived from screen width. For example, a 1080-pixel screen gives 810 by
		// 453 pixels.
		params.width = (int) (0.75 * ScreenUtils.getScreenWidth(context));
		params.height = (int) (0.42 * ScreenUtils.getScreenWidth(context));
		dialog.getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dialog_visitor_negative:
			dialog.dismiss();
			callBack.cancel();
			break;
		case R.id.iv_dialog_visitor_positive:
			// The positive button calls back without dismissing the dialog; only the negative
			// button closes it.
			callBack.positive();
			break;
		default:
			break;
		}
	}

}
