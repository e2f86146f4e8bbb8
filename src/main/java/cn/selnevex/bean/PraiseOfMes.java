/*
 * Shape of a praise-list response: a code, a message and a list of Data entries, each with
 * article, creator and image fields. All fields are public, and toString gives compact text for
 * logging.
 */
package cn.selnevex.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PraiseOfMes implements Serializable{

    /**
     * A non-static inner class, so each Data instance needs an enclosing PraiseOfMes instance to
     * be created.
     */
    public class Data implements Serializable {
        public String article_id;
        public String create_date;
        public String create_user_icon;
        public String create_user_nickname;
        public String img_path;
        public String praise_id;

        @Override
        public String toString() {
            return "article_id"+article_id;
        }
    }
    public String code;
    public ArrayList<Data> data;
    public String mess;

    @Override
    public String toString() {
        // With code "A0000", one entry with article_id "7" and mess "ok", this yields
        // "codeA0000data[article_id7]messok". A null list prints as "null".
        return "code"+code+"data"+data+"mess"+mess;
    }
}
