package chatroom.core.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The all-room gift banner slides in, holds five seconds and slides out; a banner that left the
 * window during its hold does not cut short the next one's hold.
 */
@RunWith(RobolectricTestRunner.class)
public class AllRoomReceiveGiftViewTest {
    @Test
    public void aBannerDetachedDuringItsHoldLeavesTheNextOneItsFullHold() {
        TestDevice.prepare(Activity.class);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(page);
        page.setContentView(root);
        AllRoomReceiveGiftView banner = new AllRoomReceiveGiftView(page);
        root.addView(banner);
        View card = banner.findViewById(com.torvedor.pushlib.R.id.content_layout);

        banner.playGiftAnim(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        root.removeView(banner);
        root.addView(banner);
        banner.playGiftAnim(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        float centered = card.getTranslationX();

        // The first banner's hold would have ended here, three seconds into the second one's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(centered, card.getTranslationX(), 0f);
    }
}
