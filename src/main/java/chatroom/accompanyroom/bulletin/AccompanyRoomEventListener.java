/*
 * Callback contract for accompany room events, one method per event, each with a result code
 * first; AccompanyRoomEventHandler treats only 0 as success.
 */
package chatroom.accompanyroom.bulletin;

import chatroom.accompanyroom.model.AccompanyApproachModel;
import chatroom.core.model.MemberInfo;

import java.util.List;

/**
 * 陪陪房事件监听
 */
public interface AccompanyRoomEventListener {
    void onSelfPictureFight(int result, String desc, int filesize, int filetype);

    void onMemberPictureFight(int result, int masterId, String avatar);

    void onMemberAccompanyApproach(int result, AccompanyApproachModel state);

    void onMemberAccompanyApproachTime(int result, int curProgress, int masterId);

    void onSelfAccompanyApproach(int result, int position, int masterId);

    void onMemberAddAccompany(int result, int masterId, int position, int action);

    void onMemberApproachClick(int result, int flag);

    /**
     * isReconnect marks a first page, which replaces the stored order list instead of extending
     * it.
     */
    void onMemberListenList(int result, boolean isReconnect, List<MemberInfo> orderList);
}
