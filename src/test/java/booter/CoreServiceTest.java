/*
 * Creates the core service, then checks, for each of three broadcasts, that some BootReceiver
 * among the application's registered receivers has a filter matching it. The check only compares
 * filters and never delivers an intent.
 */
package booter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import booter.receiver.BootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The core service's boot receiver is registered for boot, unlock and storage broadcasts as they
 * come (the receiver itself starts the worker, so the broadcasts are matched, not sent).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    @Test
    public void bootUnlockAndStorageBroadcastsMatchTheBootReceiver() {
        Robolectric.buildService(CoreService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // The eject intent carries a file-scheme URI so that a filter requiring a data scheme can
        // still match it.
        Intent[] broadcasts = {new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(Intent.ACTION_USER_PRESENT),
                new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1"))};
        for (Intent broadcast : broadcasts) {
            boolean matched = false;
            for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
                // match returns a negative code on a mismatch, so >= 0 means a match of any kind.
                // The |= keeps a single hit across all the receivers.
                matched |= wrapper.getBroadcastReceiver() instanceof BootReceiver
                        && wrapper.getIntentFilter().match(app.getContentResolver(), broadcast, false, "") >= 0;
            }
            // The action is used as the failure message, naming the broadcast that went unmatched.
            assertTrue(broadcast.getAction(), matched);
        }
    }
}
