/*
 * Draws a recording progress bar that fills left to right over a translucent background, with thin
 * gaps cut at marked positions. Progress is counted in ticks. startRecording posts progressTicker
 * on the view's Handler, which adds one tick every 40 ms until maxProgress is reached; it then
 * ends in FINISH and calls the listener's onPaused. pause stores the current tick as a marker,
 * while stop, finish and reset cancel the pending tick. state records which of these ran last.
 */
package moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.LinkedList;

public class VideoRecordProgress extends View {

    private Paint bgPaint;
    private Paint markerPaint;
    private int progressColor;
    private int bgColor;
    private int markerColor;

    private final int baseValue = 0;
    private int progress = 0;
    /**
     * Limit in ticks. The default of 60 lasts 2.4 s at 40 ms per tick; setMax(10) makes it 250.
     */
    private int maxProgress = 60;

    public enum ProgressState{
        NONE,
        RECORDING,
        PAUSE,
        STOP,
        FINISH,
    }

    private ProgressState state = ProgressState.NONE;

    /**
     * Tick positions where a pause happened, drawn as cut lines; cleared only by reset.
     */
    private LinkedList<Integer> markers;

    private Handler handler;
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // Reaching the limit calls stop, which sets STOP, and then overwrites the state with
            // FINISH before the listener is told.
            if (getProgress() < maxProgress) {
                progress++;
                setProgress(progress);
                handler.postDelayed(progressTicker, 40);
            } else {
                stop();
                state = ProgressState.FINISH;
                if (progressListener != null){
                    progressListener.onPaused();
                }
            }
        }
    };

    private OnProgressListener progressListener;

    public VideoRecordProgress(Context context) {
        this(context, null);
    }

    public VideoRecordProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRecordProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressColor = Color.parseColor("#f5717b");
        bgColor = Color.parseColor("#4cffffff");
        markerColor = Color.parseColor("#ff0000");
        initPaints();
    }

    private void initPaints() {
        markers = new LinkedList<>();

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        bgPaint.setStrokeWidth(10);
        bgPaint.setStyle(Paint.Style.FILL);

        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(markerColor);
        markerPaint.setStrokeWidth(ViewHelper.dp2px(getContext(), 1.0F));
        markerPaint.setStyle(Paint.Style.FILL);
        // DST_OUT makes each marker line erase what is already drawn, leaving transparent gaps in
        // both bars rather than red lines.
        markerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // The Handler binds to the looper of the thread running the constructor, so ticks and
        // their redraws run on that thread.
        handler = new Handler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bgPaint.setColor(bgColor);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), bgPaint);

        bgPaint.setColor(progressColor);
        // Example: width 1000, maxProgress 250 and progress 100 fill 400 pixels; a marker at 50
        // cuts a line at x = 200.
        canvas.drawRect(0, 0, ((float) progress / maxProgress) * getMeasuredWidth(), getMeasuredHeight(), bgPaint);

        if (markers.size() > 0) {
            for (Integer integer : markers) {
                canvas.drawLine((float) integer / maxProgress * getMeasuredWidth(), 0, (float) integer / maxProgress * getMeasuredWidth(), getMeasuredHeight(), markerPaint);
            }
        }
    }

    /**
     * max is in seconds.
     */
    public void setMax(int max) {
        this.maxProgress = max * 25; //40ms * 25 = 1秒
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The ticker calls this with its tick count.
     */
    public void setProgress(int progressMsec) {
        setProgressMark(progressMsec, false);
    }

    public void setProgressMark(int progress, boolean shouldMark) {
        // Values above maxProgress are ignored, leaving progress and markers unchanged.
        if (progress <= maxProgress){
            this.progress = progress;
            if (shouldMark){
                markers.add(progress);
            }
            invalidate();
        }
    }

    /**
     * Clears progress, markers and any pending tick; the bar shows the change on its next draw.
     */
    public void reset() {
        state = ProgressState.NONE;
        handler.removeCallbacks(progressTicker);
        progress = 0;
        markers.clear();
    }

    public void stop() {
        state = ProgressState.STOP;
        handler.removeCallbacks(progressTicker);
    }

    public void finish() {
        state = ProgressState.FINISH;
        handler.removeCallbacks(progressTicker);
    }

    public void pause() {
        state = ProgressState.PAUSE;
        // The marker is added before the ticker is removed. A later startRecording continues from
        // the same tick.
        setProgressMark(progress, true);
        handler.removeCallbacks(progressTicker);
    }

    public void startRecording() {
        state = ProgressState.RECORDING;
        // Posts the first tick at once; each tick schedules the next.
        handler.post(progressTicker);
    }

    public ProgressState getCurrentState(){
        return state;
    }

    public void setOnProgressListener(OnProgressListener listener){
        progressListener = listener;
    }

    public interface OnProgressListener{
        public void onPaused();
    }
}
