/*
 * Keeps rooms in an ordered list plus a LongSparseArray index by room id, and keeps both in step
 * on add, remove and clear. getRooms returns a copy of the list, and sort reorders only the list.
 */
package chatroom.core.model;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 房间列表数据类
 * <p>
 * 聊天列表的数据类，封装了针对房间列表的一些操作
 */

public class RoomList {
    /** 列表 */
    private List<RoomInfo2> rooms = new ArrayList<>();
    /** 房间ID和房间数据的列表 */
    private LongSparseArray<RoomInfo2> roomsById = new LongSparseArray<>();

    /**
     * 获取房间列表
     *
     * @return 房间列表的副本
     */
    public List<RoomInfo2> getRooms() {
        return new ArrayList<>(rooms);
    }

    /**
     * 新增房间
     *
     * @param room 房间数据
     */
    public synchronized void addRoom(RoomInfo2 room) {
        // Null is ignored. Adding a room whose id is already present appends a second list entry,
        // while the index keeps only the newer one.
        if (room != null) {
            rooms.add(room);
            roomsById.put(room.getRoomId(), room);
        }
    }

    /**
     * 批量新增房间
     *
     * @param rooms 房间列表
     */
    public synchronized void addRooms(List<RoomInfo2> rooms) {
        if (rooms != null) {
            // Removes from the caller's list every room equal to one already held, by
            // RoomInfo2.equals, so the argument is modified; the remaining rooms are appended and
            // indexed.
            rooms.removeAll(this.rooms);
            for (RoomInfo2 roomInfo2 : rooms) {
                this.rooms.add(roomInfo2);
                this.roomsById.put(roomInfo2.getRoomId(), roomInfo2);
            }
        }
    }

    /**
     * 根据索引获取房间数据
     *
     * @param index 索引
     * @return 根据索引获取房间数据
     */
    public synchronized RoomInfo2 getRoom(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return rooms.get(index);
    }

    /**
     * 获取列表大小
     *
     * @return 列表大小
     */
    public synchronized int size() {
        return rooms.size();
    }

    /**
     * 清理
     */
    public synchronized void clear() {
        rooms.clear();
        roomsById.clear();
    }

    public synchronized RoomInfo2 getRoomById(long roomId) {
        return roomsById.get(roomId);
    }

    /**
     * 删除房间
     *
     * @param roomId 房间ID
     */
    public synchronized boolean removeRoom(long roomId) {
        // Finds the room through the index, then removes that exact object from the list; returns
        // false when the id is unknown.
        RoomInfo2 roomInfo2 = roomsById.get(roomId);
        if (roomInfo2 != null) {
            rooms.remove(roomInfo2);
            roomsById.remove(roomId);
            return true;
        }
        return false;
    }

    /**
     * 是否已经存在本数据
     *
     * @param roomId 房间ID
     */
    public synchronized boolean containsRoom(long roomId) {
        return roomsById.get(roomId) != null;
    }

    /**
     * 排序列表
     *
     * @param c 比较器
     */
    public synchronized void sort(Comparator<? super RoomInfo2> c) {
        // The id index is unaffected, since it holds no order.
        Collections.sort(rooms, c);
    }

    public boolean isEmpty() {
        return rooms == null || rooms.isEmpty();
    }
}
