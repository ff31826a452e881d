// Stand-in for the listener type of the YW canvas library (its native sync part is not available
// here); YWCanvasManager reports graffiti session events to it.
package com.yw.canvas;

public interface YWCanvasManagerListener {
    void onStartGraffiti(int result, String channel);

    void onMemberClearCanvas();

    void onServerDisconnected();
}
