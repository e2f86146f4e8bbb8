/*
 * Displays the about screen: a fixed title, the app's version name, and three actions. Sharing
 * opens a third-party share page with a download link and promotional text. The follow and argue
 * labels each open another activity, and the back image closes the screen.
 */
package cn.selnevex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.AppUtils;
import cn.selnevex.utils.ShareThird;

/**
 * 关于
 */
public class MineSetAboutActivity extends BaseActivity {

    private Context context;
    private ImageView ivBack;
    private TextView tvTopTitle,tvVersionCode,tvShare,tvFollow,tvArgue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_set_about);
        init();
        addListener();
    }

    private void init() {
        context = this;
        ivBack = (ImageView) findViewById(R.id.iv_share_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_share_top_title);
        tvTopTitle.setText("关于趣也");
        tvVersionCode =(TextView) findViewById(R.id.tv_about_version);
        // The version name gets a "V" prefix, so "1.2.0" is shown as "V1.2.0".
        tvVersionCode.setText("V"+AppUtils.getVersionName(context));
        tvShare = (TextView)findViewById(R.id.tv_about_share);
        tvFollow = (TextView)findViewById(R.id.tv_about_follow);
        tvArgue = (TextView)findViewById(R.id.tv_about_argue);
    }

    private void addListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               share();
            }
        });
        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,MineAboutWeiboActivity.class));
            }
        });
        tvArgue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,ArguementActivity.class));
            }
        });
    }

    /**
     * The context cast to Activity holds because context is this activity itself. ShareThird
     * receives the link, a drawable and a fixed message for its share page.
     */
    private void share(){
        String shareUrl = "http://www.app.example/download/download.html";
        new ShareThird((Activity) context, false, false, null)
        .openSharePage(shareUrl,
                R.drawable.share2friend,
                "我正在使用趣也，帮我记录生活，分享爱好，找到同伴；在趣也，有趣的人不孤单，来找我吧!");
    }
}
