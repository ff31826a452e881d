/*
 * Holds the audio settings used during calls as a configuration of named modules, each with
 * functions that are run against the AudioManager. The constructor installs a built-in default
 * configuration. readConfig and the initData overloads that take a stream replace it with one
 * parsed from a plain or encrypted source, and setRightMode runs the functions of one named
 * module. Logging is controlled by a static flag shared by every instance, so the log level given
 * to the most recently constructed adapter decides it.
 */
package cn.velmeria.phoneplus.audioadapter.model;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 音频适配类，用于适配不同手机在通话时对音频设置的方法
 */
public class AudioAdapter {
    /**
     * Set by each constructor; any level other than LOG_LEVEL_NOLOG turns logging on, and the
     * other levels are not told apart here.
     */
    private static boolean isPrintLog = false;
    public static final int LOG_LEVEL_NOLOG = -1;
    public static final int LOG_LEVEL_ADAPTER = 0;
    public static final int LOG_LEVEL_ACTIVITY = 1;
    public static final int LOG_LEVEL_MANAGER = 2;
    public static final int LOG_LEVEL_DATABASE = 3;
    public static final int LOG_LEVEL_ALL = 4;

    private static String TAG = "AudioAdapter";

    private AudioConfig m_AaudioConfig;// 音频配置文件信息
    private AudioManager m_AudioManager;// 音频Manager

    /**
     * @param context
     * @param nLogLveel
     *            日志级别，LOG_LEVEL_NOLOG 表示不开启日志
     */
    public AudioAdapter(Context context, int nLogLveel) {
        m_AudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (nLogLveel != LOG_LEVEL_NOLOG) {
            isPrintLog = true;
        } else {
            isPrintLog = false;
        }
        initData();
    }

    /**
     * The current config is replaced only when parsing returns without throwing, so on failure the
     * previous config, such as the built-in default, stays in place and false is returned. The
     * stream is not closed here.
     */
    public boolean initData(InputStream is) {
        boolean parsed = false;
        try {
            m_AaudioConfig = ParserConfig.parse(is);
            parsed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * Reads the whole stream into memory, decrypts it with the key and parses the result; only the
     * in-memory stream is closed, and the caller's stream stays open.
     */
    public boolean initData(InputStream is, String key) {
        boolean parsed = false;// 返回值
        try {
            byte[] data = Encryption.getByteArray(is);
            data = Encryption.decrypt(key, data);
            is = Encryption.getInputStream(data);
            parsed = initData(is);
            is.close();
        } catch (Exception e) {
            parsed = false;
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * The modules afterVoice, processIncall and ringBack have no functions, and speakerOn and
     * speakerOff call setSpeakerphoneOn with 1 and 0. reset sets MODE_NORMAL first and then calls
     * setSpeakerphoneOn with 0. Always returns true.
     */
    public boolean initData() {
        AudioConfig config = new AudioConfig();
        AudioModule module = new AudioModule("afterVoice");
        config.addModule(module);
        module = new AudioModule("processIncall");
        config.addModule(module);
        module = new AudioModule("speakerOn");
        module.addFunction(AudioFunctionFactory.create("setSpeakerphoneOn", 1));
        config.addModule(module);
        module = new AudioModule("speakerOff");
        module.addFunction(AudioFunctionFactory.create("setSpeakerphoneOn", 0));
        config.addModule(module);
        module = new AudioModule("reset");
        module.addFunction(AudioFunctionFactory.create("setMode", AudioManager.MODE_NORMAL));
        module.addFunction(AudioFunctionFactory.create("setSpeakerphoneOn", 0));
        config.addModule(module);
        module = new AudioModule("ringBack");
        config.addModule(module);
        m_AaudioConfig = config;
        return true;
    }

    public AudioConfig getAudioConfig() {
        return m_AaudioConfig;
    }

    /**
     * 读取输入流中xml配置文件
     *
     * @param is
     *            输入流
     * @throws IOException
     * @return 文件内容，每行以换行符结尾
     */
    protected String getXMLContent(InputStream is) throws IOException {
        StringBuilder xml = new StringBuilder();
        // Uses the platform default charset and leaves closing the stream to the caller; every
        // line, the last included, gets a trailing \n, so input ending in \r\n comes out with \n
        // only.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        while ((line = reader.readLine()) != null) {
            xml.append(line + "\n");
        }
        return xml.toString();
    }

    /**
     * 切换到指定的音频模式
     *
     * @param strMode
     */
    public void setRightMode(String strMode) {
        log("setRightMode:" + strMode);
        // Looks up the module by name in the current config and runs its functions with that
        // config and the AudioManager.
        m_AaudioConfig.getAudioModule(strMode).doFunctions(m_AaudioConfig, m_AudioManager);
    }

    /**
     * 设置当前焦点
     */
    public void requestAudioFocus() {
        // Audio focus arrived in API level 8, so older releases skip the request; with a null
        // listener, no focus change callbacks arrive.
        if (Build.VERSION.SDK_INT >= 8) {
            m_AudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * 释放焦点
     */
    public void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= 8) {
            // Passing null matches the null listener given to requestAudioFocus.
            m_AudioManager.abandonAudioFocus(null);
        }
    }

    public static void log(String msg) {
        if (isPrintLog) {
            Log.i(TAG, msg);
        }
    }

    public static void logE(String msg) {
        if (isPrintLog) {
            Log.e(TAG, msg);
        }
    }

    public boolean readConfig(String filePath, String name) {
        // The path and name are joined with no separator, so filePath must end with one, for
        // example "/data/audio/" plus "mode.xml".
        File file = new File(filePath + name);
        if (file.exists() && file.isFile()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // Returns true when the file parses; the finally block still closes the stream on
                // that early return.
                if (initData(fis)) {
                    return true;
                } else {
                    Log.d("readConfig", "readConfig1:mode配置失败！");
                }
            } catch (FileNotFoundException e) {
                Log.d("readConfig", "readConfig2:mode配置失败！");
                e.printStackTrace();
                return true;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.d("readConfig", "readConfig3:mode配置失败！");
        }
        return false;
    }

}
