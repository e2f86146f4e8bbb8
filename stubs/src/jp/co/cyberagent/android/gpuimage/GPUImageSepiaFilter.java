// Stand-in for the GPU image filter of the same name (jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {
}
