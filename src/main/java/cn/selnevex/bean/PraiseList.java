package cn.selnevex.bean;

/**
 * A user who praised or stamped a share (praiselist / stamplist of the share detail), filled by
 * Gson.
 */
public class PraiseList {
    private String user_id;
    private String user_name;
    private String user_avatar;
    private String create_time;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getCreate_time() {
        return create_time;
    }
}
