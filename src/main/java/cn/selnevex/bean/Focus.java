package cn.selnevex.bean;

/**
 * One user in the "my follows" / "follows me" lists, filled by Gson. id is the follow record id
 * used as the paging cursor; id_sum is the private-message conversation key.
 */
public class Focus {
    private String id;
    private String u_id;
    private String u_nickName;
    private String u_avatar;
    private String article_num;
    private String comment_num;
    private String praise_num;
    private String id_sum;
    private UserFunLabels[] userFunLabels;

    public String getId() {
        return id;
    }

    public String getU_id() {
        return u_id;
    }

    public String getU_nickName() {
        return u_nickName;
    }

    public String getU_avatar() {
        return u_avatar;
    }

    public String getArticle_num() {
        return article_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public String getId_sum() {
        return id_sum;
    }

    public UserFunLabels[] getUserFunLabels() {
        return userFunLabels;
    }

    /**
     * One interest label of the user.
     */
    public static class UserFunLabels {
        private String name;

        public String getName() {
            return name;
        }
    }
}
