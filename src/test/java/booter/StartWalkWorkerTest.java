/*
 * Walks the app under Robolectric from the splash screen through sign-in, where server replies are
 * fed in by hand, to the home screen, and then through every bottom tab and the search and
 * settings controls on its pages. Each step is a real tap sent to the window, so a control that
 * cannot be hit fails the test with its resource name. Started screens are taken one at a time
 * from the application's queue of started intents, in the order they were started.
 */
package booter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.jiubanapp.android.R;

import com.obdefen.manger.PpcpInterface;

import home.FrameworkUI;

import login.LoginUI;
import login.RecordingServerLink;
import login.RequestVerifyCodeUI;
import login.TestDevice;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import search.SearchUI;
import setting.SettingUI;

/**
 * The ways in from the start on a phone of 360 x 740 dp, followed by touch: the splash screen
 * leads to sign-in, its fields and buttons lead home, each bottom tab opens its page, and a control
 * on the page opens the next screen. A control that is 0 px, off the screen or covered by another
 * view is not reached by the touch, and the step after it does not happen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class StartWalkWorkerTest {
    @After
    public void tearDown() {
        // JUnit runs this even after a failed test, so the link installed by the test is always
        // uninstalled.
        RecordingServerLink.uninstall();
    }

    @Test
    public void eachWayInFromTheStartIsReachedByTouch() throws Exception {
        OfficialStart.run();
        TestDevice.prepare(LoginUI.class);
        // Installed before the splash screen is built, ahead of every request the later steps
        // await.
        RecordingServerLink link = RecordingServerLink.install();
        Robolectric.buildActivity(SplashUI.class).setup();
        LoginUI login = open(LoginUI.class, LoginUI.class);

        touch(login, R.id.forget_pwd);
        assertEquals(RequestVerifyCodeUI.class.getName(), nextStarted().getComponent().getClassName());
        EditText account = login.findViewById(R.id.et_account);
        // Touching the field must give it focus; the text is then set directly, not typed.
        touch(login, R.id.et_account);
        assertTrue(account.isFocused());
        account.setText("13800000000");
        EditText password = login.findViewById(R.id.et_pwd);
        touch(login, R.id.et_pwd);
        assertTrue(password.isFocused());
        password.setText("secret7");
        touch(login, R.id.btn_login);
        // Each await comes before its answer, so a reply is fed in only once the matching request
        // has gone out, in the order regThirdAccount, setPesInfo, login.
        link.await("regThirdAccount");
        answer("onRegThirdAccount", "{\"_userID\":10001,\"_loginAuthKey\":\"k1\"}");
        link.await("setPesInfo");
        answer("onPesSessionConnected", "{}");
        link.await("login");
        answer("onLogin", "{\"_sessionID\":\"s1\"}");

        // The login reply must lead to FrameworkUI as the next started screen.
        FrameworkUI home = open(FrameworkUI.class, FrameworkUI.class);
        ViewGroup tabs = home.findViewById(R.id.framework_bottom_layout);
        ViewGroup content = home.findViewById(R.id.framework_content_container);
        // Sets count each page and each control once even when several tabs show it; with four
        // tabs, pages reaches four only if every tab shows a different page.
        Set<View> pages = new HashSet<>();
        Set<Integer> opened = new HashSet<>();
        int[] searches = {R.id.room_search_icon, R.id.moment_search_icon, R.id.discover_search_icon};
        for (int i = 0; i < tabs.getChildCount(); i++) {
            touch(home, tabs.getChildAt(i));
            for (int page = 0; page < content.getChildCount(); page++) {
                // isShown needs the view and all its ancestors visible, so only the page the tab
                // just revealed is collected.
                if (content.getChildAt(page).isShown()) {
                    pages.add(content.getChildAt(page));
                }
            }
            for (int search : searches) {
                // The guard skips icons on pages that are not visible, since touch fails on a
                // hidden control.
                if (shown(home, search)) {
                    touch(home, search);
                    assertEquals(SearchUI.class.getName(), nextStarted().getComponent().getClassName());
                    opened.add(search);
                }
            }
            if (shown(home, R.id.my_setting)) {
                touch(home, R.id.my_setting);
                assertEquals(SettingUI.class.getName(), nextStarted().getComponent().getClassName());
                opened.add(R.id.my_setting);
            }
        }
        // Each tab touched showed a page of its own, and each page's control opened its screen.
        assertEquals(tabs.getChildCount(), pages.size());
        // Three search icons plus the settings control make four.
        assertEquals(searches.length + 1, opened.size());
    }

    private static boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        // findViewById gives null for an id outside this screen's view tree.
        return view != null && view.isShown();
    }

    /**
     * Opens the screen that the last step started, as the system would.
     */
    private static <T extends Activity> T open(Class<T> type, Class<?> expected) throws InterruptedException {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The started intent is handed to the new activity so it sees the same extras the app
        // sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void touch(Activity screen, int id) {
        touch(screen, screen.findViewById(id));
    }

    /**
     * Scrolls the control into view where it lies in a scrolling page, and taps its middle through
     * the window, as a finger would.
     */
    private static void touch(Activity screen, View control) {
        // With immediate true, a scrolling parent jumps at once; idling then lets layout settle
        // before the location is read.
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        // Views without an id are named by their class in the failure messages.
        String name = control.getId() == View.NO_ID ? control.getClass().getSimpleName()
                : screen.getResources().getResourceEntryName(control.getId());
        View window = screen.getWindow().getDecorView();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        assertTrue(name + " shows", control.isShown());
        assertTrue(name + " has a size", control.getWidth() > 0 && control.getHeight() > 0);
        // At 360 dp and xxhdpi the window is 1080 px wide, so a control at x 1000 that is 120 px
        // wide ends at 1120 and fails here.
        assertTrue(name + " lies on the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + control.getWidth() <= window.getWidth() && at[1] + control.getHeight() <= window.getHeight());
        // A control at (100, 300) that is 200 x 60 px is tapped at (200, 330).
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Window coordinates suit the decor view, which passes the events to whichever view lies
        // on top at that point, so a covering view takes the tap; the up follows 50 ms later, a
        // plain tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handler and any work it posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(String method, String json) {
        PpcpInterface.getOpenedCallback().OnRecvData(0, method, json);
    }

    private static Intent nextStarted() throws InterruptedException {
        // Peek only checks that an intent is queued; get then removes it, so the next call sees
        // the following one.
        TestDevice.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
