/*
 * Holds one topic comment in public String fields, including a review_ group naming another user
 * and id, plus an img_url array.
 */
package cn.selnevex.bean;

public class TopicDetailComment {

    public String id;
    public String create_date;
    public String userAvatar;
    public String context;
    public String review_id;
    public String review_user_id;
    public String review_userName;
    public String review_userAvatar;
    public String userName;
    public String type;
    public String create_user_id;

    public String[] img_url;
}
