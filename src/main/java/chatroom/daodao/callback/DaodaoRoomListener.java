package chatroom.daodao.callback;

import chatroom.accompanyroom.model.AccompanyItemInfo;
import chatroom.magic.entity.UserMagicEntity;

import gift.model.GiftCount;
import gift.spreadgift.model.SpreadGiftStateModel;

import java.util.ArrayList;
import java.util.List;

import message.data.BadgeData;
import message.data.GiftNotifyData;

import pet.model.PetBaseInfo;

/**
 * Callbacks the Daodao room delivers to its listener; each room-scoped method carries the room id
 * first so one listener can ignore events for rooms it is not showing.
 */
public interface DaodaoRoomListener {

    void onRoomValue(int roomId, int giftId, long count);

    void onRoomNotice(final int roomId, int sid, String nick, int locationType, String content, long ts, int dia, int gid, int flag);

    void onAccompanyRoom(final int roomId, AccompanyItemInfo item);

    /**
     * gifts holds the per-gift breakdown of one send event, while giftId and count describe the
     * single gift named in the event.
     */
    void onGiftReceived(final long fromUser, int mediaType, int giftId, String fromNickname, int count,
                        final int toUser, String toNickname, int activityId, int strength,
                        List<GiftCount> gifts);

    void onMessage(BadgeData data);

    void onUserJoin(final int roomId, final String otherNickName, final int count, String roomName, int uid, int vipgrade);

    void operateSpeakOrder(final int roomId, final int state, int sid);

    void onPetUpdate(final int roomId, final PetBaseInfo petItem);

    void onMagicList(final int roomId, ArrayList<UserMagicEntity> magicLists, boolean update);

    void onMagicUpdate(final int roomId, UserMagicEntity magicBean);

    void addMusic(List<BadgeData> badgedata);

    void onGiftSent(int roomId, SpreadGiftStateModel spreadGiftState);

    void forbidSpeak(final int roomId, final int state, int sid);

    void onEvent(GiftNotifyData data);
}
