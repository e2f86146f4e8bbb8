// Stand-in for the share SDK's Weibo callback screen (com.umeng.socialize.media.WBShareCallBackActivity); no share ever returns to it here.
package com.umeng.socialize.media;

import android.app.Activity;

/** Screen the Weibo app would return to after a share. */
public class WBShareCallBackActivity extends Activity {
}
