/*
 * Boots the manifest's application under Robolectric and builds the splash screen, then idles the
 * main looper for ten seconds of fake time. With the worker never started, the splash stays open
 * and starts no other screen.
 */
package booter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the manifest's Application, then the launcher screen. This package is not the
 * official one (AppEnvironment.isOfficialPackage), so the app sets up no worker and the splash
 * screen keeps waiting for it instead of going on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashWaitsForTheWorkerThatAnUnofficialPackageNeverStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReleaseApp);
        // These are the same permissions OfficialStart grants, the ones the user would grant at
        // the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        SplashUI splash = Robolectric.buildActivity(SplashUI.class).setup().get();
        // Runs ten seconds' worth of main-thread work at once, so anything the splash scheduled in
        // that span has had its chance to move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(AppBootstrap.isWorkerStarted());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
