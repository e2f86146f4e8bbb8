/*
 * Public-field record of one topic with no methods. The two counts default to 0 and the other
 * fields default to null until assigned.
 */
package cn.selnevex.bean;

public class HomeTopic {
    public String user_id;
    public int browse_number;
    public String id;
    public int join_number;
    public String topic_create_time;
    public String content;
    public String fun_name;
    public String fun_id;
    public String[] images;
    public String userName;
    public String userAcatar;
    public String time;
}
