/*
 * Runs phone-number registration followed by an automatic login. A ValiCodeView in the container
 * collects the phone number, code, security-code id and area code, and the next button stays grey
 * and unclickable until that view calls onValiSend. A tap on next runs submit, which posts to the
 * register endpoint. An "OK" code there chains into login with the same fields, and an "A0000"
 * login reply goes to resSuccess, which stores the user name and id and opens
 * RegWriteInfoActivity. One LoadingDialog covers both requests. The back key cancels it, returns
 * to MainActivity and cancels pending requests.
 */
package cn.selnevex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.selnevex.MainActivity;
import cn.selnevex.R;
import cn.selnevex.ui.base.RegBaseActivity;
import cn.selnevex.utils.CheckText;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.LoadingDialog;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.ValiCodeView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册或登录页面
 * 
 */
public class RegisterActivity extends RegBaseActivity implements android.view.View.OnClickListener,
		ValiCodeView.OnValiCodeListener {

	/** 进度对话框 */
	private LoadingDialog ld;

	/** 手机验证码布局 */
	private ValiCodeView mValiCodeView;

	/** 上下文对象 */
	private Context context;

	/** 返回 */
	private ImageView ivBack;

	/** 下一步 */
	private ImageView ivNext;

	/** 验证码布局容器 */
	private FrameLayout layoutContainer;

	/** 用户信息 */
	private JSONObject user_data;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// initView calls findViewById, so it has to run after setContentView has inflated the
		// layout.
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		context = this;
		// This one dialog is shared by submit, login and onKeyDown, so it is created before any of
		// them can run.
		ld = new LoadingDialog(context);

		/*
		 * 页面Title
		 */
		ivBack = (ImageView) findViewById(R.id.iv_reg_top_back);
		ivBack.setOnClickListener(this);

		// 下一步
		ivNext = (ImageView) findViewById(R.id.iv_reg_next);
		// The button gets its listener here but starts grey and unclickable, so submit cannot fire
		// until onValiSend turns it on.
		ivNext.setOnClickListener(this);
		// 灰色
		ivNext.setImageResource(R.drawable.next_no);
		// 禁用
		ivNext.setClickable(false);

		layoutContainer = (FrameLayout) findViewById(R.id.layout_reg_container);
		// The code view is built in code rather than the layout and then placed in the container.
		// Registering this activity as its listener is what routes onValiSend back here.
		mValiCodeView = new ValiCodeView(context);
		mValiCodeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mValiCodeView.setOnValiCodeListener(this);
		layoutContainer.addView(mValiCodeView);

		// 设置对话框方式启动的返回键
		ld.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Only the back key-down closes the dialog. Returning false leaves the dialog's
				// own key handling in place.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (ld != null) {
						ld.dismiss();
					}
				}
				return false;
			}
		});
	}

	/**
	 * 提交验证码
	 */
	private void submit() {
		// The phone number is checked first. The code check only runs on a valid number, and the
		// request is sent only when CheckText.isEmpty accepts the code and its length is exactly
		// 4. Any other code gets the "4 digits" prompt.
		if (!CheckText.isPhoneNum(mValiCodeView.getValiPhone())) {
			T.showShort(context, "请输入11位有效的手机号", Toast.LENGTH_LONG);
		} else if (CheckText.isEmpty(mValiCodeView.getValiCode()) && 
				mValiCodeView.getValiCode().length() == 4){
			
			//禁用
			ivNext.setClickable(false);
			
			ld.show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("u_name", mValiCodeView.getValiPhone());
			map.put("u_num", mValiCodeView.getValiCode());
			map.put("u_secCode", mValiCodeView.getSecurityCodeId());
			// Only the register request carries area_code. login sends the other three fields.
			map.put("area_code", mValiCodeView.getAreaCode());
			
			Fun.postStrRequest("/user/registerUser_18", map,
					new Fun.FunCallBack() {
						@Override
						public void onResponse(String s) {
							// The dialog closes and the button is re-enabled before parsing, so a
							// reply that is not JSON still leaves the screen usable.
							ld.cancel();
							//可以再次点击
							ivNext.setClickable(true);
							try {
								JSONObject jsonObject = new JSONObject(s);
								String msg=TipResponse.getTip(jsonObject.getString("code"));
								
								// Only "OK" counts as success here. The same phone and code are
								// then reused to log in right away, and every other code shows its
								// tip text.
								if(jsonObject.getString("code").equals("OK")) {
									/*
									 * 执行登录
									 */
									login();
							   }else{
								   T.showShort(context, msg, Toast.LENGTH_LONG);
							   }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String e) {
							ld.cancel();
							//可以再次点击
							ivNext.setClickable(true);
							
							L.i("提交失败", e);
							T.showShort(context, TipError.getTip(e), Toast.LENGTH_LONG);
						}
					});
		}else{
			T.showShort(context, "请输入4位验证码", Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * 登录
	 */
	private void login() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("u_name", mValiCodeView.getValiPhone());
		map.put("u_num", mValiCodeView.getValiCode());
		map.put("u_secCode", mValiCodeView.getSecurityCodeId());
		
		// On success login does not re-enable the button itself; it relies on submit having done
		// so before calling it.
		Fun.postStrRequest("/user/login_18", map,
				new Fun.FunCallBack() {
					@Override
					public void onResponse(String s) {
						ld.cancel();
					
						try {
							JSONObject jsonObject = new JSONObject(s);
							String msg=TipResponse.getTip(jsonObject.getString("code"));
							
							// The login success code is "A0000", unlike the register call's "OK".
							if(jsonObject.getString("code").equals("A0000")) {
								resSuccess(jsonObject);
						   }else{
							   T.showShort(context, msg, Toast.LENGTH_LONG);
						   }
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String e) {
						L.i("提交失败", e);
						T.showShort(context, TipError.getTip(e), Toast.LENGTH_LONG);
						ld.cancel();
						
						//可以再次点击
						ivNext.setClickable(true);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_reg_top_back:
			back();
			break;
		case R.id.iv_reg_next:
			submit();
			break;
		default:
			break;
		}
	}

	// 登陆成功后，返回数据
	private void resSuccess(JSONObject jsonObject) {
		try {
			
			T.showShort(context, "注册成功", Toast.LENGTH_LONG);
			
			// "data" is read as a string and then parsed again into its own JSONObject.
			user_data = new JSONObject(jsonObject.getString("data"));
			// Stored as LoginActivity does; the token only once registration ends (RegChoseFunActivity).
			SPUtils.put(context, "u_name", user_data.getString("u_name"));
			// Only the name and id are stored. The token goes on through the intent.
			SPUtils.put(context, "userId", user_data.getString("userId"));
							
			// 完成注册后到达完善信息界面
			Intent intent = new Intent(context,
					RegWriteInfoActivity.class);
			intent.putExtra("user_token", user_data.getString("access_token").toString());
			// u_id comes from the nested "detail" object, not from the top level of data.
			intent.putExtra("u_id",  user_data.getJSONObject("detail").getString("u_id").toString());
			startActivity(intent);
			// finish stops the back key from returning to this form after registration.
			finish();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回到主页面
	 */
	private void back() {
		// Back always opens MainActivity and closes this screen, whether or not a request is
		// running.
		startActivity(new Intent(context, MainActivity.class));
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(ld.isShowing()){
				ld.cancel();
			}
			// After closing any dialog and leaving, all outstanding requests are cancelled, so a
			// late reply does not call login or resSuccess. The key is reported as handled.
			back();
			//取消所有的请求
			Fun.cancelAllReq(context);
			b=true;
		} else {
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 99 brings back a "countryNumber" extra for the area code. A null result
		// intent leaves the current area code unchanged.
		case 99:
			if (data != null) {
				String countryNumber = data.getStringExtra("countryNumber");
				mValiCodeView.setAreaCode(countryNumber);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onValiSend(boolean flag) {
		//发送成功，设置按钮可点击
		ivNext.setClickable(true);
		// The flag is not checked. Any callback enables the button and switches it to the active
		// image.
		ivNext.setImageResource(R.drawable.next);
	}

}
