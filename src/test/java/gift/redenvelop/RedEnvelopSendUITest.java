/*
 * Opens the red-envelope send page as user 1001 with nothing filled in and checks that its send
 * button is not clickable.
 */
package gift.redenvelop;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.jiubanapp.android.R;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sending a red envelope: it can be sent only once a count and coins are filled in. */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopSendUITest {
    @Test
    public void theSendButtonOfAnEmptyRedEnvelopeCannotBeTapped() {
        TestDevice.prepare(RedEnvelopSendUI.class);
        TestDevice.signIn(1001);
        RedEnvelopSendUI ui = Robolectric.buildActivity(RedEnvelopSendUI.class).setup().get();
        // Flushes main-looper work from startup so the button's state is settled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The check is on isClickable rather than isEnabled, so a disabled but still clickable
        // button would fail it.
        assertFalse(ui.findViewById(R.id.bt_red_envelop_send).isClickable());
    }
}
