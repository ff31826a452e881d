/*
 * Seeds the fans category with one fan, then feeds UserCardResponse.onOperationFollower a refused
 * removal and an accepted removal of that fan. The list is the one the manager returns, so its
 * size shows each reply's effect: a result of 1 keeps the fan and a result of 0 removes it.
 */
package common.util;

import static org.junit.Assert.assertEquals;

import api.cpp.response.UserCardResponse;

import friend.manager.FriendManager;
import friend.model.FriendPeerInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's answer to removing a fan, as friend.MyFollowersFragment shows the fans list.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCardEventHandlerTest {
    @Test
    public void aRefusedRemovalKeepsTheFanListed() {
        List<FriendPeerInfo> fans = FriendManager.getFansCategory().getFriends();
        // Cleared first so the size checks count only the fan added here.
        fans.clear();
        fans.add(new FriendPeerInfo(20001, false, 0));

        UserCardResponse.onOperationFollower(1, "{\"_module\":0,\"_peerID\":20001}");
        assertEquals(1, fans.size());

        UserCardResponse.onOperationFollower(0, "{\"_module\":0,\"_peerID\":20001}");
        assertEquals(0, fans.size());
    }
}
