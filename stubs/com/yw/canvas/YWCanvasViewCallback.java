// Stand-in for the view callback type of the YW canvas library (not available here);
// YWCanvasView reports the lines drawn on it to it.
package com.yw.canvas;

import android.graphics.PointF;

import java.util.ArrayList;

public interface YWCanvasViewCallback {
    void OnDrawLine(long lineID, int ordinal, int color, float lineWidth, ArrayList<PointF> points);

    void OnGetDrawData();
}
