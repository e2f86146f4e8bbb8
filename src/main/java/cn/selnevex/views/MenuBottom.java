/*
 * Builds and shows a dialog anchored to the bottom of the screen, all within the constructor, with
 * a title, one action item and a cancel item. The action item calls the callback's first method
 * and then closes the dialog. Cancel only closes it, and back also dismisses it because the dialog
 * is cancelable. No state is kept on the object; the dialog stays reachable only through its
 * listeners.
 */
package cn.selnevex.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.selnevex.R;

/**
 * 
 * @ClassName: MenuBottom
 *
 * @Description: 弹出菜单
 */
public class MenuBottom {
	public MenuBottom(Activity activity,final String title,final String doing,final MenuCallBack callBack) {
		final Dialog dialog = new Dialog(activity, R.style.update_dialog);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_home_sharedetail, null);
		
		dialog.setContentView(view);
		dialog.setCancelable(true);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);

		TextView tvTit = (TextView) view.findViewById(R.id.tv_pop_sharedetail_tit);
		TextView tvDo = (TextView) view
				.findViewById(R.id.tv_pop_sharedetail_do);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_pop_sharedetail_cancel);
		tvTit.setText(title);
		tvDo.setText(doing);
		//取消
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//第一个选项
		tvDo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onMenuFir();
				dialog.dismiss();
			}
		});
		// The width is set once the dialog is showing and spans the full display width, so the
		// bottom sheet fills the screen horizontally.
		dialog.show();

		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
	}
	public interface MenuCallBack{
		public void onMenuFir();
		public void onMenuSec();
	}
	
}
