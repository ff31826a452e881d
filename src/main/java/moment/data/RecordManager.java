/*
 * Drives moment voice recording with optional background music, kept as static state over a native
 * media layer reached through IndMediaRequest. startRecord acts as start, pause or resume
 * depending on state. stopRecord finishes a running take when the native recording reports its
 * end, and restartRecord discards the file and begins again. Music playback follows the recording
 * through playState, and most changes post refresh messages for the screens. resetRecorder returns
 * every field to its initial value.
 */
package moment.data;

import api.cpp.request.IndMediaRequest;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.audio.AudioDeviceUtils;
import common.audio.AudioPlayerManager;
import common.audio.player.progress.ProgressTicker;
import common.audio.interrupt.AudioSessionManager;
import common.music.model.MusicItem;
import common.util.StoragePaths;

import moment.model.AttachInfo;

public class RecordManager {
    /*region Record*/
    /**
     * 0: 必须在start之前,初始化,数据清空
     * 1: 正在录制阶段
     * 2: 录制过程中暂停
     * 3: 一段录制结束（最长结束）
     */
    private static int state = 0;
    /**
     * 音频文件路径
     */
    private static String recordPath;

    /**
     * 记录已录制时间
     */
    private static ProgressTicker timer;

    /**
     * 已录制时间
     */
    private static int elapsedSeconds;
    /*endregion*/

    /*region Music*/
    /**
     * 记录当前正在播放的音乐
     */
    private static MusicItem currentMusic;
    /**
     * 播放状态
     * 0: unprepared
     * 1: playing
     * 2: paused
     */
    private static int playState = 0;
    /*endregion*/

    public static int getState() {
        return state;
    }

    public static int getPlayState() {
        return playState;
    }

    public static int getElapsedSeconds() {
        return elapsedSeconds;
    }

    public static MusicItem getCurrentMusic() {
        return currentMusic;
    }

    public static String getRecordPath() {
        return recordPath;
    }

    public static int getMaxDuration() {
        // Measured in seconds, since elapsedSeconds is checked against it, and also passed to the
        // native recorder as its limit.
        return 300;
    }

    public static void enableSpeaker() {
        // Turning the speaker on also starts the native media session that resetRecorder later
        // stops.
        AudioPlayerManager.getToneAudio().setSpeakerOn(true);
        AudioSessionManager.getInstance().notifyEvent("speakerOn");
        IndMediaRequest.startIndMedia();
    }

    public static void disableSpeaker() {
        AudioPlayerManager.getToneAudio().setSpeakerOn(false);
        AudioSessionManager.getInstance().notifyEvent("speakerOff");
        // Turning the speaker off tears down the whole session through resetRecorder, clearing the
        // take and the chosen music.
        RecordManager.resetRecorder();
    }

    /*region Record*/
    public static synchronized void startRecord() {
        // Idle starts a new take, recording pauses it, paused resumes it with the same file and
        // timer, and a finished take ignores the call.
        if (state == 0) {
            // The cache directory plus the start time in milliseconds, with no extension; each
            // fresh start, including a restart, gets a new path.
            recordPath = StoragePaths.getExternalCachePath() + "/" + System.currentTimeMillis();

            // Starts at -1 so the first tick raises it to 0; ticks stop adding at getMaxDuration,
            // so a tick after 300 still reports 300, though the refresh message is sent on every
            // tick.
            elapsedSeconds = -1;
            timer = new ProgressTicker(1000, new ProgressTicker.TickListener() {

                @Override
                public void onTick() {
                    if (elapsedSeconds < getMaxDuration()) {
                        elapsedSeconds ++;
                    }
                    // refresh the recorded time
                    MessageProxy.sendEmptyMessage(40200010);
                }
            });

            // Does nothing when no track is chosen or music is already playing.
            startMusicPlayer();

            IndMediaRequest.startIndAudioRecord(recordPath, "", getMaxDuration());

            timer.start();

            state = 1;

            AudioPlayerManager.getToneAudio().requestFocus();

            // refresh the record buttons
            MessageProxy.sendEmptyMessage(40200013);
        } else if (state == 1) {
            pauseRecord();
        } else if (state == 2) {
            startMusicPlayer();
            IndMediaRequest.resumeIndAudioRecord();

            // The same timer object is restarted, so elapsedSeconds continues from where the pause
            // left it.
            timer.start();

            state = 1;

            AudioPlayerManager.getToneAudio().requestFocus();

            MessageProxy.sendEmptyMessage(40200013);
        }
    }

    public static synchronized void pauseRecord() {
        if (state == 1) {
            IndMediaRequest.pauseIndAudioRecord();

            timer.stop();

            state = 2;

            // Music pauses with the recording, and the resume branch of startRecord restarts both
            // together.
            pausePlayback();

            AudioPlayerManager.getToneAudio().tryAbandonFocus();

            MessageProxy.sendEmptyMessage(40200013);
        }
    }

    public static synchronized void restartRecord() {
        if (state == 2 || state == 3) {
            if (state == 2) {
                // Only a paused take still needs a stop; in state 3 the recording has already
                // ended and been reported through stopRecord.
                IndMediaRequest.stopIndAudioRecord();
            }
            AppLogger.e("restart record and delete file: " + recordPath);
            StorageUtil.deleteFile(recordPath);

            state = 0;
            // releaseMusic sets playState to 0 when a track is chosen, so the startRecord below
            // starts the track from the beginning instead of resuming it.
            releaseMusic();
            // With state back at 0 this call takes the fresh-start branch: a new path, a new timer
            // and elapsed time back at -1.
            startRecord();
        }
    }

