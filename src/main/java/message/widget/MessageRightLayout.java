/*
 * Gives the right-hand message bubble its layout and colours and overlays upload progress on
 * picture and video messages. It builds on MessageLayout: onCreateViews inflates the content and
 * finds the two progress bars, and the overridden binds first let the parent bind and then adjust
 * progress visibility. An active upload task found by the message's sequence id is handed the
 * matching bar as its progress listener, so the bar updates while the upload runs. For video, the
 * message state decides whether the progress bar or the play button and duration are shown.
 */
package message.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.jiubanapp.android.R;

import message.data.PictureAttachmentData;
import message.data.VideoAttachmentData;
import message.manager.MessageManager;
import message.manager.upload.AttachmentUploadManager;
import message.manager.upload.AttachmentUploadTask;
import message.manager.upload.VideoMessageUploadTask;

public class MessageRightLayout extends MessageLayout {

    /**
     * Both bars are found in onCreateViews; resetViews and bindImageMessage use picProgressBar
     * without a null check, so they rely on that lookup having found it.
     */
    private UploadPicProgressBar picProgressBar;
    private UploadVideoProgressBar videoProgressBar;

    public MessageRightLayout(Context context) {
        super(context);
    }

    public MessageRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void resetViews() {
        super.resetViews();
        // Both bars are hidden on reset, and the video bar's progress returns to 0 so a recycled
        // bubble never starts from an earlier upload's percentage.
        picProgressBar.setVisibility(GONE);
        if(videoProgressBar != null) {
            videoProgressBar.setVisibility(GONE);
            videoProgressBar.setProgress(0);
        }
    }

    @Override
    protected void onCreateViews() {
        // The progress bar lookups must follow the inflate, or findViewById would return null.
        LayoutInflater.from(getContext()).inflate(R.layout.message_layout_right, this);
        picProgressBar = findViewById(R.id.message_layout_image_upload_progress);
        videoProgressBar = findViewById(R.id.message_layout_video_upload_progress);
    }

    @Override
    protected void onBindViews() {
        setBackgroundResource(R.drawable.message_normal_bubble_right_selector);
        setAltColor(getResources().getColor(R.color.message_alt));
        messageText.setTextColor(getResources().getColor(R.color.message_right_text_color));
        voiceDuration.setTextColor(getResources().getColor(R.color.message_right_text_color));
        voiceText.setTextColor(getResources().getColor(R.color.message_right_text_color));
        int color = Color.parseColor("#4d4d4d");
        voiceLine.setBackground(new ColorDrawable(withAlpha(0.2f, color)));
        for (Drawable drawable : voiceDuration.getCompoundDrawables()) {
            if (drawable != null) {
                // Multiply 0 with add 0xff4d4d4d recolours each compound icon to the same grey
                // used for the voice divider, keeping each pixel's alpha.
                drawable.setColorFilter(new LightingColorFilter(0, 0xff4d4d4d));
            }
        }
    }

    @Override
    protected boolean bindImageMessage() {
        // The parent's result is returned unchanged; this override only changes progress bar
        // visibility.
        boolean isSuccess = super.bindImageMessage();
        videoProgressBar.setVisibility(GONE);
        PictureAttachmentData pictureAttach = chatMessage.getDataOf(PictureAttachmentData.class);
        // The picture bar is shown only when there is a picture attachment, ioType is 0 and an
        // upload task exists for this sequence id; every other case hides it.
        if (pictureAttach != null && chatMessage.getIoType() == 0) {
            AttachmentUploadTask task = AttachmentUploadManager.getTask(chatMessage.getSeqId());
            if (task != null) {
                picProgressBar.setVisibility(VISIBLE);
                // The task then reports progress straight to the bar, so no percentage is set
                // here.
                task.setProgressListener(picProgressBar);
            } else {
                picProgressBar.setVisibility(GONE);
            }
        } else {
            picProgressBar.setVisibility(GONE);
        }
        return isSuccess;
    }

    @Override
    protected boolean bindVideoMessage() {
        // Both bars are hidden first, so any state not matched below leaves them hidden.
        boolean isSuccess = super.bindVideoMessage();
        picProgressBar.setVisibility(GONE);
        videoProgressBar.setVisibility(GONE);
        VideoAttachmentData videoAttach = chatMessage.getDataOf(VideoAttachmentData.class);
        // The attachment, which may be null, is stored as the bar's tag before any state check.
        videoProgressBar.setTag(videoAttach);
        if (videoAttach != null && chatMessage.getIoType() == 0) {
            // States in which the upload progress is shown instead of the play button
            if (chatMessage.getState() == 5
                    || chatMessage.getState() == 1
                    || (chatMessage.getState() == 3
                    && MessageManager.isSending(chatMessage.getSeqId()))) {
                if(videoPlayButton != null) {
                    videoPlayButton.setVisibility(GONE);
                }
                videoProgressBar.setVisibility(VISIBLE);
                // Progress starts from the attachment's stored value and is replaced by the task's
                // own video progress when the task is a VideoMessageUploadTask with a video.
                AttachmentUploadTask task = AttachmentUploadManager.getTask(chatMessage.getSeqId());
                int uploadProgress = videoAttach.getUploadProgress();
                if (task != null) {
                    if (task instanceof VideoMessageUploadTask) {
                        VideoAttachmentData taskVideo = ((VideoMessageUploadTask) task).getVideo();
                        if (taskVideo != null) {
                            uploadProgress = taskVideo.getUploadProgress();
                        }
                    }
                    task.setProgressListener(videoProgressBar);
                } else {
                    // With no task and state 1, the bar is pinned at 98. For example, state 1 with
                    // no task and a stored progress of 40 shows 98, not 40.
                    if (chatMessage.getState() == 1) {
                        uploadProgress = 98;
                    }
                }
                // The chosen value is set right away, so the bar shows a percentage before the
                // task's listener next reports.
                videoProgressBar.updatePercent(uploadProgress);
            }
            else if(chatMessage.getState() == 2
                   ||(chatMessage.getState() == 3)
                    ){
                // This branch covers state 2 and state 3 once MessageManager no longer reports the
                // message as sending. It shows the play button and duration when those views
                // exist.
                videoProgressBar.setVisibility(GONE);
                if(videoPlayButton != null){
                    videoPlayButton.setVisibility(VISIBLE);
                }
                if(videoDuration != null){
                    videoDuration.setVisibility(VISIBLE);
                }
            }
        }
        return isSuccess;
    }
}
