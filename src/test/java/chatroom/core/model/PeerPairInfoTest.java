/*
 * Parses a pairing from a result code and JSON and checks the fields read from it.
 */
package chatroom.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A room pairing pushed by the server: who was paired, in which room. */
@RunWith(RobolectricTestRunner.class)
public class PeerPairInfoTest {
    @Test
    public void pairingNamesTheRoomAndBothPeers() {
        // Result code 0 is what isSuccess reports as success.
        PeerPairInfo pair = new PeerPairInfo(0, "{\"_peerID1\":11,\"_peerName1\":\"a\",\"_peerID2\":12,"
                + "\"_roomID\":5001,\"_state\":2,\"_duration\":30}");
        assertTrue(pair.isSuccess());
        // Peer 12 appears only as _peerID2, so involvesUser has to check the second peer as well.
        assertTrue(pair.involvesUser(12));
        assertEquals("a", pair.getPeerName1());
        assertEquals(5001, pair.getRoomId());
        assertEquals(2, pair.getState());
    }
}
