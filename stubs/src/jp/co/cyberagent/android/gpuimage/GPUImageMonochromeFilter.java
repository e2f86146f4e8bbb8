// Stand-in for the GPU image filter of the same name (jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMonochromeFilter extends GPUImageFilter {
}
