package cn.selnevex.bean;

/**
 * One comment preview inside a HomeShare ("comment" array), filled by Gson.
 */
public class Comment {
    private String user_name;
    private String context;

    public String getUser_name() {
        return user_name;
    }

    public String getContext() {
        return context;
    }
}
