/*
 * A touch surface that records its measured size and forwards each touch as a point plus a phase
 * code to a TouchPointListener. The codes are 0 for down, 2 for move, and 1 for up, cancel or
 * outside. The size getters let the session manager convert between pixels and its shared grid.
 */
package com.torvedor.particle;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class YWParticleView extends View implements View.OnTouchListener {

    /**
     * Null until setCallBack is called; while it is null, touches are consumed but not reported.
     */
    private TouchPointListener callBack = null;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int[] location;

    public YWParticleView(Context context) {
        super(context);
    }

    public YWParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(TouchPointListener listener){
        callBack = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (location == null) {
            location = new int[2];
        }
        this.getLocationInWindow(location);
        this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        // Stored for getViewWidth and getViewHeight; both stay 0 until the first measure, which
        // callers treat as size unknown.
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 触摸类型: 0 开始, 1 结束, 2 移动
    public boolean onTouch(View v, MotionEvent event) {
        float xMove = event.getX();
        float yMove = event.getY();
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if ( callBack != null ){
                    callBack.onTouchPoint(new PointF(xMove, yMove), 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if ( callBack != null ){
                    callBack.onTouchPoint(new PointF(xMove, yMove), 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if ( callBack != null ){
                    callBack.onTouchPoint(new PointF(xMove, yMove), 1);
                }
                break;
            default:
                break;
        }
        // Always returns true, so the view consumes the down event and keeps receiving the rest of
        // the gesture.
        return true;
    }

    public int getViewWidth()
    {
        return viewWidth;
    }

    public int getViewHeight()
    {
        return viewHeight;
    }
}
