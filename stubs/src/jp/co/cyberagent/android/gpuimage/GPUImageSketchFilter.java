// Stand-in for the GPU image filter of the same name (jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSketchFilter extends GPUImageFilter {
}
