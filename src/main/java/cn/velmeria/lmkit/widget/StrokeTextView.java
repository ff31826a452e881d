/*
 * Draws a TextView's text with an outline: onDraw first paints the text in a stroke-only paint
 * that copies the view's text size, typeface, flags and alpha, then lets TextView paint the normal
 * text over it. The outline color and width come from the StrokeTextView styleable attributes or
 * from the setters, and each draw reads them.
 */
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.velmeria.lmkit.R;

/**
 * 描边TextView
 */
public class StrokeTextView extends TextView {
	private int mStrokeColor;
	private int mStrokeWidth;
	/**
	 * Created lazily on first draw and reused; its settings are copied from getPaint() on every
	 * draw.
	 */
	private TextPaint mStrokePaint;

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttribute(context, attrs);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttribute(context, attrs);
	}

	public StrokeTextView(Context context) {
		super(context);
	}
	
	/**
	 * Only the two attribute-taking constructors call this, so a view built from code alone starts
	 * with color 0 and width 0.
	 */
	private void initAttribute(Context context, AttributeSet attrs){
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
		mStrokeColor = array.getColor(R.styleable.StrokeTextView_stvStrokeColor, Color.WHITE);
		mStrokeWidth = array.getInt(R.styleable.StrokeTextView_stvStrokeWidth, 0);
		array.recycle();
	}
	
	public void setStrokeColor(int color){
		mStrokeColor = color;
	}
	
	public void setStrokeWidth(int width){
		mStrokeWidth = width;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(mStrokePaint == null){
			mStrokePaint = new TextPaint();
		}
		TextPaint  paint = this.getPaint();
		mStrokePaint.setTextSize(paint.getTextSize());
		mStrokePaint.setTypeface(paint.getTypeface());
		mStrokePaint.setFlags(paint.getFlags());
		mStrokePaint.setAlpha(paint.getAlpha());
		
		// The width is in pixels; a width of 0 gives Paint's one-pixel hairline stroke.
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setColor(mStrokeColor);
		mStrokePaint.setStrokeWidth(mStrokeWidth);
		
		String str = this.getText().toString();
		float strokeWith = mStrokePaint.measureText(str);
		// The outline is centered horizontally in the whole view, for example a width of 200 and a
		// text width of 120 give x = 40.
		float x = (getWidth() - strokeWith)/2;
		canvas.drawText(str, x, getBaseline(), mStrokePaint);
		
		// Runs after the stroke so the filled text covers the inner half of the outline.
		super.onDraw(canvas);
	}

	@Override
	protected boolean onSetAlpha(int alpha) {
		return false;
	}
	

}
