/*
 * Sends user feedback: a text body and a phone field go to /user/insertFeedback as a GET request
 * along with the stored access token. A custom centred toast from feedback() reports the result, a
 * thank-you on success or a prompt to fill in the content. Server error codes and request errors
 * are shown as plain toasts.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.CheckText;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户意见反馈界面
 */
public class MineFeedBackActivity extends BaseActivity{
    private Context context;
    private EditText etContent;
    private EditText etPhone;
    private Button btSubmit;
    private ImageView ivBack;
    private TextView tvTopTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_feedback);
        init();
        addListener();
    }

    private void init(){
        context = this;
        etContent = (EditText) findViewById(R.id.et_feedback_content);
        etPhone = (EditText) findViewById(R.id.et_feedback_phone);
        btSubmit = (Button) findViewById(R.id.bt_feedback_submit);
        ivBack = (ImageView) findViewById(R.id.iv_share_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_share_top_title);
        tvTopTitle.setText("意见反馈");
    }

    private void addListener(){
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
    /**
     * Which path runs depends only on what CheckText.isEmpty returns for the content text: if it
     * returns false, no request is made and the fill-in prompt is shown.
     */
    private void submit(){
        if (!CheckText.isEmpty(etContent.getText().toString())){
            feedback(false);
        }else {
            String phone;//电话号码
            // The typed phone is sent when CheckText.isEmpty returns true for it; otherwise "#" is
            // sent in its place.
            if (CheckText.isEmpty(etPhone.getText().toString())){
                phone = etPhone.getText().toString();
            }else {
                phone = "#";
            }
            String con = "";//反馈内容
            // Only the content is URL-encoded; the token and phone are joined into the query as
            // they are.
            try {
                con = URLEncoder.encode(etContent.getText().toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Fun.getStringRequest("/user/insertFeedback?" +
                            "userToken=" + SPUtils.get(context, "access_token", "").toString() + "&" +
                            "content=" + con + "&" +
                            "phone=" + phone,
                    new Fun.FunCallBack() {
                @Override
                public void onResponse(String response) {
                    L.i("反馈", response);
                    try {
                        String message = TipResponse.getTip(new JSONObject(response).getString("code"));
                        // Only a saved feedback clears the text and thanks the user.
                        if (message.equals("操作成功")) {
                            etContent.setText("");
                            feedback(true);
                        } else {
                            // 1 is the value of Toast.LENGTH_LONG.
                            T.showShort(context, message, 1);
                        }
                    } catch (JSONException e) {
                        // A response that is not JSON or has no code is only printed; the user
                        // sees nothing.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    L.i("反馈", error);
                    T.showShort(context, TipError.getTip(error), 1);
                }
            });
        }
    }

    /**
     * 显示反馈结果的toast提示框
     * @param isSuc true - 反馈成功；false - 未填写反馈内容
     */
    private void feedback(boolean isSuc){
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_feedback_success, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_toast_feedback);
        TextView tv = (TextView) view.findViewById(R.id.tv_toast_feedback);
        if (isSuc){
            iv.setImageResource(R.drawable.icon_feedback_suc);
            tv.setText("谢谢您的反馈！");
        }else {
            iv.setImageResource(R.drawable.icon_feedback_fail);
            tv.setText("请填写反馈内容");
        }
        // The empty text is replaced by the custom view.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        toast.setView(view);
        // Places the toast in the middle of the screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
