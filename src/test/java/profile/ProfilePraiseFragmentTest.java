/*
 * Checks that a praise page keeps following list refreshes after its view is torn down and built
 * again. The fragment is added, detached and attached again with commitNow, so each step is done
 * before the next begins. The cache is then set to empty lists and the refresh message is sent.
 * After the looper is idled, the empty-list layout must be visible.
 */
package profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import profile.helper.PraiseListCache;

/** A praise page whose view was torn down and made again still follows the list's refreshes. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePraiseFragmentTest {
    @Test
    public void aRecreatedPageShowsTheRefreshedEmptyList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fragments = host.getSupportFragmentManager();
        ProfilePraiseFragment page = ProfilePraiseFragment.newInstance(1);
        fragments.beginTransaction().add(android.R.id.content, page).commitNow();
        fragments.beginTransaction().detach(page).commitNow();
        // Detaching destroys the page's view and attaching builds a new one on the same fragment
        // instance, so the refresh below can reach only the recreated view.
        fragments.beginTransaction().attach(page).commitNow();

        PraiseListCache.setItems(new ArrayList<>(), new ArrayList<>());
        MessageProxy.sendMessage(40030056, 0);
        // Idling runs the message handling posted to the main looper before the layout's
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.profile_praise_null_layout).getVisibility());
    }
}
