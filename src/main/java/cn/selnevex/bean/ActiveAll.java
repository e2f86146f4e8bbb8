/*
 * Holds an activity's image URL, attendance count, article count and id, all as strings. The
 * values can come through the four-argument constructor or through setters after the empty
 * constructor.
 */
package cn.selnevex.bean;

public class ActiveAll {
    private String outline_img_url;
    private String act_attend_num;
    private String article_num;
    private String activity_id;

    /**
     * All four parameters are Strings, so the positional order must be kept. Swapping two would
     * compile and silently mix up the values.
     */
    public ActiveAll(String outline_img_url, String act_attend_num, String article_num, String activity_id) {
        this.outline_img_url = outline_img_url;
        this.act_attend_num = act_attend_num;
        this.article_num = article_num;
        this.activity_id = activity_id;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public ActiveAll() {
    }

    public String getOutline_img_url() {
        return outline_img_url;
    }

    public void setOutline_img_url(String outline_img_url) {
        this.outline_img_url = outline_img_url;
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

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }
}
