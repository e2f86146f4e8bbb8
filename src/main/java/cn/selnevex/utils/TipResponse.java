/*
 * Maps a server result code to a Chinese message shown to the user, or "未知错误" when the code is
 * unknown. Each test is an exact, case-sensitive equals, so " OK" or "ok" fall through to the
 * unknown message. Several codes share one text: "OK", "A0000" and "0" all give "操作成功", and many
 * SMS failure codes collapse into "验证码发送失败". A null res throws NullPointerException on the first
 * equals call.
 */
package cn.selnevex.utils;

public class TipResponse {
    /**
     * All codes in the chain are distinct strings, so their order changes only how many tests run,
     * not the result.
     */
    public static String getTip(String res) {
        // Trace for "B0201": it fails "OK", "ERR_USER_EXISTS", "A0000", "0", "B0200", "B0100",
        // "B0113" and "B0101", then matches on the ninth test and returns "请输入11位有效的手机号". "B0200",
        // "ERR_VERIFICATION_FAILED" and "ERR_SECURITY_CODE_INVALID" all return "验证码错误". To add a
        // code, insert another "res.equals(...) ? ... :" step before the final "未知错误" and add one
        // closing parenthesis at the end.
        return (res.equals("OK")?"操作成功":
                (res.equals("ERR_USER_EXISTS")?"用户已存在":
                        (res.equals("A0000")?"操作成功":
                                (res.equals("0")?"操作成功":
                                        (res.equals("B0200")?"验证码错误":
                                                (res.equals("B0100")?"密码错误":
                                                        (res.equals("B0113")?"手机号不存在":
                                                                (res.equals("B0101")?"该手机号尚未注册":
                                                                        (res.equals("B0201")?"请输入11位有效的手机号":
                                                                                (res.equals("B0202") ? "验证码不存在或已过期" :
                                                                                        (res.equals("B0203") ? "验证码发送失败" :
                                                                                                (res.equals("ERR_USER_NOT_LOGIN") ? "用户未登陆" :
                                                                                                        (res.equals("ERR_VERIFICATION_FAILED") ? "验证码错误" :
                                                                                                                (res.equals("ERR_INSUFFICIENT_BALANCE") ? "验证码发送失败" :
                                                                                                                        (res.equals("ERR_OPERATION_FAILED") ? "验证码发送失败" :
                                                                                                                                (res.equals("ERR_INCLUDE_ILLEGAL_CHARACTER") ? "验证码发送失败" :
                                                                                                                                        (res.equals("ERR_SEND_CONTENT_OVERFLOW") ? "验证码发送失败" :
                                                                                                                                                (res.equals("ERR_TOO_MANY_NUMBERS") ? "号码过多" :
                                                                                                                                                        (res.equals("ERR_SEND_TOO_FAST_FREQUENCY") ? "获取验证码次数过于频繁，请稍后再试" :
                                                                                                                                                                (res.equals("ERR_PHONE_NUMBER_IS_EMPTY") ? "验证码发送失败" :
                                                                                                                                                                        (res.equals("ERR_ACCOUNT_CLOSED") ? "验证码发送失败" :
                                                                                                                                                                                (res.equals("ERR_FAST_FAST_FREQUENCY_SEND_SINGLE_MESSAGE") ? "禁止频繁单条发送" :
                                                                                                                                                                                        (res.equals("ERR_SYSTEM_PAUSE_SEND") ? "验证码发送失败" :
                                                                                                                                                                                                (res.equals("ERR_SUBMIT_PHONE_NUMBER_INVALID") ? "验证码发送失败" :
                                                                                                                                                                                                        (res.equals("ERR_SYSTEM_UPGRADING") ? "验证码发送失败" :
                                                                                                                                                                                                                (res.equals("ERR_SECURITY_CODE_INVALID") ? "验证码错误" :
                                                                                                                                                                                                                        (res.equals("ERR_USER_REGISTER_FAILED") ? "用户注册失败" :
                                                                                                                                                                                                                                (res.equals("ERR_USER_PASSWORD_OR_USER_NAME_INVALID") ? "用户名或密码错误" :
                                                                                                                                                                                                                                        (res.equals("ERR_PASSWORD_OR_USER_NAME_FORMAT_INVALID") ? "用户名或密码错误" :
                                                                                                                                                                                                                                                (res.equals("ERR_NOT_FOUND_SECURITY_CODE") ? "验证码无效" :
                                                                                                                                                                                                                                                        (res.equals("ERR_PHONE_NUMBER_INVALID") ? "手机号无效" :
                                                                                                                                                                                                                                                                        (res.equals("ERR_SEND_SECURITY_CODE_FAILED") ? "发送验证码失败" :
                                                                                                                                                                                                                                                                                (res.equals("ERR_USER_NOT_EXISTS") ? "用户不存在" :
                                                                                                                                                                                                                                                                                        "未知错误")))))))))))))))))))))))))))))))));
    }
}
