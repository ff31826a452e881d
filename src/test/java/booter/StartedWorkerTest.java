/*
 * Runs the official startup and waits for the worker, then builds the splash screen. The splash
 * must start the sign-in screen and be finishing.
 */
package booter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import login.LoginUI;
import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start behind the official-package check: the app's post-check setup starts the worker, and
 * the splash screen then goes on to sign-in (no account is saved).
 */
@RunWith(RobolectricTestRunner.class)
public class StartedWorkerTest {
    @Test
    public void splashGoesOnToSignInOnceTheWorkerHasStarted() throws InterruptedException {
        OfficialStart.run();
        SplashUI splash = Robolectric.buildActivity(SplashUI.class).setup().get();
        // Polls instead of asserting at once, because the splash moves on only after work that
        // finishes later. peek leaves the intent in place for getNextStartedActivity below.
        TestDevice.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginUI.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
