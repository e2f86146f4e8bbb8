// Stand-in for the GPU image base filter (jp.co.cyberagent.android.gpuimage.GPUImageFilter); it holds no shader.
package jp.co.cyberagent.android.gpuimage;

/** An image filter; the base one leaves the image as it is. */
public class GPUImageFilter {
    public GPUImageFilter() {
    }
}
