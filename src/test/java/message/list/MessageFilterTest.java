/*
 * Checks that a message of media type 8 with no attached data stays visible in the session list.
 * The exclusion named in the class comment depends on a tips type read from data that is absent
 * here.
 */
package message.list;

import static org.junit.Assert.assertTrue;

import message.data.Message2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Only a tips message of tips type 14 is left out of the session list. */
@RunWith(RobolectricTestRunner.class)
public class MessageFilterTest {
    @Test
    public void aTipsMessageWithoutDataStaysVisible() {
        Message2 message = new Message2();
        message.setMediaType(8);
        assertTrue(MessageFilter.isVisible(message));
    }
}
