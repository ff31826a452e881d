/*
 * newInstance puts the path in the arguments; onCreateView builds a VideoView that loads it, and
 * once the player is prepared it loops, sets the clip length, tells the listener and starts
 * playing. getClipRange then reads the range in microseconds. A listener set after the video is
 * prepared misses the length until the next prepare.
 */
package com.velmeria.videoeditor.preview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * Plays the video to be clipped, in a loop, and holds the clip range: from the start of the video,
 * at most 60 seconds long. The host learns the range's length once the video is loaded.
 */
public class VideoEditorFragment extends Fragment {
    private static final String KEY_PATH = "path";
    private static final long MAX_CLIP_MS = 60 * 1000;

    public interface OnDurationChangedListener {
        void onDurationChanged(long durationMs);
    }

    private OnDurationChangedListener durationListener;
    /**
     * The shown code only ever leaves this at 0, so every range starts at the beginning.
     */
    private long clipStartMs = 0;
    /**
     * Stays 0 until the player is prepared.
     */
    private long clipLengthMs = 0;

    public static VideoEditorFragment newInstance(String path) {
        VideoEditorFragment fragment = new VideoEditorFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDurationChangedListener(OnDurationChangedListener listener) {
        durationListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        VideoView videoView = new VideoView(inflater.getContext());
        videoView.setOnPreparedListener(player -> {
            player.setLooping(true);
            // Caps the length at 60 s: a 95,000 ms video gives 60,000, a 42,000 ms one gives
            // 42,000.
            clipLengthMs = Math.min(player.getDuration(), MAX_CLIP_MS);
            if (durationListener != null) {
                durationListener.onDurationChanged(clipLengthMs);
            }
            videoView.start();
        });
        Bundle args = getArguments();
        // Without a path nothing loads, the prepared callback never runs and the length stays 0.
        if (args != null && args.getString(KEY_PATH) != null) {
            videoView.setVideoPath(args.getString(KEY_PATH));
        }
        return videoView;
    }

    /**
     * Writes the clip's start and length, in microseconds, into the first element of each array.
     */
    public void getClipRange(long[] start, long[] length) {
        // Milliseconds times 1000 give microseconds, e.g. 60,000 ms becomes 60,000,000; both
        // arrays need at least one element.
        start[0] = clipStartMs * 1000;
        length[0] = clipLengthMs * 1000;
    }
}
