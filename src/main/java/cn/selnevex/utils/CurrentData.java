package cn.selnevex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 当前时间
 */
public class CurrentData {

    /** Now as "yyyy-MM-dd HH:mm:ss", the pattern DateFormat parses it with. */
    public static String getCurrent() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
