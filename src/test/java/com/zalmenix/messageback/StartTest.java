/*
 * Robolectric tests of where the splash screen leads at start-up. Each test calls AppRun.server
 * first and builds the splash through splash(). It then checks the outcome: MainActivity with the
 * download folders and a stored preference, AgreeActivity, or no next activity while the update
 * dialog shows.
 */
package com.zalmenix.messageback;

import android.os.Environment;
import android.os.Looper;

import com.zalmenix.messageback.database.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moving the main looper's clock three seconds ahead runs any post delayed by up to that
        // long before the test looks; later posts stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void aStoredMemberGoesFromSplashToTheMainScreen() throws Exception {
        AppRun.server(true);
        SplashActivity splash = splash();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // After start-up the Downloads folder must hold one hidden directory per call mode, named
        // as spelled here with the leading dot.
        for (String mode : new String[]{"incomming", "outgoing", "missed", "refuse"}) {
            assertTrue(mode, new File(downloads, "." + mode).isDirectory());
        }
        AppRun.next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals(1, PrefsUtil.getMobileCallMenu(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void withoutAMemberSplashOpensTheTerms() throws Exception {
        AppRun.server(false);
        AppRun.next(splash(), AgreeActivity.class);
    }

    @Test
    public void aNewerServedVersionAsksForTheUpdate() throws Exception {
        AppServer server = AppRun.server(true);
        // The version is set before splash() so that it is already raised when the splash is
        // built.
        server.setVersion("1.0.10");
        SplashActivity splash = splash();
        AppRun.until("the update dialog", () -> "새 버전이 있습니다. 업데이트 하시겠습니까?".equals(AppRun.dialogMessage()));
        // The update prompt halts the flow, so no activity has been started while it shows.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
