/*
 * Holds one shared AudioAdapter and picks the parameter data it loads: a bundled raw preset when
 * the stored local audio mode is positive, otherwise the config file at configPath, otherwise the
 * adapter's built-in defaults. createAdapter must run before loadConfig, applyPreset or
 * checkServerUpdate touch the adapter. checkServerUpdate sends the adapter's current token to the
 * server and reloads only when the server answers with code 0 and a different token.
 */
package common.audio.mode;

import android.content.Context;

import api.request.AudioConfigApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.phoneplus.audioadapter.model.AudioAdapter;

import common.prefs.SystemSettings;
import common.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class AudioModeConfig {

    private static AudioAdapter audioAdapter;
    private static final String configPath = StoragePaths.getConfigTableFile("audiomode.xml");

    public static final class PresetStreamLoader {

        /**
         * Maps case ids 1–5 to bundled raw resources; for any other id streamId stays 0 and is
         * passed to openRawResource as is.
         */
        public static InputStream openPresetStream(Context context, int caseId) {
            int streamId = 0;
            switch (caseId) {
                case 1:
                    streamId = R.raw.newdefaultspeakeron;
                    break;
                case 2:
                    streamId = R.raw.newdefault;
                    break;
                case 3:
                    streamId = R.raw.newdefaultmic;
                    break;
                case 4:
                    streamId = R.raw.olddefault;
                    break;
                case 5:
                    streamId = R.raw.olddefaultmusic;
                    break;
            }
            return context.getResources().openRawResource(streamId);
        }

    }

    /**
     * The case id is stored as the local mode first, so later loadConfig calls keep choosing this
     * preset over the file.
     */
    static void applyPreset(Context context, int caseId) {
        SystemSettings.setLocalAudioMode(caseId);
        audioAdapter.initData(PresetStreamLoader.openPresetStream(context, caseId));
    }

    /**
     * Mode 0 makes loadConfig skip the presets and use the file or the defaults.
     */
    static void resetToDefault() {
        SystemSettings.setLocalAudioMode(0);
        loadConfig();
    }

    /**
     * Replaces any earlier adapter and fills it at once.
     */
    public static void createAdapter(int audioMode) {
        audioAdapter = new AudioAdapter(AppUtils.getContext(), audioMode);
        loadConfig();
    }

    public static AudioAdapter getAudioAdapter(){
        return audioAdapter;
    }

    public static void checkServerUpdate() {
        // Skipped while a preset is forced, because loadConfig would load the preset instead of
        // any updated file.
        if (audioAdapter != null && SystemSettings.getLocalAudioMode() <= 0){
            final int token = audioAdapter.getAudioConfig().getToken();
            AudioConfigApi.checkConfig(configPath, token, new AudioConfigApi.ConfigListener() {
                @Override
                public void onResult(int code, int updatedToken) {
                    // Negative codes are only logged and other codes are ignored; with code 0,
                    // token 3 and updatedToken 4 lead to a reload, while equal tokens are only
                    // logged.
                    switch (code) {
                        case -3:
                        case -2:
                        case -1:
                            AppLogger.d("AudioMode:no_exist or unchanged or network_error");
                            break;
                        case 0:
                            if (token == updatedToken){
                                AppLogger.d("AudioMode: token = " + updatedToken + ", config not changed");
                            } else {
                                AudioModeConfig.loadConfig();
                            }
                            break;
                    }
                }
            });
        }
    }

    public static void loadConfig() {
        // 如果Local为YES，则强制使用预设参数
        if (SystemSettings.getLocalAudioMode() > 0){
            audioAdapter.initData(PresetStreamLoader.openPresetStream(AppUtils.getContext(), SystemSettings.getLocalAudioMode()));
            return;
        }
        // Stays false unless the file parses, so every failure path ends in the defaults below.
        boolean result = false;
        File file = new File(configPath);
        if (file.exists()){
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                result = audioAdapter.initData(in, MasterManager.getMaster().getAuthKey());
                if (!result){
                    //配置文件解析失败，删除该文件
                    file.delete();
                    AppLogger.d("AudioAdapter init failed.");
                }
            } catch (FileNotFoundException e) {
                AppLogger.d("AudioAdapter init failed.");
            } finally {
                // Runs on every path, including when opening the file threw and in is still null.
                StorageUtil.close(in);
            }
        }
        if (!result){
            audioAdapter.initData();
        }
    }

}
