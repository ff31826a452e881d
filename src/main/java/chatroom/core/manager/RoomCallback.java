package chatroom.core.manager;

import chatroom.core.model.BeckonInfo;
import chatroom.core.model.RoomCategoryItem;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.model.RoomSettingsInfo;
import common.model2.Label;

import java.util.List;

/**
 * Room-level events; each code argument comes first so the receiver can check it before reading
 * the payload.
 */
public interface RoomCallback {

    void onRoomEvent(int event);

    void onRoomEventWithValue(int event,int value);

    void onRoomEventWithRange(int event,int max,int current,int remain);

    /**
     * Delivers one page of the room list; the meaning of pos, size and index depends on the event
     * code.
     */
    void onRoomListEvent(int event,int pos,int size,List<RoomInfo2> roomInfoList,int index);

    void onRoomInfoEvent(int event,int roomId,RoomInfo roomInfo);

    void onRoomSettingsEvent(int event,RoomSettingsInfo setting);

    void onRoomInfoUpdated(int code, RoomInfo room);

    void onRoomOnlineInfoUpdated(int code,RoomOnlineInfo info);

    void onBeckonInfoUpdated(int code,BeckonInfo info);

    void onLabelsUpdated(int code,List<Label> labels);

    void onRoomClosed(int code);

    void onRoomCategoriesUpdated(int code, List<RoomCategoryItem> roomCategories);
}
