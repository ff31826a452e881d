// Stand-in for the callback object of the native MFCP touch-point channel library (not available
// here): the library calls it with server events, and it hands each one to the listener set here.
package com.mfcp.manager;

import android.graphics.PointF;

import java.util.ArrayList;

public class MfcpCallbackInterface {
    private MfcpListener cbListener;

    public void setCallBackListener(MfcpListener listener) {
        cbListener = listener;
    }

    public void OnJoinChannel(int result, String channel) {
        cbListener.onJoinChannel(result, channel);
    }

    public void OnRecvPoints(int type, ArrayList<PointF> points) {
        cbListener.onRecvPoints(type, points);
    }

    public void OnServerDisconnected() {
        cbListener.onServerDisconnected();
    }
}
