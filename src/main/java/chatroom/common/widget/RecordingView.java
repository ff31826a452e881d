/*
 * Inflates the recording layout into itself and caches four of its TextViews; the two setters
 * store a listener and a flag.
 */
package chatroom.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.util.StoragePaths;

/**
 * 录音的View
 */
@Deprecated
public class RecordingView extends RelativeLayout {

    private TextView cancelRedView;

    private TextView durationView;

    private TextView cancelView;

    private TextView textView;

    private View contentView;

    private long recordStartTime = 0;

    private boolean allowSendMsg;

    /**
     * Built once per instance at construction, with a trailing slash so a file name can be
     * appended directly.
     */
    private String saveDir = StoragePaths.getGroupVoicePath() + "/";

    private RecordListener recordListener;

    public interface RecordListener {

    }

    public RecordingView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // With attachToRoot true the layout becomes a child of this view, so the findViewById
        // calls below must come after it.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_recording_view, this, true);

        cancelRedView = (TextView) findViewById(R.id.recording_view_cancel_red);

        cancelView = (TextView) findViewById(R.id.recording_view_cancel);

        durationView = (TextView) findViewById(R.id.recording_view_duration);

        textView = (TextView) findViewById(R.id.recording_view_text);

    }

    public void setOnRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    public void setAllowSendMsg(boolean allow) {
        allowSendMsg = allow;
    }

}
