package cn.selnevex.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存清理: clears the cache folder and formats its size for display.
 */
public class DataCleanManager {

    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        FileUtil.deleteFolderFile(path, deleteThisPath);
    }

    /** Size of the folder as text, e.g. "0KB", "12.5KB", "1.23MB". */
    public static String getCacheSize(File file) {
        double size = FileUtil.getFolderSize(file) / 1024.0;
        if (size < 1) {
            return "0KB";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new BigDecimal(size).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + units[unit];
    }
}
