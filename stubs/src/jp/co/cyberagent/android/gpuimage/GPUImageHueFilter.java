// Stand-in for the GPU image filter of the same name (jp.co.cyberagent.android.gpuimage.GPUImageHueFilter).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {
}
