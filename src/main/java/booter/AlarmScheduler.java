/*
 * Keeps a periodic alarm broadcast running and turns each delivery into periodic upkeep.
 * startAlarm builds a PendingIntent tagged with this package's name and schedules it through
 * AlarmManager. onAlarmReceived accepts only a broadcast with a matching tag, and only once the
 * worker is started; it then re-arms the alarm, runs onTick and feeds checkHeartbeat.
 * checkHeartbeat calls onHeartbeat once more than 55 s have passed since the last call; on the
 * worker process, onHeartbeat refreshes the network status, sends a keep-alive or starts an auto
 * login, at most once per 10 s. All timing state is held in static fields, so every caller in the
 * process shares one schedule.
 */
package booter;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import api.cpp.client.ClientRequests;

import booter.config.NetworkTypeUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.device.VersionHelper;

import common.audio.mode.AudioModeConfig;
import common.audio.mode.AudioModeSync;
import common.prefs.SystemSettings;

import login.flow.LoginManager;

public class AlarmScheduler {
    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;
    private static boolean alarmOverridden;
    private static boolean alarmEnabled;
    /**
     * AlarmManager alarm type: 0 and 1 are wall-clock types, 2 and 3 are elapsed-realtime types
     * (see computeTriggerTime).
     */
    private static int alarmType;
    /**
     * Interval in milliseconds; the config value is in seconds, so 30 becomes 30000.
     */
    private static int alarmIntervalMs;
    /**
     * Wall-clock time of the last onHeartbeat call. It starts at 0, so the first alarm always
     * exceeds 55 s and triggers a heartbeat.
     */
    private static long lastActiveTime;
    private static long lastHeartbeat;
    private static long elapsedSeconds;
    private static long lastAlarmTime;
    /**
     * Throttles the work in onHeartbeat to once per 10000 ms.
     */
    private static long lastThreadCheck;

