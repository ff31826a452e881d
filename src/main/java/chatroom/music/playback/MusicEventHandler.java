/*
 * Receives playlist and music-mode callbacks and turns each into updates of shared static state in
 * ChatRoomManager, PlaylistManager, MusicPlayer and MusicCache. In most cases an update is
 * followed by a MessageProxy message with a numeric id for whatever listens. Many handlers change
 * state only when result is 0 but still post their message on failure, so listeners hear both
 * outcomes. Playback events tell own-room music from music shared by another room by comparing the
 * play info's user id with the room id, and the favorites filled by onGetMusicShareList supply
 * cover and artist for shared tracks.
 */
package chatroom.music.playback;

import chatroom.core.manager.ChatRoomManager;
import chatroom.music.model.MusicExtraInfo;
import chatroom.music.model.MusicItem;
import chatroom.music.model.MusicShareInfo;
import chatroom.music.model.PlayInfo;

import api.cpp.request.ChatRoomRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.music.scan.MusicCache;

import java.util.List;

public class MusicEventHandler implements PlaylistCallback {
    @Override
    public void onSelfMusicLyric(String firstLyric, String secondLyric) {

    }

    /**
     * On success, the mode value becomes the mic count and the player is reset before any reload
     * starts.
     */
    @Override
    public void onSelfOpenMusicMode(int result, int mode) {
        ChatRoomManager.logRoom("----------onSelfOpenMusicMode(), result:" + result + ", mode:" + mode);
        if (result == 0) {
            ChatRoomManager.setMicCount(mode);
            MusicPlayer.reset();
            // Only mode 3 triggers an asynchronous playlist reload; every other mode just resets
            // the player.
            if (mode == 3) {
                PlaylistManager.loadPlayListAsync();
            }
            MessageProxy.sendEmptyMessage(40121002);
        }
    }

    /**
     * applyMusicPending runs whatever the result, after the mic count, player and playlist have
     * been cleared on success.
     */
    @Override
    public void onSelfCloseMusicMode(int result) {
        ChatRoomManager.logRoom("----------onSelfCloseMusicMode(), result:" + result);
        if (result == 0) {
            ChatRoomManager.setMicCount(0);
            MusicPlayer.reset();
            PlaylistManager.resetAll();
            MessageProxy.sendEmptyMessage(40121002);
        }
        ChatRoomManager.applyMusicPending();
    }

    @Override
    public void onSelfDemandMusic(int result, String musicId) {
        ChatRoomManager.logRoom("----------onSelfDemandMusic(), result:" + result + ", musicId:" + musicId);
        MessageProxy.sendMessage(40121009, result);
    }

    @Override
    public void onSelfNextMusic(int result) {
        ChatRoomManager.logRoom("----------onSelfNextMusic(), result:" + result);
        MessageProxy.sendMessage(40121015, result);
    }

    /**
     * Only a successful result forwards the demand list; a failure posts nothing.
     */
    @Override
    public void onSelfGetDemandList(int result, List<MusicExtraInfo> demandList) {
        ChatRoomManager.logRoom("----------onSelfGetDemandList(), result:" + result + ", demandList size:" + demandList.size());
        if (result == 0) {
            MessageProxy.sendMessage(40121008, demandList);
        }
    }

    @Override
    public void onSelfStartMusic(int result, int opType, String musicId) {
        ChatRoomManager.logRoom("----------onSelfStartMusic(), result:" + result + ", opType:" + opType + ", musicId:" + musicId);
        MessageProxy.sendMessage(40121005, result, opType);
    }

    @Override
    public void onSelfStopMusic(int result) {
        ChatRoomManager.logRoom("----------onSelfStopMusic(), result:" + result);
        MessageProxy.sendMessage(40121007, result);
    }

    /**
     * The musicId argument holds a file path, as the log label and the path lookups show. Success
     * starts that track with the reported duration, and failure drops the path from the playlist.
     */
    @Override
    public void onSelfStartLocalMusic(int result, String musicId, int musicTime) {
        ChatRoomManager.logRoom("----------onSelfStartLocalMusic(), result:" + result + ", musicPath:" + musicId + ", duration:" + musicTime);
        if (result == 0) {
            MusicPlayer.start(PlaylistManager.getMusicByPath(musicId), true, musicTime);
        } else {
            PlaylistManager.removeMusicByPath(musicId);
        }
        MessageProxy.sendMessage(40121025, result);
    }

    @Override
    public void onSelfStopLocalMusic(int result) {
        ChatRoomManager.logRoom("----------onSelfStopLocalMusic(), result:" + result);
        MusicPlayer.stopTimer();
        MessageProxy.sendMessage(40121026, result);
    }

    /**
     * Every time report updates the player's current and total time, then posts a message; this
     * callback carries no result code.
     */
    @Override
    public void onSelfMusicTime(int curTime, int totalTime) {
        MusicPlayer.setSource(curTime, totalTime);
        MessageProxy.sendMessage(40121003);
    }

