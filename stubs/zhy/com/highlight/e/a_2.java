package zhy.com.highlight.e;

import android.graphics.RectF;
import android.view.View;

/**
 * Stand-in for the HighLight library (outside code): one highlighted target, its place on screen
 * and the tip view shown for it.
 */
public class a_2 {
    public View anchor;
    public int anchorId;
    public int layoutId;
    public RectF rect = new RectF();
    public View tip;
}
