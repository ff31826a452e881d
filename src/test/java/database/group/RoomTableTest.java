/*
 * Stores one online-list room through RoomTable.saveRooms and reads the list back from the
 * function database, checking the owner, the order id and that the room reads back as valid.
 */
package database.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import chatroom.core.model.RoomInfo2;

import cn.velmeria.common.torvedor.db.DatabaseManager;

import database.FunctionDb;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A room of the online list, as the room list loader stores it, comes back with its owner. */
@RunWith(RobolectricTestRunner.class)
public class RoomTableTest {
    @Test
    public void aStoredRoomComesBackWithItsOwnerAndOrder() {
        DatabaseManager.init(new FunctionDb(RuntimeEnvironment.getApplication(), 7201));
        RoomTable table = DatabaseManager.getDataTable(FunctionDb.class, RoomTable.class);
        RoomInfo2 room = new RoomInfo2();
        room.setRoomId(601);
        room.setOwnerId(7202);
        room.setName("Evening");
        room.setOrderId(4);
        // saveRooms takes a list, and a singleton list stores just this room.
        table.saveRooms(Collections.singletonList(room));

        List<RoomInfo2> rooms = table.getRooms();
        assertEquals(1, rooms.size());
        assertEquals(7202, rooms.get(0).getOwnerId());
        assertEquals(4, rooms.get(0).getOrderId());
        // Only room id, owner, name and order were set, yet the stored room still has to read back
        // as valid.
        assertTrue(rooms.get(0).isValid());
    }
}
