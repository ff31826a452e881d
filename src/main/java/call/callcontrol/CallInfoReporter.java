/*
 * Logs each call-info callback together with both call states. It plays call tone 13 for type 2
 * during a single-match call, or for type 0 during an active regular call; other combinations only
 * log.
 */
package call.callcontrol;

import cn.velmeria.lmkit.debug.AppLogger;

import call.singlematch.manager.SingleMatchManager;

/**
 * @description：接收通话信息
 */
public class CallInfoReporter implements CallInfoListener {

    private final int CALL_SOURCE_SINGLE_MATCH = 4;

    @Override
    public void onCallInfo(int result, int channelID, int type, String info) {
        AppLogger.d("onCallInfoID()----" + "result::" + result + "   channelID::" + channelID + "   type::" + type + "   info::" + info
                + "   isCalling::" + CallManager.isCallActive() + "   SingleMatchManager isCalling::" + SingleMatchManager.isInCall());
        // Type 2 outside a single-match call falls to the else branch, which requires type 0, so
        // nothing is played.
        if (type == 2 && SingleMatchManager.isInCall()) {
            CallTonePlayer.getInstance().playCallTone(13);
        } else if (type == 0 && CallManager.isCallActive()) {
            CallTonePlayer.getInstance().playCallTone(13);
        }
    }
}
