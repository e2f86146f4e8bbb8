package cn.selnevex.bean;

/**
 * One comment row of a share's comment list, filled by Gson. img_url is "#" when the comment has
 * no image; type is "1" for a comment on the share and "2" for a reply.
 */
public class CommentList {
    private String id;
    private String context;
    private String create_date;
    private String create_user_id;
    private String userName;
    private String userAvatar;
    private String img_url;
    private String type;
    private String review_userName;

    public String getId() {
        return id;
    }

    public String getContext() {
        return context;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getCreate_user_id() {
        return create_user_id;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getType() {
        return type;
    }

    public String getReview_userName() {
        return review_userName;
    }
}
