package chatroom.record.manager;

public interface RoomRecordCallback {

    /**
     * Callbacks from the audio recorder. They may arrive off the main thread; implementations
     * forward them as messages.
     */
    void onPlayAudioEnd();

    /**
     * 申请结果
     *
     * @param result
     */
    void onSelfRequireAudioRecord(int result);

    /**
     * 录制结束
     *
     * @param requestType  请求类型
     * @param recordStatus 录制时间
     */
    void onAudioRecordEnd(int requestType, int recordStatus);

    /**
     * 付费录制回调
     *
     * @param deduction 是否扣费
     */
    void onPayAudioRecord(boolean deduction);

    /**
     * 录制状态回调，比如：开始录制回调
     */
    void onRoomRecordState(int recordState);

}
