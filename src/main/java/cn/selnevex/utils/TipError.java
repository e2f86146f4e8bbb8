/*
 * Maps an error's text to a Chinese message by substring tests in a fixed order, where the first
 * match wins. For example, text holding both "TimeoutError" and "500" gives the timeout message,
 * and text matching none gives "未知错误".
 */
package cn.selnevex.utils;

public class TipError {
    public static String getTip(String err){
        return (err.contains("TimeoutError")?"请求超时":
                (err.contains("NoConnectionError")?"网络服务异常":
                        (err.contains("VolleyError")?"网络错误":
                                (err.contains("500")?"服务器错误":
                                        (err.contains("ConnectException")?"网络连接异常":
                                                "未知错误")))));
    }

}
