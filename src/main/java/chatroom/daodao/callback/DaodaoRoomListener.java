/*
 * Declares the callbacks a room screen implements to receive room events. These cover results of
 * the local user's own sends and text settings, members' messages, a message list on reconnect
 * sync, gifts, flower spreading and grabbing, challenge results, magic use and pet events. Every
 * method takes plain values or model objects, so an implementer reacts without parsing anything
 * itself.
 */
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

public interface DaodaoRoomListener {
    void onSelfSendDaoDaoSMS(int result, int seqId, long timeLimit);

    void onMemberDaoDaoSMS(BadgeData dao);

    void onReconnectSyncMsg(List<BadgeData> list);

    void onMemberReceiveGift(GiftNotifyData data);

    void onMemberSpreadFlowers(int messageSequenceId, int giftGiverId, String giftGiverName, int giftReceiverId, String giftReceiverName, long giftAttachId, int giftReceiverCount, int giftAttachState, int giftAttachType);

    void onMemberSpreadGiftEnd(int messageSequenceId, SpreadGiftStateModel stateModel);

    void onMemberGrabFlowers(int giftGrabId, String giftReceiverName, int giftReceiverCount, String giftName, int giftGiverId, int userSequenceId);

    /**
     * The self variant and the change notification carry the same three values: a result code, a
     * limit and a speaker-only flag passed as an int.
     */
    void onSelfSetTextTime(int result, int limit, int speakerOnly);

    void onTextSettingChanged(int result, int limit, int speakerOnly);

    void onChallengeResult(long id, int boardCastType, int authorId, String authorName, int giftId, int giftNum, String giftMark, int giftBomb, int userId, final List<GiftCount> giftCounts);

    void onMemberMagicked(int userId, ArrayList<UserMagicEntity> list, boolean i);

    void onUseMagic(int code, UserMagicEntity item);

    void onMemberMagicFinger(int type, final AccompanyItemInfo item);

    void onMemberGivePet(int type, PetBaseInfo item);
}
