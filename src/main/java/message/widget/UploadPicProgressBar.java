/*
 * Upload progress overlay for a picture: a dark, translucent rounded rectangle behind a percentage
 * label, which shrinks as the upload advances. Each callback is posted to the view's handler, so
 * the view changes run on the UI thread.
 */
package message.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import message.manager.upload.UploadProgressListener;

public class UploadPicProgressBar extends LinearLayout implements UploadProgressListener {

    private ClipDrawable progressDrawable;
    private TextView progressText;

    public UploadPicProgressBar(Context context) {
        super(context);
        initView();
    }

    public UploadPicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_upload_pic_progress, this);
        progressText = (TextView) findViewById(R.id.upload_pic_text_view);

        int bubbleCornerPx = ViewHelper.dp2px(getContext(), 10);
        float bubbleRadiusPx = bubbleCornerPx;
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{bubbleRadiusPx, bubbleRadiusPx, bubbleRadiusPx, bubbleRadiusPx, bubbleRadiusPx, bubbleRadiusPx, bubbleRadiusPx, bubbleRadiusPx}, null, null));
        shapeDrawable.getPaint().setColor(0x66000000);
        // Clipped vertically with top gravity, so the visible part stays anchored to the top;
        // level 10000 shows the full overlay.
        progressDrawable = new ClipDrawable(shapeDrawable, Gravity.TOP, ClipDrawable.VERTICAL);
        progressDrawable.setLevel(10000);
        setBackground(progressDrawable);

        setGravity(Gravity.CENTER);
    }

    @Override
    public void updateProgress(final long complete, final long total) {
        // No handler means the view is not attached, so the update is dropped rather than queued.
        if (getHandler() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Gives an integer percent: for example, 300 of 1000 gives 30, and the level
                // becomes 10000 - 3000 = 7000, leaving the top 70% dark.
                long p = complete * 100 / total;
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(p + "%");
                progressDrawable.setLevel((int) (10000 - p * 100));
            }
        });
    }

    @Override
    public void hide() {
        if (getHandler() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Removes the overlay entirely once the upload listener calls hide.
                setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void updatePercent(int percent) {

    }
}
