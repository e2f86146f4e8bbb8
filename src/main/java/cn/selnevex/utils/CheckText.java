package cn.selnevex.utils;

/**
 * 表单输入检查
 */
public class CheckText {

    /** True for an 11-digit mainland mobile number. */
    public static boolean isPhoneNum(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    /**
     * Despite the name, true when the text is filled in (not null, not blank): every caller reads
     * it that way.
     */
    public static boolean isEmpty(String text) {
        return text != null && text.trim().length() > 0;
    }
}
