/*
 * Resets or sets an account password. A ValiCodeView added at runtime supplies the phone number,
 * the verification code and its code id, and this screen adds the new password field. The next
 * arrow starts inactive and becomes clickable only after ValiCodeView reports a code send through
 * onValiSend. With a "change" intent extra the arrow is hidden and a top-right text button calls
 * the same submit. submit checks the input locally, posts it to /user/resetPassword and closes the
 * screen only when the server code is "OK".
 */
package cn.selnevex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.CheckText;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.ValiCodeView;
import cn.selnevex.views.ValiCodeView.OnValiCodeListener;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginForgetPwdActivity extends BaseActivity implements OnClickListener, OnValiCodeListener {

    private ImageView ivNext;
    private EditText etPwd;
    private ValiCodeView mValiCodeView;

    private Context context;
    /**
     * Matches the whole string against 6 to 16 letters, digits or underscores; for example
     * "abc_12" passes, while "abc-12" and "abc12" fail.
     */
    private Pattern pwdP = Pattern.compile("[\\w\\_]{6,16}");

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgetpwd);
        initView();
    }

    private void initView() {
        context = this;
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_share_top_title);
        tvTopTitle.setTextColor(Color.WHITE);
        tvTopTitle.setText("重置密码");
        ImageView ivBack = (ImageView) findViewById(R.id.iv_share_top_back);
        ivBack.setImageResource(R.drawable.return_white);
        ivBack.setOnClickListener(this);
        ivNext = (ImageView) findViewById(R.id.iv_forget_next);
        ivNext.setOnClickListener(this);
        // The arrow starts with its inactive image and is not clickable, so submit cannot run from
        // it until onValiSend turns it on.
        ivNext.setImageResource(R.drawable.next_no);
        ivNext.setClickable(false);
        etPwd = (EditText) findViewById(R.id.et_forgetpwd_pwd);
        FrameLayout layoutContainer = (FrameLayout) findViewById(R.id.layout_forgetpwd_container);
        mValiCodeView = new ValiCodeView(context);
        mValiCodeView.setAnotherInterface();
        mValiCodeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mValiCodeView.setOnValiCodeListener(this);
        layoutContainer.addView(mValiCodeView);

        // With the "change" extra the arrow loses its listener and is hidden, which leaves the
        // top-right "完成" text as the only way to submit.
        if (this.getIntent().hasExtra("change")) {
            ivNext.setOnClickListener(null);
            ivNext.setVisibility(View.GONE);
            tvTopTitle.setText("设置密码");
            TextView tvTopRight = (TextView) findViewById(R.id.tv_share_top_right);
            tvTopRight.setVisibility(View.VISIBLE);
            tvTopRight.setText("完成");
            tvTopRight.setTextColor(Color.WHITE);
            tvTopRight.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_top_right:
                submit();
                break;
            case R.id.iv_share_top_back:
                finish();
                break;
            case R.id.iv_forget_next:
                submit();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: phone number, password
     * presence, password pattern, then a code of exactly 4 characters. The request is sent only
     * when all of them pass.
     */
    private void submit() {
        if (!CheckText.isPhoneNum(mValiCodeView.getValiPhone())) {
            T.showShort(context, "请输入11位有效的手机号", 1);
        } else if (!CheckText.isEmpty(etPwd.getText().toString())) {
            T.showShort(context, "请输入密码", 1);
        } else if (!pwdP.matcher(etPwd.getText().toString().trim()).matches()) {
            T.showShort(context, "密码只能包含数字、字母或下划线,长度为6-16位", 1);
        } else if (!CheckText.isEmpty(mValiCodeView.getValiCode()) || mValiCodeView.getValiCode().length() != 4) {
            T.showShort(context, "请输入4位验证码", 1);
        } else {
            showLoading();
            // Turned off while the request is pending so a second tap cannot post twice; both
            // callbacks turn it back on.
            ivNext.setClickable(false);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("phone", mValiCodeView.getValiPhone());
            map.put("newPassword", etPwd.getText().toString());
            map.put("securityCode", mValiCodeView.getValiCode());
            map.put("securityCodeId", mValiCodeView.getSecurityCodeId());
            Fun.postStrRequest("/user/resetPassword", map, new Fun.FunCallBack() {
                @Override
                public void onResponse(String s) {
                    cancelLoading();
                    ivNext.setClickable(true);
                    try {
                        JSONObject json = new JSONObject(s);
                        // The toast text comes from TipResponse mapping the server code and is
                        // shown on success and failure alike.
                        String theTip = TipResponse.getTip(json.getString("code"));
                        T.showShort(context, theTip, 1);
                        if (json.getString("code").equals("OK")) {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String s) {
                    ivNext.setClickable(true);
                    L.i("提交失败", s.toString());
                    T.showShort(context, TipError.getTip(s.toString()), 1);
                    cancelLoading();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 with a returned intent passes its "countryNumber" extra to ValiCodeView
        // as the area code; any other result is ignored.
        if (requestCode == 99 && data != null) {
            String areaCode = data.getStringExtra("countryNumber");
            mValiCodeView.setAreaCode(areaCode);
        }
    }

    @Override
    public void onValiSend(boolean isSuccess) {
        ivNext.setClickable(true);
        ivNext.setImageResource(R.drawable.next);
    }
}
