/*
 * Uses AlarmScheduler's elapsed seconds and AppSettings flags to decide whether to upload
 * device-info reports and record alarm test settings. syncCallSettings acts only strictly between
 * 190 and 172800 seconds. syncSpeakerSettings acts only when the alarm is overridden, handling the
 * range below 170 seconds and the same 190–172800 window. Each upload runs on the HTTP thread,
 * checks again that elapsed seconds are nonzero, and clears its flag only when the upload returns
 * true, so a failed report is tried again on a later sync.
 */
package common.audio.mode;

import api.request.ReportApi;

import booter.AlarmScheduler;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.prefs.AppSettings;
import common.prefs.SystemSettings;

public class AudioModeSync {

    public static void syncConfig(){
        syncCallSettings();
        syncSpeakerSettings();
    }

    private static void syncCallSettings(){
        // Both bounds are exclusive: 190 or 172800 returns here, while 191 proceeds.
        if (!AppSettings.isSendHeartbeatErrReport()|| AlarmScheduler.getElapsedSeconds() <= 190L || AlarmScheduler.getElapsedSeconds() >= 172800L){
            return;
        }
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                if (AlarmScheduler.getElapsedSeconds() == 0L){
                    return;
                }
                // The alarm is restarted and the timers reset whether or not the upload succeeded.
                if (ReportApi.uploadDeviceInfo(false, 0)){
                    AppSettings.setSendHeartbeatErrReport(false);
                }
                // 重启闹钟
                AlarmScheduler.restartAlarm(getAlarmStreamType());
                AlarmScheduler.resetTimers();
            }
        });
    }

    private static void syncSpeakerSettings(){
        if (!AlarmScheduler.isAlarmOverridden()){
            return;
        }
        // Exclusive range 0–170; values from 170 to 190 take neither branch.
        if (AlarmScheduler.getElapsedSeconds() > 0L && AlarmScheduler.getElapsedSeconds() < 170L){
            if (AppSettings.isSendHeartbeatErrReportNormal()){
                // 1. 正常情况测试结果上报
                Dispatcher.runOnHttpThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AlarmScheduler.getElapsedSeconds() == 0L){
                            return;
                        }
                        if (ReportApi.uploadDeviceInfo(false, 0)){
                            AppSettings.setSendHeartbeatErrReportNormal(false);
                        }
                    }
                });
            }
            // 2. 参数验证
            SystemSettings.setAlarmTestHoldOk(true);
            SystemSettings.setAlarmTestType(getAlarmStreamType());
        }
        if (AppSettings.isSendHeartbeatErrReportTest() && AlarmScheduler.getElapsedSeconds() > 190L && AlarmScheduler.getElapsedSeconds() < 172800L) {
            // 3. 测试结果上传
            Dispatcher.runOnHttpThread(new Runnable() {
                @Override
                public void run() {
                    if (AlarmScheduler.getElapsedSeconds() == 0L){
                        return;
                    }
                    if (ReportApi.uploadDeviceInfo(true, getAlarmStreamType())){
                        AppSettings.setSendHeartbeatErrReportTest(false);
                    }
                }
            });
        }
    }

    /**
     * Inverts the adapter's alarm type: 0 gives 1 and any other value gives 0. createAdapter must
     * have run first.
     */
    private static int getAlarmStreamType(){
        return AudioModeConfig.getAudioAdapter().getAudioConfig().getAlarmType() == 0 ? 1 : 0;
    }

}
