package call.callcontrol;

/**
 * @description：通话信息
 */
public interface CallInfoListener {

    /**
     * 通话信息回调
     */
    void onCallInfo(int result, int channelID, int type, String info);
}
