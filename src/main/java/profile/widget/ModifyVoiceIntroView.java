/*
 * Stacks a RippleView under a VoiceIntroView in a FrameLayout, with both filling the parent. The
 * voice view is built with start and stop drawables and mirrors the frame's state. Callers reach
 * it through getVoiceIntroView.
 */
package profile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.jiubanapp.android.R;

import common.widget.RippleView;
import common.widget.VoiceIntroView;

public class ModifyVoiceIntroView extends FrameLayout {

    private VoiceIntroView voiceIntroView;

    private RippleView rippleView;

    public ModifyVoiceIntroView(Context context) {
        super(context);
        initViews();
    }

    public ModifyVoiceIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        voiceIntroView = new VoiceIntroView(getContext(), R.drawable.voice_intro_start, R.drawable.voice_intro_stop);
        voiceIntroView.setLayoutParams(layoutParams);
        // The voice view takes its pressed and selected states from this frame, so touches on the
        // frame show on it.
        voiceIntroView.setDuplicateParentStateEnabled(true);
        rippleView = new RippleView(getContext());
        rippleView.setLayoutParams(layoutParams);
        // The ripple is added first so it draws beneath the voice view.
        this.addView(rippleView);
        this.addView(voiceIntroView);
    }


    public VoiceIntroView getVoiceIntroView() {
        return voiceIntroView;
    }

}
