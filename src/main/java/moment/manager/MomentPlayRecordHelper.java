/*
 * Keeps one shared audio player in step with moments that carry a voice attachment. A single
 * listener, registered when the singleton is first built, mirrors the player's start, pause,
 * resume, stop and error events into playerStarted and into each MomentInfo tag's playing state.
 * play toggles pause and resume for the moment already loaded, or stops it and starts the new one
 * from its exported file or remote URL. The static recordPlaying flag is set when playback
 * switches moments and cleared by resetPlayback.
 */
package moment.manager;

import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.audio.player.callback.PlayerCallback;

import moment.data.AudioPlayerManager;
import moment.data.MomentManager;
import moment.data.RecordManager;
import moment.model.AttachInfo;
import moment.model.MomentInfo;

/**
 * 朋友圈声音播放管理类
 */
public class MomentPlayRecordHelper {

    private AudioPlayerManager player;

    /**
     * Set only by listener callbacks, so it lags behind the player until the asynchronous start
     * arrives.
     */
    private boolean playerStarted = false;   //异步执行完的player状态

    private static boolean recordPlaying; //是否有在播放，false不播放

    private MomentPlayRecordHelper() {
        player = AudioPlayerManager.getInstance();
        //播放器状态监听
        player.addListener(new PlayerCallback() {
            @Override
            public void onPreparing(Object tag) {
                AppLogger.d("MomentPlayRecordHelper", "onPrepare: tag  " + tag);
                // Only MomentInfo tags are passed to MomentManager.commentMoment; playLocal uses a
                // String tag, so local files never reach it.
                if (tag instanceof MomentInfo) {
                    MomentManager.commentMoment((MomentInfo) tag);
                }
            }

            @Override
            public void onError(Object o, int what, int extra) {
                AppLogger.d("MomentPlayRecordHelper", "onError: tag  " + o);
                playerStarted = false;
                // For a moment tag, an error clears the item's playing flag, shows a toast, and
                // stops and releases the shared player. For other tags, only playerStarted is
                // reset.
                if (o instanceof MomentInfo) {
                    ((MomentInfo) o).setPlaying(false);
                    AppUtils.showToast(R.string.moment_record_player_error);
                    player.stop();
                    AudioPlayerManager.getInstance().release();
                }
            }

            @Override
            public void onReady(Object o) {
                AppLogger.d("MomentPlayRecordHelper", "onBuffering: tag  " + o);

            }

            @Override
            public void onBufferingUpdate(Object o, int i) {

            }

            @Override
            public void onStart(Object tag) {
                AppLogger.d("MomentPlayRecordHelper", "onStart: tag  " + tag);
                playerStarted = true;
                if (tag instanceof MomentInfo) {
                    ((MomentInfo) tag).setPlaying(true);
                }

            }

            @Override
            public void onPause(Object tag) {
                playerStarted = false;
                if (tag instanceof MomentInfo) {
                    ((MomentInfo) tag).setPlaying(false);

                }

            }

            @Override
            public void onResume(Object tag) {
                playerStarted = true;
                if (tag instanceof MomentInfo) {
                    ((MomentInfo) tag).setPlaying(true);
                }
            }

            @Override
            public void onStop(Object tag) {
                AppLogger.d("MomentPlayRecordHelper", "onStop: tag  " + tag);
                playerStarted = false;
                if (tag instanceof MomentInfo) {
                    ((MomentInfo) tag).setPlaying(false);
                }
                // The message is sent and the player released on every stop, whatever the tag.
                MessageProxy.sendEmptyMessage(40200027);
                AudioPlayerManager.getInstance().release();
            }

            @Override
            public void onProgress(Object o, int i, int i1) {
            }

        });
    }

    private static class PlayRecordHelperHolder {
        /**
         * Created once, when the holder class is first loaded on the first getInstance call; the
         * listener is registered at that moment too.
         */
        private final static MomentPlayRecordHelper instance = new MomentPlayRecordHelper();
    }

    public static MomentPlayRecordHelper getInstance() {
        return PlayRecordHelperHolder.instance;
    }

