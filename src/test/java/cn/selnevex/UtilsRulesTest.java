package cn.selnevex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.selnevex.utils.CheckText;
import cn.selnevex.utils.CompressImage;
import cn.selnevex.utils.DateFormat;
import cn.selnevex.utils.OSSFileUtil;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.File;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The utilities the screens rest on: server codes and errors as texts, times, upload keys, form checks, pictures. */
public class UtilsRulesTest extends AppRun {

    /** The codes the server answers with become the texts the screens show; success is read from "操作成功". */
    @Test
    public void codesAndErrorsBecomeTexts() {
        String[][] codes = { { "OK", "操作成功" }, { "A0000", "操作成功" }, { "0", "操作成功" }, { "B0200", "验证码错误" },
                { "B0202", "验证码不存在或已过期" }, { "B0201", "请输入11位有效的手机号" }, { "B0101", "该手机号尚未注册" },
                { "B0100", "密码错误" }, { "ERR_USER_EXISTS", "用户已存在" }, { "ERR_USER_NOT_LOGIN", "用户未登陆" },
                { "ERR_SEND_TOO_FAST_FREQUENCY", "获取验证码次数过于频繁，请稍后再试" }, { "ERR_USER_NOT_EXISTS", "用户不存在" },
                { "ERR_PASSWORD_OR_USER_NAME_FORMAT_INVALID", "用户名或密码错误" }, { "ok", "未知错误" }, { "failed", "未知错误" } };
        for (String[] c : codes)
            assertEquals(c[0], c[1], TipResponse.getTip(c[0]));
        // Volley's errors as Fun hands them on (error.toString()); the first match wins.
        assertEquals("请求超时", TipError.getTip(new TimeoutError().toString()));
        assertEquals("网络服务异常", TipError.getTip(new NoConnectionError(new ConnectException("refused")).toString()));
        assertEquals("网络错误", TipError.getTip(new VolleyError("500").toString()));
        assertEquals("服务器错误", TipError.getTip("HTTP 500"));
        assertEquals("网络连接异常", TipError.getTip(new ConnectException().toString()));
        assertEquals("未知错误", TipError.getTip("com.android.volley.ParseError"));
    }

    /** Times as the lists show them: "n天前/小时前/分钟前", today's time or the date, a record's month/day/time. */
    @Test
    public void timeTexts() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        assertEquals("3天前", DateFormat.getBeforeData(f.format(new Date(now - 3 * 86400000L - 7200000))));
        assertEquals("1小时前", DateFormat.getBeforeData(f.format(new Date(now - 5400000))));
        assertEquals("5分钟前", DateFormat.getBeforeData(f.format(new Date(now - 330000))));
        assertNull(DateFormat.getBeforeData("yesterday"));

        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), DateFormat.getFormatData(f.format(new Date(now))));
        assertEquals("03-05", DateFormat.getFormatData("2016-03-05 15:30:00"));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), DateFormat.getBeforeData_Unix2(String.valueOf(now)));
        assertEquals("刚才", DateFormat.getBeforeData_Unix2("刚才"));

        assertArrayEquals(new String[] { "03", "05", "09:30" }, DateFormat.getRecordDataFormat("2016-03-05 09:30:00"));
        assertNull(DateFormat.getRecordDataFormat("2016/03/05"));
    }

    /** An upload's name is unique; its directory ("x/y/") follows from the name alone; avatars go to user_avatar/. */
    @Test
    public void uploadKeys() {
        String a = OSSFileUtil.getRealName(), b = OSSFileUtil.getRealName();
        assertTrue(a, a.matches("[0-9a-f]{32}_\\d{13}"));
        assertNotEquals(a, b);
        for (int i = 0; i < 200; i++) {
            String name = OSSFileUtil.getRealName(), dir = OSSFileUtil.getImageDir(name);
            assertTrue(dir, dir.matches("[0-9a-f]/[0-9a-f]/"));
            assertEquals(dir, OSSFileUtil.getImageDir(name));
        }
        assertEquals("user_avatar/", OSSFileUtil.getAvatarDir("42"));
    }

    /** Form checks: a mobile number has 11 digits; isEmpty means "filled in", as every caller reads it. */
    @Test
    public void formChecks() {
        assertTrue(CheckText.isPhoneNum("13912345678"));
        for (String bad : new String[] { "1391234567", "139123456789", "1391234567a", "", null })
            assertFalse(bad, CheckText.isPhoneNum(bad));
        assertTrue(CheckText.isEmpty(" a "));
        assertFalse(CheckText.isEmpty("  "));
        assertFalse(CheckText.isEmpty(""));
        assertFalse(CheckText.isEmpty(null));
    }

    /** A picked picture is read sampled down by powers of two, never below the asked size (publish, 550 x 800). */
    @Test
    public void readAtAskedSize() throws Exception {
        File file = File.createTempFile("pic", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2400, 1700, 1), "png", file);
        Bitmap read = CompressImage.decodeSampledBitmapFromFile(file.getPath(), 550, 800);
        assertEquals(1200, read.getWidth());
        assertEquals(850, read.getHeight());
    }

    /** An avatar or picture upload is kept under the asked kilobytes (quality first, then size). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressForUpload() {
        int[] px = new int[1200 * 1700];
        Random r = new Random(1);
        for (int i = 0; i < px.length; i++)
            px[i] = 0xff000000 | r.nextInt(0xffffff);
        byte[] jpeg = CompressImage.compressBitmap2byte(Bitmap.createBitmap(px, 1200, 1700, Bitmap.Config.ARGB_8888), 200);
        assertTrue(jpeg.length + " bytes", jpeg.length <= 200 * 1024);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }
}
