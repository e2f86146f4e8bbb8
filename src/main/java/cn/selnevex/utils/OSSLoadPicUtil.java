package cn.selnevex.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.selnevex.application.MApplication;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Uploads pictures to Aliyun OSS with the bucket, endpoint and keys of MApplication (from
 * /share/init). The object key is dir + name.
 */
public class OSSLoadPicUtil {
    /** One slot for the whole app: the last registration wins. */
    private static UpLoadCallBack upLoadCallBack;

    public interface UpLoadCallBack {
        void onSuccess();

        void onError();
    }

    public void setUploadCallBack(UpLoadCallBack callBack) {
        upLoadCallBack = callBack;
    }

    public static void uploadPic(Context context, String dir, byte[] data, String name) {
        upload(context, dir + name, data);
    }

    /** Same key for every upload of a user, so the new avatar replaces the old one. */
    public static void uploadAvatar(Context context, String dir, byte[] data, String name) {
        upload(context, dir + name, data);
    }

    private static void upload(Context context, String objectKey, byte[] data) {
        final UpLoadCallBack callBack = upLoadCallBack;
        try {
            ClientConfiguration conf = new ClientConfiguration();
            String host = Uri.parse(MApplication.endPoint).getHost();
            // With an IP endpoint the SDK has no Host header to send unless it is given one.
            if (host != null && host.matches("[0-9.]+")) {
                conf.setIpWithHeader(MApplication.bucketName + "." + host);
            }
            OSSClient oss = new OSSClient(context.getApplicationContext(), MApplication.endPoint,
                    new OSSPlainTextAKSKCredentialProvider(MApplication.accessKeyId, MApplication.accessKeySecret), conf);
            oss.asyncPutObject(new PutObjectRequest(MApplication.bucketName, objectKey, data),
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            deliver(callBack, true);
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientException,
                                              ServiceException serviceException) {
                            L.i("OSSLoadPicUtil", String.valueOf(clientException != null ? clientException : serviceException));
                            deliver(callBack, false);
                        }
                    });
        } catch (Exception e) {
            // No OSS settings yet (null endpoint) or settings the SDK refuses.
            L.i("OSSLoadPicUtil", e.toString());
            deliver(callBack, false);
        }
    }

    /** The SDK answers on its own threads; the callbacks show toasts, so they run on the UI thread. */
    private static void deliver(final UpLoadCallBack callBack, final boolean success) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callBack.onSuccess();
                } else {
                    callBack.onError();
                }
            }
        });
    }
}
