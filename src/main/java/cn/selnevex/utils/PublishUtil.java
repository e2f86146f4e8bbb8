/*
 * Opens the topic or share publishing screens and uploads the pictures in
 * MApplication.selectedImage one after another. Each upload runs on a new thread that decodes and
 * compresses the current picture, names it, records its name and directory in image_name and
 * image_path, and hands the bytes to OSSLoadPicUtil. The upload callback advances countUpload and
 * starts the next thread, so uploads run strictly in sequence and end in one onSuccess or in the
 * first onFailed on the registered listener.
 */
package cn.selnevex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.selnevex.application.MApplication;
import cn.selnevex.ui.PublishChoseActivity;
import cn.selnevex.ui.PublishChoseLableActivity;
import cn.selnevex.ui.PublishTopicActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布话题或分享
 *
 */
public class PublishUtil {
    private Context context;
    /**
     * Both arrays are sized from selectedImage at construction; entry i holds picture i's
     * generated name, and image_path its directory.
     */
    public String[] image_name;
    public String[] image_path;
    private int countUpload = 0;
    private OnUploadResultListener uploadResultListener;

    public interface OnUploadResultListener{
        void onSuccess();
        void onFailed();
    }

    /**
     * 发布话题页执行该操作
     */
    public PublishUtil(Context context){
        this.context = context;
        init();
    }

    public void setOnUploadResultListener(OnUploadResultListener l){
        uploadResultListener = l;
    }

    /**
     * 选择标签页执行该操作
     * @param lableId 该id是一定的
     */
    public static void pubTopic(Context context,String lableId){
        // Topics allow 6 pictures and shares 8; the limit is stored in MApplication.MAXIMGSIZE
        // before the next screen opens.
        MApplication.MAXIMGSIZE = 6;
        Intent intent = new Intent();
        // With a label id the chooser is skipped and the id is passed as JSON such as {"id":"12"};
        // a null or empty id opens the label chooser instead.
        if (lableId != null && !lableId.equals("")) {
            try {
                intent.setClass(context, PublishTopicActivity.class);
                JSONObject selectedLable = new JSONObject();
                selectedLable.accumulate("id", lableId);
                intent.putExtra("selectedLable", selectedLable.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            intent.setClass(context, PublishChoseLableActivity.class);
        }
        context.startActivity(intent);
    }

    public static void pubShare(Context context){
        MApplication.MAXIMGSIZE = 8;
        Intent intent = new Intent(context,PublishChoseActivity.class);
        context.startActivity(intent);
    }



    /**
     * selectedImage must already hold the pictures, because both arrays are sized from it here and
     * never resized.
     */
    private void init(){
        image_name = new String[MApplication.selectedImage.size()];
        image_path = new String[MApplication.selectedImage.size()];
        OSSLoadPicUtil osup = new OSSLoadPicUtil();
        osup.setUploadCallBack(new UpLoadResult());
    }

    public void startUpload(){
        // A publish tapped again (after a refused post or a failed upload) uploads from the first picture.
        countUpload = 0;
        new UploadThread().start();
    }

    private class UploadThread extends Thread{
        @Override
        public void run() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Each picture is decoded once, within 550 by 800, and kept in selectedBitmap, so a
            // repeated upload reuses it.
            if(MApplication.selectedBitmap[countUpload] == null) {
                Bitmap nb = pressBitmap(MApplication.selectedImage.get(countUpload));
                MApplication.selectedBitmap[countUpload] = nb;
            }

            MApplication.selectedBitmap[countUpload].compress(Bitmap.CompressFormat.JPEG, 90, baos);
            int options = 100;
            // Recompresses until length/1024 is at most 200: the first pass uses quality 90, and
            // because options starts at 100 the first retry is also 90, then 80, 70 and so on.
            while (baos.toByteArray().length / 1024 > 200) {
                baos.reset();
                options -= 10;//每次都减少10
                MApplication.selectedBitmap[countUpload].compress(Bitmap.CompressFormat.JPEG, options, baos);
            }

            uploadImg(baos.toByteArray());
        }
    }

    private void uploadImg(byte[] mContent){
        String picName = OSSFileUtil.getRealName();
        String dir = OSSFileUtil.getImageDir(picName);
        image_name[countUpload] = picName;
        image_path[countUpload] = dir;
        OSSLoadPicUtil.uploadPic(context,dir,mContent,picName);
    }


    private Bitmap pressBitmap(String url){
        //默认质量,最大尺寸
        return CompressImage.decodeSampledBitmapFromFile(url,550,800);
    }

    private class UpLoadResult implements OSSLoadPicUtil.UpLoadCallBack{
        @Override
        public void onSuccess() {
            // The counter advances only after the current picture is accepted; an error leaves it
            // in place and stops the chain.
            countUpload++;
            if(countUpload < MApplication.selectedImage.size()) {
                new UploadThread().start();
            }else {
                // uploadResultListener must be set before startUpload, since both results call it
                // directly.
                uploadResultListener.onSuccess();
            }
        }

        @Override
        public void onError() {
            uploadResultListener.onFailed();
        }
    }
}
