/*
 * Holds one activity entry of a message list as seven strings. These are outline text, read count,
 * unread and total article counts, name, id and icon. It can be built empty and filled through
 * setters, or filled through the seven-argument constructor.
 */
package cn.selnevex.bean;

public class MesActive {
    private String outline_context;
    private String read_num;
    /**
     * This count is kept apart from article_num. Nothing in the class ties one to the other or
     * checks that it is not larger.
     */
    private String unread_article_num;
    private String act_name;
    private String article_num;
    private String activity_id;
    private String act_icon;

    /**
     * All seven fields stay null until the setters run.
     */
    public MesActive() {
    }

    /**
     * Seven positional Strings in this order: outline text, read count, unread count, name,
     * article count, activity id, icon. A swapped pair still compiles.
     */
    public MesActive(String outline_context, String read_num, String unread_article_num, String act_name, String article_num, String activity_id, String act_icon) {
        this.outline_context = outline_context;
        this.read_num = read_num;
        this.unread_article_num = unread_article_num;
        this.act_name = act_name;
        this.article_num = article_num;
        this.activity_id = activity_id;
        this.act_icon = act_icon;
    }

    public String getOutline_context() {
        return outline_context;
    }

    public void setOutline_context(String outline_context) {
        this.outline_context = outline_context;
    }

    public String getRead_num() {
        return read_num;
    }

    public void setRead_num(String read_num) {
        this.read_num = read_num;
    }

    public String getUnread_article_num() {
        return unread_article_num;
    }

    public void setUnread_article_num(String unread_article_num) {
        this.unread_article_num = unread_article_num;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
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

    public String getAct_icon() {
        return act_icon;
    }

    public void setAct_icon(String act_icon) {
        this.act_icon = act_icon;
    }
}
