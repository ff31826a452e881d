/*
 * Holds static random-match state: the waiting limit read from config, the current stage and a
 * ready flag. It also provides helpers that post a message and that save and apply the speaker
 * setting.
 */
package call.callcontrol;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.audio.AudioPlayerManager;
import common.config2.ConfigKey;
import common.prefs.UserSettings;

public class RandomMatchState {

    public static int waitingTime = 180; // 最大等待匹配时长
    private static boolean matchReady;
    private static boolean audioEnabled;
    private static boolean paused;
    private static int stage = 1;

    static {
        // Runs once at class load; the config value replaces the initial 180, and 180 is also
        // passed as the default.
        waitingTime = ConfigKey.getInt(ConfigKey.RANDOM_MATCH_WAITING_TIME, 180);
    }

    public static int getStage() {
        return stage;
    }

    /**
     * 通过消息代理器发送消息
     */
    public static void postMessage(int message) {
        MessageProxy.sendMessage(0, message);
    }

    /**
     * 保存并应用扬声器设置
     */
    public static void setAudioEnabled(boolean enabled) {
        // The setting is saved first and then applied to the player.
        UserSettings.setRandomMatchSingleSpeaker(enabled);
        AudioPlayerManager.getInstance().setSpeakerOn(enabled);
    }

    public static boolean isMatchReady() {
        return matchReady;
    }
}
