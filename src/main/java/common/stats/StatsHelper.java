/*
 * Forwards app analytics to Baidu's StatService. Every method first checks the static enabled
 * flag, so when it is false nothing reaches the SDK. init sets the app key, send strategy,
 * channel, send delay, session timeout and debug mode. The lifecycle and event methods pass calls
 * straight through, but skip them when the context is null or the fragment has no attached
 * activity.
 */
package common.stats;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.velmeria.lmkit.debug.DebugConfig;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import common.access.ChannelInfo;

public class StatsHelper {
    /**
     * Read by every method before any SDK call.
     */
    private static boolean enabled = true;

    public static void init(Context context) {
        if (enabled) {
            StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
            StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 0, false);
            // The channel id is a number, so it is turned into a string for the SDK.
            StatService.setAppChannel(context, String.valueOf(ChannelInfo.getChannelId()), true);
            StatService.setLogSenderDelayed(30);
            StatService.setSessionTimeOut(60);
            // SDK debug output follows the app's own debug setting.
            StatService.setDebugOn(DebugConfig.isEnabled());
        }
    }

    public static void onResume(Context context) {
        if (enabled && context != null) {
            StatService.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (enabled && context != null) {
            StatService.onPause(context);
        }
    }

    public static void onFragmentResume(Fragment f) {
        // Checks whether the fragment is attached, not the fragment itself, so f must not be null.
        if (enabled && f.getActivity() != null) {
            StatService.onResume(f);
        }
    }

    public static void onFragmentPause(Fragment f) {
        if (enabled && f.getActivity() != null) {
            StatService.onPause(f);
        }
    }

    /**
     * Meant to be closed by onEventEnd with the same name and label.
     */
    public static void onEventStart(Context context, String name, String label) {
        if (enabled && context != null) {
            StatService.onEventStart(context, name, label);
        }
    }

    public static void onEventEnd(Context context, String name, String label) {
        if (enabled && context != null) {
            StatService.onEventEnd(context, name, label);
        }
    }

    public static void onEvent(Context context, String name, String label) {
        if (enabled && context != null) {
            StatService.onEvent(context, name, label);
        }
    }

    public static void onShareEvent(Context context, String label) {
        if (enabled && context != null) {
            // Every share uses the one event id, and only the label tells them apart.
            StatService.onEvent(context, "event_id_share", label);
        }
    }
}
