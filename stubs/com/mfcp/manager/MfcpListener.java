// Stand-in for the listener type of the native MFCP touch-point channel library (not available
// here); MfcpCallbackInterface relays the library's events to it.
package com.mfcp.manager;

import android.graphics.PointF;

import java.util.ArrayList;

public interface MfcpListener {
    void onJoinChannel(int result, String channel);

    void onRecvPoints(int type, ArrayList<PointF> points);

    void onServerDisconnected();
}
