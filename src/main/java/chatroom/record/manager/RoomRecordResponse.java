/*
 * Receives record callbacks, logs each call, and turns it into manager updates plus a message code
 * for listeners. Recording that starts after played audio mirrors the countdown's last tick. A
 * record end always resets the manager, moves it to state 4 when the request type is 0, and then
 * announces 40120105 with that type.
 */
package chatroom.record.manager;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomVoiceLoader;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import static chatroom.record.manager.RoomRecordManager.getInstance;

public class RoomRecordResponse implements RoomRecordCallback {

    @Override
    public void onPayAudioRecord(boolean deduction) {
        ChatRoomManager.logRoom("----------RoomRecordResponse.onPayAudioRecord(), isDeduct:" + deduction);
        getInstance().setDeducted(deduction);
    }

    @Override
    public void onSelfRequireAudioRecord(int result) {
        ChatRoomManager.logRoom("----------RoomRecordResponse.onSelfRequireAudioRecord(), result:" + result);

        // Only a result of 0 resets the session and marks it deducted; other results are just
        // logged.
        if (result == 0) {
            // 重置数据
            getInstance().reset();
            getInstance().setDeducted(true);
            MessageProxy.sendMessage(40120106, result);
        }
    }

    @Override
    public void onPlayAudioEnd() {
        ChatRoomManager.logRoom("----------RoomRecordResponse.onPlayAudioEnd()");
        RoomVoiceLoader.setLoaded(false);
        getInstance().startRecording(0, 2);
        MessageProxy.sendEmptyMessage(40120102);
        MessageProxy.sendEmptyMessage(40120311);
    }

    @Override
    public void onRoomRecordState(int recordState) {
        ChatRoomManager.logRoom("----------RoomRecordResponse.onRoomRecordState(), state:" + recordState);
        // Only recordState 1 counts as recording; any other value clears the flag.
        ChatRoomManager.setRecording(recordState == 1);
        MessageProxy.sendEmptyMessage(40120101);
    }

    @Override
    public void onAudioRecordEnd(int requestType, int recordStatus) {
        ChatRoomManager.logRoom("----------RoomRecordResponse.onAudioRecordEnd(), type:" + requestType + ", time:" + recordStatus);
        getInstance().reset();
        if (requestType == 0) {
            getInstance().setBusy();
        }
        MessageProxy.sendMessage(40120105, requestType);
    }

}