    public static synchronized void stopRecord(int recordSeconds) {
        // Only a running take is finished; a call while paused, idle or already finished is
        // ignored.
        if (state == 1) {
            state = 3;

            timer.stop();

            pausePlayback();

            MomentManager.logDebug("record time = " + recordSeconds);
            MessageProxy.sendEmptyMessage(40200013);

            // A length of 0 sends an extra message on top of the button refresh above.
            if (recordSeconds == 0) {
                // the recording is empty
                MessageProxy.sendEmptyMessage(40200020);
            }
        }

    }
    /*endregion*/

    /*region Music*/
    public static void setCurrentMusic(MusicItem musicItem) {
        // Any playing or paused track is stopped first, so the new choice starts from scratch on
        // its next play.
        if (playState != 0) {
            IndMediaRequest.stopIndMusic();
            playState = 0;
        }

        currentMusic = musicItem;

        if (null != currentMusic) {
            // Preset tracks carry the default-record string as their artist (see
            // MomentMusicManager), so this picks one of two log codes for preset versus user
            // tracks.
            if (currentMusic.getArtist().equals(AppUtils.getContext().getResources().getString(R.string.moment_record_default))) {
                MomentApi.insertRecordingLog(4);
            } else {
                MomentApi.insertRecordingLog(5);
            }
        }

        // refresh the music icons
        MessageProxy.sendEmptyMessage(40200012);
        MessageProxy.sendEmptyMessage(40200013);
    }

    public static void startPlayback() {
        if (null == currentMusic) {
            return;
        }

        // Stops a playing or paused track so startPlayback always begins at the start of the
        // track.
        if (playState != 0) {
            IndMediaRequest.stopIndMusic();
        }

        playState = 1;

        IndMediaRequest.startIndMusic(currentMusic.getUrl());

        AudioPlayerManager.getToneAudio().requestFocus();
        // Speakerphone is on unless a headset is connected; this is checked again on every start
        // and resume.
        AudioPlayerManager.getToneAudio().setSpeakerphoneOn(!AudioDeviceUtils.isHeadsetConnected((android.media.AudioManager) AppUtils.getContext().getSystemService(android.content.Context.AUDIO_SERVICE)));

        MessageProxy.sendEmptyMessage(40200012);
    }

    private static void startMusicPlayer() {
        if (currentMusic != null && playState != 1) {
            // State 0 starts the track from the beginning and state 2 resumes it where it paused.
            if (playState == 0) {
                IndMediaRequest.startIndMusic(currentMusic.getUrl());
            } else {
                IndMediaRequest.resumeIndMusic();
            }

            playState = 1;

            AudioPlayerManager.getToneAudio().requestFocus();
            AudioPlayerManager.getToneAudio().setSpeakerphoneOn(!AudioDeviceUtils.isHeadsetConnected((android.media.AudioManager) AppUtils.getContext().getSystemService(android.content.Context.AUDIO_SERVICE)));

            MessageProxy.sendEmptyMessage(40200012);
        }
    }

    public static void pausePlayback() {
        if (playState == 1) {
            playState = 2;

            IndMediaRequest.pauseIndMusic();

            AudioPlayerManager.getToneAudio().tryAbandonFocus();

            MessageProxy.sendEmptyMessage(40200012);
        }
    }

    public static void resumePlayback() {
        if (playState == 2) {
            playState = 1;

            IndMediaRequest.resumeIndMusic();

            AudioPlayerManager.getToneAudio().requestFocus();
            AudioPlayerManager.getToneAudio().setSpeakerphoneOn(!AudioDeviceUtils.isHeadsetConnected((android.media.AudioManager) AppUtils.getContext().getSystemService(android.content.Context.AUDIO_SERVICE)));

            MessageProxy.sendEmptyMessage(40200012);
        }
    }

    private static void releaseMusic() {
        // Stops the music and resets playState only when a track is chosen; otherwise nothing
        // changes.
        if (currentMusic != null) {
            IndMediaRequest.stopIndMusic();
            playState = 0;
        }
    }

    public static void setVolume(int volume) {
        if (playState != 0) {
            // Ignored when no music is loaded or the value is outside 0 to 100; for example, 101
            // or -1 changes nothing.
            if (volume < 0 || volume > 100) {
                return;
            }
            IndMediaRequest.setIndMusicVolume(volume);
        }
    }

    public static void replayMusic() {
        // Forcing 0 makes startPlayback skip its stop call and start the track from the beginning;
        // RecordEventHandler calls this when the music ends, so the track loops.
        playState = 0;
        startPlayback();
    }
    /*endregion*/

    public static void resetRecorder() {
        IndMediaRequest.stopIndMusic();
        IndMediaRequest.stopIndAudioRecord();
        IndMediaRequest.stopIndMedia();

        // The timer is stopped before it is dropped so that no later tick changes elapsedSeconds
        // or posts a refresh.
        if (timer != null) {
            timer.stop();
        }

        state = 0;
        playState = 0;
        recordPath = null;
        timer = null;
        elapsedSeconds = 0;
        currentMusic = null;

        AudioPlayerManager.getToneAudio().tryAbandonFocus();
    }

    public static void exportRecord(AttachInfo task, String recordPath) {
        // Copies the file to the record directory under the attachment's name; the result of the
        // copy is not returned.
        StorageUtil.copy(recordPath, getExportPath(task));
    }

    public static String getExportPath(AttachInfo Task) {
        // The same path getExportPathByName gives for the attachment's name.
        return StoragePaths.getMomentRecordPath() + "/" + Task.getAttachName();
    }

    public static String getExportPathByName(String attachname) {
        return StoragePaths.getMomentRecordPath() + "/" + attachname;
    }
}
