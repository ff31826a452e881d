/*
 * Pie-style video upload progress that only moves forward and stays between 5 and 98 percent. Each
 * accepted value is copied into the VideoAttachmentData stored as the view's tag.
 */
package message.widget;

import android.content.Context;
import android.util.AttributeSet;

import message.data.VideoAttachmentData;
import message.manager.upload.UploadProgressListener;

import moment.widget.PieImageView;

public class UploadVideoProgressBar extends PieImageView implements UploadProgressListener {

    public UploadVideoProgressBar(Context context) {
        super(context);
    }

    public UploadVideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateProgress(long complete, long total) {
        int percent = (int) ((float) complete * 100 / total);
        updatePercent(percent);
    }

    @Override
    public void updatePercent(int percentage) {
        // Zero or less shows 5 so the pie is visible; 99 and 100 are held at 98.
        if (percentage <= 0) {
            percentage = 5;
        } else if (percentage > 98) {
            percentage = 98;
        }
        if (percentage > getProgress()) {
            setProgress(percentage);

            VideoAttachmentData tag = (VideoAttachmentData) getTag();
            if (tag != null) {
                tag.setUploadProgress(percentage);
            }
        }
    }

    @Override
    public void hide() {
        // Sets 98 directly, bypassing both the clamp and the tag update.
        setProgress(98);
    }
}
