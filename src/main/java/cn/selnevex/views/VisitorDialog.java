package cn.selnevex.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.ui.LoginActivity;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;

/**
 * @ClassName: VisitorDialog
 * 
 * @Description: 游客进行需要账号的操作时提示登录：去登录 ends the visitor session and opens the
 *               sign-in screen; 再看看 just closes the dialog.
 */
public class VisitorDialog implements View.OnClickListener {
	private Context context;
	private Dialog dialog;

	private VisitorDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.update_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_visitor, null);
		view.findViewById(R.id.tv_dialog_visitor_cancel).setOnClickListener(this);
		view.findViewById(R.id.tv_dialog_visitor_login).setOnClickListener(this);
		dialog.setContentView(view);
	}

	public static void showDialog(Context c) {
		new VisitorDialog(c).show();
	}

	private void show() {
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Same size as PositiveDialog: 0.75 x 0.42 of the screen width.
		params.width = (int) (0.75 * ScreenUtils.getScreenWidth(context));
		params.height = (int) (0.42 * ScreenUtils.getScreenWidth(context));
		dialog.getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (v.getId() == R.id.tv_dialog_visitor_login) {
			// Like logging out: the visitor's stored data and screens go, so after signing in
			// nothing of the visitor session is left.
			SPUtils.clear(context);
			MApplication.isVisitorLogin = false;
			MApplication.avatarBitmap = null;
			Intent intent = new Intent(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}
}
