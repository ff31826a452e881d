// Stand-in for the listener type of the native GCP graffiti-sync library (not available here);
// GcpCallbackInterface relays the library's events to it.
package com.prilerex.manager;

import android.graphics.PointF;

import java.util.ArrayList;

public interface GcpListener {
    void onStartGraffiti(int result, String desc);

    void onMemberDrawLine(int userId, long lineId, int ordinal, int color, ArrayList<PointF> line);

    void onMemberUndo(int userId, long lineId);

    void onMemberClearCanvas(int userId);

    void onCacheRecvFinish(long cacheId);

    void onServerDisconnected();
}
