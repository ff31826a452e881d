/*
 * Starts the app's worker, signs in as 1001 and opens the new-friends page. It then pushes a
 * friend-apply change through the callback the worker opened, as the server would. The list fills
 * only after the pushed data is handled, so the test waits for two rows before reading each row's
 * detail text. tearDown resets the master so the signed-in user does not carry into the next test.
 */
package friend;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import booter.OfficialStart;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.obdefen.manger.PpcpInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Friend requests behind the started worker, handed to the CallbackInterface the worker opened as
 * the server sends them: the new-friends page lists each applicant with the message that came with
 * the request.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendApplyWorkerTest {
    @After
    public void tearDown() {
        MasterManager.resetMaster();
    }

    @Test
    public void eachApplicantIsListedWithItsOwnMessage() throws Exception {
        // This runs first so that the callback fetched below has been opened.
        OfficialStart.run();
        TestDevice.prepare(NewFriendUI.class);
        TestDevice.signIn(1001);
        NewFriendUI ui = Robolectric.buildActivity(NewFriendUI.class).setup().get();

        // The payload is a JSON array. Each _remark is itself a JSON string, escaped twice, whose
        // apply_msg is the text a row shows. Dot's _applyDT is 60 seconds after Cid's.
        PpcpInterface.getOpenedCallback().OnRecvData(0, "onFriendApplyChg", "["
                + "{\"_friendID\":3101,\"_friendName\":\"Cid\",\"_applyDT\":1700000000,"
                + "\"_remark\":\"{\\\"md\\\":1,\\\"apply_msg\\\":\\\"hello from Cid\\\"}\",\"_applyType\":1},"
                + "{\"_friendID\":3102,\"_friendName\":\"Dot\",\"_applyDT\":1700000060,"
                + "\"_remark\":\"{\\\"md\\\":1,\\\"apply_msg\\\":\\\"hello from Dot\\\"}\",\"_applyType\":1}]");

        ListView list = ui.findViewById(R.id.list_friend_apply);
        // The test polls instead of asserting at once, because the rows appear only after the
        // pushed data has been processed.
        TestDevice.waitFor(() -> list.getAdapter().getCount() == 2);
        ListAdapter adapter = list.getAdapter();
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convert view builds each row afresh, so every detail text is
            // read from its own row.
            messages.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.text_detail)).getText().toString());
        }
        // The later request comes first.
        assertEquals(Arrays.asList("hello from Dot", "hello from Cid"), messages);
    }
}
