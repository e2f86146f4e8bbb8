/*
 * Holds one activity entry as six strings: its name, type, id, image URL, and attendance and
 * article counts kept as text. The constructor fills every field, and each field has a plain
 * getter and setter.
 */
package cn.selnevex.bean;

public class Active {
    private String act_name;
    private String act_attend_num;
    private String article_num;
    private String act_type;
    private String id;
    private String outline_img_url;

    /**
     * All six parameters are Strings, so swapping two arguments still compiles. Callers must
     * follow this order: name, attend count, article count, type, id, image URL.
     */
    public Active(String act_name, String act_attend_num, String article_num, String act_type, String id, String outline_img_url) {
        this.act_name = act_name;
        this.act_attend_num = act_attend_num;
        this.article_num = article_num;
        this.act_type = act_type;
        this.id = id;
        this.outline_img_url = outline_img_url;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public String getAct_attend_num() {
        return act_attend_num;
    }

    public void setAct_attend_num(String act_attend_num) {
        this.act_attend_num = act_attend_num;
    }

    public String getArticle_num() {
        return article_num;
    }

    public void setArticle_num(String article_num) {
        this.article_num = article_num;
    }

    public String getAct_type() {
        return act_type;
    }

    public void setAct_type(String act_type) {
        this.act_type = act_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOutline_img_url() {
        return outline_img_url;
    }

    public void setOutline_img_url(String outline_img_url) {
        this.outline_img_url = outline_img_url;
    }
}
