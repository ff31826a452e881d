/*
 * Collects a line's points as they arrive in numbered batches and rejects a batch whose sequence
 * number was already seen, so resent data is not added twice. getPoints returns a copy taken under
 * the list lock. mPrepareDelete is a mark set by YWUserGraph and cleared by every addPoints call.
 */
package com.yw.canvas;

import android.annotation.SuppressLint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class YWLineEx {
	public static final String TAG = "YWCanvas";
	private long mLineID;
    private int mLineColor;
    private float mLineWidth;
	private Object mListLock = new Object();
	private ArrayList<PointF> mPoints;
	private Set<Integer> mSeqSet;	
	public boolean mPrepareDelete = false;
    public YWLineEx(long id, int lineColor, float lineWidth){
    	mLineID = id;
    	mLineColor = lineColor;
    	mLineWidth = lineWidth;
    	mPoints = new ArrayList<PointF>();
    	mSeqSet = new HashSet<Integer>();
    }
    @SuppressLint("UseValueOf") 
    public boolean addPoints(ArrayList<PointF> pts, int seq){
    	mPrepareDelete = false;
    	// A repeated seq returns false and leaves the points unchanged.
    	if(mSeqSet.contains(new Integer(seq)))
    		return false;
    	mSeqSet.add(new Integer(seq));
		synchronized (mListLock) {
			mPoints.addAll(pts);
		}  
		return true;	
    }
    
    public ArrayList<PointF> getPoints(){
    	synchronized (mListLock) {
			return (ArrayList<PointF>)mPoints.clone();
    	}    	
    }
    public long getLineID(){ return mLineID;}
    public int getLineColor(){return mLineColor;}
    public float getLineWidth() { return mLineWidth;}
}