    private static HeartbeatListener alarmListener = new HeartbeatListener() {
        @Override
        public void onTick() {
            onAlarmAction();
        }

        @Override
        public void onHeartbeat(long interval) {
            if (AppUtils.isOnWorkerProcess()) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastThreadCheck > 10000) {
                    lastThreadCheck = currentTime;
                    NetworkTypeUtils.refreshNetworkStatus();
                    checkUserOnline();
                    checkNetworkLogin();
                    AppLogger.e("pengpeng", "Running thread-count: " + Thread.activeCount());
                }
            }
        }
    };
    /**
     * A type of 0 or more forces that alarm type and marks it as overridden. A negative type reads
     * the type from config. The previous PendingIntent is cancelled first, so only one alarm stays
     * scheduled. Request code 0 with FLAG_UPDATE_CURRENT reuses the same broadcast identity and
     * refreshes its package extra.
     */
    public static void startAlarm(int type) {
        Context context = AppUtils.getContext();
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }

        Intent intent = new Intent();
        intent.setAction("ACTION_TIMING_ALARM");
        intent.putExtra("app_package", PackageHelper.getPackageName(AppUtils.getContext()));
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmType = type >= 0 ? type : getAlarmTypeFromConfig();
        alarmIntervalMs = getAlarmInterval() * 1000;
        scheduleAlarm(true);

        if (type >= 0) {
            alarmOverridden = true;
        } else {
            alarmOverridden = false;
        }
    }
    @TargetApi(19)
    public static void scheduleAlarm(boolean repeating) {
        long triggerTime = computeTriggerTime(alarmType, alarmIntervalMs);
        if (VersionHelper.hasKitKat()) {
            alarmManager.setExact(alarmType, triggerTime, alarmIntent);
        } else if (repeating) {
            alarmManager.setRepeating(alarmType, triggerTime, alarmIntervalMs, alarmIntent);
        }
    }
    public static void restartAlarm(int type) {
        cancelAlarm();
        startAlarm(type);
    }

    public static void cancelAlarm() {
        if (alarmManager != null && alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
        alarmIntent = null;
    }

    /**
     * A broadcast whose package extra differs from this package, or one that arrives before
     * AppBootstrap finishes init, is ignored. The alarm is then not re-armed.
     */
    public static void onAlarmReceived(Context context, Intent intent) {
        if (!PackageHelper.getPackageName(context).equals(intent.getStringExtra("app_package"))) {
            return;
        }
        if (!AppBootstrap.isWorkerStarted()) {
            return;
        }

        if (AppUtils.isOnWorkerProcess()) {
            scheduleAlarm(false);
        }
        alarmListener.onTick();
        checkHeartbeat(alarmListener);
    }

    /**
     * Returns 0 until a first heartbeat has been recorded, and again after resetTimers.
     */
    public static long getElapsedSeconds() {
        if (lastHeartbeat != 0) {
            return elapsedSeconds;
        } else {
            return 0;
        }
    }

    public static long getLastAlarmTime() {
        return lastAlarmTime;
    }

    public static void resetTimers() {
        lastHeartbeat = 0L;
        elapsedSeconds = 0L;
    }

    public static boolean isAlarmOverridden() {
        return alarmOverridden;
    }

    public static boolean isAlarmEnabled() {
        return alarmEnabled;
    }

    /**
     * Only 1, 2 and 3 pass through; any other configured value falls back to 0, so a config of 7
     * yields 0. When the test-hold setting is on, the test type replaces the audio config value.
     */
    public static int getAlarmTypeFromConfig() {
        int type = SystemSettings.isAlarmTestHoldOk() ? SystemSettings.getAlarmTestType()
                : AudioModeConfig.getAudioAdapter().getAudioConfig().getAlarmType();
        switch (type) {
            case 2: return 2;
            case 3: return 3;
            case 1: return 1;
        }
        return 0;
    }

    public static int getAlarmType() {
        return AudioModeConfig.getAudioAdapter().getAudioConfig().getAlarmType();
    }

    public static int getAlarmInterval() {
        return AudioModeConfig.getAudioAdapter().getAudioConfig().getAlarmInterval();
    }

    /**
     * Wall-clock types need a currentTimeMillis base, and elapsed types need elapsedRealtime;
     * mixing them would schedule the alarm far in the past or future.
     */
    private static long computeTriggerTime(int type, int intervalMs) {
        if (type == 1 || type == 0) {
            return System.currentTimeMillis() + intervalMs;
        }
        return SystemClock.elapsedRealtime() + intervalMs;
    }

    /**
     * elapsedSeconds is the gap since the previous alarm, e.g. 120500 ms gives 120. If the clock
     * moved backwards past lastActiveTime, the base is reset to now so the interval cannot go
     * negative.
     */
    private static void checkHeartbeat(HeartbeatListener listener) {
        long currentTime = System.currentTimeMillis();
        elapsedSeconds = lastHeartbeat != 0 ? (currentTime - lastHeartbeat) / 1000L : 0L;
        lastHeartbeat = currentTime;
        if (currentTime - lastActiveTime < 0L) {
            lastActiveTime = currentTime;
        }
        long interval = currentTime - lastActiveTime;
        if (interval > 55000L) {
            listener.onHeartbeat(interval);
            lastActiveTime = currentTime;
        }
    }

    private static void onAlarmAction() {
        if (AppUtils.isOnWorkerProcess()) {
            AudioModeSync.syncConfig();
        }
    }

    private static void checkUserOnline() {
        if (MasterManager.isUserOnline()) {
            ClientRequests.keepAlive();
            AppStartupHandler.sendAction(false, 0);
        }
    }

    /**
     * Only when offline but connected: re-resolves the domain if the last change is over 180000 ms
     * old, on a common thread, then retries login.
     */
    private static void checkNetworkLogin() {
        if (!MasterManager.isUserOnline()) {
            if (NetworkHelper.isConnected(AppUtils.getContext())) {
                if (System.currentTimeMillis() - AppBootstrap.getLastDomainTime() > 180000L) {
                    Dispatcher.runOnCommonThread(() -> refreshDomainAsync());
                }
                LoginManager.autoLogin();
            }
        }
    }

    private static void refreshDomainAsync() {
        AppBootstrap.refreshDomain(false);
    }

    /**
     * onTick runs on every accepted alarm; onHeartbeat runs only when the 55 s threshold is
     * crossed, and receives the elapsed milliseconds.
     */
    interface HeartbeatListener {
        void onTick();
        void onHeartbeat(long interval);
    }
}