    @Override
    public void onSelfSeekMusic(int result) {
        MessageProxy.sendMessage(40121050, result);
    }

    /**
     * Reason 2 stops the timer and prepares the player again, and every reason posts the end
     * message.
     */
    @Override
    public void onMusicEnd(int reason) {
        ChatRoomManager.logRoom("----------onMusicEnd(), reason:" + reason);
        if (reason == 2) {
            MusicPlayer.stopTimer();
            MusicPlayer.prepare();
        }
        MessageProxy.sendEmptyMessage(40121014);
    }

    @Override
    public void onMusicPrepare(long musicId) {
        ChatRoomManager.logRoom("----------onMusicPrepare(), musicId:" + musicId);
        MessageProxy.sendMessage(40121013, musicId);
    }

    /**
     * setMicLimit receives optType whatever its value, before the branch below.
     */
    @Override
    public void onMusicModeChanged(int modeType, int optType) {
        ChatRoomManager.logRoom("----------onMusicModeChanged(), mode:" + modeType + ", opType:" + optType);

        ChatRoomManager.setMicLimit(optType);
        // optType 0 unlocks the playlist and clears the current track; any other value applies
        // modeType as the mic count instead.
        if (optType == 0) {
            PlaylistManager.setLocked(false);
            PlaylistManager.setCurrentMusic((PlayInfo) null);
        } else {
            ChatRoomManager.setMicCount(modeType);
        }
        MessageProxy.sendEmptyMessage(40121002);
    }

    @Override
    public void onMusicDemand(int userId, String musicId, String musicName, String musicArtist) {
        ChatRoomManager.logRoom("----------onMusicDemand(), uid:" + userId + ", musicId:" + musicId + ", musicName:" + musicName + ", musicArtist:" + musicArtist);
    }

    @Override
    public void onMemberMusicBegin(int userId, String musicId, String musicName, String musicArtist, int nextUserId, String nextMusicId, String nextMusicName, String nextMusicArtist) {
        ChatRoomManager.logRoom("----------onMemberMusicBegin(), userId:" + userId + ", musicId:" + musicId + ", musicName:" + musicName + ", musicArtist:" + musicArtist + ", nextUserId:" + nextUserId + ", nextMusicId:" + nextMusicId + ", nextMusicName:" + nextMusicName + ", nextMusicArtist:" + nextMusicArtist);
    }

    @Override
    public void onMemberMusicEnd(int userId, String musicId) {
        ChatRoomManager.logRoom("----------onMemberMusicEnd(), uid:" + userId + ", musicId:" + musicId);
    }

    /**
     * Only a successful change updates the player volume and posts the message.
     */
    @Override
    public void onMemberMusicVoiceChg(int result, int volume) {
        if (result == 0) {
            MusicPlayer.setVolume(volume);
            MessageProxy.sendEmptyMessage(40121060);
        }
    }

    /**
     * The result code is ignored, and isDelAll and the list go straight to
     * PlaylistManager.updatePlayList.
     */
    @Override
    public void onMemberMusicListChange(int result, int isDelAll, List<MusicItem> musicList) {
        PlaylistManager.updatePlayList(isDelAll, musicList);
    }

    /**
     * On success the saved order becomes the player's seek position; the message is posted either
     * way.
     */
    @Override
    public void onSelfSaveMusicPlayOrder(int result, int order) {
        if (result == 0) {
            MusicPlayer.seekTo(order);
        }
        MessageProxy.sendEmptyMessage(40121043);
    }

    /**
     * The result code is ignored: the player is stopped, reset, then given the cached name for
     * musicId as its URL.
     */
    @Override
    public void onMemberStartMusic(int result, long musicId) {
        MusicPlayer.stopTimer();
        MusicPlayer.reset();
        MusicPlayer.playUrl(MusicCache.getName(musicId));
    }

