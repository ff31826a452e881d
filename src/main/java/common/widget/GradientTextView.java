/*
 * Paints the text with a two-color linear gradient by setting a LinearGradient shader on the text
 * paint, rebuilt from the view's size after layout changes. Colors and direction come from XML
 * attributes; with the one-argument constructor both colors stay opaque white.
 */
package common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cn.velmeria.pengpeng.R;

/**
 * 一个渐变色字体控件
 * 注意:
 * 1、本控件的渐变色优先级比一般所设置的颜色优先级要高。
 * 2、请确认你所设置的渐变色是属于本控件的定义范畴(orientation—>VERTICAL、HORIZANTOL)。
 */
public class GradientTextView extends AppCompatTextView {

	private Context context;

	private LinearGradient gradient;
	private int startColor = 0xffffffff;
	private int endColor = 0xffffffff;
	/**
	 * 2 gives a top-to-bottom gradient; any other value gives left-to-right.
	 */
	private int orientation;
	
	
	public GradientTextView(Context context) {
    	super(context);
    	this.context = context;
    }
	
    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);
        startColor = mTypedArray.getColor(2, 0xffffffff);
        endColor = mTypedArray.getInt(1, 0xffffffff);
        // Attributes are read by index into the styleable array, so these indices must follow its
        // declared order; orientation defaults to 1, which takes the horizontal case.
        orientation = mTypedArray.getInt(0, 1);
        mTypedArray.recycle();
        
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
    		int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	
    	// Rebuilt only when bounds change, because the gradient endpoints are fixed pixel
    	// positions taken from the current width or height.
    	if(changed) {
    		if(orientation == 2) {
    			gradient = new LinearGradient(0, 0, 0, getHeight(),
    					startColor, endColor, Shader.TileMode.CLAMP);
    		} else {
    			gradient = new LinearGradient(0, 0, getWidth(), 0,
        				startColor, endColor, Shader.TileMode.CLAMP);
    		}
        	getPaint().setShader(gradient);
    	}
    }
    
}
