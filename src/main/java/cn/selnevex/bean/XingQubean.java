/*
 * Carries one interest entry: an id and a name as strings and three int counters for fans, shares
 * and praises. The constructor sets all five at once, after which each field is read or replaced
 * on its own.
 */
package cn.selnevex.bean;

public class XingQubean {
    private String fun_id;
    private String fun_name;
    private int fans_num;
    private int share_num;
    private int praise_number;

    /**
     * This is the only constructor, so every instance must be built with all five values in this
     * order; none of them is checked.
     */
    public XingQubean(String fun_id, String fun_name, int fans_num, int share_num, int praise_number) {
        this.fun_id = fun_id;
        this.fun_name = fun_name;
        this.fans_num = fans_num;
        this.share_num = share_num;
        this.praise_number = praise_number;
    }

    public String getFun_id() {
        return fun_id;
    }

    public void setFun_id(String fun_id) {
        this.fun_id = fun_id;
    }

    public String getFun_name() {
        return fun_name;
    }

    public void setFun_name(String fun_name) {
        this.fun_name = fun_name;
    }

    public int getFans_num() {
        return fans_num;
    }

    public void setFans_num(int fans_num) {
        this.fans_num = fans_num;
    }

    public int getShare_num() {
        return share_num;
    }

    public void setShare_num(int share_num) {
        this.share_num = share_num;
    }

    public int getPraise_number() {
        return praise_number;
    }

    public void setPraise_number(int praise_number) {
        this.praise_number = praise_number;
    }
}
