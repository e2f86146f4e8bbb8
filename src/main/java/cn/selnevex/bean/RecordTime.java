/*
 * Shape of a record response: a code, a message and a list of Data posts. Each post carries counts
 * as strings, its images and its comments as nested Comment objects. All classes are non-static
 * inner classes with public fields.
 */
package cn.selnevex.bean;

import java.util.ArrayList;

public class RecordTime {
    public class Data {
        /**
         * Nested two levels deep, so a Comment instance needs a Data instance, which in turn needs
         * a RecordTime instance.
         */
        public class Comment {
            public String context;
            public String id;
            public String type;
            public String user_name;
        }

        public String browse_number;
        public ArrayList<Comment> comment;
        public String comment_number;
        public String context;
        public String create_time;
        public String id;
        public ArrayList<String> images;
        public String name;
        public String praise_number;

        @Override
        public String toString() {
            // Prints only "name" followed by the name, e.g. "nameTrip" for a post named Trip, and
            // leaves out every other field.
            return "name"+name;
        }
    }

    public String code;
    public ArrayList<Data> data;
    public String mess;
}
