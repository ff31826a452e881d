/*
 * Drives the draw-and-guess flow through the started app. It signs in, opens the entry, feeds a
 * join answer, waits for the game screen's intent and builds that screen. It then feeds a
 * start-choice answer with two words, clicks the second word and waits for the recorded request.
 * Server answers go in through the callback PpcpInterface has open, and requests are captured by
 * RecordingServerLink. tearDown removes the link, the game and the master user.
 */
package valbevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import booter.OfficialStart;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.obdefen.manger.PpcpInterface;

import java.util.Collections;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import valbevo.controller.ValbeVoManager;
import valbevo.widget.ChoiceWordDialog;

/**
 * Draw and guess: once the user is let into a game and the server gives them the words to draw,
 * the game screen offers the words, and the chosen one goes to the server. The screen shows its
 * dialogs once the worker has started.
 */
@RunWith(RobolectricTestRunner.class)
public class WordChoiceWorkerTest {
    @After
    public void tearDown() {
        // Out of the game again, as an exit leaves it.
        ValbeVoManager.release();
        RecordingServerLink.uninstall();
        MasterManager.resetMaster();
    }

    @Test
    public void theChosenWordGoesToTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // OfficialStart.run comes first, because the dialogs the test waits for appear only once
        // the worker has started.
        OfficialStart.run();
        // The game screen on top of the device's task (toasts look it up).
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ValbeVoUI.class);
        // setTasks replaces the shadow ActivityManager's task list with this single entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        TestDevice.signIn(1001);
        RecordingServerLink link = RecordingServerLink.install();
        ValbeVoEntryUI entry = Robolectric.buildActivity(ValbeVoEntryUI.class).setup().get();
        // Room 77 with the signed-in user 1001 as master, sitting in seat 1 with play_state 1, so
        // the join is for this user.
        answer("onJoinValbeVo", "{\"_roomID\":77,\"_masterID\":1001,\"_list\":["
                + "{\"member_id\":1001,\"member_name\":\"Me\",\"seat_num\":1,\"play_state\":1}]}");
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity on the
        // next line still gets it.
        TestDevice.waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        // The game screen is built from the very intent the entry started, so it carries whatever
        // the join put in it.
        Robolectric.buildActivity(ValbeVoUI.class, shadowOf(entry).getNextStartedActivity()).setup();

        // User 1001 is asked to choose, with _duration 15 of _durationAll 60, between the words
        // apple and pear, in that order.
        answer("onValbeVoMemberStartChoice", "{\"_userID\":1001,\"_duration\":15,\"_durationAll\":60,"
                + "\"_gold\":0,\"_list\":[{\"word\":\"apple\"},{\"word\":\"pear\"}]}");
        TestDevice.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChoiceWordDialog);
        Dialog words = ShadowDialog.getLatestDialog();
        RecyclerView list = words.findViewById(R.id.draw_guess_choice_word_list);
        // RecyclerView creates no child views until it is measured and laid out, so both steps are
        // done by hand at 1080 by 1920. After that, child 1 is the second word, pear.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();
        // await returns the recorded request text for valbeVoChoice, and the text must name the
        // word that was clicked.
        assertTrue(link.await("valbeVoChoice").contains("pear"));
    }

    /**
     * Hands a server answer with result code 0 to the callback PpcpInterface has open, in the same
     * way the worker passes on data it receives.
     */
    private static void answer(String method, String json) {
        PpcpInterface.getOpenedCallback().OnRecvData(0, method, json);
    }
}
