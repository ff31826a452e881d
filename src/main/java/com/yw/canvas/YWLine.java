/*
 * Holds one stroke as a smoothed path. Each new point adds a quadratic curve that starts at the
 * midpoint of the two previous points, uses the previous point as its control, and ends at the
 * midpoint between that point and the new one. A stroke whose points all coincide is drawn as a
 * single dot instead.
 */
package com.yw.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class YWLine{

   private boolean isPoint;
	// 用到的一些变量
	protected Paint mPaint = null;
	private long mLineID;
	
	private PointF previousPoint1;
	private PointF previousPoint2;	
	private Path mPath = null;
	//用来在画的时候
	private int mPointCount;
	

	public YWLine(long lineID, int lineColor, float lineWidth) {
		mPaint = new Paint();
		mPaint.setColor(lineColor);
		mPaint.setStrokeWidth(lineWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPath = new Path();
		mLineID = lineID;
		mPointCount = 0;
		previousPoint1 = new PointF(0,0);
		previousPoint2 = new PointF(0,0);
		isPoint = true;
	}
	public long getLineID(){ return mLineID;}

	// 添加一个最新的点
	public void addDrawPoint(PointF pt) {
		// isPoint stays true only while each point equals the previous one; a single different
		// point makes it false for the rest of the stroke.
		if (mPointCount >= 1){
			if (this.isPoint&&pt.equals(previousPoint1)){//当前点相同同时上次绘制的也为单点
				this.isPoint = true;
			}else{
				this.isPoint = false;
			}
		}
		if (mPointCount == 0){
			previousPoint1.set(pt);
			previousPoint2.set(pt);
		} else {
			mPath.moveTo((previousPoint1.x+previousPoint2.x)/2,(previousPoint1.y+previousPoint2.y)/2);
			mPath.quadTo(previousPoint1.x,previousPoint1.y,(pt.x+previousPoint1.x)/2,(pt.y+previousPoint1.y)/2);
			previousPoint2.set(previousPoint1);
			previousPoint1.set(pt);
		}
		++mPointCount;

	}
	public void addDrawPoints(ArrayList<PointF> pts){
		for (PointF pt : pts){
			addDrawPoint(pt);
		}
	}
	
	public void doDraw(Canvas canvas) {
		if (mPointCount == 0)
			return;
		// When every point is the same, one dot is drawn at that point with the stroke paint.
		if(this.isPoint)
		{
			canvas.drawPoint(previousPoint1.x,previousPoint1.y, mPaint);
		}else{
			canvas.drawPath(mPath, mPaint);
		}
	}
}
