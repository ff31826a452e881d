/*
 * Declares twelve callbacks for room-level request results: saved settings, room info, invites,
 * room lists, online info, praise, property queries, reports, beckon counts and actions, tag
 * permissions and special-focus room lists. Every method takes an int result first, followed by
 * that request's payload.
 */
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
 * It has no default methods, so an implementer has to provide all twelve.
 */
public interface RoomCallback {
    void onSaveChatRoomSetting(int result, int ownerId, RoomInfo roomInfo);

    void onGetChatRoomInfo(int result, RoomInfo roomInfo);

    void onInviteFriendJoinRoom(int result);

    void onGetMyRoomList(int result, int keyMode, int requestFlags, List<RoomInfo2> rooms, int roomCategory);

    void onGetRoomOnlineInfo(int result, RoomOnlineInfo onlineInfo);

    void onSelfChatroomPraise(int result);

    void onQueryRoomPropertyInfo(int result, RoomSettingsInfo settingsInfo);

    void onSelfChatroomReport(int result, int eventType, int extra, int userId);

    void onQueryBeckonCnt(int result, BeckonInfo beckonInfo);

    void onBeckonUser(int result, int status);

    void onQueryChatroomTagPower(int result, List<Label> tags);

    void onGetSpecialFocusFriendRoomList(int result, List<RoomCategoryItem> categories);
}
