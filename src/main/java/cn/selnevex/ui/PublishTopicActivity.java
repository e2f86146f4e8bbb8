/*
 * Collects text and images for a topic post, uploads the images and then posts the topic to the
 * server. Images live in the shared MApplication.selectedImage list, and the grid opens the image
 * chooser for a result and refreshes when it returns. Publishing runs in two stages: PublishUtil
 * uploads the images first, and its success callback calls publish, which builds the request from
 * the upload's name and path arrays. finishPubTopic ends the screen in one of two ways: it
 * broadcasts PUBLISH_END_ACTION after a successful post, or it reopens the label screen with the
 * chosen label and text. A guide overlay is shown on the first visit.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.adapter.PublishFilterTopAdapter;
import cn.selnevex.application.MApplication;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.CheckText;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.KeyBoardUtils;
import cn.selnevex.utils.PublishUtil;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.utils.UserUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishTopicActivity extends BaseActivity implements View.OnClickListener {


    private Context context;
    private EditText etContent;
    private GridView gvImages;
    private PublishFilterTopAdapter publishFilterTopAdapter;
    /**
     * Created only in the image branch of pubTopic. publish reads its image_name and image_path
     * arrays only when selectedImage is non-empty, which is the same case that creates this
     * object.
     */
    private PublishUtil uploadPubImgUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic);
        init();
        initGreenhandView();
        addListener();
    }

    private void initGreenhandView() {
        final View greenhandView = findViewById(R.id.view_publish_topic);

        /* 新手引导页 */
        greenhandView.setBackgroundResource(R.drawable.greenhand_pubtopic);
        // The tag is stored as soon as the overlay is shown, not when it is dismissed, so leaving
        // without tapping it still counts as seen.
        if (!UserUtils.hasUserTag(context, "publishTopic")) {
            UserUtils.putUserTag(context, "publishTopic");        // 保存标记
            greenhandView.setVisibility(View.VISIBLE);
            greenhandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    greenhandView.setVisibility(View.GONE);
                    greenhandView.setEnabled(false);
                }
            });
        } else {
            greenhandView.setVisibility(View.GONE);
            greenhandView.setEnabled(false);
        }
    }

    private void init() {
        context = this;
        ImageView ivBack = (ImageView) findViewById(R.id.iv_pub_topic_back);
        ivBack.setOnClickListener(this);
        TextView tvPublish = (TextView) findViewById(R.id.tv_pub_topic_pub);
        tvPublish.setOnClickListener(this);
        gvImages = (GridView) findViewById(R.id.gv_pub_topic_images);
        etContent = (EditText) findViewById(R.id.et_pub_topic_content);
        // Prefills the text from a "topicContent" extra, the same key that finishPubTopic(false)
        // hands to the label screen.
        if (getIntent().hasExtra("topicContent"))
            etContent.setText(getIntent().getStringExtra("topicContent"));

        publishFilterTopAdapter = new PublishFilterTopAdapter(context, MApplication.selectedImage, R.drawable.pub_img_add, R.layout.item_quye_shareimg, MApplication.MAXIMGSIZE);
        gvImages.setAdapter(publishFilterTopAdapter);
    }

    private void addListener() {
        ((View) etContent.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etContent.requestFocus();
                KeyBoardUtils.openKeybord(etContent, context);
            }
        });
        // Every grid cell, whether an image or the add cell, closes the keyboard and opens the
        // chooser.
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyBoardUtils.closeKeybord(etContent, context);
                toChoseImg();
            }
        });
    }

    private void toChoseImg() {
        Intent intent = new Intent(context, PublishChoseActivity.class);
        intent.putExtra("pubTopic", "pubTopic");
        // Request code 162 is the value onActivityResult checks before refreshing the grid.
        startActivityForResult(intent, 162);
    }

    /**
     * 结束发布
     */
    public void finishPubTopic(boolean isPub) {
        if (isPub) {
            // The "save" extra is stored under "used_Lable" only after a successful post and only
            // when it is non-null.
            if (getIntent().hasExtra("save") && getIntent().getStringExtra("save") != null) {
                SPUtils.put(context, "used_Lable", getIntent().getStringExtra("save"));
           }
            Intent intent = new Intent("PUBLISH_END_ACTION");
            intent.putExtra("publish_topic", "publish_topic");
            sendBroadcast(intent);
        }else{
            // Going back reopens the label screen with the same "selectedLable" extra, so the
            // chosen label is kept.
            Intent backIntent = new Intent(context,PublishChoseLableActivity.class);
            backIntent.putExtra("selectedLable",getIntent().getStringExtra("selectedLable"));
            // The text is passed back only when CheckText.isEmpty returns true, the same result
            // pubTopic requires before it will publish.
            if(CheckText.isEmpty(etContent.getText().toString()))
                backIntent.putExtra("topicContent",etContent.getText().toString());
            startActivity(backIntent);
        }
        // Both outcomes close this screen.
        finish();
    }

    /**
     * 发布话题
     */
    private void pubTopic() {
        // A false result from CheckText.isEmpty shows the content-required toast and stops here;
        // publishing goes ahead only when it returns true.
        if (!CheckText.isEmpty(etContent.getText().toString())) {
            T.showShort(context, "话题内容不能为空", 1);
        } else {
            KeyBoardUtils.closeKeybord(etContent, context);
            showLoading();
            // Without images the upload stage is skipped and the topic is posted directly, with
            // "#" in both image fields.
            if (MApplication.selectedImage.size() == 0) {
                publish();
            } else {
                uploadPubImgUtil = new PublishUtil(context);
                uploadPubImgUtil.setOnUploadResultListener(new PublishUtil.OnUploadResultListener() {
                    @Override
                    public void onSuccess() {
                        publish();
                    }

                    @Override
                    public void onFailed() {
                        // The failure path posts its toast and the loading reset to the UI thread.
                        // Until that runs, the loading indicator stays up, and no topic is posted.
                        PublishTopicActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                T.showShort(context, "图片上传失败", 1);
                                cancelLoading();
                            }
                        });
                    }
                });
                uploadPubImgUtil.startUpload();
            }
        }
    }

    private void publish() {
        try {

            String img_name = "#";
            String image_path = "#";
            if (MApplication.selectedImage.size() > 0) {
                StringBuffer sbName = new StringBuffer();
                StringBuffer sbPath = new StringBuffer();
                for (int i = 0; i < uploadPubImgUtil.image_name.length; ++i) {
                    sbName.append(uploadPubImgUtil.image_name[i]).append(",");
                }
                for (int i = 0; i < uploadPubImgUtil.image_path.length; ++i) {
                    sbPath.append(uploadPubImgUtil.image_path[i]).append(",");
                }
                // Each loop appends a comma after every entry, so the last character is dropped;
                // for example, names a and b build "a,b," and then become "a,b".
                img_name = sbName.substring(0, sbName.length() - 1);  //去掉最后一个逗号
                image_path = sbPath.substring(0, sbPath.length() - 1);  //去掉最后一个逗号
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
            params.put("context", etContent.getText().toString());
            // fun_id is the "id" field of the JSON string in the "selectedLable" extra. A parse
            // failure here lands in the outer catch, so no request is sent.
            params.put("fun_id", new org.json.JSONObject(getIntent().getStringExtra("selectedLable")).getString("id"));
            params.put("img_name",img_name);
            params.put("image_path",image_path);

            Fun.postStrRequest("/share/addTopic", params, new Fun.FunCallBack() {
                @Override
                public void onResponse(String response) {
                    cancelLoading();
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // TipResponse maps the response code to a message, and success is detected
                        // by comparing that message text.
                        message = TipResponse.getTip(jsonObject.getString("code"));
                        if (message.equals("操作成功")) {
                            finishPubTopic(true);
                        }else{
                            T.showShort(context,message,1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // On a request error the mapped message is shown and loading is hidden, while
                    // the screen stays open.
                    T.showShort(context, TipError.getTip(error.toString()), 1);
                    cancelLoading();
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grid is refreshed for request 162 whatever the result code, including when the
        // chooser is cancelled.
        if (requestCode == 162) {
            publishFilterTopAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pub_topic_back:
                finishPubTopic(false);
                break;
            case R.id.tv_pub_topic_pub:
                pubTopic();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back works like the back arrow and returns to the label screen. It also hides the
            // loading indicator in case a post is still running.
            finishPubTopic(false);
            cancelLoading();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
