/*
 * Shows a hidden-by-default banner for one UploadTask, with a title, a thumbnail and a progress
 * bar. setUploadMomentInfo binds a task and makes the banner visible. Later setProgress and
 * setComplete calls act only when handed that same task instance, and setComplete hides the banner
 * again. Both the title and the thumbnail are chosen from the task's getProgress() code.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import moment.manager.MomentImageLoader;
import moment.model.UploadTask;

public class MomentUploadProgressView extends FrameLayout {
    private UploadTask uploadInfo;
    private RecyclingImageView imageView;
    private TextView titleView;
    private ProgressBar progressBar;

    public MomentUploadProgressView(Context context) {
        this(context, null);
    }

    public MomentUploadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentUploadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.moment_upload_progress_view, this, true);
        // Stays GONE until setUploadMomentInfo accepts a task.
        setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (RecyclingImageView) findViewById(R.id.moment_update_view_imageview);
        titleView = (TextView) findViewById(R.id.moment_update_view_title);
        progressBar = (ProgressBar) findViewById(R.id.dialog_online_music_progressBar);
    }

    public void setUploadMomentInfo(UploadTask uploadInfo) {
        // A null task or a retry count of exactly 1 is ignored, leaving the banner and any
        // previously bound task as they were.
        if (uploadInfo == null || uploadInfo.getRetryCount() == 1) {
            return;
        }
        setVisibility(VISIBLE);
        // The task must be stored before setProgress runs, because setProgress ignores any task
        // that is not the stored one.
        this.uploadInfo = uploadInfo;
        setTitleWithMomentType(this.uploadInfo.getProgress());
        setImageWithMomentInfo(uploadInfo);
        setProgress(uploadInfo);
    }

    public void setProgress(UploadTask uploadInfo) {
        // Compares by reference, so an equal but distinct object is ignored, and nothing happens
        // before a task is bound.
        if (this.uploadInfo == null || this.uploadInfo != uploadInfo) {
            return;
        }
        if (progressBar != null) {
            progressBar.setProgress(uploadInfo.getMaxRetry());
        }
    }

    public void setComplete(UploadTask uploadInfo) {
        if (this.uploadInfo == null || this.uploadInfo != uploadInfo) {
            return;
        }
        progressBar.setProgress(uploadInfo.getMaxRetry());
        // The task stays bound after hiding, so later setProgress calls for it still update the
        // hidden bar.
        setVisibility(GONE);
    }

    /**
     * Codes are grouped into three labels; any code not listed gets the default label.
     */
    private void setTitleWithMomentType(int type) {
        switch (type) {
            case 7:
            case 8:
            case 9:
                titleView.setText("图片发布中...");
                break;
            case 2:
            case 3:
            case 4:
                titleView.setText("录音发布中...");
                break;
            case 6:
            case 10:
                titleView.setText("视频发布中...");
                break;

            default:
                titleView.setText("动态发布中...");
                break;
        }
    }

    private void setImageWithMomentInfo(UploadTask uploadInfo) {
        // Codes 2, 6 and 10 load the large image, and 3, 4, 7, 8 and 9 load the small one, both
        // with rounded options. Any other code hides the thumbnail.
        switch (uploadInfo.getProgress()) {
            case 2:
            case 6:
            case 10:
                imageView.setVisibility(VISIBLE);
                MomentImageLoader.loadLarge(uploadInfo.getAttach(), imageView, MomentImageLoader.getRoundedOptions());
                break;
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
                imageView.setVisibility(VISIBLE);
                MomentImageLoader.loadSmall(uploadInfo.getAttach(), (SimpleDraweeView) imageView, MomentImageLoader.getRoundedOptions());
                break;
            default:
                imageView.setVisibility(GONE);
                break;
        }
    }

}
