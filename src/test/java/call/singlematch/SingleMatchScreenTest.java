/*
 * Drives the random match screen through its real start path: each test signs user 1001 in, has
 * the screen's static start method fire its intent from a bare host activity, and builds the
 * screen from that intent. The tests then click views or post messages through MessageProxy. They
 * read the results back from SingleMatchManager's static state and from view visibility, after
 * idling the main looper so that posted work has run. The signed-in master is static, so it is
 * reset after every test.
 */
package call.singlematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import call.singlematch.manager.SingleMatchManager;
import call.singlematch.ui.SingleMatchNewUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.time.Duration;

import login.TestDevice;

import message.data.GiftNotifyData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Random match: the screen opens on its start page, where the user picks whom to be matched with;
 * after a match it shows the talk page.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleMatchScreenTest {
    @After
    public void tearDown() {
        // Without this reset the next test would inherit user 1001 as the signed-in master.
        MasterManager.resetMaster();
    }

    @Test
    public void theStartPageSetsWhomToMatch() throws Exception {
        SingleMatchNewUI ui = openStartPage();

        // The boy choice sets target gender 1 and shows its mark. The girl choice then sets 2 and
        // hides that same mark, so the two choices exclude each other.
        ui.findViewById(R.id.llt_single_match_boy).performClick();
        assertEquals(1, SingleMatchManager.getTargetGender());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.tv_single_match_boy).getVisibility());
        ui.findViewById(R.id.llt_single_match_girl).performClick();
        assertEquals(2, SingleMatchManager.getTargetGender());
        assertEquals(View.INVISIBLE, ui.findViewById(R.id.tv_single_match_boy).getVisibility());
    }

    @Test
    public void theTalkPageKeepsItsTimerAndExitAfterTheStartAnimation() throws Exception {
        SingleMatchNewUI ui = openStartPage();

        // What the matching page posts once the match call has begun (jumpToTalking).
        MessageProxy.sendMessage(40260038);
        // Advances the main looper by 2000 ms of virtual time so that delayed posts from the start
        // animation run first. isShown is true only when the view and all its parents are visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(ui.findViewById(R.id.single_match_call_time).isShown());
        assertTrue(ui.findViewById(R.id.single_match_exit).isShown());
    }

    @Test
    public void aGiftFromThePeerThatIsNotInTheGiftCacheIsTakenUpForPlaying() throws Exception {
        openStartPage();
        MessageProxy.sendMessage(40260038);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        // What the gift notice from the server posts (GiftResponseHandler).
        GiftNotifyData gift = new GiftNotifyData();
        // The receiver is the signed-in user and the giver is another id, so this notice is a gift
        // from the peer. Per the test name, product 987654 is one the gift cache does not hold.
        gift.setReceiverId(MasterManager.getMasterId());
        gift.setGiverId(2002);
        gift.setProductId(987654);
        MessageProxy.sendMessage(40260040, gift);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper has run the notice's handlers, the manager's queue must be empty,
        // meaning the gift was taken off it for playing.
        assertNull(SingleMatchManager.pollMessage());
    }

    private static SingleMatchNewUI openStartPage() {
        // Prepares the device with the match screen as the top activity, then signs in before
        // anything reads the master.
        TestDevice.prepare(SingleMatchNewUI.class);
        TestDevice.signIn(1001);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records an intent on home. The next started intent is taken from home's
        // shadow and built into the real screen, and setup runs it through create, start and
        // resume.
        SingleMatchNewUI.start(home, 1);
        SingleMatchNewUI ui = Robolectric.buildActivity(SingleMatchNewUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ui;
    }
}
