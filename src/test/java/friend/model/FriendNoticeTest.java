/*
 * Round-trips a FriendNotice through its static toJson and the instance fromJson. It then checks
 * that text which is not JSON leaves the fields already read untouched.
 */
package friend.model;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A friend's moment notice is stored as JSON in the track table and read back from it. */
@RunWith(RobolectricTestRunner.class)
public class FriendNoticeTest {
    @Test
    public void aStoredNoticeReadsBackAndBadTextKeepsTheOldValues() {
        FriendNotice notice = new FriendNotice();
        notice.setUserId(42);
        notice.setUserName("amy");
        notice.setMomentId("m-7");
        notice.setMomentTrackType(3);

        FriendNotice restored = new FriendNotice();
        // fromJson fills an existing instance instead of returning a new one.
        restored.fromJson(FriendNotice.toJson(notice));
        assertEquals(42, restored.getUserId());
        assertEquals("amy", restored.getUserName());
        assertEquals("m-7", restored.getMomentId());
        assertEquals(3, restored.getMomentTrackType());

        // Malformed input must neither throw nor reset the fields, so the user id stays 42.
        restored.fromJson("not json");
        assertEquals(42, restored.getUserId());
    }
}
