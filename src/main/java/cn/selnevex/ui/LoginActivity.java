/*
 * Phone-number login screen with two modes, SMS verification code or account password, plus
 * WeChat, Weibo and QQ buttons handled by LoginThird. The text of tvUsePwd doubles as the mode
 * flag: login() and setLoginType() both branch on whether it contains "密码". A successful response
 * goes to resSuccess, which stores session fields through SPUtils. It then opens the main page for
 * accounts with status "A", or the registration-info screen for others. Back, from the top bar or
 * the hardware key, returns to MainActivity instead of just closing.
 */
package cn.selnevex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.MainActivity;
import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.CheckText;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.LoginThird;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.ValiCodeView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入手机号登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		ValiCodeView.OnValiCodeListener {

	private Context context;
	private ImageView ivBack;
	private TextView tvForgetPwd;
	private TextView tvUsePwd;
	private EditText etPwd;
	private ImageView ivNext;
	private ImageView ivWx;
	private ImageView ivSina;
	private ImageView ivQQ;
	/**
	 * Supplies the phone number, area code, SMS code and security-code id, and reports through
	 * onValiSend whether a code has been sent.
	 */
	private ValiCodeView mValiCodeView;
	/**
	 * Wraps the third-party login calls. onActivityResult must also forward results to its share
	 * API.
	 */
	private LoginThird mLoginThird;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		context = this;
		ivBack = (ImageView) findViewById(R.id.iv_reg_top_back);
		ivBack.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_reg_top_title)).setText("登录");
		ivNext = (ImageView) findViewById(R.id.iv_login_next);
		ivNext.setOnClickListener(this);
		// The next button starts disabled because the screen opens in code mode and no code has
		// been sent yet.
		setIvNextClickable(false);
		tvForgetPwd = (TextView) findViewById(R.id.tv_login_forgetpwd);
		tvForgetPwd.setOnClickListener(this);
		tvUsePwd = (TextView) findViewById(R.id.tv_login_usepwd);
		tvUsePwd.setOnClickListener(this);
		etPwd = (EditText) findViewById(R.id.et_login_pwd);
		FrameLayout layoutContainer = (FrameLayout) findViewById(R.id.layout_login_container);
		mValiCodeView = new ValiCodeView(context);
		mValiCodeView.setAnotherInterface();
		mValiCodeView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mValiCodeView.setOnValiCodeListener(this);
		layoutContainer.addView(mValiCodeView);
		mLoginThird = new LoginThird(context);
		ivWx = (ImageView) findViewById(R.id.iv_login_wx);
		ivWx.setOnClickListener(this);
		ivSina = (ImageView) findViewById(R.id.iv_login_sina);
		ivSina.setOnClickListener(this);
		ivQQ = (ImageView) findViewById(R.id.iv_login_qq);
		ivQQ.setOnClickListener(this);
		// With no WeChat available, its icon is removed and made unclickable so thirdLogin(1)
		// cannot be reached.
		if (!new LoginThird(context).hasWx()) {
			ivWx.setVisibility(View.GONE);
			ivWx.setClickable(false);
		}
	}

	/**
	 * Enables or disables the next button and swaps its image to match, next for usable and
	 * next_no for not.
	 */
	private void setIvNextClickable(boolean clickable) {
		ivNext.setClickable(clickable);
		if (clickable) {
			ivNext.setImageResource(R.drawable.next);
		} else {
			ivNext.setImageResource(R.drawable.next_no);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_usepwd:
			setLoginType();
			break;
		case R.id.tv_login_forgetpwd:
			startActivity(new Intent(this, LoginForgetPwdActivity.class));
			break;
		case R.id.iv_login_next:
			login();
			break;
		case R.id.iv_login_sina:
			// Third-party type codes used here: 1 for WeChat, 2 for Sina Weibo, 3 for QQ.
			thirdLogin(2);
			break;
		case R.id.iv_login_wx:
			thirdLogin(1);
			break;
		case R.id.iv_login_qq:
			thirdLogin(3);
			break;
		case R.id.iv_reg_top_back:
			startActivity(new Intent(context, MainActivity.class));
			finish();
			break;

		}
	}

	private void thirdLogin(int type) {
		mLoginThird.openVerify(type);
	}

	private void setLoginType() {
		// A label containing "密码" means code mode is active and offers a switch to password. This
		// branch switches to password mode, where the next button is always usable.
		if (tvUsePwd.getText().toString().contains("密码")) {
			tvUsePwd.setText("使用验证码登录");
			mValiCodeView.setValiHide(false);
			etPwd.setVisibility(View.VISIBLE);
			etPwd.requestFocus();
			setIvNextClickable(true);
		} else {
			tvUsePwd.setText("使用账号密码登录");
			mValiCodeView.setValiHide(true);
			etPwd.setVisibility(View.GONE);
			// When returning to code mode, the next button is only usable if a code was already
			// sent.
			setIvNextClickable(mValiCodeView.getIsValiSend());
		}
	}

	private void login() {
		// Same mode test as setLoginType: a label containing "密码" means code mode, so the code
		// login runs.
		if (tvUsePwd.getText().toString().contains("密码")) {
			loginWithValiCode();
		} else {
			loginWithPwd();
		}
	}

	/**
	 * 密码登录
	 */
	private void loginWithPwd() {
		if (!CheckText.isPhoneNum(mValiCodeView.getValiPhone())) {
			T.showShort(context, "请输入11位有效的手机号", 1);
			return;
		}
		if (!CheckText.isEmpty(etPwd.getText().toString())) {
			T.showShort(context, "请输入密码", 1);
			return;
		}
		showLoading();
		JSONObject jso = new JSONObject();
		try {
			// This path posts a JSON body to /user/login, while the code path posts form
			// parameters to /user/login_18.
			jso.accumulate("u_name", mValiCodeView.getValiPhone());
			jso.accumulate("u_pwd", etPwd.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Fun.postJsonRequest("/user/login", jso, new Fun.FunCallBack() {

			@Override
			public void onResponse(String res) {
				cancelLoading();
				try {
					JSONObject response = new JSONObject(res);
					String message = TipResponse.getTip(response.getString("code"));
					if (message.equals("操作成功")) {
						resSuccess(response.toString());
					} else {
						T.showShort(context, message, 1);
					}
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

	/**
	 * 验证码登录
	 */
	private void loginWithValiCode() {
		if (!CheckText.isPhoneNum(mValiCodeView.getValiPhone())) {
			T.showShort(context, "请输入11位有效的手机号", 1);
			return;
		}
		// The code must be exactly 4 characters; "123" or "12345" both stop here with a prompt.
		if (!CheckText.isEmpty(mValiCodeView.getValiCode())
				|| mValiCodeView.getValiCode().length() != 4) {
			T.showShort(context, "请输入4位验证码", 1);
			return;
		}
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("u_name", mValiCodeView.getValiPhone());
		params.put("u_num", mValiCodeView.getValiCode());
		// The security-code id from the view goes up with the code, presumably to identify which
		// sent code is being checked.
		params.put("u_secCode", mValiCodeView.getSecurityCodeId());
		Fun.postStrRequest("/user/login_18", params, new Fun.FunCallBack() {
			
			@Override
			public void onResponse(String res) {
				cancelLoading();
				try {
					JSONObject response = new JSONObject(res);
					String message = TipResponse.getTip(response.getString("code"));
					if (message.equals("操作成功")) {
						resSuccess(response.toString());
					} else {
						T.showShort(context, message, 1);
					}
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

	/**
	 * 登录成功后的处理
	 */
	private void resSuccess(String res) {
		try {
			JSONObject response = new JSONObject(res);
			// The "data" field is itself parsed as a JSON string, and detail inside it is parsed
			// the same way.
			JSONObject data = new JSONObject(response.getString("data"));
			// Status "A" is treated as a finished account. Any other status sends the user to
			// complete registration with the token and u_id as extras.
			if (data.getString("uStatus").equals("A")) {
				SPUtils.put(context, "u_name", data.getString("u_name"));
				SPUtils.put(context, "access_token", data.getString("access_token"));
				SPUtils.put(context, "userId", data.getString("userId"));
				JSONObject detail = new JSONObject(data.getString("detail"));
				SPUtils.put(context, "u_id", detail.getString("u_id"));
				//昵称
				if (detail.getString("u_nickName") != null || !detail.getString("u_nickName").equals("")) {
					SPUtils.put(context, "u_nickName", detail.getString("u_nickName"));
				}
				// The label ids are stored only when the field exists and is non-empty, so an
				// older stored value stays when the server sends none.
				if (detail.has("u_fun_label_ids") && detail.getString("u_fun_label_ids") != null && !detail.getString("u_fun_label_ids").equals("")) {
					SPUtils.put(context, "u_fun_label_ids", detail.getString("u_fun_label_ids"));
				}
				startActivity(new Intent(this, FirstPageActivity.class));
			} else {
				T.showShort(context,
						"该账号未完成注册流程,请继续!", 1);
				Intent intent = new Intent(this, RegWriteInfoActivity.class);
				intent.putExtra("user_token", data.getString("access_token").toString());
				intent.putExtra("u_id", data.getJSONObject("detail").getString("u_id").toString());
				startActivity(intent);
			}
			// finish() runs for both branches. If any expected key is missing, the exception skips
			// it and the login screen stays open.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Third-party login results must reach the share API, so this forwarding comes before the
		// area-code handling.
		mLoginThird.getUmShareAPI().onActivityResult(requestCode, resultCode, data);
		// Request code 99 carries a chosen country calling code back as "countryNumber", which
		// updates the phone field's area code.
		if (requestCode == 99 && data != null) {
			String countryNumber = data.getStringExtra("countryNumber");
			mValiCodeView.setAreaCode(countryNumber);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(context, MainActivity.class));
			finish();
			// Returning true consumes the key, so the default back handling does not also run
			// after the jump to MainActivity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onValiSend(boolean isSend) {
		setIvNextClickable(isSend);
	}

}
