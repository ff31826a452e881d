package chatroom.accompanyroom.bulletin;

import chatroom.accompanyroom.model.AccompanyApproachModel;
import chatroom.core.model.MemberInfo;

import java.util.List;

/**
 * 陪陪房事件监听
 */
public interface AccompanyRoomEventListener {

    /**
     * resultCode 0 means the background was set.
     */
    void onBackgroundSetResult(int resultCode, String filename, int type, int bigImageType);

    void onBackgroundChanged(int result, int masterId, String filename);

    void onAccompanyStateChanged(int result, AccompanyApproachModel accompanyApproachModel);

    void onOrderStateChanged(int result, int curProgress, int masterId);

    void onSeatRequestUpdated(int result, int seatID, int masterId);

    /**
     * Only the last argument is forwarded to listeners.
     */
    void onPlayerAction(int result, int masterId, int seatId, int progress);

    void onTeamUpdated(int result, int flag);

    /**
     * A first-page load replaces the stored list instead of appending to it.
     */
    void onOrderListLoaded(int result, boolean isFirstPage, List<MemberInfo> memberList);
}
