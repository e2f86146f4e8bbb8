// Stand-in for the share SDK's platform key setup (com.umeng.socialize.PlatformConfig); no platform is contacted, so keys are not kept.
package com.umeng.socialize;

/** Platform app keys; no-ops here. */
public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
