/*
 * Holds one praise entry of a message list: article id, creator id, image path, nickname, read
 * status, type, date, the article creator's id, and a numeric id. It can be built empty and filled
 * through setters, or filled through the nine-argument constructor.
 */
package cn.selnevex.bean;

public class MesPraise {
    private String article_id;
    private String create_user_id;
    private String img_path;
    private String u_nickName;
    private String read_status;
    /**
     * The only int field. It is 0 after the empty constructor until setId is called, and every
     * other field is a String.
     */
    private int id;
    private String type;
    private String create_date;
    private String article_create_user_id;

    /**
     * The String fields stay null and id stays 0 until the setters run.
     */
    public MesPraise() {
    }

    /**
     * Order: article id, creator id, image path, nickname, read status, id, type, date, article
     * creator id. The int id sits sixth, and the eight Strings around it can be swapped without a
     * compile error.
     */
    public MesPraise(String article_id, String create_user_id, String img_path, String u_nickName, String read_status, int id, String type, String create_date, String article_create_user_id) {
        this.article_id = article_id;
        this.create_user_id = create_user_id;
        this.img_path = img_path;
        this.u_nickName = u_nickName;
        this.read_status = read_status;
        this.id = id;
        this.type = type;
        this.create_date = create_date;
        this.article_create_user_id = article_create_user_id;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getCreate_user_id() {
        return create_user_id;
    }

    public void setCreate_user_id(String create_user_id) {
        this.create_user_id = create_user_id;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getU_nickName() {
        return u_nickName;
    }

    public void setU_nickName(String u_nickName) {
        this.u_nickName = u_nickName;
    }

    /**
     * The read status is kept as text. Any interpretation of it is left to the caller.
     */
    public String getRead_status() {
        return read_status;
    }

    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getArticle_create_user_id() {
        return article_create_user_id;
    }

    public void setArticle_create_user_id(String article_create_user_id) {
        this.article_create_user_id = article_create_user_id;
    }
}
