/*
 * Edits the user's nickname. The field is prefilled from the locally stored "u_nickName". The 完成
 * button checks the length and posts the new name with the user token to /user/updateNickName. On
 * success the name is stored locally, result 10001 is set and the screen closes. onCreate must
 * call init before addListener, because the listeners attach to views that init looks up.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.LoadingDialog;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称的类
 */
public class MineEditNameActivity extends BaseActivity {
    private ImageView ivTopBack;
    private EditText etEditName;
    private TextView tvTopRight;
    private TextView tvTopTitle;
    private Context context;
    private LoadingDialog ld;
    /**
     * Holds the name that was sent, so the success callback stores that name even if the field is
     * edited while the request is pending.
     */
    private String newName;

    private void init(){
        context = this;
        ld = new LoadingDialog(context);
        tvTopTitle = (TextView) findViewById(R.id.tv_share_top_title);
        tvTopTitle.setText("昵称");

        tvTopRight = (TextView) findViewById(R.id.tv_share_top_right);
        // The shared top bar's right text is made visible here to act as the submit button.
        tvTopRight.setVisibility(View.VISIBLE);
        tvTopRight.setText("完成");

        etEditName = (EditText) findViewById(R.id.et_edit_name);
        etEditName.setText(SPUtils.get(context, "u_nickName", "").toString());

        ivTopBack = (ImageView) findViewById(R.id.iv_share_top_back);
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

    }

    private void submit() {
        // The server gets the text exactly as typed; an empty name passes the check below.
        newName = etEditName.getText().toString();
        // length counts UTF-16 units, so a 16-character name is accepted and a 17-character one is
        // refused before any request is made.
        if (newName.length() > 16) {
            T.showShort(context, "昵称不能超过16个字符", Toast.LENGTH_LONG);
        } else {
            // The loading dialog stays up until the callback closes it on every path, whether
            // success, error message or error.
            ld.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
            params.put("name", newName);
            Fun.postStrRequest("/user/updateNickName", params, new Fun.FunCallBack() {
                @Override
                public void onResponse(String response) {
                    ld.cancel();
                    try {
                        JSONObject jo = new JSONObject(response);
                        String message = TipResponse.getTip(jo.getString("code"));
                        // Only the exact success text from TipResponse counts; any other code is
                        // shown to the user and the screen stays open.
                        if (message.equals("操作成功")) {
                            T.showShort(context, "修改成功", Toast.LENGTH_LONG);
                            SPUtils.put(context, "u_nickName", newName);
                            setResult(10001);
                            finish();

                        } else {
                            T.showShort(context, message, Toast.LENGTH_LONG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ld.cancel();
                    }
                }

                @Override
                public void onError(String error) {
                    // TipError turns the raw error into a message for the user; the raw text also
                    // goes to the log.
                    T.showShort(context, TipError.getTip(error.toString()), Toast.LENGTH_LONG);
                    L.i("修改昵称", error.toString());
                    ld.cancel();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_name);
        init();
        addListener();
    }
}
