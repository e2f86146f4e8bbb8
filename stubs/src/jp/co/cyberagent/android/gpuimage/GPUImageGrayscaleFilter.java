// Stand-in for the GPU image filter of the same name (jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
