// Stand-in for the GPU image filter renderer (jp.co.cyberagent.android.gpuimage.GPUImage); nothing is rendered, the result is a copy of the image.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/** Applies a filter to one image. */
public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A copy of the image given to setImage, or null if none was given. */
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null) return null;
        return image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, true);
    }
}
