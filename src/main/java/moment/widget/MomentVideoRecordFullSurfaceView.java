/*
 * Sizes a GL surface so recorded video keeps its aspect ratio while covering the whole area the
 * parent offers; setVideoSize stores the size and asks for a new measure pass.
 */
package moment.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class MomentVideoRecordFullSurfaceView extends GLSurfaceView {

    private int videoWidth;
    private int videoHeight;

    public MomentVideoRecordFullSurfaceView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        // With no video size known it takes the parent-offered size.
        if(videoWidth == 0 && videoHeight == 0){

            width = MomentVideoRecordFullSurfaceView.getDefaultSize(0, widthMeasureSpec);
            height = MomentVideoRecordFullSurfaceView.getDefaultSize(0, heightMeasureSpec);

        }else{
            width = MomentVideoRecordFullSurfaceView.getDefaultSize(0, widthMeasureSpec);
            height = MomentVideoRecordFullSurfaceView.getDefaultSize(0, heightMeasureSpec);
            // Scale is the video's height over its width. If the video is taller than the offered
            // area, height grows; otherwise width grows. Example: offered 1080x1920, video
            // 480x640, scale 1.333 is below 1.778, so width becomes 1920/1.333 = 1440 and the view
            // measures 1440x1920.
            float scale = videoHeight * 1.0f / videoWidth;

            if (scale > height * 1.0f / width) {
                height = (int) (width * scale);
            } else {
                width = (int) (height / scale);
            }
        }

        setMeasuredDimension(width, height);
    }
}
