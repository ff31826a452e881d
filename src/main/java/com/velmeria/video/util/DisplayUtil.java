/*
 * Display helpers. Mutable rectangle and size holders feed the renderer's crop calculation. A
 * preset table writes a width and height into one-element output arrays, so callers must pass
 * arrays of at least length 1. Two queries return the full screen height and the current screen
 * width.
 */
package com.velmeria.video.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtil {

	public static class FloatRect {
        public float left;
        public float top;
        public float right;
        public float bottom;

		public FloatRect(float left, float top, float right, float bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		/**
		 * A null source gives an all-zero rectangle instead of throwing.
		 */
		public FloatRect(FloatRect rect) {
			if (rect != null) {
				this.left = rect.left;
				this.top = rect.top;
				this.right = rect.right;
				this.bottom = rect.bottom;
			} else {
				this.left = this.top = this.right = this.bottom = 0;
			}
		}
    }

	public static class IntSize {

		public int width = 0;
		public int height = 0;

		public IntSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
		
	}

	public static void applyPreset(int preset,int[] width,int[] height) {
        switch (preset)
        {
            case 1: // CIF
                width[0] = 352;
                height[0] = 288;
                break;
            case 2: // HVGA
                width[0] = 480;
                height[0] = 320;
                break;
            case 3: // VGA 4:3
                width[0] = 640;
                height[0] = 480; 
                break;
            case 4: // VGA 16:9
                width[0] = 640;
                height[0] = 360;
                break;
            case 5: // 720P
                width[0] = 1280;
                height[0] = 720;
                break;
            case 6: // 540P
                width[0] = 960;
                height[0] = 540;
                break;
            // Unknown presets fall back to the same 352x288 as preset 1.
            default:
                width[0] = 352;
                height[0] = 288;
                break;
        }
    }
	
	public static int getRealHeight(Context context)
	{
		int rtn = 0;
		DisplayMetrics dm = new DisplayMetrics();  
		
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// getRealMetrics arrived in API 17 and includes system decoration areas. Older versions
		// try getRawHeight by reflection and then fall back to getMetrics, which may leave those
		// areas out.
		if (Build.VERSION.SDK_INT >= 17)
		{
			display.getRealMetrics(dm);
			rtn = dm.heightPixels;
		}
		else
		{
			try  
			{  
				Method mGetRawH = Display.class.getMethod("getRawHeight");  
				rtn = (Integer) mGetRawH.invoke(display);
			}  
			catch (Exception e)  
			{  
				display.getMetrics(dm);  
				rtn = dm.heightPixels;  
			}
		}

		return rtn;
	}

	public static int getScreenWidth(Context context){
		// Returned when there is no context or no window manager.
		final int MIN_SCREEN_WIDTH = 320;
		int width = MIN_SCREEN_WIDTH;
		if (context != null){
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Point size = new Point();
			if(windowManager != null){
				windowManager.getDefaultDisplay().getSize(size);
				width = size.x;
			}
		}
		return width;
	}

}
