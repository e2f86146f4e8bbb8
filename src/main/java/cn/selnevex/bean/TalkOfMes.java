/*
 * Mirrors a reply with a code, a mess string and a list of Data entries, each pairing an
 * UnreadComment with a Uicons group of four icon strings; every field is public and typed as
 * String.
 */
package cn.selnevex.bean;

import java.util.ArrayList;

public class TalkOfMes {

    public String code;
    public String mess;
    public ArrayList<Data> data;

    public class Data {

        public UnreadComment unreadComment;
        public Uicons uicons;

        public class UnreadComment {

            public String create_date;
            public String article_context;
            public String u_nickName;
            public String article_id;
            public String comment_context;
            public String unread_count;
        }

        public class Uicons {

            public String uicon1;
            public String uicon2;
            public String uicon3;
            public String uicon4;
        }
    }
}
