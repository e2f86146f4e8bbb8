package cn.selnevex.bean;

/**
 * One private message. from is not in the JSON: 0 = sent by me (right), 1 = by the other user
 * (left).
 */
public class MesEmailDetail {
    private String u_icon;
    private String u_id;
    private String create_time;
    private String content;
    private int from;

    public MesEmailDetail() {
    }

    public MesEmailDetail(String u_icon, String u_id, String create_time, String content, int from) {
        this.u_icon = u_icon;
        this.u_id = u_id;
        this.create_time = create_time;
        this.content = content;
        this.from = from;
    }

    public String getU_icon() {
        return u_icon;
    }

    public String getU_id() {
        return u_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
