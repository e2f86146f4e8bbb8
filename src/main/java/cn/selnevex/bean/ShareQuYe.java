/*
 * Data holder for one share in a user's history. It is set field by field through its setters and
 * read by ShareListAdapter to bind a row. Besides the counters and text, it carries the image
 * paths, the names of the praising users as one comma-terminated string, and the last comment
 * split into name and text.
 */
package cn.selnevex.bean;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * One share of a user's history list, filled by hand from the JSON. nickName joins the praising
 * users' names with a trailing comma ("a,b,"); comm_name and comm_context hold the last comment,
 * or null when there is none.
 */
public class ShareQuYe {
    private String id;
    private String name;
    private String context;
    private String create_time;
    /**
     * ShareListAdapter shows the counters with a label in front, so praise_number 3 shows as "赞
     * 3".
     */
    private int browse_number;
    private int comment_number;
    private int praise_number;
    private int stamp_number;
    /**
     * ShareListAdapter calls toArray on this list, so it must be set, even if empty, before the
     * row is bound.
     */
    private ArrayList<String> images;
    /**
     * An empty or null value hides the praise line; otherwise the adapter cuts the last character,
     * so "a," shows as "a".
     */
    private String nickName;
    private JSONArray commArray;
    private String comm_context;
    /**
     * A null comm_name hides the comment line even when comm_context is set.
     */
    private String comm_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getBrowse_number() {
        return browse_number;
    }

    public void setBrowse_number(int browse_number) {
        this.browse_number = browse_number;
    }

    public int getComment_number() {
        return comment_number;
    }

    public void setComment_number(int comment_number) {
        this.comment_number = comment_number;
    }

    public int getPraise_number() {
        return praise_number;
    }

    public void setPraise_number(int praise_number) {
        this.praise_number = praise_number;
    }

    public int getStamp_number() {
        return stamp_number;
    }

    public void setStamp_number(int stamp_number) {
        this.stamp_number = stamp_number;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setCommArray(JSONArray commArray) {
        this.commArray = commArray;
    }

    public String getComm_context() {
        return comm_context;
    }

    public void setComm_context(String comm_context) {
        this.comm_context = comm_context;
    }

    public String getComm_name() {
        return comm_name;
    }

    public void setComm_name(String comm_name) {
        this.comm_name = comm_name;
    }
}
