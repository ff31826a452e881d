/*
 * Opens friend.FavoriteUI with the follow red dot set and checks that the dot survives the page's
 * first layout. It then switches the ViewPager to tab 1 and checks that the dot is cleared. The
 * looper is idled after each step so posted work has run before each check.
 */
package common.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.jiubanapp.android.R;

import common.prefs.RedDotSettings;

import friend.FavoriteUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A presenter page (friend.FavoriteUI) gets its presenter's calls at the points the presenters are
 * written for: its page listener is attached while the page is shown, so opening the followers
 * tab clears that tab's red dot.
 */
@RunWith(RobolectricTestRunner.class)
public class UIActivityTest {
    @Test
    public void theShownPageFollowsItsTabs() {
        RedDotSettings.setFollow(true);
        FavoriteUI page = Robolectric.buildActivity(FavoriteUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The dot is still set after the page is shown, so only the tab change below can clear it.
        assertTrue(RedDotSettings.isFollow());

        ((ViewPager) page.findViewById(R.id.home_viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RedDotSettings.isFollow());
    }
}