    /**
     * 播放动态
     * 1. 播放中的动态与要播放的动态是同一个，则进行暂停或播放操作
     * 2. 播放中的动态与要播放的动态不是同一个，则停止播放
     *
     * @param item 要播放的动态
     */
    public void play(MomentInfo item) {
        // Only states 3, 2 or 5 with a MomentInfo as the playing item count as an active moment.
        // Pausing also sends message 40200042; resuming sends nothing. Stopping for a different
        // moment fires onStop, which releases the player before the new item is loaded.
        AppLogger.d("MomentPlayRecordHelper", "play: momentInfo  " + item);
        //播放中，判断播放状态来决定执行什么操作
        if ((player.getState() == 3 ||
                player.getState() == 2 ||
                player.getState() == 5) && player.getPlayingItem() instanceof MomentInfo) {

            //点击播放的是同一个动态，暂停或播放音频
            if (isCurrentMoment(item)) {
                if (player.isPlaying()) {
                    player.pause();
                    AppLogger.d("MomentPlayRecordHelper", "pause: ");
                    MessageProxy.sendMessage(40200042);
                } else {
                    player.resume();
                    AppLogger.d("MomentPlayRecordHelper", "resume: ");
                }
                return;
            }
            //否则直接停止播放
            MomentPlayRecordHelper.setRecordPlaying(true);
            player.stop();
            AppLogger.d("MomentPlayRecordHelper", "stop: ");
        }

        //转发的动态则需要拿到被转发类型的动态，再去播放
        MomentInfo playItem = (item.getType() == 2147483645) ? item.getForward().getForwardedMoment() : item;
        //取语音附件
        AttachInfo playAttach = null;
        // Only the first attachment of type 4 is played. If there is none, nothing starts, even
        // though a previous moment may already have been stopped above. For a forwarded item, the
        // attachments come from the forwarded moment, but the original item is still the tag, so
        // the listener updates the original item's playing state.
        for (AttachInfo attachInfo : playItem.getAttachList().getAttachments()) {
            if (attachInfo.getAttachType() == 4) {
                playAttach = attachInfo;
                break;
            }
        }
        if (playAttach != null) {
            String filePath = RecordManager.getExportPath(playAttach);
            //本地音频不存在，使用播放的url播放
            if (!StorageUtil.isExists(filePath)) {
                // Falls back to the remote attachment URL when the exported file is absent.
                filePath = MomentApi.getAttachUrl(playAttach);
            }
            player.playSound(filePath, item);
        }
    }

    public void playLocal(String path){
        if (StorageUtil.isExists(path)) {
            // The path is both the source and the tag, so listener callbacks leave MomentInfo
            // flags alone but still change playerStarted.
            player.play(path, path);
        }
    }

    public boolean isPlayingMoment(MomentInfo item) {
        // True only when the listener has seen a start, the player reports playing, and the item
        // is the current playing item.
        return playerStarted && player.isPlaying() && isCurrentMoment(item);
    }

    /**
     * 是否是当前正在播放的动态
     */
    public boolean isCurrentMoment(MomentInfo item) {
        if (player.getPlayingItem() instanceof MomentInfo) {
            MomentInfo playMomentInfo = (MomentInfo) player.getPlayingItem();
            // Compares with equals; a null item is never current.
            return null != item && item.equals(playMomentInfo);
        }
        return false;
    }

    public static boolean isRecordPlaying() {
        return recordPlaying;
    }

    public static void setRecordPlaying(boolean momentRecordPlaying) {
        MomentPlayRecordHelper.recordPlaying = momentRecordPlaying;
    }

    /**
     * 重置播放器
     */
    public static void resetPlayback() {
        // Posts the release to the UI thread through Dispatcher, so this can be called from any
        // thread.
        Dispatcher.runOnUiThread(MomentPlayRecordHelper::releasePlayer);
    }

    /**
     * 释放播放器
     */
    private static void releasePlayer() {
        // Clears recordPlaying before stopping and releasing the shared player.
        MomentPlayRecordHelper.setRecordPlaying(false);
        AudioPlayerManager.getInstance().stop();
        AudioPlayerManager.getInstance().release();

    }
}
