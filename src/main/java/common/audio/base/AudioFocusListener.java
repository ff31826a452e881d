/*
 * Turns platform audio-focus changes into two callbacks for subclasses. All three loss kinds call
 * onFocusLost and a plain gain calls onFocusGained. Other codes, such as transient gains, call
 * neither.
 */
package common.audio.base;

import android.media.AudioManager;

import cn.velmeria.common.torvedor.utils.MessageProxy;

/**
 * 音频焦点接口
 */
public abstract class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener  {
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                onFocusLost();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                onFocusLost();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                onFocusLost();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                onFocusGained();
                break;
            default:
                break;
        }
        // Every code, even one that triggered no callback, is posted with its raw value after the
        // callback has returned.
        MessageProxy.sendMessage(40000034, focusChange);
    }

    public abstract void onFocusGained();

    public abstract void onFocusLost();
}
