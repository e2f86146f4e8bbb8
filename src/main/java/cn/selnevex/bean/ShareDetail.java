/*
 * Holds one shared post as a plain mutable bean: int counts for comments, views, praises and
 * stamps, text fields for the time, author and content, an image array, a list of ShareComment
 * entries and the two flags isPraise and isStamp. Values come in through the full constructor, or
 * through the setters after the empty one, and go out unchanged through the getters; nothing is
 * checked or derived.
 */
package cn.selnevex.bean;

import java.util.ArrayList;

public class ShareDetail {

    /**
     * The four counts are plain ints with no bounds check; the empty constructor leaves them at 0.
     */
    private int comment_number;
    private int browser_number;
    private int praise_number;
    private int stamp_number;
    /**
     * Kept as the raw string it was given; no date parsing happens here.
     */
    private String create_time;
    private String userAcatar;
    private String userName;
    private String user_id;
    private String context;
    private String name;
    private String id;
    private boolean isPraise;
    private boolean isStamp;
    /**
     * Stored by reference: the constructor and setter keep the caller's array, and getImages hands
     * back that same array, so an edit on either side shows in both.
     */
    private String[] images;
    private ArrayList<ShareComment> praiselist;

    /**
     * Leaves every String, the array and the list null and both flags false until the setters run.
     */
    public ShareDetail() {
    }

    /**
     * Argument order differs from field order: the images and the list come first, then the counts
     * as comment, browser, praise, stamp, then the five strings, and the two flags last.
     */
    public ShareDetail(String[] images, ArrayList<ShareComment> praiselist, int comment_number, int browser_number, int praise_number, int stamp_number, String create_time, String userAcatar, String userName, String user_id, String context, String name, String id, boolean isPraise, boolean isStamp) {
        this.images = images;
        this.praiselist = praiselist;
        this.comment_number = comment_number;
        this.browser_number = browser_number;
        this.praise_number = praise_number;
        this.create_time = create_time;
        this.userAcatar = userAcatar;
        this.userName = userName;
        this.user_id = user_id;
        this.context = context;
        this.name = name;
        this.id = id;
        this.isPraise = isPraise;
        this.isStamp = isStamp;
        this.stamp_number = stamp_number;
    }

    public int getStamp_number() {
        return stamp_number;
    }

    public void setStamp_number(int stamp_number) {
        this.stamp_number = stamp_number;
    }

    /**
     * Bean-style boolean accessor, so the property reads as stamp (isStamp/setStamp); praise
     * follows the same pattern below.
     */
    public boolean isStamp() {
        return isStamp;
    }

    public void setStamp(boolean stamp) {
        isStamp = stamp;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public ArrayList<ShareComment> getPraiselist() {
        return praiselist;
    }

    public void setPraiselist(ArrayList<ShareComment> praiselist) {
        this.praiselist = praiselist;
    }

    public int getComment_number() {
        return comment_number;
    }

    public void setComment_number(int comment_number) {
        this.comment_number = comment_number;
    }

    public int getBrowser_number() {
        return browser_number;
    }

    public void setBrowser_number(int browser_number) {
        this.browser_number = browser_number;
    }

    public int getPraise_number() {
        return praise_number;
    }

    public void setPraise_number(int praise_number) {
        this.praise_number = praise_number;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUserAcatar() {
        return userAcatar;
    }

    public void setUserAcatar(String userAcatar) {
        this.userAcatar = userAcatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }
}
