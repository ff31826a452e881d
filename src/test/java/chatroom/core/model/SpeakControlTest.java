/*
 * Checks SpeakControl's waiting queue and speak check on their own. A main-looper Handler
 * registered for 40120260 records the what of each message posted to it.
 */
package chatroom.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.velmeria.common.torvedor.utils.MessageProxy;

/** The room's speaking order: at most eight waiting, the room screen told of each new order. */
@RunWith(RobolectricTestRunner.class)
public class SpeakControlTest {
    @Test
    public void theQueueKeepsTheFirstEightAndAnnouncesTheChange() {
        List<Integer> heard = new ArrayList<>();
        Handler screen = new Handler(Looper.getMainLooper(), msg -> heard.add(msg.what));
        MessageProxy.register(40120260, screen);
        SpeakControl control = new SpeakControl();

        control.setQueue(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        shadowOf(Looper.getMainLooper()).idle();
        // Ten ids go in, and only 1 to 8 are kept, in order.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), control.getQueueCopy());
        // The first set posts exactly one 40120260 message.
        assertEquals(Arrays.asList(40120260), heard);

        // null empties the queue. The count below stays at 1, so this set posts no message.
        control.setQueue(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.getQueueCopy().isEmpty());
        assertEquals(1, heard.size());
        MessageProxy.unregister(40120260, screen);
    }

    @Test
    public void speakingNeedsPermissionAndTimeLeft() {
        SpeakControl control = new SpeakControl();
        assertFalse(control.canSpeak());
        // Permission with 30 left allows speaking.
        control.startSpeak(true, 30);
        assertTrue(control.canSpeak());
        control.startSpeak(false, 30);
        assertFalse(control.canSpeak());
        // Permission with 0 left does not, so both conditions must hold.
        control.startSpeak(true, 0);
        assertFalse(control.canSpeak());
    }
}
