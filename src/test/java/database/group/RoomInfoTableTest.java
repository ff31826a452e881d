/*
 * Saves one room twice into the function database's room table, renaming it between saves. It then
 * reloads RoomInfoManager's cache from that table and reads the room back by owner id 7002. The
 * cache is cleared before loading, so every checked field has to come from the stored row.
 */
package database.group;

import static org.junit.Assert.assertEquals;

import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomInfo;

import cn.velmeria.common.torvedor.db.DatabaseManager;

import database.FunctionDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A room as ChatRoomEventHandler saves it in the user's function database comes back, as
 * RoomInfoManager loads its cache from it, with what the room screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoTableTest {
    @Test
    public void aSavedRoomComesBackIntoTheRoomCache() {
        DatabaseManager.init(new FunctionDb(RuntimeEnvironment.getApplication(), 7001));
        RoomInfoTable table = DatabaseManager.getDataTable(FunctionDb.class, RoomInfoTable.class);
        RoomInfo room = new RoomInfo().roomId(501).ownerId(7002).roomName("Night talk");
        // The server's room intro ("ri") is kept in topicType.
        room.topicType("Songs till late").chargeSetting(1).setMaxOnline(30).setLastOpenTime(1700000000L);
        // Each save is given a new RoomInfo built from room. The second save under room id 501
        // replaces this row, as the final size of 1 shows.
        table.saveRoomInfo(new RoomInfo(room));
        room.roomName("Night talk 2");
        table.saveRoomInfo(new RoomInfo(room));

        // Clearing first means the lookup below can only come from the table, not from anything
        // cached earlier.
        RoomInfoManager.clearRoomInfoCache();
        RoomInfoManager.loadRoomInfoCache();
        // The lookup is keyed by owner id 7002, not by room id 501.
        RoomInfo cached = RoomInfoManager.getCachedRoomInfo(7002);
        assertEquals(501, cached.getRoomId());
        assertEquals("Night talk 2", cached.getRoomName());
        assertEquals("Songs till late", cached.getTopicType());
        assertEquals(1, cached.getChargeSetting());
        assertEquals(30, cached.getMaxOnline());
        assertEquals(1700000000L, cached.getLastOpenTime());
        // Two saves of room 501 leave a single row.
        assertEquals(1, table.getRoomInfos().size());
    }
}
