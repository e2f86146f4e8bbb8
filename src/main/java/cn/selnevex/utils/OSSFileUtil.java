/*
 * Builds object names and directory prefixes for uploaded pictures.
 */
package cn.selnevex.utils;

import java.util.UUID;

public class OSSFileUtil {

    /**
     * 含_的图片名称
     */
    public static String getRealName() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        long currenttime = System.currentTimeMillis();
        // The result is a 32-character UUID with the dashes removed, an underscore, then the
        // current time in milliseconds.
        String realName = (new StringBuilder(String.valueOf(uuid))).append("_").append(currenttime).toString();
        return realName;
    }
    
    public static String getImageDir(String realName){
    	char dir1;
        char dir2;
        int hash = realName.hashCode();
        String hashstr = Integer.toHexString(hash);
        // A 7-digit hex hash skips its first digit: 0x1a2b3c4 gives "1a2b3c4" and the path "a/2/";
        // with 8 digits the first two are used.
        if (hashstr.length() == 7) {
            dir1 = hashstr.charAt(1);
            dir2 = hashstr.charAt(2);
        } 
        else {
            dir1 = hashstr.charAt(0);
            dir2 = hashstr.charAt(1);
        }
        String path = (new StringBuilder(String.valueOf(dir1))).append("/").append(dir2).append("/").toString();
        return path;
    }


    /**
     * Returns the same prefix whatever userID is.
     */
    public static String getAvatarDir(String userID){
        return "user_avatar/";
    }
}
