/*
 * Shows that MessageStash keeps messages only while open and holds its own copies, so later edits
 * to the originals do not reach it. A message stashed with the replace flag takes the place of an
 * earlier one with the same what. The stashed messages are posted to a handler in stash order, and
 * closing drops them.
 */
package cn.velmeria.common.torvedor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages held back while a screen is paused, then delivered to its handler. */
@RunWith(RobolectricTestRunner.class)
public class MessageStashTest {
    @Test
    public void openStashKeepsCopiesAndHandsThemOnInOrder() {
        List<String> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> received.add(msg.what + ":" + msg.arg1));
        MessageStash stash = new MessageStash();

        // A closed stash refuses the message and returns false.
        assertFalse(stash.stashMessage(Message.obtain(null, 1, 0, 0), false));
        stash.open();
        Message first = Message.obtain(null, 1, 10, 0);
        assertTrue(stash.stashMessage(first, false));
        // Changing the original after stashing leaves the stashed 10 in place.
        first.arg1 = 99;
        stash.stashMessage(Message.obtain(null, 2, 20, 0), false);
        // true replaces the earlier message with what 2, so 2:20 never arrives.
        stash.stashMessage(Message.obtain(null, 2, 21, 0), true);

        // Two messages go out, and handing them on leaves the stash open.
        assertEquals(2, stash.unstashMessages(handler));
        assertTrue(stash.willStash());
        // They are posted to the handler, so they arrive only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1:10", "2:21"), received);
    }

    @Test
    public void closingDropsWhatWasStashed() {
        MessageStash stash = new MessageStash();
        stash.open();
        stash.stashMessage(Message.obtain(null, 1), false);
        stash.close();
        assertFalse(stash.willStash());
        // Nothing remains after close, so the null handler is never used and the count is 0.
        assertEquals(0, stash.unstashMessages(null));
    }
}
