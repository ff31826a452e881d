/*
 * Checks that starting a drop for a gift spread adds image views to the given container, and that
 * the first of them is made from the red-envelope drawable. The container is the content of a live
 * activity. The main looper is idled after startDrop so any setup it posted has run before the
 * children are read.
 */
package gift.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;

import login.TestDevice;

import message.data.GiftSpreadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Gifts and red envelopes that fall over a room after a spread. */
@RunWith(RobolectricTestRunner.class)
public class FallingGiftAnimatorTest {
    @Test
    public void aSentRedEnvelopeFallsAsRedEnvelopeIcons() {
        TestDevice.prepare(Activity.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        // The test relies on this spread being treated as a red envelope, which the icon checked
        // below confirms.
        GiftSpreadData spread = new GiftSpreadData(7001, 2002, 0, "", "", 10, 2002);

        new FallingGiftAnimator().startDrop(spread, container);
        // Runs any work startDrop left on the main looper, so the falling views exist before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();

        ImageView first = (ImageView) container.getChildAt(0);
        // getCreatedFromResId, from Robolectric's drawable shadow, reports which resource the
        // drawable was loaded from.
        assertEquals(R.drawable.red_envelop_receiving, shadowOf(first.getDrawable()).getCreatedFromResId());
    }
}
