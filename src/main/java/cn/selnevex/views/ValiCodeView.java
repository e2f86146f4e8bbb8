/*
 * Collects an area code, a phone number and an SMS verification code, and requests the code from a
 * server. Tapping send checks the phone number, starts a one-minute countdown that disables the
 * button, then makes the request. A successful reply stores the returned id and notifies the
 * listener; a failed one ends the countdown. An SMS observer, registered at build time and removed
 * when the view leaves its window, fills in a newly read code and also ends the countdown.
 */
package cn.selnevex.views;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.observer.CodeSmsObserver;
import cn.selnevex.ui.RegZoneActivity;
import cn.selnevex.utils.CheckText;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ValiCodeView
 *
 * @Description: 验证码及手机号view
 */
public class ValiCodeView extends LinearLayout implements View.OnClickListener {
	private OnValiCodeListener valiCodeListener;
	public void setOnValiCodeListener(OnValiCodeListener l){
		this.valiCodeListener = l;
	}
	public interface OnValiCodeListener{
		void onValiSend(boolean isSend);
	}
	private EditText etAreaCode;
	private EditText etPhone;
	private EditText etValidate;
	private Button btValiNum;
	
	/**
	 * Set true only by a successful server reply and never reset in this view.
	 */
	private boolean isSend;
	private MyCount myCount;//发送验证码倒计时
	/**
	 * Id of the newest SMS at the moment a code is requested. An SMS with this id is skipped, so a
	 * message already in the inbox cannot fill the field.
	 */
	private String lastSmsId;//记录上次短信ID,以防重复获取
	private String securityCodeId = "";//验证码标志,返回给后台用以校验;
	private Context context;
	/**
	 * This field is static, so setAnotherInterface switches the path for every instance from then
	 * on. The phone number is appended to this path.
	 */
	private static String sendCodeUrl = "/user/sendVerificationCode/";
	private CodeSmsObserver codeSmsObserver;
	
