// Stand-in for the share SDK's platform enum (com.umeng.socialize.bean.SHARE_MEDIA); toString() gives the constant name.
package com.umeng.socialize.bean;

/** Share and sign-in platforms named by the app. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
