package cn.selnevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.selnevex.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host (not part of the test run: `mvn -B test -Dtest=AppStart`).
 * Starts the stand-in server, launches the manifest's launcher activity as Android would (MApplication first)
 * and follows each screen that the app opens, saving a picture to target/screens/ each time what a screen shows
 * changes. `-Dclick=id1,id2,…` names views that a user taps, one after another, once the screen on top has settled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    static {
        System.setProperty("selnevex.server", StandInServer.start(Integer.getInteger("port", 0)).baseUrl());
    }

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Deque<String> clicks = new ArrayDeque<>(Arrays.asList(System.getProperty("click", "").split(",")));
        clicks.remove("");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.selnevex");
        for (int n = 1; intent != null && n <= 20; n++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Screen " + n + ": " + activity.getClass().getName());
            intent = null;
            Bitmap last = null;
            int shots = 0;
            for (long settled = System.currentTimeMillis() + 12000; intent == null; Thread.sleep(300)) {
                shadowOf(activity.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                View root = activity.getWindow().getDecorView();
                Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(shown));
                if (last == null || !shown.sameAs(last)) {
                    File png = new File(dir, String.format("%02d-%s-%d.png", n, activity.getClass().getSimpleName(), ++shots));
                    try (FileOutputStream out = new FileOutputStream(png)) {
                        shown.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("  picture " + png);
                    last = shown;
                }
                if (System.currentTimeMillis() > settled) {
                    if (clicks.isEmpty()) break;
                    String id = clicks.poll();
                    System.out.println("  tap " + id);
                    activity.findViewById(activity.getResources().getIdentifier(id, "id", "cn.selnevex")).performClick();
                    settled = System.currentTimeMillis() + 4000;
                }
            }
        }
    }
}
