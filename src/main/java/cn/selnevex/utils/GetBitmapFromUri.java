/*
 * Decodes a picture from a content Uri in two passes. The first pass reads only the bounds to
 * choose a power-of-two sample size. The second pass opens the Uri again and decodes at that size.
 */
package cn.selnevex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从Uri获取图片
 */
public class GetBitmapFromUri {

    /** Decodes the picture behind uri, sampled down so its longer side is at most maxSize px. */
    public static Bitmap getBitmap(Context context, Uri uri, int maxSize) throws FileNotFoundException, IOException {
        if (uri == null) {
            throw new FileNotFoundException("no uri");
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight. It also uses up the stream, so a fresh one is opened for the real decode.
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // For example, with a longer side of 3000 and maxSize 1000: 3000 > 1000 gives 2, 1500 >
        // 1000 gives 4, and 750 stops the loop, so sampleSize is 4.
        while (longer / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }
}
