// Stand-in for the JNI entry points of the native GCP graffiti-sync library (libgcp, not available
// here). It answers as a client with no server connection: the callback is kept at init, and
// every sync operation fails, so no line or member data is made up.
package com.prilerex.manager;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

public class GCPJNIInterface {
    protected GcpCallbackInterface callback;

    protected boolean initInterface(GcpCallbackInterface client, int serverId, Context context,
            String zonename) {
        callback = client;
        return true;
    }

    protected boolean startGraffiti(int userId, String gwAddr, int gwPort, String channelId) {
        return false;
    }

    protected boolean stopGraffiti() {
        return false;
    }

    protected boolean drawLine(long lineId, int ordinal, int color, ArrayList<PointF> line) {
        return false;
    }

    protected boolean undoLastline(int lineId) {
        return false;
    }

    protected boolean clearCanvas(int userId) {
        return false;
    }

    protected void disconnectGds() {
    }
}
