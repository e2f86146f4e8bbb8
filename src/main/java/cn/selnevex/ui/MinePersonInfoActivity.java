/*
 * Shows the user's profile (avatar, nickname, age, gender, location) and lets each field be
 * changed. Text fields are read from SPUtils. Each row opens an editor activity with its own
 * request code, and on the matching result code the field is re-read from SPUtils and a distinct
 * result code is set for whoever opened this screen. The avatar path runs through a dialog,
 * gallery or camera, cropping via ImageCropUtils, compression, and upload via OSSLoadPicUtil, with
 * UpLoadResult finishing the job on the UI thread. The location uses the stored "address" when
 * present, otherwise it is built on a worker thread from the bundled area_data.json using the
 * stored city_id.
 */
package cn.selnevex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.CompressImage;
import cn.selnevex.utils.GetBitmapFromUri;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.ImageCropUtils;
import cn.selnevex.utils.LoadingDialog;
import cn.selnevex.utils.OSSFileUtil;
import cn.selnevex.utils.OSSLoadPicUtil;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.views.CircularImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class MinePersonInfoActivity extends BaseActivity implements View.OnClickListener {
    //头部
    private ImageView iv_share_top_back;
    //头像
    private CircularImage img_head;

    //名字
    private TextView tv_info_name;
    //年龄
    private TextView tv_mine_year;
    //性别
    private TextView tv_mine_six;
    //地址
    private TextView tv_location;

    /**
     * Each row is a click target dispatched by view id in onClick.
     */
    private PercentRelativeLayout rl_mine_camera, rl_mine_name, rl_mine_year,
            rl_mine_six, rl_mine_di;

    private Context context;

    /**
     * Built once by initAlertUserHeadDialog in initViews and reused on every avatar-row click.
     */
    private AlertDialog headDialog;
    private LoadingDialog ld;
    /**
     * Holds the cropped avatar from the crop result until the upload succeeds, then is published
     * to MApplication.avatarBitmap and cleared.
     */
    private Bitmap newBitmap;
    private ImageCropUtils cropUtils;

    /**
     * Index order matters: the dialog's "which" 0 opens the gallery and 1 opens the camera.
     */
    private String[] photoItems = new String[]{"相册", "拍照"};
    /**
     * Compressed avatar bytes handed to uploadImg.
     */
    private byte[] mContent = null;

    /**
     * Flat array of area records, each with ID, NAME and PARENT_ID, searched by getProCity.
     */
    private JSONArray mJsonObj;
    private String city_id ;
    /**
     * Display address, also handed to MineAddressActivity as its starting value.
     */
    private String defaultAddr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_person_info);
        initViews();
    }

    private void initViews() {
        context = this;
        ld = new LoadingDialog(context);
        city_id =SPUtils.get(context, "city_id", "").toString();
        iv_share_top_back = (ImageView) findViewById(R.id.iv_share_top_back);
        img_head = (CircularImage) findViewById(R.id.profile_image);
        Glider.getAvatarbitmap(context,img_head);
        ((TextView) findViewById(R.id.tv_share_top_title)).setText("个人信息");
        tv_info_name = (TextView) findViewById(R.id.tv_info_name);
        tv_mine_year = (TextView) findViewById(R.id.tv_mine_year);
        tv_mine_six = (TextView) findViewById(R.id.tv_mine_six);
        tv_location = (TextView) findViewById(R.id.tv_location);
        rl_mine_camera = (PercentRelativeLayout) findViewById(R.id.rl_mine_camera);
        rl_mine_name = (PercentRelativeLayout) findViewById(R.id.rl_mine_name);
        rl_mine_year = (PercentRelativeLayout) findViewById(R.id.rl_mine_year);
        rl_mine_six = (PercentRelativeLayout) findViewById(R.id.rl_mine_six);
        rl_mine_di = (PercentRelativeLayout) findViewById(R.id.rl_mine_di);
        iv_share_top_back.setOnClickListener(this);
        rl_mine_camera.setOnClickListener(this);
        rl_mine_name.setOnClickListener(this);
        rl_mine_year.setOnClickListener(this);
        rl_mine_six.setOnClickListener(this);
        rl_mine_di.setOnClickListener(this);
        setText();
        // Registers UpLoadResult as the upload callback before any upload can start.
        new OSSLoadPicUtil().setUploadCallBack(new UpLoadResult());
        initAlertUserHeadDialog();
        // Created after the dialog is built. This works because the dialog's handlers use
        // cropUtils only when an item is clicked.
        cropUtils = new ImageCropUtils(this);

        // With no stored address, the asset is parsed off the main thread. Otherwise the stored
        // text is shown directly.
        if (SPUtils.get(context, "address", "").toString().equals("")){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initJsonData();
                }
            }).start();
        }else {
            defaultAddr = SPUtils.get(context, "address", "").toString();
            tv_location.setText(defaultAddr);
        }
    }

    private void initJsonData() {
        try {
            InputStream is = getAssets().open("area_data.json");
            // Sizes the buffer from available() and reads the whole asset in one call before
            // decoding it as UTF-8.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            String json = new String(buffer, "utf-8");
            is.close();
            mJsonObj = new JSONArray(json);
            defaultAddr = getProCity(city_id);
            // Runs on the worker thread, so the label is updated through a post to the view's UI
            // thread.
            tv_location.post(new Runnable() {
                @Override
                public void run() {
                    tv_location.setText(defaultAddr);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Walks the records from last to first. It first finds the record whose ID matches (area),
     * then a later-scanned record whose ID is area's PARENT_ID (city), then one whose ID is city's
     * PARENT_ID (province), so parents must sit at lower indices than their children. For example,
     * province "X", city "Y", area "Z" gives "X Y Z". If the city name contains "X", it gives "X
     * Z". If the city's PARENT_ID is empty, it gives "Y Z".
     */
    private String getProCity(String id){
        StringBuilder builder = new StringBuilder();
        JSONObject area = null;
        JSONObject city = null;
        try {
            JSONObject pro = null;
            int arrayLength = mJsonObj.length();
            for(int i=arrayLength-1;i>=0;i--){
                JSONObject proJson = new JSONObject(mJsonObj.get(i).toString());
                if (proJson.getString("ID").equals(id)){
                    area = proJson;
                    // These two regions return their own name alone, with no city or province
                    // prefix.
                    if(area.getString("NAME").equals("香港")
                            ||area.getString("NAME").equals("澳门")){
                        return area.getString("NAME");
                    }
                }

                if (area != null && proJson.getString("ID").equals(area.getString("PARENT_ID"))){
                    city = proJson;
                }

                // A city with no parent is top-level, so the search stops and only city and area
                // names are used.
                if (area != null && city != null && city.getString("PARENT_ID").equals("")){
                    break;
                }

                if (area != null && city != null && proJson.getString("ID").equals(city.getString("PARENT_ID"))){
                    pro = proJson;
                    break;
                }
            }
            if(pro!=null) {
                builder.append(pro.getString("NAME"));
                if(!city.getString("NAME").contains(pro.getString("NAME"))){
                    builder.append(" ");
                    builder.append(city.getString("NAME"));
                }
            }else{
                // With no match for id, city stays null, the resulting exception is caught, and an
                // empty string is returned.
                builder.append(city.getString("NAME"));
            }
            if(area!= null){
                builder.append(" ");
                builder.append(area.getString("NAME"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder+"";
    }

    private void setText() {
        tv_info_name.setText(SPUtils.get(context, "u_nickName", "").toString());
        tv_mine_year.setText(SPUtils.get(context, "u_time_id", "").toString());
        // Only the stored value "1" shows male. Any other value, including an empty one, shows
        // female.
        if (SPUtils.get(context, "u_gender", "").toString().equals("1")) {
            tv_mine_six.setText("男");
        } else {
            tv_mine_six.setText("女");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share_top_back:
                finish();
                break;
            case R.id.rl_mine_camera:
                headDialog.show();
                break;
            case R.id.rl_mine_name:
                Intent intent = new Intent();
                intent.setClass(context, MineEditNameActivity.class);
                // Request codes are 1000 for name, 1007 for age, 1005 for gender and 1002 for
                // address. onActivityResult pairs each with its editor's own result code.
                startActivityForResult(intent, 1000);
                break;
            case R.id.rl_mine_year:
                Intent intent1 = new Intent();
                intent1.setClass(context, MineYearActivity.class);
                startActivityForResult(intent1, 1007);
                break;
            case R.id.rl_mine_six:
                Intent intent2 = new Intent();
                intent2.setClass(context, MineSixActivity.class);
                startActivityForResult(intent2, 1005);
                break;
            case R.id.rl_mine_di:
                Intent intent3 = new Intent();
                intent3.setClass(context, MineAddressActivity.class);
                intent3.putExtra("defaultAddr",defaultAddr);
                startActivityForResult(intent3, 1002);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch needs both the request code and that editor's success result code. It then
        // re-reads the new value the editor stored in SPUtils and sets a field-specific result
        // (10091 to 10094) for this screen.
        if (requestCode == 1000 && resultCode == 10001) {


            tv_info_name.setText(SPUtils.get(context, "u_nickName", "").toString());
            setResult(10091);
        } else if (requestCode == 1007 && resultCode == 10071) {
            tv_mine_year.setText(SPUtils.get(context, "u_time_id", "").toString());
            setResult(10092);
        } else if (requestCode == 1005 && resultCode == 10051) {
            if (SPUtils.get(context, "u_gender", "").toString().equals("1")) {
                tv_mine_six.setText("男");
            } else {
                tv_mine_six.setText("女");
            }
            setResult(10093);
        } else if (requestCode == 1002 && resultCode == 10021) {
            defaultAddr = SPUtils.get(context, "address", "").toString();
            tv_location.setText(defaultAddr);
            setResult(10094);
        }

        // The image cases below branch on requestCode; only a photo the camera took is cropped.
        switch (requestCode) {
            // A successful camera shot goes on to cropping, and the cropped image comes back as
            // CUT_CAMERA_RESULT.
            case OPEN_CAMERA:
                //打开相机上传图片：启动图片剪裁
                if (resultCode == RESULT_OK) {
                    cropUtils.cropBigPhotoByCamera(CUT_CAMERA_RESULT);
                }
                break;
            case CUT_CAMERA_RESULT:
                //从相机获取图片剪裁完成后，获取bitmap图片
                newBitmap = cropUtils.getBitmapByUri();
                if (newBitmap != null) {
                    // The bitmap is compressed to bytes (argument 200) before being uploaded.
                    mContent = CompressImage.compressBitmap2byte(newBitmap,200);
                    //上传至oss
                    uploadImg();
                } else return;
                break;
            case CUT_GALLERY_RESULT:
                //从相册获取图片剪裁完成后，获取bitmap图片
                if (data != null) {
                    newBitmap = cropUtils.getBitmapByIntent(data);
                    if (newBitmap == null) {
                        try {
                            // Falls back to decoding the returned URI (argument 400) when the crop
                            // result carries no bitmap. Decode failures only print a trace and
                            // leave newBitmap null.
                            newBitmap = GetBitmapFromUri.getBitmap(context, data.getData(), 400);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (newBitmap != null) {
                        mContent = CompressImage.compressBitmap2byte(newBitmap,200);
                        //上传至oss
                        uploadImg();
                    } else return;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes for camera, camera crop and gallery crop. They are used both when launching
     * and when matching in onActivityResult, and are distinct from the editor codes 1000, 1002,
     * 1005 and 1007.
     */
    private static final int OPEN_CAMERA = 0X101;
    private static final int CUT_CAMERA_RESULT = 0x102;
    private static final int CUT_GALLERY_RESULT = 0x103;

    private void uploadImg() {
        // The loading dialog stays up until UpLoadResult dismisses it in either outcome.
        ld.show();
        // File name and directory both come from the stored user id, so each upload targets that
        // user's avatar location.
        String picName = SPUtils.get(this, "u_id", "").toString();
        String dir = OSSFileUtil.getAvatarDir(SPUtils.get(this, "u_id", "").toString());
        OSSLoadPicUtil.uploadAvatar(this, dir, mContent, picName);
    }

    /**
     * 初始化修改头像的选择对话框
     */
    private void initAlertUserHeadDialog() {
        headDialog = new AlertDialog.Builder(this).
                setTitle("修改头像").
                setItems(photoItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses the chooser before launching the gallery or camera, so it is
                        // not left open on return.
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                cropUtils.openGalleryAndCropSmallPhoto(CUT_GALLERY_RESULT);
                                break;
                            case 1:
                                cropUtils.openCamera(OPEN_CAMERA);
                                break;
                        }
                    }
                }).create();
    }

    /**
     * Returns the MD5 digest of s's default-charset bytes as lowercase hex, or null if the
     * algorithm is unavailable.
     */
    private String md5(String s) {
        String s1 = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("md5");
            byte[] pathByte = md.digest(s.getBytes());//md5计算
            s1 = bytes20x(pathByte);  //将byte转16进制String
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s1;
    }

    public String bytes20x(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF drops sign extension and pads to two digits. For example, byte -1
            // gives "ff" and byte 10 gives "a", padded to "0a", so the output is twice the input
            // length.
            String tmp = Integer.toHexString(0xFF & b);
            if (tmp.length() == 1) {//每个字节8为，转为16进制标志，2个16进制位
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * Both outcomes dismiss the loading dialog first. Their view and toast work is wrapped in
     * runOnUiThread.
     */
    private class UpLoadResult implements OSSLoadPicUtil.UpLoadCallBack {
        @Override
        public void onSuccess() {
            ld.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Publishes the new avatar app-wide before Glider redraws the head, sets
                    // result 10090 and drops the local reference.
                    MApplication.avatarBitmap = newBitmap;
                    Glider.getAvatarbitmap(context,img_head);
                    newBitmap = null;
                    setResult(10090);
                    T.showShort(context, "头像修改成功！", 1);
                }
            });
        }

        @Override
        public void onError() {
            ld.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort(context, "头像修改失败!", 1);
                }
            });
        }
    }

    /**
     * Uses the external cache directory when external storage is mounted, otherwise the internal
     * cache. It returns a File for cachePath/uniqueName without creating it.
     */
    private File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }
}
