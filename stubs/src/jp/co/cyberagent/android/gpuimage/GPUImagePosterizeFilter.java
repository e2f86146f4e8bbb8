// Stand-in for the GPU image filter of the same name (jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter).
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {
}
