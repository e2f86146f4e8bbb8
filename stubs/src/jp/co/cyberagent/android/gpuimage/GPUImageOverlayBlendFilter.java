// Stand-in for the GPU image filter of the same name (jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOverlayBlendFilter extends GPUImageFilter {
}
