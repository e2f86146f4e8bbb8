package cn.selnevex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.fragment.MineAlbumFm;
import cn.selnevex.utils.StatusBarUtil;

/**
 * Hosts MineAlbumFm in layout_mine_album_container under the shared title bar.
 */
public class MineAlbumActivity extends FragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTrans(this);

        setContentView(R.layout.activity_mine_album);
        // The container comes from activity_mine_album, so this transaction must follow
        // setContentView. A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_mine_album_container,new MineAlbumFm()).commit();//添加相册碎片fragment
        }

        //设置标题文字
        TextView tvTitle = (TextView) findViewById(R.id.tv_share_top_title);
        tvTitle.setText("我的相册");
        //设置返回点击事件
        ImageView ivTopBack = (ImageView) findViewById(R.id.iv_share_top_back);
        ivTopBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }
}
