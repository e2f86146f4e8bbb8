/*
 * Lets the user change their gender and sends the change to the server. init reads the stored
 * value from the "u_gender" preference, where "1" checks the man button and anything else checks
 * the woman button. The done button stays hidden and disabled until the selection differs from the
 * stored value. submit sends the new value with the access token. On success it stores the value,
 * returns result code 10051 and finishes.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.LoadingDialog;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MineSixActivity extends BaseActivity {

    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private RadioGroup rgSex;
    private Context context;
    /**
     * Holds the gender exactly as stored, a string, so it is compared against sex + "" rather than
     * against the int.
     */
    private String default_sex;
    private LoadingDialog loadingDialog;
    private TextView tvTopRight;
    /**
     * Stays 0 until the change listener runs, then holds 1 for man or 2 for woman.
     */
    private int sex;

    private void init() {
        context = this;
        loadingDialog = new LoadingDialog(context);
        tvTopRight = (TextView) findViewById(R.id.tv_share_top_right);
        tvTopRight.setVisibility(View.VISIBLE);
        tvTopRight.setText("完成");
        tvTopTitle = (TextView) findViewById(R.id.tv_share_top_title);
        tvTopTitle.setText("性别");
        ivTopBack = (ImageView) findViewById(R.id.iv_share_top_back);
        rgSex = (RadioGroup) findViewById(R.id.radioGroup_sex);
        // An empty or unknown stored value falls to the else branch and checks the woman button.
        default_sex = SPUtils.get(context, "u_gender", "").toString();
        if (default_sex.equals("1")) {
            rgSex.check(R.id.rb_man);
        } else {
            rgSex.check(R.id.rb_woman);
        }

        // Whatever the visibility set above, the done button ends init hidden and disabled, so
        // only the change listener can reveal it.
        tvTopRight.setVisibility(View.INVISIBLE);
        tvTopRight.setEnabled(false);
    }

    private void addListener() {
        ivTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_man:
                        sex = 1;
                        break;
                    case R.id.rb_woman:
                        sex = 2;
                        break;
                }
                // Example: with "1" stored, picking woman sets sex to 2, and "2" differs from "1",
                // so the button appears. Picking man again makes them equal and hides it.
                if (!default_sex.equals(sex + "")) {
                    tvTopRight.setEnabled(true);
                    tvTopRight.setVisibility(View.VISIBLE);
                } else {
                    tvTopRight.setVisibility(View.INVISIBLE);
                    tvTopRight.setEnabled(false);
                }
            }
        });
    }

    private void submit() {
        // Repeats the listener's comparison, so an unchanged value sends no request.
        if (!default_sex.equals(sex+"")){
            loadingDialog.show();
            // The token and the gender 1 or 2 are placed directly into the query string of a GET
            // request.
            Fun.getStringRequest("/user/updateGender?userToken=" + (String) SPUtils.get(context, "access_token", "")
                    + "&gender="+sex, new Fun.FunCallBack() {
                @Override
                public void onResponse(String response) {
                    loadingDialog.cancel();
                    try {
                        JSONObject res = new JSONObject(response);
                        // TipResponse turns the response code into a message, and success is
                        // recognised by comparing that message text.
                        String message = TipResponse.getTip(res.getString("code"));
                        if (message.equals("操作成功")) {
                            T.showShort(context, "修改成功", 1);
                            // Storing the new value makes the next visit check the right button,
                            // and result code 10051 tells the caller a change was saved.
                            SPUtils.put(context, "u_gender", sex+"");
                            setResult(10051);
                            finish();
                        } else {
                            T.showShort(context, message, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.cancel();
                    }
                }

                @Override
                public void onError(String error) {
                    T.showShort(context, TipError.getTip(error.toString()), 1);
                    L.i("修改昵称", error.toString());
                    loadingDialog.cancel();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_six);
        // init runs before addListener, so the initial check of the stored gender does not fire
        // the change listener and sex stays 0.
        init();
        addListener();
    }


}
