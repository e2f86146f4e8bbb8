// Stand-in for the GPU image filter of the same name (jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOpacityFilter extends GPUImageFilter {
}
