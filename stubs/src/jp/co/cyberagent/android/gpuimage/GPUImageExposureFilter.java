// Stand-in for the GPU image filter of the same name (jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
}
