/*
 * Shows one private-message conversation and lets the user reply. The intent supplies the
 * conversation key id_sum, the recipient id and the title name. getData posts these with the
 * stored access token to /user/getSms, and setData turns the JSON array into MesEmailDetail rows,
 * marking each one as the user's own or the other party's. Pull-to-refresh can load one extra
 * batch, tracked by userPage. sendEmail posts to /sms/sendMessage and appends the returned message
 * at the bottom. mDatas is shared with MesEmailPageAdapter, so each change to it is followed by a
 * matching notify call.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.adapter.MesEmailPageAdapter;
import cn.selnevex.bean.MesEmailDetail;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.StatusBarUtil;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站内信会话界面
 */
public class MesEmailPageActivity extends BaseActivity implements OnRefreshListener {
    private ImageView ivBack;
    private TextView tvTopTitle;
    private EditText etEmailContent;
    private ImageView ivEmailSend;

    private Gson gson;
    private Context context;
    private LinearLayoutManager llManager;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout srl;
    private MesEmailPageAdapter emailAdapter;

    /**
     * List handed to the adapter. Rows are only inserted: at the front for loaded history and at
     * the end for sent messages.
     */
    private ArrayList<MesEmailDetail> mDatas = new ArrayList<MesEmailDetail>();
    /**
     * Starts at "1". It becomes "0" when a response has fewer than 20 entries or when
     * pull-to-refresh starts the extra load, and it is sent as usePage.
     */
    private String userPage = "1"; // 是否还有下一页，0-无，1-有
    private String to_u_id; // 给哪个用户发站内信
    private String id_sum; // 读取站内信时传的 id_sum

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTrans(this);
        setContentView(R.layout.activity_mes_email);
        init();
    }

    private void init() {
        context = this;
        gson = new Gson();
        final Intent intent = this.getIntent();
        id_sum = intent.getStringExtra("id_sum");
        to_u_id = intent.getStringExtra("to_uid");

        ivBack = (ImageView) findViewById(R.id.iv_share_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_share_top_title);
        tvTopTitle.setText(intent.getStringExtra("u_name"));
        etEmailContent = (EditText) findViewById(R.id.et_detailpage_say);
        ivEmailSend = (ImageView) findViewById(R.id.iv_detailpage_send);
        ivEmailSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        emailAdapter = new MesEmailPageAdapter(context, mDatas, intent.getStringExtra("u_name"));
        llManager = new LinearLayoutManager(context);
        llManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView = (RecyclerView) this.findViewById(R.id.rv_mes_email);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(llManager);
        mRecyclerView.setAdapter(emailAdapter);

        mRecyclerView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Any touch on the list hides the keyboard; returning false leaves the event to the
        // RecyclerView, so scrolling still works.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftWindow();
                return false;
            }
        });
        // 下拉刷新
        srl = (SwipeRefreshLayout) this.findViewById(R.id.srl_mes_email);
        srl.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        srl.setOnRefreshListener(this);

        addListener();
        // The first load runs with userPage "1", so setData treats its reply as the initial batch.
        getData();
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftWindow() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etEmailContent.getWindowToken(), 0);
    }

    /**
     * 获取指定用户的站内信聊天信息
     */
    private void getData() {
        HashMap<String, String> map = new HashMap<String, String>();
        // A missing token is sent as an empty string.
        map.put("userToken", (String) SPUtils.get(context, "access_token", ""));
        map.put("id_sum", id_sum);
        map.put("usePage", userPage);
        Fun.postStrRequest("/user/getSms", map, new Fun.FunCallBack() {
            @Override
            public void onResponse(String s) {
                hideSoftWindow();
                try {
                    JSONObject json = new JSONObject(s);
                    String theTip = TipResponse.getTip(json.getString("code"));
                    // Success is judged by the mapped tip text. "操作成功" and "手机号不存在" both go on to
                    // setData; any other tip is shown as a toast and the spinner stops.
                    if (!theTip.equals("操作成功") && !theTip.equals("手机号不存在")) {
                        T.showShort(context, theTip, 1);
                        srl.setRefreshing(false);
                    } else {
                        setData(json.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showShort(context, TipError.getTip(e.toString()), 1);
                    srl.setRefreshing(false);
                }
            }

            @Override
            public void onError(String s) {
                T.showShort(context, TipError.getTip(s.toString()), 1);
                srl.setRefreshing(false);
            }
        });
    }

    /**
     * 获取数据成功后，刷新
     */
    private void setData(String data) {
        try {
            String myId = (String) SPUtils.get(context, "u_id", "");
            JSONArray aData = new JSONArray(data);
            int length = aData.length();
            for (int i = 0; i < length; i++) {
                MesEmailDetail ms = gson.fromJson(aData.getString(i), MesEmailDetail.class);
                // Rows whose u_id equals the stored own id get from 0, marking the user's own
                // messages; all others get from 1.
                if (ms.getU_id().equals(myId)) {
                    ms.setFrom(0);
                } else {
                    ms.setFrom(1);
                }
                // Each row is inserted at index 0, so the list ends up in the reverse of the array
                // order. In the later load the first 20 entries are skipped and only the rest are
                // put at the front; for example, 35 entries place indexes 20 to 34 at the front,
                // 15 rows in all.
                if (userPage.equals("1")) {
                    mDatas.add(0, ms);
                } else {
                    if (i >= 20) {
                        mDatas.add(0, ms);
                    }
                }
            }
            if (userPage.equals("1")) {
                emailAdapter.notifyDataSetChanged();
            } else {
                // Matches the skip-20 insertion: with 35 entries the notified range is positions 0
                // to 14.
                emailAdapter.notifyItemRangeInserted(0, length - 20);
            }
            // Keeps the view on the last row after both kinds of load.
            llManager.scrollToPosition(mDatas.size() - 1);
            // A batch shorter than 20 means there is no further page, so pull-to-refresh will only
            // stop the spinner.
            if (length < 20) {
                userPage = "0";
            }
            if (srl.isRefreshing()) {
                srl.setRefreshing(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            T.showShort(context, TipError.getTip(e.toString()), 1);
            srl.setRefreshing(false);
        }
    }

    private void addListener() {
        ivBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }

        });
    }

    @Override
    public void onRefresh() {
        // Only the first refresh while userPage is "1" fetches data. It switches to "0" before the
        // request, so setData treats the reply as the later batch, and every refresh after that
        // just ends the spinner.
        if (userPage.equals("1")) {
            userPage = "0";
            getData();
        } else {
            srl.setRefreshing(false);
        }
    }

    /**
     * 发站内信
     */
    public void sendEmail() {
        // Empty input sends nothing, while text made only of spaces is still sent.
        if (etEmailContent.getText().toString().length() != 0) {
            final String str = etEmailContent.getText().toString();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userToken", (String) SPUtils.get(context, "access_token", ""));
            map.put("toUserId", to_u_id);
            map.put("messageContent", str);
            // The box is cleared as soon as the request is built, before any reply arrives; str
            // keeps the text for the request.
            etEmailContent.setText("");
            Fun.postStrRequest("/sms/sendMessage", map, new Fun.FunCallBack() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        String theTip = TipResponse.getTip(json.getString("code"));
                        if (!theTip.equals("操作成功") && !theTip.equals("手机号不存在")) {
                            T.showShort(context, theTip, 1);
                        } else {
                            // The data field holds a nested JSON string that is parsed again. The
                            // new row is marked "刚才" with from 0, appended at the end, and the
                            // list scrolls to it.
                            json = new JSONObject(json.getString("data"));
                            MesEmailDetail ms = new MesEmailDetail(json.getString("u_icon"),
                                    json.getString("u_id"), "刚才", json.getString("content"), 0);
                            mDatas.add(ms);
                            emailAdapter.notifyItemInserted(mDatas.size() - 1);
                            mRecyclerView.scrollToPosition(mDatas.size() - 1);
                        }
                    } catch (JSONException e) {
                        // A malformed reply only prints the stack trace and shows no toast.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String s) {
                    T.showShort(context, TipError.getTip(s.toString()), 1);
                }
            });
        }
    }
}
