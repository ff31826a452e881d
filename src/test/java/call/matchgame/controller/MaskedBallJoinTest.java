/*
 * Feeds masked-ball join answers straight into MatchGameResponse, as the server would send them,
 * and checks what MatchGameManager seats. The first test then opens the game screen. The master
 * gets user id 1000 first and is reset after each test, and each test resets the match state
 * itself, since both are process-wide.
 */
package call.matchgame.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import api.cpp.response.MatchGameResponse;

import call.matchgame.MatchGameUI;
import call.matchgame.model.MatchGameMember;

import cn.jiubanapp.android.R;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Matching in the masked ball: the server's match seats the user and the matched players, and the game screen opens. */
@RunWith(RobolectricTestRunner.class)
public class MaskedBallJoinTest {
    @After
    public void signOut() {
        MasterManager.resetMaster();
    }

    @Test
    public void theMatchSeatsTheUserAndThePlayersWithValidSeats() {
        Dispatcher.init(Looper.getMainLooper().getThread());
        MasterManager.getMaster().setUserId(1000);
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());

        // The list holds two players, at seats 1 and 9. Only the seat-1 player is seated along
        // with the user, as the size of 2 and the role 4 below show.
        MatchGameResponse.onJoinMaskedBall(0, "{\"_sceneID\":2,\"_roomID\":55,\"_seat\":3,\"_roleID\":13,\"_list\":["
                + "{\"masked_id\":31,\"role_id\":4,\"seat_num\":1},{\"masked_id\":32,\"role_id\":5,\"seat_num\":9}]}");

        List<MatchGameMember> seated = MatchGameManager.getSelectedUsers();
        assertEquals(2, seated.size());
        // The user comes first, at the answer's own seat 3.
        assertEquals(3, seated.get(0).getSeat());
        assertEquals(1, seated.get(0).getRoleId());
        assertEquals(4, seated.get(1).getRoleId());
        assertTrue(MatchGameManager.isMatchInProgress());

        // start only sends an intent, and the screen is built from that intent below.
        MatchGameUI.start(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The device's task list, which the screen's toasts look at.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = started.getComponent();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        MatchGameUI screen = Robolectric.buildActivity(MatchGameUI.class, started).setup().get();
        // The view for seat 3 exists once setup has laid out the screen.
        assertNotNull(screen.findViewById(R.id.match_game_user_3));
        // Resets the match, so the next test starts with none in progress.
        MatchGameManager.resetMatchState();
    }

    @Test
    public void aMatchWithoutPlayersSeatsTheUserAlone() {
        Dispatcher.init(Looper.getMainLooper().getThread());
        MasterManager.getMaster().setUserId(1000);

        // There is no _list field, so the user is seated alone at seat 2 with role 5. No image
        // setup is needed, because no screen opens.
        MatchGameResponse.onJoinMaskedBall(0, "{\"_sceneID\":2,\"_roomID\":56,\"_seat\":2,\"_roleID\":5}");

        List<MatchGameMember> seated = MatchGameManager.getSelectedUsers();
        assertEquals(1, seated.size());
        assertEquals(2, seated.get(0).getSeat());
        assertEquals(5, seated.get(0).getRoleId());
        assertTrue(MatchGameManager.isMatchInProgress());
        MatchGameManager.resetMatchState();
    }
}
