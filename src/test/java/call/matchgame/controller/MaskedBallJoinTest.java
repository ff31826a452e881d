package call.matchgame.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import api.cpp.response.MatchGameResponse;

import call.matchgame.model.MatchGameMember;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Matching in the masked ball: the server's match seats the user and the matched players. */
@RunWith(RobolectricTestRunner.class)
public class MaskedBallJoinTest {
    @Test
    public void theMatchSeatsTheUserAndThePlayersWithValidSeats() {
        Dispatcher.init(Looper.getMainLooper().getThread());
        MasterManager.getMaster().setUserId(1000);

        MatchGameResponse.onJoinMaskedBall(0, "{\"_sceneID\":2,\"_roomID\":55,\"_seat\":3,\"_roleID\":13,\"_list\":["
                + "{\"masked_id\":31,\"role_id\":4,\"seat_num\":1},{\"masked_id\":32,\"role_id\":5,\"seat_num\":9}]}");

        List<MatchGameMember> seated = MatchGameManager.getSelectedUsers();
        assertEquals(2, seated.size());
        assertEquals(3, seated.get(0).getSeat());
        assertEquals(1, seated.get(0).getRoleId());
        assertEquals(4, seated.get(1).getRoleId());
        assertTrue(MatchGameManager.isMatchInProgress());
        MatchGameManager.resetMatchState();
    }
}
