/*
 * Keeps one user's lines by ID, while mOrderIDs records the order in which IDs first appeared so
 * undo can remove the newest. addLine creates a YWLineEx the first time an ID is seen and passes
 * the batch to it for duplicate filtering. All map and order changes happen under mLineLock.
 * prepareDeleteAllLines and getPrepareDeleteLines form a mark-and-collect pair: after marking, any
 * line that receives a batch loses its mark, so the collect step lists the lines that got no data
 * since.
 */
package com.yw.canvas;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.util.LongSparseArray;

import java.util.ArrayList;

@SuppressLint("NewApi") public class YWUserGraph{
	public static final String TAG = "YWCanvas";
	private int mUserID;
	private Object mLineLock = new Object();
	private LongSparseArray<YWLineEx> mLines = null;
	private ArrayList<Long> mOrderIDs = null;
	
	public YWUserGraph(int userID){
		mUserID = userID;
		mOrderIDs = new ArrayList<Long>();
		mLines = new LongSparseArray<YWLineEx>(0);
	}
	public int getUserID(){ return mUserID;}
	@SuppressLint("NewApi") 
	public boolean addLine(long lineID, int seq, int lineColor, float lineWidth, ArrayList<PointF> pts){
		YWLineEx lineEx = null;
		// The lock covers only lookup and creation; adding points happens outside it, under the
		// line's own lock.
		synchronized(mLineLock){
			lineEx = mLines.get(lineID);
			if (lineEx == null){
				lineEx = new YWLineEx(lineID, lineColor, lineWidth);
				mLines.put(lineID, lineEx);
				mOrderIDs.add(lineID);
			}
		}
		return lineEx.addPoints(pts, seq);
	}
	public YWLineEx getLine(long lineID){
		synchronized(mLineLock){
			return mLines.get(lineID);
		}
	}
	public ArrayList<YWLineEx> getLines(){
		ArrayList<YWLineEx> lines = new ArrayList<YWLineEx>();
		synchronized(mLineLock){
			// LongSparseArray keeps its keys sorted, so lines come out in ascending ID order, not
			// in mOrderIDs order.
			for (int i=0; i<mLines.size(); ++i)
				lines.add(mLines.valueAt(i));
		}
		return lines;
	}
	public ArrayList<Long> getLineIDs(){
		// Returns a copy of the arrival order, taken without the lock.
		return (ArrayList<Long>)mOrderIDs.clone();
	}

	@SuppressLint("NewApi") public boolean undoLine(long lineID){
		synchronized(mLineLock){

			// An empty map also resets the order list, so the two stay consistent.
			if (mLines.size() == 0){
				mOrderIDs.clear();
				return false;
			}

			if (mOrderIDs.size() == 0){
				;
			}else{
				// The binary search expects mOrderIDs in ascending order; -1 means not found.
				int index = binarySearch(mOrderIDs, lineID, 0, mOrderIDs.size()-1);
				if (index != -1)
					mOrderIDs.remove(index);
			}
		
			YWLineEx lineEx = mLines.get(lineID);
			if (lineEx == null)
				return false;
			mLines.remove(lineID);
			return true;			
		}
	}
	
	//二分法查找
	 private int binarySearch(ArrayList<Long> list, long ID, int start, int end){  
		 // Recursive search between start and end inclusive; an ID outside the values at start and
		 // end gives -1. Example: list [10, 20, 30] and ID 20 give middle 1, which matches, so the
		 // result is 1.
		 int indexResult = -1;
		  int middle = (start+end)/2;  
		  if (ID >= list.get(start)&&ID <= list.get(end)){
			  if (start <= end){  
				  if(list.get(middle) < ID){
					  indexResult = binarySearch(list, ID, middle+1, end);  
				  }else if(list.get(middle) > ID){
					  indexResult = binarySearch(list, ID, start, middle-1);  
				  }else{  
					  indexResult = middle;  
				  }  
			  }  
		  }
		  return indexResult;  
	 }
	
	/**
	 * Removes the newest line still present and returns its ID, discarding order entries whose
	 * line is already gone along the way; returns 0 when none is left.
	 */
	@SuppressLint("NewApi") public long undoLaseLine(){
		synchronized(mLineLock){
			if (mLines.size() == 0){
				mOrderIDs.clear();
				return 0;
			}
			
			for (int i=mOrderIDs.size() -1; i>=0; --i){
				long lineID = mOrderIDs.get(i);
				YWLineEx lineEx = mLines.get(lineID);
				mOrderIDs.remove(i);
				if (lineEx == null)
				 	continue;
				mLines.remove(lineID);
				return lineID;
			}
			return 0;
		}
	}
	
	/**
	 * Returns whether any line was removed; the order list is cleared either way.
	 */
	@SuppressLint("NewApi") public boolean clearAllLine(){
		synchronized(mLineLock){
			mOrderIDs.clear();
			if (mLines.size() == 0)
				return false;
			mLines.clear();
			return true;			
		}
	}
	
	public void prepareDeleteAllLines(){
		synchronized (mLineLock) {
			for (int i=0; i < mLines.size(); ++i){
				YWLineEx lineEx = mLines.valueAt(i);
				lineEx.mPrepareDelete = true;
			}
		}
	}
	public ArrayList<Long> getPrepareDeleteLines(){
		ArrayList<Long> results = new ArrayList<Long>();
		synchronized (mLineLock) {
			for (int i=0; i < mLines.size(); ++i){
				if (mLines.valueAt(i).mPrepareDelete)
					results.add(mLines.valueAt(i).getLineID());
			}
		}
		return results;
	}
}
