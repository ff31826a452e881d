/*
 * Keeps process-wide static state for whether danmaku display is on, drives a DanmakuView through
 * start, pause, resume and release, and forwards qualifying messages through MessageProxy while
 * display is on. The flag is loaded from AppSettings only on the first initView after start or
 * uninit, and setDanmakuTempOpen or switchDanmakuTemp change it in memory.
 */
package cn.velmeria.danmaku;

import android.content.Context;
import android.view.View;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.prefs.AppSettings;
import common.widget.danmaku.DanmakuView;

import message.data.Message2;

public class DanmakuPlugin {

    private static final String PLUGIN_DANMAKU_NAME = "danmaku";

    /**
     * Once true, initView no longer reloads the flag from AppSettings; only uninit clears it.
     */
    private static boolean sIsInit;
    private static boolean sIsDanmakuTempOpen;

    /**
     * The view is started and shown whatever the flag says, because the flag only gates message
     * forwarding.
     */
    public static void initView(Context context, DanmakuView danmakuView) {
        if (!sIsInit) {
            sIsDanmakuTempOpen = AppSettings.isDanmakuDisplay();
        }
        danmakuView.startRenderThread();
        danmakuView.setVisibility(View.VISIBLE);
        sIsInit = true;
    }

    public static void uninit() {
        sIsInit = false;
        sIsDanmakuTempOpen = false;
    }

    public static void resume(DanmakuView danmakuView) {
        if(danmakuView != null) {
            danmakuView.resumeRendering();
        }
    }

    public static void pause(DanmakuView danmakuView) {
        if(danmakuView != null) {
            danmakuView.pauseRendering();
            danmakuView.clearAll();
        }
    }

    public static void destory(DanmakuView danmakuView){
        if(danmakuView != null){
            danmakuView.release();
        }
    }

    public static boolean isDanmakuDisplayOpen(Context context) {
        return sIsDanmakuTempOpen;
    }

    /**
     * Also marks init as done, so a later initView keeps this value instead of the saved setting.
     */
    public static void setDanmakuTempOpen(boolean open) {
        sIsInit = true;
        sIsDanmakuTempOpen = open;
    }

    public static boolean isDanmakuTempOpen() {
        return sIsDanmakuTempOpen;
    }

    public static void switchDanmakuTemp(DanmakuView danmakuView) {
        sIsDanmakuTempOpen = !sIsDanmakuTempOpen;
    }

    /**
     * Passes on only media types 0 and 3, as a new Message2 built from msg with true.
     * onSendDanmaku differs only in sending arg 1 instead of 0.
     */
    public static void onDanmaku(Message2 msg) {
        if (DanmakuPlugin.isDanmakuDisplayOpen(AppUtils.getContext())) {
            if (msg.getMediaType() == 0 || msg.getMediaType() == 3) {
                MessageProxy.sendMessage(40120233, 0, new Message2(msg, true));
            }
        }
    }

    public static void onSendDanmaku(Message2 msg) {
        if (DanmakuPlugin.isDanmakuDisplayOpen(AppUtils.getContext())) {
            if (msg.getMediaType() == 0 || msg.getMediaType() == 3) {
                MessageProxy.sendMessage(40120233, 1, new Message2(msg, true));
            }
        }
    }
}
