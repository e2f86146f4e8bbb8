// Stand-in for the GPU image filter of the same name (jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {
}
