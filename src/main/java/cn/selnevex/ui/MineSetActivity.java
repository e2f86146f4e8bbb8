/*
 * Shows a settings screen that reports the size of the app's cache directory, lets the user clear
 * it, opens the about screen, and logs the user out. init picks the cache directory once, and both
 * the size display and the clearing work on that same path. Logging out goes through a
 * confirmation dialog. On confirm it clears the cache and shared preferences, broadcasts an exit
 * action, resets two static MApplication fields, then opens MainActivity and finishes this screen.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.MainActivity;
import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.DataCleanManager;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.views.PositiveDialog;

import java.io.File;

public class MineSetActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView ivBack;
    private TextView tvTopTitle;
    private Button btExit;
    private PercentRelativeLayout llCleanCache;
    private PercentRelativeLayout llAbout;
    private TextView tvCacheSize;

    /**
     * Set once in init and shared by cleanCache and getCacheSize, so the size shown is always that
     * of the directory being cleared.
     */
    private String cachePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_set);
        init();
    }

    private void init() {
        context = this;
        // The external cache directory is used only while external storage reports mounted;
        // otherwise the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }


        ivBack = (ImageView) findViewById(R.id.iv_share_top_back);
        ivBack.setOnClickListener(this);
        tvTopTitle = (TextView) findViewById(R.id.tv_share_top_title);
        tvTopTitle.setText("设置");

        btExit = (Button) findViewById(R.id.bt_mine_set_exit);
        btExit.setOnClickListener(this);

        tvCacheSize = (TextView) findViewById(R.id.tv_mine_set_size);
        // The size is computed here on open and recomputed only after a clean from onClick.
        tvCacheSize.setText(getCacheSize());
        llCleanCache = (PercentRelativeLayout) findViewById(R.id.ll_mine_set_three);
        llCleanCache.setOnClickListener(this);
        llAbout = (PercentRelativeLayout) findViewById(R.id.ll_mine_set_four);
        llAbout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one view that init registered this activity as click listener for.
        switch (v.getId()) {
            case R.id.ll_mine_set_three:
                cleanCache();
                T.showShort(context, "已清理", 1);
                // The size is read again from disk after deletion, so the label shows what is
                // actually left.
                tvCacheSize.setText(getCacheSize());
                break;
            case R.id.ll_mine_set_four:
                startActivity(new Intent(context, MineSetAboutActivity.class));
                break;
            case R.id.bt_mine_set_exit:
                exit();
                break;
            case R.id.iv_share_top_back:
                finish();
                break;
        }
    }

    private void exit() {
        PositiveDialog.showDialog(context, new PositiveDialog.PositiveCallBack() {
            @Override
            public void positive() {
                // The cache and preferences are cleared before MainActivity starts, so the next
                // screen finds no stored session data.
                cleanCache();
                cleanSP();
                clearActivity();
                MApplication.isVisitorLogin = false;
                MApplication.avatarBitmap = null; //用户退出时，清空头像
                toLogin();
            }

            @Override
            public void cancel() {

            }
        }, "确认退出吗 ？", R.drawable.dialog_positive);
    }

    //发送退出广播
    private void clearActivity() {
        Intent intent = new Intent();
        // Only receivers whose filter matches this exact action string get the broadcast.
        intent.setAction("EXIT_BUTTON_CLICKED");
        sendBroadcast(intent);
    }

    //清理SP内容
    private void cleanSP() {
        SPUtils.clear(context);
    }

    //回到登录页面
    private void toLogin() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        // Finishing keeps the settings screen from staying on the back stack behind MainActivity.
        finish();
    }

    //清理缓存
    private void cleanCache() {
        DataCleanManager.deleteFolderFile(cachePath, false);
    }

    //获取缓存大小
    private String getCacheSize() {
        String cacheSize;
        try {
            cacheSize = DataCleanManager.getCacheSize(new File(cachePath));
        } catch (Exception e) {
            // Any failure while measuring leaves the size label blank instead of ending the
            // screen.
            cacheSize = "";
            e.printStackTrace();
        }
        return cacheSize;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
