/*
 * Measures a VideoView: with no video size it takes the parent's default size, and with a known
 * size it enlarges one side of the previous measurement to match the video's aspect ratio. For
 * example, a 1080 by 1080 view and a 720 by 1280 video give a ratio of about 1.78, so height
 * becomes 1920 and the video covers the view.
 */
package common.widget;

import android.content.Context;
import android.widget.VideoView;

public class FullVideoView extends VideoView {

    private int videoWidth;
    private int videoHeight;

    public FullVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if (videoWidth == 0 && videoHeight == 0) {
            width = getDefaultSize(0, widthMeasureSpec);
            height = getDefaultSize(0, heightMeasureSpec);
        } else {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            float hi = (float) videoHeight/videoWidth;
            if(hi> (float)height/width){
                height = (int)(width*hi);
            }else {
                width = (int)(height/hi);
            }
        }
        setMeasuredDimension(width, height);
    }
}
