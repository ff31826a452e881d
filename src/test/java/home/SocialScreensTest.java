/*
 * Opens social screens of the app on their own and checks one visible effect of each against real
 * or recorded server traffic. The message tab's page is hosted in a plain FragmentActivity. The
 * rank screen reads from a local HttpServer whose port is written into the host config. The
 * password screen's request is captured by RecordingServerLink, and the picture editor works on a
 * JPEG written to the cache dir. tearDown uninstalls the link and stops the server when a test
 * started one, so neither is carried into later tests.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;
import common.gallery_new.PictureEditUI;
import common.prefs.UserSettings;

import friend.manager.FriendManager2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import profile.SetPasswordUI;

import renlalia.RenlaliaRankUI;

/**
 * Screens of the social part, each opened as the app opens it: the message tab's strip holds
 * its two pages' tabs, the friends page counts the friends, the people rank shows the server's top three, the set-password screen sends the new password, and the picture editor saves the
 * edited picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {
    /**
     * Set only by tests that serve HTTP, which is why tearDown checks it for null before stopping
     * it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Reads the text of the view with the given id under root; the view must be a TextView or the
     * cast fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theFriendsPageCountsTheFriends() throws Exception {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(1001);
        // The cache is cleared first, so only the two friends put here, plus the official account,
        // are counted.
        FriendManager2.clearCache();
        FriendManager2.putFriend(new Friend(3001));
        FriendManager2.putFriend(new Friend(3002));
        // Tab 1 is remembered as last selected, so the page opens on the friends list.
        UserSettings.setCircleMsgLastSelected(1);
        // The message tab's page in a running activity (FrameworkUI closes at once with no worker).
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist when the looper is idled.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CircleMessageUI()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The count is the footer of the friend list, its last item.
        ListView list = home.findViewById(R.id.list_friend);
        // The footer view is taken straight from the adapter with no convert view, so no layout
        // pass of the list is needed.
        View count = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The two friends and the official account.
        String three = home.getString(R.string.friend_num, "3");
        // Polled because the count text may be filled in after the friend data loads.
        TestDevice.waitFor(() -> text(count, R.id.empty_view_text).equals(three));
    }

    @Test
    public void theMessageTabStripHasTwoTabsAndATapOpensTheFriendsPage() throws Exception {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(1001);
        // Tab 0 is remembered as last selected, so the pager starts away from the friends tab and
        // the click has to move it.
        UserSettings.setCircleMsgLastSelected(0);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CircleMessageUI()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        YwTabLayout tabs = home.findViewById(R.id.room_tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(home.getString(R.string.home_friends), tabs.getTabAt(1).getText().toString());
        // Clicks the tab's own view, as a user would, rather than selecting the tab in code.
        tabs.getTabAt(1).getTabView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager and the tab strip must both end up on index 1.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void thePeopleRankShowsTheTopThree() throws Exception {
        // Four entries are served; only the first three values, 4400, 3300 and 2200, are expected
        // in the three top slots.
        server = TestDevice.serve("/rank", "{\"code\":0,\"finish\":0,\"symbol\":\"\",\"list\":["
                + "{\"order_id\":1,\"user_id\":3001,\"type\":1,\"rank_value\":4400},"
                + "{\"order_id\":2,\"user_id\":3002,\"type\":1,\"rank_value\":3300},"
                + "{\"order_id\":3,\"user_id\":3003,\"type\":1,\"rank_value\":2200},"
                + "{\"order_id\":4,\"user_id\":3004,\"type\":1,\"rank_value\":1100}]}", new ArrayList<>());
        ApiUrls.getHostConfig().setWsHost("localhost:" + server.getAddress().getPort());
        TestDevice.prepare(RenlaliaRankUI.class);
        RenlaliaRankUI ui = Robolectric.buildActivity(RenlaliaRankUI.class).setup().get();

        View first = ui.findViewById(R.id.includeFirst);
        // Polled because the rank arrives over HTTP; the second and third slots are checked once
        // the first one is filled.
        TestDevice.waitFor(() -> text(first, R.id.tvCount).equals("4400"));
        assertEquals("3300", text(ui.findViewById(R.id.includeSecond), R.id.tvCount));
        assertEquals("2200", text(ui.findViewById(R.id.includeThird), R.id.tvCount));
    }

    @Test
    public void theNewPasswordIsSentToTheServer() throws Exception {
        TestDevice.prepare(SetPasswordUI.class);
        TestDevice.signIn(1001);
        RecordingServerLink link = RecordingServerLink.install();
        // A plain activity acts as the caller, so the intent that start() builds can be taken from
        // its started queue.
        Activity safety = Robolectric.buildActivity(Activity.class).setup().get();
        SetPasswordUI.start(safety, "Set password", R.string.reg_find_pwd_failed);
        // The intent recorded from start() builds the password screen, so the title and extras
        // come from start() itself.
        SetPasswordUI ui = Robolectric.buildActivity(SetPasswordUI.class, shadowOf(safety).getNextStartedActivity()).setup().get();

        assertEquals("Set password", ui.getHeader().getTitleText().getText().toString());
        ((EditText) ui.findViewById(R.id.et_set_pwd)).setText("secret7");
        ((EditText) ui.findViewById(R.id.et_verify_pwd)).setText("secret7");
        // Both fields hold the same password before the header's right text button is clicked.
        ui.getHeader().getRightTextButton().performClick();
        // Waits for the setPasswd request and checks that it carries the signed-in user id 1001.
        assertTrue(link.await("setPasswd").contains("\"_userID\":1001"));
    }

    @Test
    public void theEditedPictureIsSaved() throws Exception {
        TestDevice.prepare(PictureEditUI.class);
        // A 40 by 30 JPEG at quality 90 is written as the picked picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureEditUI.class)
                .putExtra("srcPath", picture.getPath()).putExtra("edit_index", 0);
        PictureEditUI ui = Robolectric.buildActivity(PictureEditUI.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // After Done, the result must be RESULT_OK and its dstPath must name a file that is not
        // empty.
        ui.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        assertTrue(new File(shadowOf(ui).getResultIntent().getStringExtra("dstPath")).length() > 0);
    }
}