    @Override
    public void onMemberMusicStart(int result, boolean isReconnect, PlayInfo playInfo) {
        if (result == 0) {
            // A play info whose user id differs from the room id is a track from another room. Its
            // cover and artist come from a matching favorite, the playlist is pointed at it as
            // next music with no current music, and playback starts by that user id.
            if (playInfo.getUserId() != ChatRoomManager.getRoomInfo().getRoomId()) {
                boolean isMySong = false;
                // The loop does not break, so when several favorites match, the last one's cover
                // and artist win.
                for (MusicShareInfo bean : PlaylistManager.getFavorites()) {
                    AppLogger.i("leetag", "onMemberMusicStart bean roomId  = " + bean.getUserId());
                    if (bean.getUserId() == playInfo.getUserId()) {
                        playInfo.setCoverUrl(bean.getCoverUrl());
                        playInfo.setArtist(bean.getArtist());
                        isMySong = true;
                    }
                }
                // With no matching favorite, the share list is requested for this room's type and
                // id.
                if (!isMySong) {
                    ChatRoomRequest.getMusicShareList(ChatRoomManager.getRoomInfo().getRoomType(), (int) ChatRoomManager.getRoomInfo().getRoomId());
                }
                PlaylistManager.setNextMusic(playInfo);
                PlaylistManager.setCurrentMusic((PlayInfo) null);
                PlaylistManager.playMusicById(playInfo.getUserId(), false);
            } else {
                PlaylistManager.getPlayList().clear();
                PlaylistManager.setNextMusic((PlayInfo) null);
                PlaylistManager.setCurrentMusic(playInfo);
                MessageProxy.sendEmptyMessage(40121057);
            }

            // The lock follows the play info's playing flag, and each item returned by
            // getPlayListCopy gets share user id 0.
            PlaylistManager.setLocked(playInfo.isPlaying());
            List<MusicItem> listTemp = PlaylistManager.getPlayListCopy();

            for (MusicItem musicItem : listTemp) {
                musicItem.setShareUserId(0L);
            }

            MusicPlayer.playUrl(playInfo.getArtist());
            MessageProxy.sendEmptyMessage(40121060);
        }
        // Sent for every result, not only for 0.
        MessageProxy.sendMessage(40121040, ChatRoomManager.getRoomType());
    }

    /**
     * This acts only when MusicPlayer reports a loaded track; the result code is not checked.
     */
    @Override
    public void onMemberPauseMusic(int result, long musicId) {
        if (MusicPlayer.isLoaded()) {
            MusicPlayer.resumeMusic();
        }
    }

    /**
     * On success the playlist is unlocked and the active music, if any, is marked not playing with
     * 0; onSelfPauseMusic repeats the same steps.
     */
    @Override
    public void onMemberMusicPause(int result) {
        ChatRoomManager.logRoom("----------onMemberMusicResume() ");
        if (result == 0) {
            PlaylistManager.setLocked(false);
            PlayInfo currentMusic = PlaylistManager.getActiveMusic();
            if (currentMusic != null) currentMusic.setPlaying(0);
        }
        MessageProxy.sendEmptyMessage(40121042);
    }

    @Override
    public void onMemberResumeMusic(int result, long musicId) {
        if (MusicPlayer.isLoaded()) {
            MusicPlayer.pauseMusic();
        }
    }

    /**
     * On success the playlist is locked again, and the message is posted whatever the result.
     */
    @Override
    public void onMemberMusicResume(int result) {
        ChatRoomManager.logRoom("----------onMemberMusicPause() ");
        if (result == 0) {
            PlaylistManager.setLocked(true);
        }
        MessageProxy.sendEmptyMessage(40121041);
    }

    @Override
    public void onSelfTopMusic(int result, long musicId) {
        ChatRoomManager.logRoom("----------onSelfTopMusic(), musicID:" + result);
    }

    @Override
    public void onMemberMusicOrderChg(int result, int order) {
        if (result == 0) {
            MusicPlayer.seekTo(order);
            // A nonzero order also clears share user ids, in the same way as when a play event
            // arrives.
            if (order != 0) {
                List<MusicItem> listTemp = PlaylistManager.getPlayListCopy();
                for (MusicItem musicItem : listTemp) {
                    musicItem.setShareUserId(0L);
                }
            }
        }
        MessageProxy.sendEmptyMessage(40121043);
    }

