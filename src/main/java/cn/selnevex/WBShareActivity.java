/*
 * Empty subclass giving the share callback activity a class in this package.
 */
package cn.selnevex;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{

}