	public ValiCodeView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	public String getSecurityCodeId() {
		return securityCodeId;
	}
	/**
	 * 获取区号
	 * 
	 * @Title: getAreaCode
	 * @return: String
	 */
	public String getAreaCode() {
			return etAreaCode.getText().toString();
	}
	/**
	 * 
	 * @Title: getValiCode
	 * @return: String
	 */
	public String getValiCode() {
		return etValidate.getText().toString();
	}
	/**
	 * 获取电话号码
	 * 
	 * @Title: getValiPhone
	 * @return: String
	 */
	public String getValiPhone() {
		return etPhone.getText().toString();
	}
	/**
	 * 
	 * @Title: getIsValiSend
	 * @return: boolean
	 */
	public boolean getIsValiSend() {
		return isSend;
	}
	/**
	 * 
	 * @Title: setValiHide
	 */
	public void setValiHide(boolean isHide) {
		// Passing true fades the code field's parent in from alpha 0 and focuses the field; false
		// fades it out. Only alpha changes, so the fields still take up space.
		if (isHide) {
			ObjectAnimator.ofFloat((View)etValidate.getParent(),
					"alpha", 0.0f, 1.0f).start();
			etValidate.requestFocus();
		}else {
			ObjectAnimator.ofFloat((View)etValidate.getParent(),
					"alpha", 1.0f, 0.0f).start();
		}
	}
	/**
	 * 切换发送验证码接口
	 * 
	 * @Title: setAnotherInterface
	 */
	public void setAnotherInterface() {
		sendCodeUrl = "/user/sendVerificationCode_18/";
	}
	/**
	 * 
	 * @Title: setAreaCode
	 * @param areaCode  void
	 */
	public void setAreaCode(String areaCode){
		etAreaCode.setText(areaCode);
	}
	private void init() {
		inflate(context, R.layout.common_valicode_view, this);
		etPhone = (EditText) findViewById(R.id.et_common_valicode_phone);
		etValidate = (EditText) findViewById(R.id.et_common_valicode_validate);
		btValiNum = (Button) findViewById(R.id.bt_common_valicode_getValiNum);
		btValiNum.setOnClickListener(this);
		etAreaCode = (EditText) findViewById(R.id.et_common_valicode_zone);
		etAreaCode.setOnClickListener(this);
		
		// The context must be an Activity, since it is cast here for the observer and again for
		// startActivityForResult in onClick.
		codeSmsObserver = new CodeSmsObserver(new Handler(),(Activity) context, codeReceiveListener);
		context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, codeSmsObserver);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The screen's window is gone: the SMS inbox is watched no longer.
		context.getContentResolver().unregisterContentObserver(codeSmsObserver);
	}
	private CodeSmsObserver.OnCodeReceiveListener codeReceiveListener = new CodeSmsObserver.OnCodeReceiveListener() {
		@Override
		public void onReceive(String code, String curSmsId) {
			// Empty codes and the SMS noted when the request went out are skipped. Otherwise the
			// code is filled in, the countdown stops and the button becomes usable again.
			if (TextUtils.isEmpty(code) || 
					curSmsId.equals(lastSmsId)) 
				return;
			etValidate.setText(code);
			setValiBG(false);
			if (myCount!=null) {
				myCount.cancel();
			}
			btValiNum.setText("发送验证码");
		}
	};

	
	/**
	 * 获取验证码
	 * 
	 * @Title: getValiNum
	 */
	private void getValiNum() {

		if (!CheckText.isPhoneNum(etPhone.getText().toString())) {
			T.showShort(context, "请输入11位有效的手机号", Toast.LENGTH_LONG);
			return;
		}
		// Read before sending so this SMS, already in the inbox, is not taken as the reply.
		lastSmsId = codeSmsObserver.getLastSmsId(context);
		// A 60-second countdown that ticks every second. The button is made unclickable before the
		// request goes out.
		myCount = new MyCount(1000 * 60, 1000);
		myCount.start();
		setValiBG(true);
		Fun.getStringRequest(sendCodeUrl + etPhone.getText().toString(), new Fun.FunCallBack() {

			@Override
			public void onResponse(String response) {

				try {
					JSONObject result = new JSONObject(response);
					String message = TipResponse.getTip(result.getString("code"));
					if (result.getString("code").equals("OK")) {
						isSend = true;
						valiCodeListener.onValiSend(isSend);
						T.showShort(context, "验证码已发送", Toast.LENGTH_LONG);
						// Kept for getSecurityCodeId, which returns an empty string until a send
						// succeeds.
						securityCodeId = result.getString("data");
					} else {
						T.showShort(context, message, Toast.LENGTH_LONG);
						myCount.cancel();
						btValiNum.setText("发送验证码");
						setValiBG(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String e) {
				L.i("获取验证码失败", e.toString());
				T.showShort(context, TipError.getTip(e.toString()), Toast.LENGTH_LONG);
					myCount.cancel();
					btValiNum.setText("发送验证码");
					setValiBG(false);
				}
		});
	}
	
	private class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btValiNum.setText("发送验证码");
			setValiBG(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, rounded down; for example, 59,400 ms left shows 59.
			btValiNum.setText("重新发送("+millisUntilFinished / 1000+")");
		}

	}
	private void setValiBG(boolean isDisabled) {
		if (isDisabled) {
			btValiNum.setBackgroundResource(R.drawable.send_v);
			btValiNum.setClickable(false);
		}else {
			btValiNum.setBackgroundResource(R.drawable.redniu);
			btValiNum.setClickable(true);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_common_valicode_zone:
			Intent intent = new Intent(context, RegZoneActivity.class);
			((Activity)context).startActivityForResult(intent, 99);
			break;
		case R.id.bt_common_valicode_getValiNum:
			getValiNum();
			break;
		default:
			break;
		}
	}
}
