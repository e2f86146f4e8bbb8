/*
 * Keeps per-user flags in one preference string under USERS by appending u_id plus a key. initUser
 * loads u_id and must run first; before that u_id is null and concatenation writes "null" plus the
 * key.
 */
package cn.selnevex.utils;

import android.content.Context;

public class UserUtils {
    private static String u_id;             //用来分辨每个用户的标识，可用作用户的key
    public static final String USERS="greenhand";
    public static final String MY_TOPIC ="myTopic";
    public static final String TOPIC_DETAIL ="topicDetail";
    public static final String PUBLISH_TOPIC ="publishTopic";
    public static final String JOIN_TOPIC ="joinTopic";
    public static final String SHARE_DETAIL ="shareDetail";

    public static void initUser(Context context){
        u_id=SPUtils.get(context,"u_id","").toString();
        // Creates the USERS entry as an empty string if absent, so later reads and appends start
        // from a defined value.
        if(!SPUtils.contains(context,USERS)){
            SPUtils.put(context,USERS,"");
        }
    }
    /**
     * Appends without a separator, and calling it twice stores the tag twice; for example, u_id
     * "12" with MY_TOPIC adds "12myTopic".
     */
    public static void putUserTag(Context context,String key){
        String oldUsers=SPUtils.get(context,USERS,"").toString();                //获取旧的用户标识
        SPUtils.put(context,USERS,oldUsers+u_id+key);                //保存新用户的唯一标识(旧的标识+当前用户标识)
    }
    /**
     * Substring test on the joined string, so the tag is found wherever it occurs, including
     * across the boundary of two appended tags.
     */
    public static boolean hasUserTag(Context context,String key){
        return getUserTag(context).contains(u_id+key);    //判断是否有该用户的唯一标识
    }
    public static String getUserTag(Context context){
        return SPUtils.get(context,USERS,"").toString();
    }
}
