package cn.selnevex.bean;

/**
 * User info of the record page header.
 */
public class RecodeUserInfo {
    private String u_avatar;

    public void setU_avatar(String u_avatar) {
        this.u_avatar = u_avatar;
    }
}
