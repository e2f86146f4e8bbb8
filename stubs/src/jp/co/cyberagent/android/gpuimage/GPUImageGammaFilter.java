// Stand-in for the GPU image filter of the same name (jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {
}
