/*
 * Shows a bottom-anchored share dialog and turns each icon click into either a share through the
 * social SDK's ShareAction or a report or delete callback. The constructor decides which icon ids
 * get bound, and init binds them to this listener. openSharePage stores the link, image and text
 * and then shows the dialog. share reads those fields when an icon is clicked, so openSharePage is
 * the expected entry point before any click. Clicks on delete go through a confirmation dialog
 * before the listener's delete runs.
 */
package cn.selnevex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.support.percent.PercentRelativeLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.views.PositiveDialog;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Arrays;

public class ShareThird implements View.OnClickListener {
    private Activity context;
    /**
     * Order matters: the first five ids match the platform order in displaylist, and init reads
     * index 5 as report and index 6 as delete.
     */
    private int[] ids={
            R.id.iv_dialog_share_wx,R.id.iv_dialog_share_wxc,R.id.iv_dialog_share_sina
            ,R.id.iv_dialog_share_qq,R.id.iv_dialog_share_qqz,R.id.iv_dialog_share_report
            ,R.id.iv_dialog_share_delete
    };
    private boolean isMine;
    private ArrayList<ImageView> ivs=new ArrayList<ImageView>();
    private TextView tvCancel;


    /**
     * Index i here is the argument onClick passes to share, so 0 is WEIXIN, 1 WEIXIN_CIRCLE, 2
     * SINA, 3 QQ and 4 QZONE; reordering breaks that mapping.
     */
    private SHARE_MEDIA[] displaylist= new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
    };
    private Dialog dialog;

    /**
     * Both stay null until an openSharePage call, and share skips withText or withTargetUrl while
     * they are null.
     */
    private String shareUrl,shareText;

    private UMImage shareImg;
                                                                   //分享成功/失败后的监听
    private UMShareListener umShareListener = new UMShareListener() {
        // Each callback only logs through L, so no share result reaches the caller of this class.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            L.i("share成功",platform.name());
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            L.i("分享失败",platform+"\n"+t.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            L.i("分享取消",platform.name());
        }
    };

    /**
     * deleteListener is stored before init runs and is called without a null check on report or
     * confirmed delete, so it must be non-null whenever isShare is true.
     */
    public ShareThird(Activity context,boolean isMine,boolean isShare,OnThirdShareDeleteListener deleteListener){
        this.context=context;
        this.isMine=isMine;
        this.deleteListener= deleteListener;
        if(!isShare){
            // Reassigns the field to its first five entries, the platform ids, so init binds only
            // those and ivs never reaches the seven needed for the report/delete block.
            ids= Arrays.copyOf(ids, 5);                            //如非分享（去掉举报和删除）
        }
        init();
    }
    private void init() {
        dialog = new Dialog(context, R.style.update_dialog);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_share_layout, null);

        dialog.setContentView(viewDialog);

        Window window = dialog.getWindow();             //获得dialog的window窗口
        window.setGravity(Gravity.BOTTOM);              //设置dialog在屏幕底部
        window.setWindowAnimations(R.style.mystyle);    //设置dialog弹出时的动画效果
        // Every bound id must exist in dialog_share_layout, or findViewById returns null and
        // setOnClickListener throws.
        for (int i = 0; i < ids.length; i++) {
            ImageView imageView=(ImageView)viewDialog.findViewById(ids[i]);
            imageView.setOnClickListener(this);
            ivs.add(imageView);
        }
        // Seven views means report and delete were both bound; isMine makes the delete icon's
        // parent (index 6) visible, otherwise the report icon's parent (index 5), and the other
        // keeps its layout visibility.
        if(ivs.size()>=7){
            //举报和删除
            if(isMine){
                PercentRelativeLayout p=(PercentRelativeLayout)(ivs.get(6).getParent());
                p.setVisibility(View.VISIBLE);
            }
            else{
                PercentRelativeLayout p=(PercentRelativeLayout)(ivs.get(5).getParent());
                p.setVisibility(View.VISIBLE);
            }
        }
        tvCancel=(TextView)viewDialog.findViewById(R.id.tv_dialog_share_cancel);
        tvCancel.setOnClickListener(this);
        /**
         * 设置为false，即不使用友盟自带的界面，使用自定义的界面
         */
        Config.OpenEditor=false;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before acting, so the sheet is gone before the share UI or the delete
        // confirmation appears.
        if(dialog!=null&&dialog.isShowing()) {dialog.dismiss();}
        switch (v.getId()){
            case R.id.iv_dialog_share_wx:               //微信好友
                share(0);
                break;
            case R.id.iv_dialog_share_wxc:              //微信朋友圈
                share(1);
                break;
            case R.id.iv_dialog_share_sina:              //新浪微博
                share(2);
                break;
            case R.id.iv_dialog_share_qq:                //qq
                share(3);
                break;
            case R.id.iv_dialog_share_qqz:               //qqZone
                share(4);
                break;
            case R.id.iv_dialog_share_report:
                deleteListener.report();
                break;
            case R.id.iv_dialog_share_delete:
                showConfirm();
                break;
            default:break;
        }
    }
    /**
     * i indexes displaylist. If shareImg is still null, the app icon drawable is attached instead,
     * so every share carries an image. After openSharePage, shareImg is always set.
     */
    private void share(int i) {
        ShareAction shareAction=new ShareAction(context);
        shareAction.setPlatform(displaylist[i]);
        if(shareText!=null)shareAction.withText(shareText);
        if(shareImg!=null)shareAction.withMedia(shareImg);
        else{
            shareAction.withMedia(new UMImage(context,R.drawable.app_icon));
        }
        if(shareUrl!=null)shareAction.withTargetUrl(shareUrl);
        shareAction.setCallback(umShareListener).share();
    }
    public void openSharePage(String url,String imgUrl,String text){
        shareUrl =url;
        // Appends the fixed suffix to the address, so an imgUrl of "a.jpg" becomes "a.jpg@!small";
        // a null imgUrl becomes "null@!small" by string concatenation.
        shareImg=new UMImage(context,imgUrl+"@!small");
        shareText=text;
        showDialogView();
    }
    /**
     * This overload takes a drawable resource id instead of an image address and adds no suffix.
     */
    public void openSharePage(String url,int imgUrl,String text){
        shareUrl =url;
        shareImg=new UMImage(context,imgUrl);
        shareText=text;
        showDialogView();
    }
    /**
     * The window is adjusted after show(); zeroing the decor padding and setting the width to the
     * display width makes the bottom sheet span the full screen.
     */
    private void showDialogView() {
        dialog.show();                      //显示dialog

        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();                    //获取手机屏幕的像素
        Window window=dialog.getWindow();                 //获得dialog的window窗口
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();     //获得window窗口的属性
        lp.width = display.getWidth();                                      //设置宽度
        window.setAttributes(lp);
    }
    /**
     * Receives report clicks directly; delete reaches it only through showConfirm.
     */
    private OnThirdShareDeleteListener deleteListener;
    public interface OnThirdShareDeleteListener{
        public void report();
        public void delete();
    }
    /**
     * delete is called only from positive(); cancel() does nothing, so declining leaves everything
     * unchanged.
     */
    private void showConfirm(){
        PositiveDialog.showDialog(context, new PositiveDialog.PositiveCallBack() {
            @Override
            public void positive() {
                deleteListener.delete();
            }

            @Override
            public void cancel() {

            }
        },"确认删除动态 ？", R.drawable.dialog_delete);
    }
}
