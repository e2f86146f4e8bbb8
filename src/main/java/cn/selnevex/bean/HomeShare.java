/*
 * Data holder for one share card, with its fields filled from the JSON by name. Only the praise
 * and stamp counts and the isPraise and isStamp flags have setters; the other fields are only read
 * once filled.
 */
package cn.selnevex.bean;

/**
 * A share card of the home channel and classify lists, filled by Gson. The field names are the
 * JSON keys; the boolean accessors drop the "is" prefix as in ShareDetail.
 */
public class HomeShare {
    private String id;
    private String user_id;
    private String userName;
    private String userAcatar;
    private String name;
    private String secondFunID;
    private String context;
    private String create_time;
    /**
     * images and comment stay null when the JSON lacks the key.
     */
    private String[] images;
    private Comment[] comment;
    /**
     * The counters default to 0 when absent.
     */
    private int browse_number;
    private int comment_number;
    private int praise_number;
    private int stamp_number;
    /**
     * The fields keep the JSON names isPraise and isStamp, while isPraise() and setPraise() drop
     * the prefix.
     */
    private boolean isPraise;
    private boolean isStamp;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAcatar() {
        return userAcatar;
    }

    public String getName() {
        return name;
    }

    public String getSecondFunID() {
        return secondFunID;
    }

    public String getContext() {
        return context;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String[] getImages() {
        return images;
    }

    public Comment[] getComment() {
        return comment;
    }

    public int getBrowse_number() {
        return browse_number;
    }

    public int getComment_number() {
        return comment_number;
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

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }

    public boolean isStamp() {
        return isStamp;
    }

    public void setStamp(boolean stamp) {
        isStamp = stamp;
    }
}
