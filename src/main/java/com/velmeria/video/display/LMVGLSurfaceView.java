/*
 * A GLSurfaceView that resizes itself to the shape of a video. setVideoSize stores the video size
 * and requests a layout. onMeasure then takes the default measured size and stretches one side so
 * that height over width matches the video. Modes 1 and 2 write the new size into the layout
 * params. Mode 3, or a view with no params, sets the measured size directly.
 */
package com.velmeria.video.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.velmeria.video.util.Logger;

public class LMVGLSurfaceView extends GLSurfaceView {
	private float videoWidth;
	private float videoHeight;
	/**
	 * 1 fits the width, 2 fits the height and 3 grows whichever side falls short. Any other
	 * nonzero value keeps the measured size but still writes it into the layout params.
	 */
	private int mode = 0;
	
	public LMVGLSurfaceView(Context context) {
		super(context);
	}
  
	public LMVGLSurfaceView(Context context, AttributeSet attrs) {
    	super(context, attrs);
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
  
	public void setVideoSize(float width, float height) {
		this.videoWidth = width;
		this.videoHeight = height;
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
		// mode 0: no adjustment
		if (videoWidth == 0 || videoHeight == 0 || mode == 0) {
			return;
		}
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		Logger.debug("mode: "+ mode + ", defaultSize: "+width+"*"+height);
		Logger.debug("mode: "+ mode + ", videoSize: "+videoWidth+"*"+videoHeight);
		// This is height over width, so a 1280x720 video gives 0.5625.
		float ratio = videoHeight/videoWidth;
		
		switch(mode) {
			case 1: // fit width
				// For example, a measured width of 1080 with ratio 0.5625 gives a height of 607,
				// since the cast truncates 607.5.
				height = (int)(width*ratio);
				break;
			case 2: // fit height
				width = (int)(height/ratio);
				break;
			case 3: // adaptive
				float heightRatio = height / (float)width;
				float videoRatio = ratio;
				// In a 1080x1920 view, heightRatio is 1.778, so a 0.5625 video takes the else
				// branch and the width becomes 1920/0.5625 = 3413. Neither side ever shrinks below
				// the measured size.
				if(videoRatio > heightRatio){
					height = (int)(width * videoRatio);
				} else {
					width = (int)(height / videoRatio);
				}
				break;
		}
		
		Logger.debug("mode: "+mode+", fixSize: "+width+"*"+height);
		ViewGroup.LayoutParams layout = getLayoutParams();
		if(layout != null && mode != 3){
			// Setting the params triggers another layout pass, and this check stops that pass from
			// repeating once the params already match.
			if(layout.width!=width || layout.height!=height){
				layout.width = width;
				layout.height = height;
				setLayoutParams(layout);
			}
		} else {
			setMeasuredDimension(width, height);
		}
	}
}
