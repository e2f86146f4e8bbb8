/*
 * Launch screen that shows a full-screen image while it decides where to go. Stored data for the
 * visitor account is cleared first, then any stored access token is checked with the server. A
 * valid token opens the first page; a missing or rejected one opens MainActivity. Saved crash
 * files are also uploaded and deleted once the server accepts them.
 */
package cn.selnevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;

import cn.selnevex.application.MApplication;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.utils.AppUtils;
import cn.selnevex.utils.CrashHandler;
import cn.selnevex.utils.FileUtil;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.Fun.FunCallBack;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页
 */

public class WelcomeActivity extends Activity {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		iv.setScaleType(ScaleType.CENTER_CROP);
		iv.setImageResource(R.drawable.init);
		setContentView(iv);

		context = this;

		SPUtils.put(context, "update", "update");

		// 是否是游客
		checkIsVisitor();

		// Runs after checkIsVisitor, so a session cleared there is then checked against whatever
		// token remains.
		init();

		checkErrorInfo();
	}

	private void checkIsVisitor() {
		// 是否是游客登录
		MApplication.isVisitorLogin = false;
		// Compares with the account name that MainActivity's visitor login uses, so a visitor
		// session is cleared at every launch instead of being kept.
		if (SPUtils.get(context, "u_name", "").toString().equals("88888888888"))
			SPUtils.clear(context);
	}

	private void init() {
		L.i("验证token");
		// With no token there is nothing to validate, so the user goes straight to MainActivity.
		if (SPUtils.get(context, "access_token", "").equals(""))
			login();
		else {
			Fun.getStringRequest(
					"/user/isValidToken/"
							+ SPUtils.get(context, "access_token", "")
									.toString(), new FunCallBack() {

						@Override
						public void onResponse(String response) {
							try {
								// Any code other than OK sends the user to sign in again; an
								// unparsable response does nothing and leaves this screen showing.
								if (new JSONObject(response).getString("code")
										.equals("OK")) {
									startActivity(new Intent(
											WelcomeActivity.this,
											FirstPageActivity.class));
									finish();
								} else
									login();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String error) {
							// Only a tip is shown; the activity stays on the launch image and
							// navigates nowhere.
							T.showShort(context, TipError.getTip(error), 1);
						}
					});
		}
	}

	private void checkErrorInfo() {
		File file = new File(CrashHandler.crashPath);
		// Uploads only when the crash folder holds data.
		if (file != null && FileUtil.getFolderSize(file) > 0) {
			// 上传
			uploadErrorInfo();
		}
	}

	private void uploadErrorInfo() {
		String errorText = FileUtil.readFile(CrashHandler.crashPath);
		String versionText = AppUtils.getVersionName(context);
		if (errorText != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("error_info", errorText);
			params.put("system_version", AppUtils.getPhotoVersion());
			params.put("phone", "Android");
			params.put("u_id", SPUtils.get(context, "u_id", "").toString());
			params.put("cellphone_model", AppUtils.getPhotoVersion());// 手机型号
			params.put("selnevex_version", versionText);// 软件版本
			Fun.postStrRequest("/share/addError", params, new FunCallBack() {

				@Override
				public void onResponse(String response) {
					// Deletes the crash files only when the response contains this code, so a
					// failed or rejected upload keeps them for the next launch.
					if (response.contains("A0000")) {
						FileUtil.deleteFolderFile(CrashHandler.crashPath, true);
					}
				}

				@Override
				public void onError(String error) {

				}
			});
		}
	}

	private void login() {
		// finish keeps the launch screen out of the back stack.
		startActivity(new Intent(context, MainActivity.class));
		finish();
	}
}
