/*
 * Checks the werewolf paths with answers fed straight to WereWolfResponse, WerewolfManager,
 * ListCache and WerewolfGame. The join answer builds the game with its players, and a stats query
 * is recorded. A failed list result for an unwatched sub type must pass without error, a seat
 * update adds an unknown player, and a death answer adds the silent-night message. The last test
 * calls the first to set up the game and clears the joining flag and the controller in finally.
 */
package werewolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import api.cpp.response.WereWolfResponse;
import api.request.ApiResult2;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import login.RecordingServerLink;

import message.data.Message2;
import message.data.TextData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import werewolf.event.ListCache;
import werewolf.event.WerewolfManager;
import werewolf.game.WerewolfGame;

/** Joining a werewolf room: the server's join answer sets up the game with its seated players. */
@RunWith(RobolectricTestRunner.class)
public class WerewolfJoinTest {
    @Test
    public void theJoinAnswerSetsUpTheGameWithItsSeatedPlayers() {
        Dispatcher.init(Looper.getMainLooper().getThread());
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);

        // Room 77 with two players: amy (id 11, seat 1, play_state 1) and bob (id 12, seat 2,
        // play_state 0). The checks below expect amy to be ready and bob not.
        WereWolfResponse.onJoinWerewolf(0, "{\"_roomID\":77,\"_masterID\":5,\"_gameVersion\":4,\"_list\":["
                + "{\"seat_num\":1,\"member_id\":11,\"member_name\":\"amy\",\"play_state\":1},"
                + "{\"seat_num\":2,\"member_id\":12,\"member_name\":\"bob\",\"play_state\":0}]}");
        WerewolfGame game = WerewolfManager.getGame();
        assertEquals(77, game.getRoomId());
        // copyPlayers is keyed by member id, as get(11) and get(12) below show.
        assertEquals(2, game.copyPlayers().size());
        assertEquals("amy", game.getPlayerNames().get(11));
        assertTrue(game.copyPlayers().get(11).isReady());
        assertFalse(game.copyPlayers().get(12).isReady());
        // The joining flag is left set after the answer, which is why
        // aNightWithNoDeathsIsAnnouncedAsSilent clears it afterwards.
        assertTrue(WerewolfManager.isJoining());
    }

    @Test
    public void aStatsQueryReachesTheServer() throws Exception {
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        RecordingServerLink link = RecordingServerLink.install();
        try {
            // The second argument is null, and only the recorded request is checked, not any
            // reply.
            WerewolfManager.queryGamePlayInfo(8301, null);
            assertTrue(link.await("queryUserGamePlayInfo").contains("8301"));
        } finally {
            // Ends by hand the transaction keyed as the id joined to _queryUserGamePlayInfo, so no
            // open transaction is left over for later tests.
            TransactionManager.endTransaction("8301_queryUserGamePlayInfo", null);
            RecordingServerLink.uninstall();
        }
    }

    /** A rank list of a sub type nobody listens to, in a category with listeners, is dropped. */
    @Test
    public void aListResultForAnUnwatchedSubTypeIsDropped() {
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        ListCache.initCaches();
        try {
            // The listener watches category 1, sub type 1. The loader below is for category 1, sub
            // type 2, which no one watches.
            ListCache.addListener((refresh, loaded, category, subType, items) -> { }, 1, 1);
            // A failed result, ApiResult2 built with false, is completed. The test makes no
            // assertion, so it passes as long as this throws nothing.
            ListCache.getLoader(1, 2).onCompleted(new ApiResult2<>(false));
        } finally {
            // The static caches are cleared even when the call throws, so they do not leak into
            // other tests.
            ListCache.clearCaches();
        }
    }

    @Test
    public void aSeatUpdateForAnUnknownPlayerStoresHimUnderHisId() {
        // The new game holds no player 21, so the update below must create him, and his seat must
        // then read 3.
        WerewolfGame game = new WerewolfGame(77, 0, 12);
        game.updatePlayerStatus(21, 3);
        assertNotNull(game.getPlayer(21));
        assertEquals(3, game.getPlayer(21).getSeat());
    }

    @Test
    public void aNightWithNoDeathsIsAnnouncedAsSilent() {
        try {
            // Reuses the join test so that amy (11) and bob (12) are seated before the death
            // answer arrives.
            theJoinAnswerSetsUpTheGameWithItsSeatedPlayers();
            // One entry, member 11 with reason 0, under an answer _reason of 1. The last pending
            // message is expected to be the silent-night text.
            WereWolfResponse.onWerewolfMemberDeath(0, "{\"_reason\":1,\"_list\":[{\"member_id\":11,\"reason\":0}]}");
            Message2 last = WerewolfManager.getController().getPendingMessages().getLast();
            assertEquals("昨晚是平安夜", last.getData(TextData.class).getText());
        } finally {
            // Clears the joining flag and the controller the join left behind, even when an
            // assertion fails.
            WerewolfManager.setJoining(false);
            WerewolfManager.setController(null);
        }
    }
}
