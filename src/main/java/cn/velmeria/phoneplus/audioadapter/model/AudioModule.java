package cn.velmeria.phoneplus.audioadapter.model;

import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个音频模式: 名字和依次执行的设置.
 */
public class AudioModule {

    private final String name;
    private final List<AudioFunction> functions = new ArrayList<>();

    public AudioModule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addFunction(AudioFunction function) {
        if (function != null) {
            functions.add(function);
        }
    }

    public void doFunctions(AudioConfig config, AudioManager audioManager) {
        for (AudioFunction function : functions) {
            function.execute(config, audioManager);
        }
    }
}
