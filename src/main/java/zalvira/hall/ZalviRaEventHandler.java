/*
 * Implements ZalviRaListener by turning public room callbacks into ZalviRaManager updates and
 * MessageProxy posts. A successful join resets the manager's room state, then asks for the online
 * count and the first history page. Counts, send acknowledgements, received messages, history
 * pages and countdown notices go to the manager, and send-result notices become toasts or posted
 * codes.
 */
package zalvira.hall;

import zalvira.data.CountdownItem;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import message.data.GiftNotifyData;
import message.data.Message2;

public class ZalviRaEventHandler implements ZalviRaListener {

    @Override
    public void onPublicRoomClose(int roomId) {
        MessageProxy.sendMessage(40220007, roomId);
    }

    @Override
    public void onJoinPublicRoom(int result, int hallId) {
        // Only a zero result touches manager state, but the join result is posted for every result
        // code, so listeners also see failures.
        if (result == 0) {
            // enterRoom must come first because it clears the message list; a history page loaded
            // before it would be wiped.
            ZalviRaManager.enterRoom(hallId);
            ZalviRaManager.requestOnlineCount(hallId);
            ZalviRaManager.loadPublicRoomHistory();
        }
        // The join result is posted after any state reset, so listeners reading the manager see
        // the new hall.
        MessageProxy.sendMessage(40220001, result, hallId);
    }

    @Override
    public void onQueryPublicRoomMemberCount(int result, int hallId, int count) {
        if (result == 0) {
            ZalviRaManager.putRoomCount(hallId, count);
        }
        MessageProxy.sendMessage(40220004, result, hallId);
    }

    @Override
    public void onExitPublicRoom(int state, int hall) {
    }

    @Override
    public void onSendPublicRoomMsg(int state, int hallId, long tag, long messageId) {
        ZalviRaManager.onMessageStatusUpdated(state, hallId, tag, messageId);
    }

    @Override
    public void onRecvPublicRoomMsg(int state, int hallId, Message2 msg) {
        ZalviRaManager.onMessageReceived(hallId, msg);
    }

    @Override
    public void onGetPublicRoomHistoryMsg(int state, int hallId, List<Message2> list, boolean hasMore) {
        // Gift notices whose ticket bonus is below 1 are dropped from the page. The caller's list
        // itself is edited and reversed in place before it is handed on.
        List<Message2> tempList = new ArrayList<>();
        for (Message2 message : list) {
            GiftNotifyData data = message.getDataOf(GiftNotifyData.class);
            if (data != null && data.getTicketBonus()<1) {
               tempList.add(message);
            }
        }
        list.removeAll(tempList);
        // onHistoryLoaded prepends the page to the front of the message list in the order given,
        // so the page is reversed here first.
        Collections.reverse(list);
        ZalviRaManager.onHistoryLoaded(hallId, list, hasMore);
    }

    @Override
    public void onNoticePublicRoom(int code, String userName, String content, int decCoin) {
        // Known codes map to a toast or a posted code; any other code does nothing.
        switch (code) {
            case 1020047:
                AppUtils.showToast(R.string.common_contain_sensitive_word);
                break;
            case 1020017:
                AppUtils.showToast(R.string.chat_room_gold_not_enough);
                break;
            case 1020056:
                MessageProxy.sendMessage(40220014, decCoin);
                break;
            case 0:
                MessageProxy.sendMessage(40220015);
                break;
        }
    }

    @Override
    public void onNotifyPublicRoomNotice(int code, CountdownItem item) {
        ZalviRaManager.setZalviRaInfo(item);
    }
}
