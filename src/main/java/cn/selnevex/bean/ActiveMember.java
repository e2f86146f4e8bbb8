/*
 * Holds one member's id, icon and nickname as strings. There is only the three-argument
 * constructor, so every instance starts with all three values supplied.
 */
package cn.selnevex.bean;

public class ActiveMember {
    private String u_id;
    private String u_icon;
    private String u_nickName;

    public ActiveMember(String u_id, String u_icon, String u_nickName) {
        this.u_id = u_id;
        this.u_icon = u_icon;
        this.u_nickName = u_nickName;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_icon() {
        return u_icon;
    }

    public void setU_icon(String u_icon) {
        this.u_icon = u_icon;
    }

    public String getU_nickName() {
        return u_nickName;
    }

    public void setU_nickName(String u_nickName) {
        this.u_nickName = u_nickName;
    }
}
