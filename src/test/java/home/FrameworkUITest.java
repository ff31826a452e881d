/*
 * Builds FrameworkUI on a signed-in test device and checks the bottom tab bar, tab switching, the
 * me page's sign-in label, the network-error bar and the match flow started from discover. Tabs
 * are found by position among the children of framework_bottom_layout and pages by fragment tag,
 * so the position order and the tag strings must match the activity. Outgoing requests are
 * captured by swapping PpcpRequestProxy's delegate. Static switches are reset in finally blocks,
 * and HTTP calls go to a local HttpServer whose port is written into the host config.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import booter.config.ConnectionManager;

import call.matchgame.MatchGameThemeUI;
import call.matchgame.MatchGameUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.common.torvedor.utils.PpcpRequestProxy;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import home.widget.BottomTab;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // Expected labels come from string resources in tab order, so the check does not depend on
        // the device language.
        List<String> expected = new ArrayList<>();
        for (int id : new int[]{R.string.chat_room, R.string.home_moment, R.string.home_discover,
                R.string.home_message, R.string.home_me}) {
            expected.add(ui.getString(id));
        }
        assertEquals(expected, names);
        // Right after setup the current tab index must be 3, while the HomeUI fragment must
        // already exist under its class-name tag.
        assertEquals(3, FrameworkUI.getCurrentTab());
        assertNotNull(ui.getSupportFragmentManager().findFragmentByTag(HomeUI.class.getName()));

        // One tag per tab position; the discover page is looked up by a plain string tag rather
        // than by a class name.
        String[] pages = {HomeUI.class.getName(), MomentNewFragment.class.getName(), "DiscoverUI",
                CircleMessageUI.class.getName(), MeUI.class.getName()};
        // Positions 4 down to 1 are clicked; position 0 is skipped because its page was already
        // checked above.
        for (int i = pages.length - 1; i > 0; i--) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ui.getSupportFragmentManager().findFragmentByTag(pages[i]).isVisible());
        }
    }

    @Test
    public void tappingTheSignInLabelOnTheMePageSignsIn() {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(1001);
        List<String> sent = new CopyOnWriteArrayList<>();
        // The delegate records each method name and returns null, so requests are captured without
        // reaching a server.
        PpcpRequestProxy.setDelegate((method, params) -> {
            sent.add(method);
            return null;
        });
        // The finally block clears the delegate so that later tests do not inherit it.
        try {
            FrameworkUI ui = Robolectric.buildActivity(FrameworkUI.class).setup().get();
            ViewGroup tabs = ui.findViewById(R.id.framework_bottom_layout);
            // Position 4 is the me tab in the order checked above.
            tabs.getChildAt(4).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            ui.getSupportFragmentManager().findFragmentByTag(MeUI.class.getName()).getView()
                    .findViewById(R.id.me_sign_in_mark).performClick();
            // No looper idle comes between the click and this check, so the request must be sent
            // directly on the click.
            assertTrue(sent.contains("dailySignIn"));
        } finally {
            PpcpRequestProxy.setDelegate(null);
        }
    }

    @Test
    public void anUnreachableServerIsShownOnTheHomePage() {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(1001);
        // The flag is set before the activity is built, so the home page sees it during setup.
        ConnectionManager.setNetworkError(true);
        try {
            FrameworkUI ui = Robolectric.buildActivity(FrameworkUI.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View home = ui.getSupportFragmentManager().findFragmentByTag(HomeUI.class.getName()).getView();
            assertEquals(View.VISIBLE, home.findViewById(R.id.home_network_unavailable_bar).getVisibility());
            assertEquals(ui.getString(R.string.common_network_unreachable),
                    ((TextView) home.findViewById(R.id.home_network_unavailable_text)).getText().toString());
        } finally {
            // Restores ConnectionManager's static state for later tests.
            ConnectionManager.reset();
        }
    }

    @Test
    public void aMatchStartedFromTheDiscoverPageOpensTheGame() throws Exception {
        // The local server answers the theme-list path with a single theme.
        HttpServer server = TestDevice.serve("/chat/chat_room_theme_config_list",
                "{\"code\":0,\"list_info\":[{\"theme_id\":1,\"theme_name\":\"Music\",\"weight\":1}]}", new ArrayList<>());
        try {
            // Points the host config at the local server's port so the theme request reaches it.
            ApiUrls.getHostConfig().setWsHost("localhost:" + server.getAddress().getPort());
            TestDevice.prepare(FrameworkUI.class);
            TestDevice.signIn(1001);
            FrameworkUI ui = Robolectric.buildActivity(FrameworkUI.class).setup().get();
            ((ViewGroup) ui.findViewById(R.id.framework_bottom_layout)).getChildAt(2).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            ui.getSupportFragmentManager().findFragmentByTag("DiscoverUI").getView()
                    .findViewById(R.id.layout_match_game_more).performClick();
            // Polls the started-activity queue until MatchGameThemeUI shows up.
            TestDevice.waitFor(() -> opened(ui, MatchGameThemeUI.class));
            // Posts message 40250002 with argument 0; after idling, MatchGameUI must be among the
            // activities started.
            MessageProxy.sendMessage(40250002, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(opened(ui, MatchGameUI.class));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Pops the activity's started intents until one names the page. Each intent read is consumed,
     * so a later call only sees intents started after it; the method returns false once the queue
     * is empty.
     */
    private static boolean opened(Activity activity, Class<? extends Activity> page) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (page.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
