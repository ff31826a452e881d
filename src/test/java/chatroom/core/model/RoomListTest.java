/*
 * Adds two pages of rooms that share room 2, then checks the order, lookup by id, and removal.
 */
package chatroom.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room list as pages load: a room already listed is not listed twice. */
@RunWith(RobolectricTestRunner.class)
public class RoomListTest {
    @Test
    public void aNextPageSkipsListedRoomsAndRoomsAreRemovedById() {
        RoomList list = new RoomList();
        list.addRooms(new ArrayList<>(Arrays.asList(new RoomInfo2(1), new RoomInfo2(2))));
        list.addRooms(new ArrayList<>(Arrays.asList(new RoomInfo2(2), new RoomInfo2(3))));

        List<Long> ids = new ArrayList<>();
        for (RoomInfo2 room : list.getRooms()) {
            ids.add(room.getRoomId());
        }
        // Room 2 from the second page is dropped and the first listing keeps its place, giving 1,
        // 2, 3.
        assertEquals(Arrays.asList(1L, 2L, 3L), ids);
        assertEquals(3L, list.getRoomById(3).getRoomId());

        // removeRoom returns true only when a room went out. A second removal of 2 gives false,
        // and the size drops from 3 to 2.
        assertTrue(list.removeRoom(2));
        assertFalse(list.removeRoom(2));
        assertNull(list.getRoomById(2));
        assertEquals(2, list.size());
    }
}
