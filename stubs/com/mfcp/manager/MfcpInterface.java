// Stand-in for the native MFCP touch-point channel client (not available here). It opens as a
// client with no server connection: the callback object is kept, a join or send is refused, and
// no channel data is made up.
package com.mfcp.manager;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

public class MfcpInterface {
    private MfcpCallbackInterface callback;

    public boolean openClient(MfcpCallbackInterface client, String address, int port,
            Context context, String token) {
        callback = client;
        return true;
    }

    public boolean JoinChannel(int appId, String channel, int userId, String auth) {
        return false;
    }

    public void ExitChannel() {
    }

    public boolean SendPoints(int userId, int type, ArrayList<PointF> points) {
        return false;
    }

    public void DisconnectGds() {
    }
}
