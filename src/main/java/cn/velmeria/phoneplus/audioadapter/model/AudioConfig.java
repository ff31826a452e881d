package cn.velmeria.phoneplus.audioadapter.model;

import android.media.AudioManager;
import android.media.MediaRecorder;

import java.util.HashMap;
import java.util.Map;

/**
 * 机型的音频配置: 各音频模式和录放音参数.
 */
public class AudioConfig {

    private final Map<String, AudioModule> modules = new HashMap<>();
    private int token;
    private int equalizerValue;
    private int samplingRates = 16000;
    private int recordSourceType = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private int streamType = AudioManager.STREAM_VOICE_CALL;
    private int ringStreamType = AudioManager.STREAM_RING;
    private int alarmType;
    private int alarmInterval;

    public void addModule(AudioModule module) {
        modules.put(module.getName(), module);
    }

    /**
     * @return 该名字的模式, 没有时返回不做任何设置的空模式
     */
    public AudioModule getAudioModule(String name) {
        AudioModule module = modules.get(name);
        return module != null ? module : new AudioModule(name);
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public int getEqualizerValue() {
        return equalizerValue;
    }

    public void setEqualizerValue(int equalizerValue) {
        this.equalizerValue = equalizerValue;
    }

    public int getSamplingRates() {
        return samplingRates;
    }

    public void setSamplingRates(int samplingRates) {
        this.samplingRates = samplingRates;
    }

    public int getRecordSourceType() {
        return recordSourceType;
    }

    public void setRecordSourceType(int recordSourceType) {
        this.recordSourceType = recordSourceType;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getRingStreamType() {
        return ringStreamType;
    }

    public void setRingStreamType(int ringStreamType) {
        this.ringStreamType = ringStreamType;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmInterval() {
        return alarmInterval;
    }

    public void setAlarmInterval(int alarmInterval) {
        this.alarmInterval = alarmInterval;
    }
}
