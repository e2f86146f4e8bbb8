/*
 * Lets the user change a stored age-group label (such as "80后") and send it to the server.
 * onCreate shows the value saved under "u_time_id", and tapping the row reveals a wheel of five
 * labels. The wheel's submit or cancel button hides the wheel again, and onClick then compares the
 * shown label with the saved one to show or hide the top-right "完成" button. That button calls
 * submit, which sends the label as a GET query; on a success message it saves the label locally,
 * sets result 10071 and finishes.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.CheckText;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.LoadingDialog;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class MineYearActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    /**
     * Labels shown on the wheel; a wheel item index is an index into this array.
     */
    private String[] mStrings = new String[]{"60后", "70后", "80后", "90后", "00后"};
    private TextView tvTimeCancel;
    private LinearLayout ll_year;
    private LinearLayout include_year_wheel;
    private TextView tvTimeSub, tv_name_send, tv_year;
    private Context context;
    /**
     * defaultYear is the label saved at startup and the baseline for enabling the send button;
     * mCurrentTime follows the wheel; newYear is the label shown after the wheel was last closed.
     */
    private String mCurrentTime, defaultYear, newYear;
    private LoadingDialog ld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_year);
        context = this;
        ld = new LoadingDialog(context);
        defaultYear = SPUtils.get(context, "u_time_id", "").toString();
        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_year.setText(defaultYear);
        WheelView wvTimeHour = (WheelView) findViewById(R.id.wheel_common_time_first);
        tvTimeCancel = (TextView) findViewById(R.id.tv_common_time_cancel);
        tvTimeSub = (TextView) findViewById(R.id.tv_common_time_submit);
        tvTimeCancel.setOnClickListener(this);
        tvTimeSub.setOnClickListener(this);
        wvTimeHour.setViewAdapter(new ArrayWheelAdapter<>(this, mStrings));
        wvTimeHour.addChangingListener(this);
        // onChanged only fires when the wheel moves, so this seeds the first label; submitting the
        // wheel without scrolling shows "60后".
        mCurrentTime = mStrings[0];
        ((TextView) findViewById(R.id.tv_share_top_title)).setText("年代");
        ImageView iv_name_top_back = ((ImageView) this.findViewById(R.id.iv_share_top_back));
        iv_name_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_name_send = (TextView) findViewById(R.id.tv_share_top_right);
        tv_name_send.setText("完成");
        // Hidden and disabled until onClick finds a label that differs from the saved one.
        tv_name_send.setVisibility(View.INVISIBLE);
        tv_name_send.setEnabled(false);
        tv_name_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        ll_year = (LinearLayout) findViewById(R.id.ll_year);
        include_year_wheel= (LinearLayout) findViewById(R.id.include_year_wheel);
        ll_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                include_year_wheel.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Looks up the label at the wheel's current item, so mCurrentTime follows the wheel's
        // position on every change.
        mCurrentTime = mStrings[wheel.getCurrentItem()];
    }

    private void submit() {
        // The loading dialog is shown before the check; the response and error paths below cancel
        // it.
        ld.show();
        // The request goes out only when CheckText.isEmpty(newYear) returns true; newYear was set
        // by the last onClick.
        if (CheckText.isEmpty(newYear)) {
            String time = "";
            try {
                // Encoded because the age text (e.g. "80后") goes into the query string.
                time = URLEncoder.encode(newYear, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The user token from SPUtils and the encoded label are appended to the query string
            // of a GET request.
            Fun.getStringRequest("/user/updateTimeId?userToken=" + SPUtils.get(context, "access_token", "")
                    + "&time=" + time, new Fun.FunCallBack() {
                @Override
                public void onResponse(String response) {
                    ld.cancel();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String message = TipResponse.getTip(jObj.getString("code"));
                        // Success is decided by the text that TipResponse maps the response code
                        // to, not by the code itself.
                        if (message.equals("操作成功")) {
                            T.showShort(context, "修改成功", Toast.LENGTH_LONG);
                            // Storing the new label makes it the default the next time this screen
                            // opens, and the result code tells the caller the value changed.
                            SPUtils.put(context, "u_time_id", newYear);
                            setResult(10071);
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
                    // On a failed request the error is mapped to a user message and the dialog is
                    // dismissed; the label stays unsaved.
                    T.showShort(context, TipError.getTip(error.toString()), Toast.LENGTH_LONG);
                    ld.cancel();
                }
            });
        }
    }

    //选择的话不用完成，直接给显示并改变状态
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_time_submit:
                // Only the wheel's submit button copies the picked label; any other click, such as
                // the cancel button, leaves the shown label unchanged.
                tv_year.setText(mCurrentTime);
                break;
            default:
                break;
        }
        // Both buttons close the wheel, and the comparison below runs after either.
        include_year_wheel.setVisibility(View.GONE);
        newYear = tv_year.getText().toString();
        // Example: saved "80后", the user picks "90后" and submits, so the send button appears;
        // picking "80后" again hides and disables it.
        if (newYear.equals(defaultYear)) {
            tv_name_send.setVisibility(View.INVISIBLE);
            tv_name_send.setEnabled(false);
        } else {
            tv_name_send.setEnabled(true);
            tv_name_send.setVisibility(View.VISIBLE);
        }
    }
}
