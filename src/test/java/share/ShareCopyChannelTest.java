/*
 * Creates a ShareCopyChannel on a plain FragmentActivity with a listener that only records
 * failure. It dispatches a message, then feeds an empty result intent to handleShareResult and
 * expects onShareFailed to have run.
 */
package share;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import share.item.ShareMessage;

/**
 * A Weibo share started from a screen that is not one of the app's own activities: the result
 * that Weibo hands back reaches the share's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCopyChannelTest {
    @Test
    public void theResultReachesTheListenerOnAPlainActivity() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // A one-element array lets the anonymous listener set a flag the test can read, since
        // captured locals must be effectively final.
        boolean[] failed = { false };
        ShareCopyChannel channel = new ShareCopyChannel(activity, new ShareListener() {
            @Override
            public void onShareResult(int shareType, int errCode, Object response) {
            }

            @Override
            public void onShareFailed() {
                failed[0] = true;
            }

            @Override
            public void onShareCancelled() {
            }
        });
        // The share is dispatched before any result is handled, with null as the second argument.
        channel.dispatch(new ShareMessage("t", "c", "", ""), null);

        // The Weibo stand-in reports every share as failed.
        channel.handleShareResult(new Intent());
        assertTrue(failed[0]);
    }
}
