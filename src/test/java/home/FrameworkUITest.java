package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;

import home.widget.BottomTab;

import java.util.ArrayList;
import java.util.List;

import login.TestDevice;

import moment.ui.MomentNewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen: its bottom tabs follow the default tab bar order (rooms, moments, discover,
 * messages, me), the default tab's page is shown, and each tab opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkUITest {
    @Test
    public void homeShowsTheDefaultTabsAndEachTabOpensItsPage() {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(1001);
        FrameworkUI ui = Robolectric.buildActivity(FrameworkUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup tabs = ui.findViewById(R.id.framework_bottom_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((BottomTab) tabs.getChildAt(i)).text.getText().toString());
        }
        List<String> expected = new ArrayList<>();
        for (int id : new int[]{R.string.chat_room, R.string.home_moment, R.string.home_discover,
                R.string.home_message, R.string.home_me}) {
            expected.add(ui.getString(id));
        }
        assertEquals(expected, names);
        assertEquals(3, FrameworkUI.getCurrentTab());
        assertNotNull(ui.getSupportFragmentManager().findFragmentByTag(HomeUI.class.getName()));

        String[] pages = {HomeUI.class.getName(), MomentNewFragment.class.getName(), "DiscoverUI",
                CircleMessageUI.class.getName(), MeUI.class.getName()};
        for (int i = pages.length - 1; i > 0; i--) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ui.getSupportFragmentManager().findFragmentByTag(pages[i]).isVisible());
        }
    }
}
