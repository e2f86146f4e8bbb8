package cn.selnevex.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Appends every uncaught exception to the crash log (WelcomeActivity uploads and deletes it on the
 * next start), then hands it on to the previous default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** The crash log file; set by init. */
    public static String crashPath;

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        crashPath = new File(context.getFilesDir(), "crash.log").getPath();
        // Installing twice would make this handler its own successor.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println(CurrentData.getCurrent() + " [" + thread.getName() + "]");
        ex.printStackTrace(pw);
        pw.flush();
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(crashPath, true), "UTF-8");
            writer.write(sw.toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
