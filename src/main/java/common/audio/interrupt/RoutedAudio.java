/*
 * Base for audio that only needs focus. start applies a speaker route that yields to Bluetooth or
 * a headset, then requests focus with a listener that maps a gain to onAudioStart and a loss to
 * onAudioStop. stop abandons focus and resets AudioSessionManager's priority to 0, which reapplies
 * the active provider's route.
 */
package common.audio.interrupt;

import cn.velmeria.common.torvedor.utils.AppUtils;

import common.audio.base.AudioFocusListener;
import common.audio.base.BaseAudio;

/**
 * =============================================================================================
 * 抽象类，适用于需要请求音频焦点的音频
 * =============================================================================================
 */
public abstract class RoutedAudio extends BaseAudio {

    public RoutedAudio() {
        super(AppUtils.getContext());
    }

    /**
     * Subclasses return false to keep the speaker off on start.
     */
    protected boolean shouldRequestRoute() {
        return true;
    }

    public int start(int audioPriority) {
        AudioSessionManager.getInstance().applySpeaker(shouldRequestRoute(), false);
        return requestAudioFocus(audioPriority, stateListener);
    }

    public void stop() {
        abandonAudioFocus(stateListener);
        AudioSessionManager.getInstance().setModeWithPriority("reset", 0);
    }

    protected abstract void onAudioStart();
    protected abstract void onAudioStop();

    private AudioFocusListener stateListener = new AudioFocusListener() {

        @Override public void onFocusGained() {
            onAudioStart();
        }

        @Override
        public void onFocusLost() {
            onAudioStop();
        }
    };
}
