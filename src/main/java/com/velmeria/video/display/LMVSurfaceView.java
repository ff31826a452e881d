/*
 * The same aspect-ratio measurement as the GL view, for a plain SurfaceView. When a mode and a
 * nonzero video size are set, onMeasure starts from the default size and enlarges one dimension to
 * match the video's height-over-width ratio. Modes 1 and 2 push the result into the layout params,
 * and mode 3 sets the measured size directly.
 */
package com.velmeria.video.display;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.velmeria.video.util.Logger;

public class LMVSurfaceView extends SurfaceView {
	private float videoWidth;
	private float videoHeight;
	private int mode = 0;
	  
	public LMVSurfaceView(Context context) {
		super(context);
	}
	
	public void setMode(int mode) {
		this.mode = mode;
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
		// Height over width, for example 0.5625 for 1280x720.
		float ratio = videoHeight/videoWidth;
		
		switch(mode) {
			case 1: // fit width
				height = (int)(width*ratio);
				break;
			case 2: // fit height
				width = (int)(height/ratio);
				break;
			case 3: // adaptive
				float heightRatio = height / (float)width;
				float videoRatio = ratio;
				// The side that falls short of the video's ratio grows and the other side is kept,
				// so the view only ever gets larger.
				if(videoRatio > heightRatio){
					height = (int)(width * videoRatio);
				} else {
					width = (int)(height / videoRatio);
				}
				break;
		}
		
		Logger.debug("mode: "+mode+", fixSize: "+width+"*"+height);
		ViewGroup.LayoutParams layout = getLayoutParams();
		if(layout != null && mode!= 3){
			// Comparing first avoids an endless chain of layout requests once the params already
			// hold the size.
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
