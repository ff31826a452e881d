/*
 * Subclasses call requestFocus when starting and abandonFocus or releaseFocus when stopping. The
 * one focusListener instance is handed to both calls, and it turns focus changes into
 * onInterruptBegin and onInterruptEnd, which the subclass implements.
 */
package common.audio.interrupt;

import cn.velmeria.common.torvedor.utils.AppUtils;

import common.audio.base.AudioFocusListener;
import common.audio.base.BaseAudio;
import common.audio.player.control.PlayerControl;

/**
 * A player that holds audio focus while it plays: losing focus (a call, another app) begins an
 * interruption, getting focus back ends it.
 */
public abstract class AbstractInterruptPlayer extends BaseAudio implements PlayerControl {

    /**
     * Kept in a field so the abandon call gets the same listener object that the request
     * registered.
     */
    private final AudioFocusListener focusListener = new AudioFocusListener() {
        @Override
        public void onFocusGained() {
            onInterruptEnd();
        }

        @Override
        public void onFocusLost() {
            onInterruptBegin();
        }
    };

    /**
     * The context comes from AppUtils at construction, so it has to be set up before any player is
     * created.
     */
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

    /**
     * Does the same as abandonFocus.
     */
    protected void releaseFocus() {
        abandonFocus();
    }

    public abstract void onInterruptBegin();

    public abstract void onInterruptEnd();

    /**
     * Whether the player plays through the speaker; the speaker is the default.
     */
    protected boolean isSpeakerOn() {
        return true;
    }
}