    /**
     * On success, power 1 turns changing on and picks the share-on toast by room mode, with mode 1
     * getting the music-room text. Any other power turns changing off and shows the share-off
     * toast.
     */
    @Override
    public void onSelfSetMusicPower(int result, int power) {
        if (result == 0) {
            PlaylistManager.setChanging(power == 1);
            if (power == 1) {
                if (ChatRoomManager.getRoomInfo().getRoomMode() == 1) {
                    AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.music_room_music_share_on_toast));
                } else {
                    AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_music_share_on_toast));
                }
            } else {
                AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_music_share_off_toast));
            }
        }
        MessageProxy.sendMessage(40121046);
    }

    @Override
    public void onMemberMusicPowerChg(int result, int power) {
        if (result == 0) {
            PlaylistManager.setChanging(power == 1);
        }
        MessageProxy.sendMessage(40121046, ChatRoomManager.getRoomType());
    }

    /**
     * In auto-play mode a successful add switches to looping and clears auto-play, so only that
     * add skips the toast. Otherwise a nonzero count shows a toast worded for the owner or for a
     * member. Of the failures, only result 1020005 shows a toast (the version toast), and the
     * message carries result and count in every case.
     */
    @Override
    public void onSelfAddMusic(int result, int count) {
        if (result == 0) {
            if (PlaylistManager.isAutoPlay()) {
                PlaylistManager.setLooping(true);
                PlaylistManager.setAutoPlay(false);
                MessageProxy.sendEmptyMessage(40121049);
            } else {
                if (count != 0) {
                    if (MasterManager.getMasterId() == ChatRoomManager.getRoomInfo().getOwnerId()) {
                        AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_playlist_add_music_success_tip));
                    } else {
                        AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_playlist_member_add_music_success_tip));
                    }
                }
            }
        } else {
            if (result == 1020005) {
                AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_music_version_low));
            }
        }
        MessageProxy.sendMessage(40121044, result, count);
    }

    @Override
    public void onSelfPlayMusic(int result, int musicId) {
        ChatRoomManager.logRoom("----------onSelfAddMusic(), result:" + result + ", musicId:" + musicId);
    }

    /**
     * Success with opType 2 clears the cached music names, and any failure shows a toast; no
     * message is posted here.
     */
    @Override
    public void onSelfDelMusic(int result, int opType, int count) {
        if (result == 0) {
            if (opType == 2) {
                MusicCache.clearNames();
            }
        } else {
            AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_record_delete_failed));
        }
    }

    @Override
    public void onSelfGetMusicList(int result, int order, int power, int userMax, int adminMax, int roomId, List<MusicItem> musicList) {
        if (result == 0 && musicList != null) {
            for (MusicItem item : musicList) {
                // Every item's duration is set to the owning roomId, so later code can tell which
                // room a list belongs to.
                item.setDuration(roomId);
            }

            // A list for the current room replaces the playlist and sets the order, sync index,
            // track limit, seek position and changing flag from the reply.
            if (roomId == ChatRoomManager.getRoomInfo().getRoomId()) {
                PlaylistManager.setPlayList(order, musicList);
                PlaylistManager.setLastSyncIndex(userMax);
                PlaylistManager.setMaxTrackCount(adminMax);
                MusicPlayer.seekTo(order);
                PlaylistManager.setChanging(power == 1);
                MessageProxy.sendMessage(40121038);
            } else {
                // A list for another room replaces the playlist only when it belongs to the next
                // music's user; lists from other rooms are forwarded in the message without
                // touching the playlist.
                if (roomId == PlaylistManager.getNextMusic().getUserId()) {
                    boolean needUpdate = false;

                    // the list only needs replacing when some current item is missing from the new one
                    if (PlaylistManager.getPlayList() != null && PlaylistManager.getPlayList().size() > 0 && PlaylistManager.getPlayList().size() == musicList.size()) {
                        tag:
                        for (MusicItem item : PlaylistManager.getPlayList()) {
                            if (needUpdate) break;

                            // For example, with current [A, B] and new [B, C], A finds no match at
                            // i 0 or i 1, so at the last index needUpdate becomes true and the
                            // outer loop stops. If every current item has a match, needUpdate
                            // stays false.
                            for (int i = 0; i < musicList.size(); i++) {
                                if (musicList.get(i).isSameMusic(item)) {
                                    continue tag;
                                }
                                if (i == musicList.size() - 1) needUpdate = true;
                            }
                        }
                    } else {
                        needUpdate = true;
                    }

                    // With nothing to replace, the method returns before posting the message, so
                    // listeners hear only about changed lists.
                    if (!needUpdate) return;

                    if (needUpdate) {
                        PlaylistManager.getPlayList().clear();
                        PlaylistManager.getPlayList().addAll(musicList);
                    }
                }
                MessageProxy.sendMessage(40121057, musicList);
            }
        } else {
            // A failure or a null list shows a fixed toast and posts no message.
            AppUtils.showToast("音乐列表获取失败");
        }
    }

    @Override
    public void onSelfPlayShareMusic(int result, int shareRoomId, int musicId) {
        if (result != 0) {
            AppUtils.showToast(R.string.chat_room_music_share_of_stop);
        }
    }

    @Override
    public void onMemberShareMusicCnt(int shareRoomCnt) {
        // The number of sharing rooms is stored as the current music's heat.
        PlaylistManager.getCurrentMusic().setHeat(shareRoomCnt);
        MessageProxy.sendMessage(40121058);
    }

    @Override
    public void onGetMusicShareList(int result, List<MusicShareInfo> list) {
        if (result == 0) {
            // On success the share list replaces the favorites that onMemberMusicStart searches.
            PlaylistManager.setFavorites(list);
            MessageProxy.sendMessage(40121054);
        }
    }

    @Override
    public void onSelfPauseMusic(int result) {
        if (result == 0) {
            PlaylistManager.setLocked(false);
            PlayInfo currentMusic = PlaylistManager.getActiveMusic();
            if (currentMusic != null) currentMusic.setPlaying(0);
        }
        // The pause message is posted whatever the result.
        MessageProxy.sendEmptyMessage(40121042);
    }
}
