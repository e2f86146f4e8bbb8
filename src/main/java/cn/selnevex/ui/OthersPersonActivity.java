/*
 * Shows another user's profile, opened with the user id, name and avatar passed as intent extras.
 * init wires the views, and initUserData posts the token and that id to the server. On success it
 * fills the counts, interest labels, background image and follow state, then builds the two
 * ViewPager pages; on failure it shows an error view whose button retries the request. The follow
 * icon toggles the follow state at once and reverts it if the request fails. Tab taps and page
 * swipes both go through setCurrent, which slides the indicator between the two halves of the
 * screen.
 */
package cn.selnevex.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.fragment.OthersFunFm;
import cn.selnevex.fragment.OthersShareFm;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.StatusBarUtil;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.views.CircularImage;
import cn.selnevex.views.VisitorDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他用户页
 */
public class OthersPersonActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Pages of the ViewPager, filled by initFragment in page order: interests first, shares
     * second.
     */
    private ArrayList<Fragment> fmList = new ArrayList<>();
    /**
     * Indicator offset of the second tab in pixels, half the screen width; for example a
     * 1080-pixel-wide screen gives 540.
     */
    private int animInstance;
    /**
     * Follow state that onClick reads to choose between following and unfollowing; setFocus keeps
     * it in step with the icon.
     */
    private boolean isFocus = false;//关注
    /**
     * userId, useName and userAcatar come from the intent; idSum stays null until a successful
     * initUserData sets it, and is passed on to the message page.
     */
    private String userId, useName, userAcatar, idSum;
    /**
     * Backgrounds picked by the first interest label's id minus one.
     */
    private int[] bg_images = {R.drawable.bj_wenyifan, R.drawable.bj_aiyundong,
            R.drawable.bj_zhaizhe, R.drawable.bj_shumakong, R.drawable.bj_aishishang, R.drawable.bj_ailvxing,
            R.drawable.bj_aishougong, R.drawable.bj_huishenghuo};
    // Views
    private Context context;
    private TextView tvTopTitle, tvTabFun, tvTabShare, tvPersonLable, tvShareNum, tvPraiseNum, tvCommentNum;
    private ViewPager mViewPager;
    private View viewIndicator;// Tab分割条
    private ImageView ivFocus, ivEmail, ivImage, ivTopBack, ivErrorPage;
    private CircularImage civAvatar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTrans(this);
        setContentView(R.layout.activity_others_person);
        context = this;
        init();
        initUserData();
    }

    // 获取控件实例
    private void init() {
        userId = getIntent().getStringExtra("userId");
        useName = getIntent().getStringExtra("useName");
        userAcatar = getIntent().getStringExtra("userAcatar");
        ivErrorPage = (ImageView) findViewById(R.id.bt_request_error);
        ivErrorPage.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_other);

        animInstance = (int) (ScreenUtils.getScreenWidth(context) * 0.5); //指示线的移动

        ivTopBack = (ImageView) findViewById(R.id.iv_reg_top_back);
        ivTopBack.setOnClickListener(this);
        tvTopTitle = (TextView) findViewById(R.id.tv_reg_top_title);
        tvTopTitle.setText(useName);
        civAvatar = (CircularImage) findViewById(R.id.iv_other_avatar);
        civAvatar.setOnClickListener(this);

        // The avatar loads from the passed URL straight away, with a stub image, before the
        // profile request returns.
        Glider.load(this, userAcatar, R.drawable.icon_stub_avatar, civAvatar);
        ivImage = (ImageView) findViewById(R.id.iv_other_image);
        tvShareNum = (TextView) findViewById(R.id.tv_other_share_num);
        tvPraiseNum = (TextView) findViewById(R.id.tv_other_praise_num);
        tvCommentNum = (TextView) findViewById(R.id.tv_other_comment_num);
        tvPersonLable = (TextView) findViewById(R.id.tv_other_person_lable);
        tvTabFun = (TextView) findViewById(R.id.tv_other_myfun);
        tvTabShare = (TextView) findViewById(R.id.tv_other_myshare);
        ivFocus = (ImageView) findViewById(R.id.iv_other_focus);
        ivEmail = (ImageView) findViewById(R.id.iv_other_email);
        ivFocus.setOnClickListener(this);
        ivEmail.setOnClickListener(this);

        tvTabFun.setText("他的兴趣");
        tvTabShare.setText("他的分享");

        tvTabFun.setOnClickListener(this);
        tvTabShare.setOnClickListener(this);
        viewIndicator = findViewById(R.id.view_other_indicator);
    }

    // 数据初始化
    private void initFragment(int allNum) {
        //他的兴趣
        OthersFunFm others_fun_fm = new OthersFunFm();
        Bundle args0 = new Bundle();
        args0.putString("u_id", userId);
        args0.putString("name", useName);
        // The article count from the profile response goes to the interests page as all_num.
        args0.putInt("all_num", allNum);
        others_fun_fm.setArguments(args0);
        fmList.add(others_fun_fm);

        //他的分享
        OthersShareFm others_share_fm = new OthersShareFm();
        Bundle args1 = new Bundle();
        args1.putString("u_id", userId);
        others_share_fm.setArguments(args0);
        fmList.add(others_share_fm);

        //数据适配器
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fmList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fmList.get(position);
            }
        });
        //页面改变的监听器
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe reports with isClick false, so the indicator always animates to the
                // newly selected page.
                setCurrent(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Places the indicator on the first page when the pages are first built.
        setCurrent(0, false);
    }

    /**
     * Animates the indicator to tab i (0 or 1), starting from the other tab's fixed position. With
     * isClick false it always animates; with isClick true it does nothing when i is already the
     * current page, and otherwise animates and moves the pager to that page.
     */
    private void setCurrent(int i, boolean isClick) {
        if (!isClick || mViewPager.getCurrentItem() != i) {
            if (i == 0) {
                ObjectAnimator.ofFloat(viewIndicator, "translationX", animInstance, 0).start();
            } else if (i == 1) {
                ObjectAnimator.ofFloat(viewIndicator, "translationX", 0, animInstance).start();
            }
            if (isClick) {
                mViewPager.setCurrentItem(i);
            }
        }
    }

    //添加关注
    private void addFocus() {
        // The icon and state change before the request so the tap shows at once; onError sets them
        // back, while any response counts as success whatever its content.
        setFocus(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("userToken", SPUtils.get(context, "access_token", "").toString());
        params.put("touser_id", userId);
        params.put("fun_id", "1");
        Fun.postStrRequest("/share/addAttention", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                T.showShort(context, "关注成功", Toast.LENGTH_LONG);
            }

            @Override
            public void onError(String error) {
                L.i("Error", error);
                T.showShort(context, "关注失败", Toast.LENGTH_LONG);
                setFocus(false);
            }
        });
    }

    //取消关注
    private void cancelFocus() {
        // Mirrors addFocus: the unfollowed state shows at once and onError restores the followed
        // state.
        setFocus(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("userToken", SPUtils.get(context, "access_token", "").toString());
        params.put("touser_id", userId);
        Fun.postStrRequest("/share/delAttention", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                T.showShort(context, "取消关注", Toast.LENGTH_LONG);
            }

            @Override
            public void onError(String error) {
                L.i("Error", error);
                T.showShort(context, "取消关注失败", Toast.LENGTH_LONG);
                setFocus(true);
            }
        });
    }

    //单击监听器
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_other_focus://添加关注
                // Visitor logins get a dialog instead of following or messaging.
                if (MApplication.isVisitorLogin) {//游客
                    VisitorDialog.showDialog(context);
                    return;
                }
                if (isFocus) {
                    cancelFocus();
                } else {
                    addFocus();
                }
                break;
            case R.id.iv_other_email://私信
                if (MApplication.isVisitorLogin) {//游客
                    VisitorDialog.showDialog(context);
                    return;
                }
                Intent intent = new Intent(context, MesEmailPageActivity.class);
                intent.putExtra("to_uid", userId);
                intent.putExtra("u_name", useName);
                intent.putExtra("id_sum", idSum);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a message page already in the task and closes the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.iv_other_avatar://用户头像大图
                Intent intentBig = new Intent(context, ShowBigImgActivity.class);
                Bundle bundle = new Bundle();
                // The image viewer takes an array of image URLs, here a single entry holding the
                // avatar URL.
                String[] imageclick = new String[1];
                imageclick[0] = userAcatar;
                bundle.putStringArray("images", imageclick);
                intentBig.putExtra("bundle", bundle);
                startActivity(intentBig);
                break;
            case R.id.tv_other_myfun:
                setCurrent(0, true);
                break;
            case R.id.tv_other_myshare:
                setCurrent(1, true);
                break;
            case R.id.iv_reg_top_back://返回
                finish();
                break;
            case R.id.bt_request_error://重新请求
                // Retries the profile request from the error view.
                initUserData();
                break;
            default:
                break;
        }
    }

    //获取个人信息
    private void initUserData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userToken", SPUtils.get(context, "access_token", "").toString());
        params.put("to_u_id", userId);
        Fun.postStrRequest("/share/getUseInfo12", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    ((ViewGroup) ivErrorPage.getParent()).setVisibility(View.GONE);
                    JSONObject jObject = new JSONObject(response);
                    if (jObject.getString("code").equals("A0000")) {
                        JSONObject dataObject = jObject.getJSONObject("data");
                        tvShareNum.setText(dataObject.getString("article_num"));
                        tvPraiseNum.setText(dataObject.getString("praise_num"));
                        tvCommentNum.setText(dataObject.getString("fans_num"));
                        String[] sums = dataObject.getString("idsum").split(",");
                        if (sums[0].equals(dataObject.getString("id"))) {
                            idSum = sums[1];
                        } else {
                            idSum = sums[0];
                        }
                        idSum = dataObject.getString("idsum");
                        JSONArray js = dataObject.getJSONArray("userFunLabels");
                        StringBuffer sb = new StringBuffer();
                        int firstLable = 0;
                        for (int i = 0; i < js.length(); i++) {
                            JSONObject jo = js.getJSONObject(i);
                            // Names are joined with "、" and the trailing separator is cut below;
                            // for example labels A and B build "A、B、", shown as "A、B".
                            sb.append(jo.getString("name")).append("、");
                            if (i == 0) {
                                // Only the first label chooses the background; ids 1 to 8 map to
                                // the eight entries of bg_images, and with no labels index 0 is
                                // used.
                                firstLable = jo.getInt("id") - 1;
                            }
                        }
                        if (sb.length() > 0) {
                            String personlable = sb.toString().substring(0, sb.length() - 1);
                            tvPersonLable.setText(Html.fromHtml("<font color='#343434'>Ta是</font><font color='#fd393d'>" + personlable + "</font>"));
                        }
                        ivImage.setImageResource(bg_images[firstLable]);
                        // The server's follow flag sets the icon before the pages are built.
                        setFocus(dataObject.getBoolean("isAttention"));
                        initFragment(dataObject.getInt("article_num"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                L.i("Error", error);
                T.showShort(context, TipError.getTip(error), Toast.LENGTH_LONG);
                ((ViewGroup) ivErrorPage.getParent()).setVisibility(View.VISIBLE);
            }
        });
    }

    //设置关注图片
    private void setFocus(boolean isFocus) {
        // Stores the state that onClick reads next; true shows the other_focus_no image, false
        // shows other_focus.
        this.isFocus = isFocus;
        if (isFocus) {
            ivFocus.setImageResource(R.drawable.other_focus_no);
        } else {
            ivFocus.setImageResource(R.drawable.other_focus);
        }
    }

    //按键监听器
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back finishes the activity directly; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
