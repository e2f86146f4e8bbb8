package cn.selnevex.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * Avatar pictures: camera shot then crop to a file, or gallery pick cropped small and returned in
 * the result. The files live in the app's external cache folder.
 */
public class ImageCropUtils {
    private Activity activity;
    private File cameraFile, cropFile;

    public ImageCropUtils(Activity activity) {
        this.activity = activity;
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        cameraFile = new File(dir, "avatar_camera.jpg");
        cropFile = new File(dir, "avatar_crop.jpg");
    }

    /** Takes a photo into cameraFile. */
    public void openCamera(int requestCode) {
        cameraFile.getParentFile().mkdirs();
        cameraFile.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Crops the camera photo to a square in cropFile; does nothing when no photo was taken. */
    public void cropBigPhotoByCamera(int requestCode) {
        cropFile.delete();
        if (!cameraFile.exists()) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(cameraFile), "image/*");
        putCropExtras(intent, 600);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /** The cropped camera photo, null when there is none. */
    public Bitmap getBitmapByUri() {
        return BitmapFactory.decodeFile(cropFile.getPath());
    }

    /** Picks a picture from the gallery, cropped to a small square returned as "data". */
    public void openGalleryAndCropSmallPhoto(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        putCropExtras(intent, 200);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The bitmap a crop returned in its "data" extra, null when absent. */
    public Bitmap getBitmapByIntent(Intent data) {
        Bundle extras = data.getExtras();
        Object bitmap = extras == null ? null : extras.get("data");
        return bitmap instanceof Bitmap ? (Bitmap) bitmap : null;
    }

    private void putCropExtras(Intent intent, int size) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
    }
}
