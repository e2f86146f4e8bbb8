// Stand-in for the share SDK's image content (com.umeng.socialize.media.UMImage).
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, given as a drawable resource or a URL. */
public class UMImage {
    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }
}
