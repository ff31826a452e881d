/*
 * Turns system phone activity into local ACTION_CALL broadcasts, whose call_reason extra tells
 * incoming ringing, idle and outgoing dialing apart. A PhoneStateListener covers ringing and idle,
 * and a receiver for the new-outgoing-call broadcast covers dialing. Both send through
 * LocalBroadcastManager on the application context. register must run before anything is reported,
 * and its static flag turns later calls into no-ops.
 */
package call.callcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import call.singlematch.manager.SingleMatchManager;

import moment.manager.MomentPlayRecordHelper;

/**
 * @description：监听系统电话状态，并以本地广播通知
 */
public class TelephonyStateManager {

    private static boolean registered;

    private static PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            AppLogger.d("call state:" + state + ", incoming number:" + incomingNumber);
            // After the broadcast, ringing also notifies SingleMatchManager, resets moment
            // playback and posts a message.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                AppLogger.d("recv TelephonyManager.CALL_STATE_RINGING");
                Intent intent = new Intent("ACTION_CALL");
                intent.putExtra("call_reason", "system_incoming");
                LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
                SingleMatchManager.onSystemCall();
                MomentPlayRecordHelper.resetPlayback();
                MessageProxy.sendMessage(40200037);
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                Intent intent = new Intent("ACTION_CALL");
                intent.putExtra("call_reason", "system_idle");
                LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    private static BroadcastReceiver outgoingCallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The system outgoing-call broadcast is re-sent as a local broadcast, so in-app
            // listeners need to watch only ACTION_CALL.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                AppLogger.d("recv ACTION_NEW_OUTGOING_CALL");
                Intent callIntent = new Intent("ACTION_CALL");
                callIntent.putExtra("call_reason", "system_outgoing");
                LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(callIntent);
            }
        }
    };

    public static void register() {
        CallManager.log("TelephonyStateManager.register(), has register:" + registered);
        if (!registered) {
            TelephonyManager manager = (TelephonyManager) AppUtils.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The listener and receiver are static fields, so one registration serves the whole
            // process.
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            AppUtils.getContext().registerReceiver(outgoingCallReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
            registered = true;
        }
    }
}
