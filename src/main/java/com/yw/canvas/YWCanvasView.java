/*
 * Shows a transparent drawing surface that keeps the user's touch strokes as smoothed lines and
 * adds remote strokes through drawLine and drawLines. Touch points are stored twice: in screen
 * pixels in the current YWLine, and scaled to a 0 to 4096 range in mCBPoints for the callback. A
 * Timer started by startTimer runs every 100 ms on its own thread. On each tick it redraws all
 * lines from a copy of mAllLines if something changed in the last 300 ms, then flushes pending
 * points to the callback. mChangeTime links the two sides: every edit stamps it and doDraw reads
 * it.
 */
package com.yw.canvas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class YWCanvasView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener{
	public static final String TAG = "YWCanvas";
	/**
	 * Wall-clock time of the last edit to the lines or the surface; volatile because the timer
	 * thread reads it in doDraw while touch and surface callbacks write it.
	 */
	public volatile long mChangeTime = 0;
	
	// 用到的一些变量
	private Paint mBgPaint = null;
	/**
	 * Holds the view weakly so a pending timer does not keep it reachable; once the view is gone
	 * the task does nothing.
	 */
	private static class YWVanvasViewTimerTask extends TimerTask {
		private final WeakReference<YWCanvasView> mParticleManager;

		public YWVanvasViewTimerTask(YWCanvasView it) {
			mParticleManager = new WeakReference<YWCanvasView>(it);
		}

		@Override
		public void run() {
			if (mParticleManager.get() != null) {
				YWCanvasView pv = mParticleManager.get();
				// Redraw first, then send the points gathered since the last tick, so each tick
				// both updates the screen and flushes the pending batch.
				pv.doDraw();
				pv.callbackPoints();
			}
		}
	}
	private Timer mTimer = null;
	private YWVanvasViewTimerTask mTimeTask = null;

	// 画布参数
	private static final Object mListLock = new Object();
	/**
	 * All lines in drawing order, in view pixel coordinates; the drawing paths copy it under
	 * mListLock and draw the copy.
	 */
	private ArrayList<YWLine> mAllLines = null;
	/**
	 * Stroke the user is drawing now; null between up or cancel and the next down, and move or up
	 * events are ignored while it is null.
	 */
	private YWLine mCurrentLine = null;
	private boolean mEnableDraw = false;
	/**
	 * Surface size recorded in surfaceChanged; zero until then, which isCreated treats as not
	 * ready.
	 */
	int surfaceHeight;
	int surfaceWidth;
	
	// 线状态
	float mLineWidth;
	int mLineColor;
	/**
	 * ID of the user's latest stroke, sent with every callback batch.
	 */
	private long mCurrentLineID;
	/**
	 * Caller-chosen value mixed into the low bits of each line ID by makeLineID.
	 */
	private int mLineIDBase;

	// 获取数据用
	SurfaceHolder mSurfaceHolder;
	/**
	 * Four-bit counter that makeLineID cycles through.
	 */
	private int mLineIndex;
	/**
	 * Sequence number of callback batches within the current stroke; it is reset to 0 on touch
	 * down and incremented before each send, so the first batch is 1.
	 */
	private int mDataIndex;
	/**
	 * Full scale of shared coordinates: a point on the right or bottom edge maps to 4096 whatever
	 * the view size.
	 */
	private static final int COORDINATE_RATIO = 4096;
	/**
	 * Points waiting to be sent to the callback, already scaled to COORDINATE_RATIO; also used as
	 * the lock for the stroke state set up on touch down.
	 */
	ArrayList<PointF> mCBPoints = null;
	private YWCanvasViewCallback mCallback;

	public YWCanvasView(Context context) {
		this(context, null);
	}

	public YWCanvasView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YWCanvasView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi") private void init() {
		mLineColor = Color.BLACK;
		mLineWidth = 5;

		// Registers for surface lifecycle events and for touch events on this view.
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		setOnTouchListener(this);
		mCBPoints = new ArrayList<PointF>();

		// 设置为背景透明
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);

		mCurrentLine = null;
		mLineIndex = 0;
		mAllLines = new ArrayList<YWLine>();
		mLineIDBase = 0;
		// Called here so mLineIndex already stands at 1 before the first touch.
		mCurrentLineID = makeLineID();
		mEnableDraw = false;
		mDataIndex = 0;
	}

	private int getViewWidth() {
		return surfaceWidth;
	}
	private int getViewHeight() {
		return surfaceHeight;
	}
	private boolean isCreated(){
		return (surfaceWidth != 0 && surfaceHeight != 0);
	}
	private void updateChangedTime() {
		mChangeTime = System.currentTimeMillis();
	}

	/**
	 * Builds a 64-bit ID whose upper 32 bits are the current time in seconds and whose lower 32
	 * bits are (mLineIDBase << 4) | counter. The counter runs 1 to 15 and then 0. Example: base 3
	 * and counter 2 give low bits 0x32.
	 */
	private long makeLineID() {
		long id = (long)(int)(System.currentTimeMillis() / 1000);
		id = id << 32;
		++mLineIndex;
		mLineIndex &= 0x0f;
		int value = (mLineIDBase << 4) | mLineIndex;
		id |= value;
		return id;
	}

	public void setLineIDBase(int base) {
		mLineIDBase = base;
	}

	public void setEnableDraw(boolean enable) {
		mEnableDraw = enable;
	}

	/**
	 * A non-transparent color creates the fill paint and paints it at once; Color.TRANSPARENT
	 * removes the fill, so later redraws leave the surface clear.
	 */
	public void setCanvasColor(int color) {
		if (color != Color.TRANSPARENT){
			mBgPaint = new Paint();
			mBgPaint.setColor(color);
			mBgPaint.setStyle(Paint.Style.FILL);
	        drawCanvasColor();
		}else{
			mBgPaint = null;
		}
	}

	/**
	 * Fills the whole surface outside the timer redraw. lockCanvas can fail or return null before
	 * the surface exists, so exceptions are swallowed and the canvas is posted only if it was
	 * locked.
	 */
	private void drawCanvasColor() {
		if (mBgPaint == null)
			return;
		Canvas canvas = null;
		try{
		    canvas = mSurfaceHolder.lockCanvas();
		    canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), mBgPaint);
		}catch(Exception e){
			
		}finally{
			if(canvas != null)
				mSurfaceHolder.unlockCanvasAndPost(canvas);
		}			
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Re-applies the translucent format and paints the background as soon as the surface
		// exists.
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		drawCanvasColor();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Marks a change so the next timer tick redraws at the new size.
		updateChangedTime();
		
		surfaceWidth = width;
		surfaceHeight = height;
		// Once a real size is known, asks the owner to resupply lines through drawLine or
		// drawLines, which scale by this size.
		if(isCreated()){
			if (mCallback != null){
				mCallback.OnGetDrawData();
			}				
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are consumed even when drawing is off, so they never reach views below.
		if (!mEnableDraw)
			return true;
		PointF pt = new PointF();
		pt.x = event.getX();
		pt.y = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Holding the mCBPoints lock keeps the timer's callbackPoints from sending a batch
			// while the new stroke ID and point list are being set up.
			synchronized (mCBPoints) {
				mDataIndex = 0;
				// A new stroke gets a fresh ID and a YWLine in the current color and width, which
				// is added to the shared list; the pending list is restarted with the first point.
				mCurrentLineID = makeLineID();
				mCurrentLine = new YWLine(mCurrentLineID, mLineColor, mLineWidth);
				addLine(mCurrentLine);
				mCurrentLine.addDrawPoint(pt);
				mCBPoints.clear();
				addCallbackPoint(pt.x, pt.y);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			// An up or cancel with no stroke in progress, such as a repeated up, is ignored.
			if (mCurrentLine == null){
				return true;
			}				
			onTouchEnd(pt.x, pt.y);			
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCurrentLine == null){
				return true;
			}				
			addCallbackPoint(pt.x, pt.y);
			mCurrentLine.addDrawPoint(pt);
			break;
		default:
			break;
		}
		// Each handled event stamps the change time, which keeps timer redraws running while the
		// finger moves.
		updateChangedTime();
		return true;
	}

	/**
	 * Adds the final point, ends the stroke and sends the remaining points at once instead of
	 * waiting for the next tick.
	 */
	private void onTouchEnd(float x, float y){
		PointF pt = new PointF();
		pt.x = x;
		pt.y = y;
		mCurrentLine.addDrawPoint(pt);
		addCallbackPoint(pt.x, pt.y);
		mCurrentLine = null;

		callbackPoints();
	}
	
	// 画图逻辑
	@SuppressLint("NewApi")
	public void doDraw() {
		synchronized (this) {
			// Redraws only within 300 ms of the last change; with the 100 ms timer that is about
			// three redraws per change, after which the surface stays as last posted.
			if ( System.currentTimeMillis() - mChangeTime < 300){
				;
			}
			else
				return;
			Canvas canvas = null;
			// Draws from a copied list, so lines can be added to mAllLines during the redraw.
			ArrayList<YWLine> all = new ArrayList<YWLine>();
			synchronized (mListLock) {
				all = (ArrayList<YWLine>) mAllLines.clone();				
			}
			try {
				// Locking is skipped when the surface is invalid, and a null canvas ends this
				// tick.
				if(mSurfaceHolder.getSurface().isValid()) {
					canvas = mSurfaceHolder.lockCanvas();
				}
				if (canvas == null)
					return;
				drawBg(canvas);
				drawContent(canvas, all);
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces any running timer, so only one redraw task runs for this view.
	 */
	public void startTimer(){
		stopTimer();
		mTimer = new Timer();
		mTimeTask = new YWVanvasViewTimerTask(this);
		setTimerTask();
	}
	/**
	 * Cancels and drops both the timer and the task; when nothing is running it does nothing.
	 */
	public void stopTimer(){
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		if  (mTimeTask != null){
			mTimeTask.cancel();
			mTimeTask = null;
		}
	}
	public void setLineColor(int color){
		mLineColor = color;
	}
	public void setLineWidth(float width){
		mLineWidth = width;
	}
	
	private void drawContent(Canvas canvas, ArrayList<YWLine> all){
		for (YWLine line : all) {
			line.doDraw(canvas);
		}		
	}
	
	@SuppressLint("NewApi") private void addLine(YWLine line){
		synchronized(mListLock){
			mAllLines.add(line);
		}
	}

	/**
	 * Searches newest first and returns the last line with this ID, or null; the Long is unboxed
	 * for the == comparison.
	 */
	private YWLine getLine(Long id){
		synchronized(mListLock){
			for (int i=mAllLines.size() - 1; i >= 0; --i){
				YWLine line = mAllLines.get(i);
				if(line.getLineID() == id)
				    return line;
			}
			return null;
		}
	}
	
	/**
	 * Adds points given in the 0 to 4096 shared range to the line with this ID, creating the line
	 * if needed. Example: in a 1080-pixel-wide view, x 2048 becomes 2048 / 4096 * 1080 = 540.
	 * Color and width are used only when the line is created.
	 */
	@SuppressLint("NewApi") 
	public void drawLine(long id, int lineColor, float lineWidth, ArrayList<PointF> pts){
		if (!isCreated())
			return;
		if (pts.size() == 0 )
			return;	
		ArrayList<PointF> dpts = new ArrayList<PointF>();
		int vWidth = getViewWidth();
		int vHeight = getViewHeight();
		
		for(PointF pt : pts){
			PointF cpt = new PointF(pt.x / COORDINATE_RATIO * vWidth,
					pt.y / COORDINATE_RATIO * vHeight);
			dpts.add(cpt);
		}

		YWLine line = getLine(id);
		if  (line == null){
			line = new YWLine(id, lineColor, lineWidth);
			line.addDrawPoints(dpts);
			addLine(line);			
		}
		else
			line.addDrawPoints(dpts);
		
		updateChangedTime();
	}

	/**
	 * Builds a new YWLine for each non-empty YWLineEx, scaling its points the same way, and
	 * appends it; null entries and null points are skipped.
	 */
	public void drawLines(ArrayList<YWLineEx> lineExs){
		if (!isCreated())
			return;
		if (lineExs.size() == 0 )
			return;
		int vWidth = getViewWidth();
		int vHeight = getViewHeight();
		for (int i=0; i<lineExs.size(); ++i){
			YWLineEx lineEx = lineExs.get(i);
			if (lineEx == null)
				continue;
			ArrayList<PointF> pts = lineEx.getPoints();
			if(pts.size() == 0)
				continue;
			YWLine line = new YWLine(lineEx.getLineID(), lineEx.getLineColor(), lineEx.getLineWidth());
			for (int ii=0; ii<pts.size(); ++ii){
				PointF pt = pts.get(ii);
				if (pt == null)
					continue;
				PointF cpt = new PointF(pt.x / COORDINATE_RATIO * vWidth,
						pt.y / COORDINATE_RATIO * vHeight);
				line.addDrawPoint(cpt);
			}			
			addLine(line);			
		}
		updateChangedTime();
	}
	
	/**
	 * CLEAR mode wipes every pixel to transparent before the optional fill, so strokes from the
	 * previous frame do not remain.
	 */
	private void drawBg(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (mBgPaint != null)
			canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), mBgPaint);
	}
	/**
	 * Reverses drawLine's scaling: 540 in a 1080-pixel view becomes 2048. Nothing is stored when
	 * there is no callback.
	 */
	private void addCallbackPoint(float x, float y){
		if (mCallback == null)
			return;
		float w = getViewWidth();
		float h = getViewHeight();
		PointF pt = new PointF(x / w * COORDINATE_RATIO, y / h * COORDINATE_RATIO);
		synchronized (mCBPoints) {
			mCBPoints.add(pt);
		}
	}
	
	public void setCallback(YWCanvasViewCallback callback){
		mCallback = callback;
	}
	/**
	 * Sends the pending points as one batch with the current stroke ID and the next sequence
	 * number, then empties the list. The callback runs while the mCBPoints lock is held. Nothing
	 * is sent when no points are pending or there is no callback.
	 */
	private void callbackPoints(){
		synchronized (mCBPoints) {
			YWCanvasViewCallback callback = mCallback;
			if (mCBPoints.size() == 0 || callback == null)
				return;
			
			ArrayList<PointF> sendpts = (ArrayList<PointF>)mCBPoints.clone();
			mCBPoints.clear();
			callback.OnDrawLine(mCurrentLineID, ++mDataIndex, mLineColor, mLineWidth, sendpts);
		}
	}
	/**
	 * Drops all lines; the time stamp makes the next tick redraw an empty surface.
	 */
	@SuppressLint("NewApi") public void clear(){
		mAllLines.clear();
		updateChangedTime();
	}
	
	private void setTimerTask() {
		// First run after 100 ms, then every 100 ms, on the Timer's own thread.
		mTimer.schedule(mTimeTask, 100, 100);
	}
	
	/**
	 * Renders the lines offscreen onto a bitmap of the surface size filled with bgColor; returns
	 * null before the size is known or if drawing throws.
	 */
	public Bitmap getBitmap(int bgColor) {
		if (surfaceWidth == 0 || surfaceHeight == 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight,
				Bitmap.Config.ARGB_8888);
		ArrayList<YWLine> all = new ArrayList<YWLine>();
		synchronized (mListLock) {
			all = (ArrayList<YWLine>) mAllLines.clone();				
		}
		try {			
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColor(bgColor);		
			canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(),
					paint);
			drawContent(canvas, all);
		} catch (Exception e) {
			return null;
		}
		return bitmap;
	}

}
