/*
 * Feeds WithuResponse callbacks by hand in this order: a first page, a removal, then a second page
 * loaded as "more". After each callback it drains the main looper. The test then reads the user
 * ids that the list adapter holds. The static BlackListManager state changed here is reset in
 * tearDown.
 */
package cn.velmeria.withu.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.withu.manager.BlackListManager;
import cn.velmeria.withu.manager.WithuResponse;
import cn.velmeria.withu.model.WithuInfo;

import java.util.ArrayList;
import java.util.List;

import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The companion black list: a user taken off it stays off when the next page arrives. */
@RunWith(RobolectricTestRunner.class)
public class BlackListUITest {
    @After
    public void tearDown() {
        // The load-more flag and the list live in static manager state, so both are reset for the
        // next test.
        BlackListManager.setIsLoadMore(false);
        BlackListManager.setWithuBlackList(new ArrayList<>());
    }

    @Test
    public void aUserTakenOffTheBlackListDoesNotComeBackWithTheNextPage() {
        TestDevice.prepare(BlackListUI.class);
        BlackListUI ui = Robolectric.buildActivity(BlackListUI.class).setup().get();
        // First page: users 1001 and 1002, with 1002 as the last user id.
        WithuResponse.onGetAccompanyBlackList(0, "{\"_userID\":1,\"_lastUserID\":1002,"
                + "\"_list\":[{\"user_id\":1001},{\"user_id\":1002}]}");
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects this callback, with opType 0 for peer 1001, to take 1001 off the list.
        WithuResponse.onSetAccompanyBlackList(0, "{\"_peerID\":1001,\"_opType\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        // Load-more is set so that the next page is expected to be added to the existing rows
        // rather than replace them: 1002 must survive.
        BlackListManager.setIsLoadMore(true);
        WithuResponse.onGetAccompanyBlackList(0, "{\"_userID\":1,\"_lastUserID\":0,"
                + "\"_list\":[{\"user_id\":1003}]}");
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter rows = ((PtrWithListView) ui.findViewById(R.id.blackList_listview)).getListView().getAdapter();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Only WithuInfo items are counted; the adapter may also hold items of other types.
            if (rows.getItem(i) instanceof WithuInfo) {
                shown.add(((WithuInfo) rows.getItem(i)).getUserId());
            }
        }
        // [1001, 1002] minus 1001 gives [1002], then the appended page adds 1003, giving [1002,
        // 1003]; a returning 1001 would break this order and length.
        List<Integer> expected = new ArrayList<>();
        expected.add(1002);
        expected.add(1003);
        assertEquals(expected, shown);
    }
}
