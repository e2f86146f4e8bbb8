/*
 * Holds one shared post: its image list, text, author id, name and avatar, creation time, and
 * comment, browse and praise counts as strings, plus whether it is praised. The data can come
 * through the twelve-argument constructor or through setters after the empty constructor, and it
 * is read through the getters.
 */
package cn.selnevex.bean;

public class ActiveShareList {
    /**
     * The array is stored as given, not copied, so the constructor, setImages and getImages all
     * share it with the caller. Changes on either side show through.
     */
    private String[] images;
    private String comment_number;
    private String create_time;
    private String userAcatar;
    private String userName;
    private String browse_number;
    private String user_id;
    private String context;
    private String name;
    private String id;
    private String praise_number;
    /**
     * The only non-String field. Its accessors are isPraise() and setPraise(), not a getter named
     * after the field.
     */
    private boolean isPraise;

    /**
     * Of the twelve parameters, eleven are positional Strings after the array, so a swapped pair
     * still compiles. The order is images, comment count, create time, avatar, user name, browse
     * count, user id, text, name, id, praise count, isPraise.
     */
    public ActiveShareList(String[] images, String comment_number, String create_time, String userAcatar,
                           String userName, String browse_number, String user_id, String context, String name,
                           String id, String praise_number, boolean isPraise) {
        this.images = images;
        this.comment_number = comment_number;
        this.create_time = create_time;
        this.userAcatar = userAcatar;
        this.userName = userName;
        this.browse_number = browse_number;
        this.user_id = user_id;
        this.context = context;
        this.name = name;
        this.id = id;
        this.praise_number = praise_number;
        this.isPraise = isPraise;
    }

    /**
     * Leaves the references null and isPraise false until the setters run.
     */
    public ActiveShareList() {

    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getComment_number() {
        return comment_number;
    }

    public void setComment_number(String comment_number) {
        this.comment_number = comment_number;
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

    public String getBrowse_number() {
        return browse_number;
    }

    public void setBrowse_number(String browse_number) {
        this.browse_number = browse_number;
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

    public String getPraise_number() {
        return praise_number;
    }

    public void setPraise_number(String praise_number) {
        this.praise_number = praise_number;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }
}
