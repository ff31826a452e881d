package common.audio.interrupt;

import cn.velmeria.common.torvedor.utils.AppUtils;

import common.audio.base.AudioFocusListener;
import common.audio.base.BaseAudio;
import common.audio.player.control.PlayerControl;

/**
 * A player that holds audio focus while it plays: losing focus (a call, another app) pauses it,
 * getting focus back resumes it.
 */
public abstract class AbstractInterruptPlayer extends BaseAudio implements PlayerControl {

    private final AudioFocusListener focusListener = new AudioFocusListener() {
        @Override
        public void onFocusGained() {
            resume();
        }

        @Override
        public void onFocusLost() {
            pause();
        }
    };

    public AbstractInterruptPlayer() {
        super(AppUtils.getContext());
    }

    /**
     * durationHint is passed to the focus request as is.
     */
    protected void requestFocus(int durationHint) {
        requestAudioFocus(durationHint, focusListener);
    }

    protected void abandonFocus() {
        abandonAudioFocus(focusListener);
    }

    protected void releaseFocus() {
        abandonFocus();
    }
}
