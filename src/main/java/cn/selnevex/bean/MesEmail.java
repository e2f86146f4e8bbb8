/*
 * Holds one message-thread entry as eleven strings. They cover two parallel sets of user fields
 * (id, nickname, icon, one set prefixed to_), the message id, its content and creation time, and
 * two sum fields. It can be built empty and filled through setters, or filled through the
 * eleven-argument constructor.
 */
package cn.selnevex.bean;

public class MesEmail {
    /**
     * The to_ fields and the unprefixed u_ fields are stored separately. Nothing in the class
     * links or compares them.
     */
    private String to_u_icon;
    private String u_icon;
    private String sms_id;
    private String u_id;
    private String u_nickname;
    private String create_time;
    private String to_u_id;
    private String to_u_nickname;
    /**
     * Both sums are held as text. Any numeric use needs parsing by the caller.
     */
    private String unread_sum;
    private String id_sum;
    private String content;

    /**
     * Every field stays null until its setter is called.
     */
    public MesEmail() {
    }

    /**
     * Eleven positional Strings in this order: to_u_icon, u_icon, sms_id, u_id, u_nickname,
     * create_time, to_u_id, to_u_nickname, unread_sum, id_sum, content. Swapping any two compiles
     * without error.
     */
    public MesEmail(String to_u_icon, String u_icon, String sms_id, String u_id, String u_nickname, String create_time, String to_u_id, String to_u_nickname, String unread_sum, String id_sum, String content) {
        this.to_u_icon = to_u_icon;
        this.u_icon = u_icon;
        this.sms_id = sms_id;
        this.u_id = u_id;
        this.u_nickname = u_nickname;
        this.create_time = create_time;
        this.to_u_id = to_u_id;
        this.to_u_nickname = to_u_nickname;
        this.unread_sum = unread_sum;
        this.id_sum = id_sum;
        this.content = content;
    }

    public String getTo_u_icon() {
        return to_u_icon;
    }

    public void setTo_u_icon(String to_u_icon) {
        this.to_u_icon = to_u_icon;
    }

    public String getU_icon() {
        return u_icon;
    }

    public void setU_icon(String u_icon) {
        this.u_icon = u_icon;
    }

    public String getSms_id() {
        return sms_id;
    }

    public void setSms_id(String sms_id) {
        this.sms_id = sms_id;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_nickname() {
        return u_nickname;
    }

    public void setU_nickname(String u_nickname) {
        this.u_nickname = u_nickname;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getTo_u_id() {
        return to_u_id;
    }

    public void setTo_u_id(String to_u_id) {
        this.to_u_id = to_u_id;
    }

    public String getTo_u_nickname() {
        return to_u_nickname;
    }

    public void setTo_u_nickname(String to_u_nickname) {
        this.to_u_nickname = to_u_nickname;
    }

    public String getUnread_sum() {
        return unread_sum;
    }

    public void setUnread_sum(String unread_sum) {
        this.unread_sum = unread_sum;
    }

    public String getId_sum() {
        return id_sum;
    }

    public void setId_sum(String id_sum) {
        this.id_sum = id_sum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
