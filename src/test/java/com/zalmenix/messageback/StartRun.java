/*
 * Walks the app from the splash screen into MainActivity and each menu screen, writing every one
 * as a PNG image. save runs the main looper's pending work, lays the window's decor view out at
 * exactly 480 by 800 pixels, draws it into a bitmap and writes it under target/screens.
 */
package com.zalmenix.messageback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalmenix.messageback.define.Constract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start run (README): the app started as its host starts it, with the server stand-in and a
 * member logged in, from SplashActivity to MainActivity and each screen of its menu. Each screen
 * is saved as target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    private static void save(Activity activity, String name) throws Exception {
        // Runs the main looper's pending work, such as fragment changes, before the view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        // EXACTLY specs and a matching layout give every image the same 480 by 800 size.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the directory already exists, which is ignored; the path is
        // relative to the working directory.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }

    @Test
    public void start() throws Exception {
        AppRun.server(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash, "00_splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity main = AppRun.next(splash, MainActivity.class);
        AppRun.until("the main screen's data", () -> MainScreenTest.shown(main) != null
                && ((android.widget.TextView) main.findViewById(R.id.txt_send_cnt)).length() > 0);
        // A real half-second pause gives work off the main looper time before the shot, since idle
        // only runs the main looper.
        Thread.sleep(500);
        save(main, "01_main");
        int[] screens = {Constract.MSG_HISTORY, Constract.MSG_SETTING, Constract.MSG_NOTICE, Constract.MSG_RESTRICT,
                Constract.MSG_RESTRICT_TIME, Constract.MSG_ALARM_SET, Constract.MSG_AGREEMENT, Constract.MSG_MODE_CHANGE};
        for (int screen : screens) {
            main.setFragment(screen, null);
            // For 1.5 seconds of wall time, idling every 20 milliseconds runs whatever other
            // threads post back to the main looper.
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Numbers start at 02 because 00 and 01 are taken; the name is the Frag value at index
            // screen, so each MSG_ value must be its Frag ordinal: screen 3 writes 05_ followed by
            // values()[3]'s name in lower case.
            save(main, String.format("%02d_%s", screen + 2, MainActivity.Frag.values()[screen].name().toLowerCase()));
        }
    }
}
