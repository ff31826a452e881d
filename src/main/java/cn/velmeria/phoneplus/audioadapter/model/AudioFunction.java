package cn.velmeria.phoneplus.audioadapter.model;

import android.media.AudioManager;

/**
 * 音频模式中的一步设置.
 */
public interface AudioFunction {

    void execute(AudioConfig config, AudioManager audioManager);
}
