/*
 * Shows the images chosen for a post in a grid, takes the post text, and moves the user on to
 * label selection or back to image selection. The grid reads the shared MApplication.selectedImage
 * and selectedBitmap. It prefers a bitmap left by the filter screen and otherwise loads the file
 * path through Glider. Leaving goes through a confirmation dialog, and confirming sends the
 * PUBLISH_END_ACTION broadcast instead of finishing this activity directly. The keyboard is closed
 * on touches that reach the window's decor view and on each navigation step.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.ui.base.PublishBaseActivity;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.KeyBoardUtils;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.StatusBarUtil;
import cn.selnevex.views.PositiveDialog;

public class PublishPreviewActivity extends PublishBaseActivity{
    private TextView tvCancel;
    private TextView tvChoseFun;
    private GridView mGridView;
    private EditText etContent;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTrans(this);
        setContentView(R.layout.activity_record_publish);
        init();
        addListener();
    }

    private void addListener(){
        // Returning false leaves the touch unconsumed, so closing the keyboard does not block
        // normal handling of the event.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.closeKeybord(etContent, context);
                return false;
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPublish();
            }
        });

        tvChoseFun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(etContent, context);
                Intent intent = new Intent(context,PublishChoseLableActivity.class);
                // An empty text field is replaced by a default caption, so the label screen always
                // receives a non-empty "content" extra.
                String content = "分享图片";
                if(etContent.getText().toString().length()>0) {
                    content = etContent.getText().toString();
                }
                intent.putExtra("content", content);
                startActivity(intent);
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyBoardUtils.closeKeybord(etContent, context);
                // Both branches reopen the image chooser and close this screen. A tap on a real
                // image adds FLAG_ACTIVITY_CLEAR_TOP, so an existing chooser instance in the task
                // is brought forward and the activities above it are closed. The add cell starts
                // the chooser without that flag.
                if(position == MApplication.selectedImage.size()){
                    startActivity(new Intent(context, PublishChoseActivity.class));
                    finish();
                }else {
                    Intent intent = new Intent(context, PublishChoseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        ((View)etContent.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etContent.requestFocus();
                KeyBoardUtils.openKeybord(etContent, context);
            }
        });
    }

    private void init(){
        context = this;
        tvCancel = (TextView) findViewById(R.id.tv_record_publish_cancel);
        tvChoseFun = (TextView) findViewById(R.id.tv_record_publish_chosefun);
        mGridView = (GridView) findViewById(R.id.gv_record_publish_list);
        etContent = (EditText) findViewById(R.id.et_record_publish_content);
        // A stored "publis_fun_id" key only changes the button caption here; the click still opens
        // the label screen either way.
        if(SPUtils.contains(context, "publis_fun_id")){
            tvChoseFun.setText("发布");
        }
        mGridView.setAdapter(new ImgAdapter());
    }

    private void exitPublish(){
        PositiveDialog.showDialog(context, new PositiveDialog.PositiveCallBack() {
            @Override
            public void positive() {
                // Confirming only sends the broadcast, and the cancel callback leaves the screen
                // as it is.
                Intent intent = new Intent("PUBLISH_END_ACTION");
                sendBroadcast(intent);
            }

            @Override
            public void cancel() {

            }
        }, "确认取消发布 ？", R.drawable.dialog_positive);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed here, so only the dialog's confirmation ends the publishing.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitPublish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Grid adapter over the shared selection that appends a trailing add cell until the list
     * reaches MApplication.MAXIMGSIZE.
     */
    private class ImgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, with 3 images and a limit above 3 the count is 4 and position 3 is the
            // add cell; once the list reaches the limit, no add cell is shown.
            return MApplication.selectedImage.size() == MApplication.MAXIMGSIZE ? MApplication.selectedImage.size() : MApplication.selectedImage.size()+1;
        }

        @Override
        public Object getItem(int position) {
            return MApplication.selectedImage.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_quye_shareimg, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_quye_list_img);
            // Matches the trailing add cell from getCount, which exists only while the list is
            // below the limit.
            if (position == MApplication.selectedImage.size()) {
                iv.setImageResource(R.drawable.filter_add);
            } else {
                // A bitmap left by the filter screen takes precedence, so filtered results show up
                // here. Slots that were never decoded fall back to loading the file path, with a
                // stub placeholder shown meanwhile.
                if (MApplication.selectedBitmap[position] == null)
                    Glider.load(PublishPreviewActivity.this, MApplication.selectedImage.get(position), R.drawable.icon_stub_gridview, iv);
                else
                    iv.setImageBitmap(MApplication.selectedBitmap[position]);
            }

            return view;
        }
    }

}
