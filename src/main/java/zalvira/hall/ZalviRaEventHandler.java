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
    public void onRoomStateChanged(int state) {
        MessageProxy.sendMessage(40220007, state);
    }

    @Override
    public void onEnterRoomResult(int result, int hallId) {
        if (result == 0) {
            ZalviRaManager.enterRoom(hallId);
            ZalviRaManager.requestOnlineCount(hallId);
            ZalviRaManager.loadPublicRoomHistory();
        }
        MessageProxy.sendMessage(40220001, result, hallId);
    }

    @Override
    public void onRoomCountChanged(int result, int hallId, int count) {
        if (result == 0) {
            ZalviRaManager.putRoomCount(hallId, count);
        }
        MessageProxy.sendMessage(40220004, result, hallId);
    }

    @Override
    public void onNoticeReceived(int state, int hall) {
    }

    @Override
    public void onMessageStatusUpdated(int state, int hallId, long tag, long messageId) {
        ZalviRaManager.onMessageStatusUpdated(state, hallId, tag, messageId);
    }

    @Override
    public void onMessageReceived(int state, int hallId, Message2 msg) {
        ZalviRaManager.onMessageReceived(hallId, msg);
    }

    @Override
    public void onHistoryLoaded(int state, int hallId, List<Message2> list, boolean hasMore) {
        // History gift notices whose ticket bonus is below 1 are dropped, the same rule live
        // messages follow.
        List<Message2> tempList = new ArrayList<>();
        for (Message2 message : list) {
            GiftNotifyData data = message.getDataOf(GiftNotifyData.class);
            if (data != null && data.getTicketBonus()<1) {
               tempList.add(message);
            }
        }
        list.removeAll(tempList);
        // Reversed so the manager gets the list oldest first.
        Collections.reverse(list);
        ZalviRaManager.onHistoryLoaded(hallId, list, hasMore);
    }

    @Override
    public void onSendFailed(int code, String text, String extraText, int productId) {
        // Codes not listed here are ignored.
        switch (code) {
            case 1020047:
                AppUtils.showToast(R.string.common_contain_sensitive_word);
                break;
            case 1020017:
                AppUtils.showToast(R.string.chat_room_gold_not_enough);
                break;
            case 1020056:
                MessageProxy.sendMessage(40220014, productId);
                break;
            case 0:
                MessageProxy.sendMessage(40220015);
                break;
        }
    }

    @Override
    public void onZalviRaInfoUpdated(int code, CountdownItem item) {
        ZalviRaManager.setZalviRaInfo(item);
    }
}
