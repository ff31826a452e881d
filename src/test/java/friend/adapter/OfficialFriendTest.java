/*
 * Hosts CircleMessageUI in a plain FragmentActivity with the friends tab preselected. It waits for
 * the list to contain the row officialRow looks for, then compares that row's age text with the
 * age computed from the app's birth string resource. The expected age is never below 1.
 */
package friend.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.utils.DateUtil;

import common.prefs.UserSettings;

import home.CircleMessageUI;
import home.FrameworkUI;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The message tab's friends page (in a running activity: FrameworkUI closes at once with no
 * worker) shows the official account with its age.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialFriendTest {
    @Test
    public void theFriendsPageShowsTheOfficialAccountsAge() throws Exception {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(1001);
        // The last selected tab is set before the fragment is added, so it opens on the page this
        // test reads.
        UserSettings.setCircleMsgLastSelected(1);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once. The idle that follows runs any work it posted
        // before the list is looked up.
        home.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CircleMessageUI()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = home.findViewById(R.id.list_friend);
        // The wanted row can appear after the first layout, so the test polls for it rather than
        // reading at once.
        TestDevice.waitFor(() -> officialRow(list) >= 0);
        View row = list.getAdapter().getView(officialRow(list), null, list);
        // The birth resource is parsed as an int, so a value that is not a plain integer throws
        // here.
        int age = DateUtil.birthdayToAge(Integer.parseInt(home.getString(R.string.friends_torvedor_official_birth)));
        // Math.max raises the expected age to at least 1, so an age of 0 from DateUtil is expected
        // to show as 1.
        assertEquals(String.valueOf(Math.max(age, 1)),
                ((TextView) row.findViewById(R.id.friend_gender_and_age)).getText().toString());
    }

    /**
     * Returns the index of the first FriendItem with item type 1 and user id 10002, or -1 while no
     * such row is in the adapter. Items of any other class are skipped.
     */
    private static int officialRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BlacklistManager.FriendItem && ((BlacklistManager.FriendItem) item).itemType == 1
                    && ((BlacklistManager.FriendItem) item).friendData.getUserId() == 10002) {
                return i;
            }
        }
        return -1;
    }
}
