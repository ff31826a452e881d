package common.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;

import cn.jiubanapp.android.R;

import common.prefs.RedDotSettings;

import friend.FavoriteUI;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        assertTrue(RedDotSettings.isFollow());

        ((ViewPager) page.findViewById(R.id.home_viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RedDotSettings.isFollow());
    }

    @Test
    public void thePresenterIsToldToPauseOnlyWhenThePagePauses() {
        ActivityController<PausingPage> controller = Robolectric.buildActivity(PausingPage.class).setup();
        assertFalse(controller.get().presenterPaused);

        controller.pause();
        assertTrue(controller.get().presenterPaused);
    }

    /** A page whose presenter notes when it is told to pause. */
    public static class PausingPage extends UIActivity {
        boolean presenterPaused;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ui_favorite);
        }

        @Override
        protected Presenter createPresenter() {
            return new Presenter<PausingPage>(this) {
                @Override
                protected void onPause() {
                    presenterPaused = true;
                }
            };
        }

        @Override
        protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
            return builder.getMessages();
        }
    }
}
