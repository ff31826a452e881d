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

/**
 * Receives playlist and music-room callbacks, updates player and playlist state, and rebroadcasts
 * each event through MessageProxy so UI listeners can refresh.
 */
public class MusicEventHandler implements PlaylistCallback {
    @Override
    public void onPairChanged(String from, String to) {

    }

    @Override
    public void onItemChanged(int mic, int state) {
        // The log text names a different event than this method; the logged label reflects what
        // the arguments carry here.
        ChatRoomManager.logRoom("----------onSelfOpenMusicMode(), result:" + mic + ", mode:" + state);
        if (mic == 0) {
            ChatRoomManager.setMicCount(state);
            MusicPlayer.reset();
            // Only state 3 triggers an asynchronous playlist reload; every other state just resets
            // the player.
            if (state == 3) {
                PlaylistManager.loadPlayListAsync();
            }
            MessageProxy.sendEmptyMessage(40121002);
        }
    }

    @Override
    public void onCurrentChanged(int result) {
        ChatRoomManager.logRoom("----------onSelfCloseMusicMode(), result:" + result);
        // On a zero result, mic count, player and playlist are all cleared before listeners are
        // told, so they see an empty state.
        if (result == 0) {
            ChatRoomManager.setMicCount(0);
            MusicPlayer.reset();
            PlaylistManager.resetAll();
            MessageProxy.sendEmptyMessage(40121002);
        }
        // Runs whatever the result, so a pending music change is applied even after a failed
        // close.
        ChatRoomManager.applyMusicPending();
    }

    @Override
    public void onTextChanged(int result, String title) {
        ChatRoomManager.logRoom("----------onSelfDemandMusic(), result:" + result + ", musicId:" + title);
        MessageProxy.sendMessage(40121009, result);
    }

    @Override
    public void onItemRemoved(int result) {
        ChatRoomManager.logRoom("----------onSelfNextMusic(), result:" + result);
        MessageProxy.sendMessage(40121015, result);
    }

    @Override
    public void onRoomsChanged(int result, List<MusicExtraInfo> demandList) {
        // demandList must not be null, because size() is called before the result is checked.
        ChatRoomManager.logRoom("----------onSelfGetDemandList(), result:" + result + ", demandList size:" + demandList.size());
        if (result == 0) {
            MessageProxy.sendMessage(40121008, demandList);
        }
    }

    @Override
    public void onNameChanged(int result, int state, String title) {
        ChatRoomManager.logRoom("----------onSelfStartMusic(), result:" + result + ", opType:" + state + ", musicId:" + title);
        MessageProxy.sendMessage(40121005, result, state);
    }

    @Override
    public void onStarted(int result) {
        ChatRoomManager.logRoom("----------onSelfStopMusic(), result:" + result);
        MessageProxy.sendMessage(40121007, result);
    }

    @Override
    public void onStatusChanged(int result, String musicId, int opType) {
        ChatRoomManager.logRoom("----------onSelfStartLocalMusic(), result:" + result + ", musicPath:" + musicId + ", duration:" + opType);
        if (result == 0) {
            // Looks the track up by path in the current player state, so this must run before
            // anything removes that path.
            MusicPlayer.start(PlaylistManager.getMusicByPath(musicId), true, opType);
        } else {
            // A failed start drops the path from the playlist so it is not offered again.
            PlaylistManager.removeMusicByPath(musicId);
        }
        MessageProxy.sendMessage(40121025, result);
    }

    @Override
    public void onPaused(int result) {
        ChatRoomManager.logRoom("----------onSelfStopLocalMusic(), result:" + result);
        MusicPlayer.stopTimer();
        MessageProxy.sendMessage(40121026, result);
    }

    @Override
    public void onItemMoved(int opType, int result) {
        MusicPlayer.setSource(opType, result);
        MessageProxy.sendMessage(40121003);
    }

    @Override
    public void onSeeked(int result) {
        MessageProxy.sendMessage(40121050, result);
    }

    @Override
    public void onLoaded(int reason) {
        ChatRoomManager.logRoom("----------onMusicEnd(), reason:" + reason);
        // Only reason 2 stops the timer and prepares the next track; other reasons just notify
        // listeners.
        if (reason == 2) {
            MusicPlayer.stopTimer();
            MusicPlayer.prepare();
        }
        MessageProxy.sendEmptyMessage(40121014);
    }

    @Override
    public void onTimestampChanged(long totalTime) {
        ChatRoomManager.logRoom("----------onMusicPrepare(), musicId:" + totalTime);
        MessageProxy.sendMessage(40121013, totalTime);
    }

    @Override
    public void onSeekRangeChanged(int profile, int curState) {
        ChatRoomManager.logRoom("----------onMusicModeChanged(), mode:" + profile + ", opType:" + curState);

        ChatRoomManager.setMicLimit(curState);
        // curState 0 unlocks the playlist and clears the current track; any other value applies
        // profile as the mic count instead.
        if (curState == 0) {
            PlaylistManager.setLocked(false);
            PlaylistManager.setCurrentMusic((PlayInfo) null);
        } else {
            ChatRoomManager.setMicCount(profile);
        }
        MessageProxy.sendEmptyMessage(40121002);
    }

    @Override
    public void onTrackInfoChanged(int id, String title, String artist, String createdAt) {
        ChatRoomManager.logRoom("----------onMusicDemand(), uid:" + id + ", musicId:" + title + ", musicName:" + artist + ", musicArtist:" + createdAt);
    }

    @Override
    public void onTrackDetailChanged(int uid1, String musicTitle1, String musicArtist1, String createdAt1, int uid2, String musicTitle2, String musicArtist2, String createdAt2) {
        ChatRoomManager.logRoom("----------onMemberMusicBegin(), userId:" + uid1 + ", musicId:" + musicTitle1 + ", musicName:" + musicArtist1 + ", musicArtist:" + createdAt1 + ", nextUserId:" + uid2 + ", nextMusicId:" + musicTitle2 + ", nextMusicName:" + musicArtist2 + ", nextMusicArtist:" + createdAt2);
    }

    @Override
    public void onTextUpdated(int uid, String title) {
        ChatRoomManager.logRoom("----------onMemberMusicEnd(), uid:" + uid + ", musicId:" + title);
    }

    @Override
    public void onBufferRangeChanged(int result, int opType) {
        if (result == 0) {
            MusicPlayer.setVolume(opType);
            MessageProxy.sendEmptyMessage(40121060);
        }
    }

    @Override
    public void onItemsAdded(int result, int index, List<MusicItem> musicList) {
        PlaylistManager.updatePlayList(index, musicList);
    }

    @Override
    public void onLoadRangeChanged(int result, int index) {
        if (result == 0) {
            MusicPlayer.seekTo(index);
        }
        MessageProxy.sendEmptyMessage(40121043);
    }

    @Override
    public void onTimeChanged(int playrate, long rate) {
        MusicPlayer.stopTimer();
        MusicPlayer.reset();
        MusicPlayer.playUrl(MusicCache.getName(rate));
    }

    @Override
    public void onPlayerStateChanged(int opType, boolean playing, PlayInfo playInfo) {
        if (opType == 0) {
            // A play event from a user other than this room's id is treated as music coming from
            // elsewhere; a matching id means this room is the source.
            if (playInfo.getUserId() != ChatRoomManager.getRoomInfo().getRoomId()) {
                boolean isMySong = false;
                // Every favorite is scanned without breaking, so if several share the user id, the
                // last match supplies cover and artist.
                for (MusicShareInfo bean : PlaylistManager.getFavorites()) {
                    AppLogger.i("leetag", "onMemberMusicStart bean roomId  = " + bean.getUserId());
                    if (bean.getUserId() == playInfo.getUserId()) {
                        playInfo.setCoverUrl(bean.getCoverUrl());
                        playInfo.setArtist(bean.getArtist());
                        isMySong = true;
                    }
                }
                if (!isMySong) {
                    // With no favorite matching, the share list is requested so cover and artist
                    // can be filled in later.
                    ChatRoomRequest.getMusicShareList(ChatRoomManager.getRoomInfo().getRoomType(), (int) ChatRoomManager.getRoomInfo().getRoomId());
                }
                PlaylistManager.setNextMusic(playInfo);
                PlaylistManager.setCurrentMusic((PlayInfo) null);
                PlaylistManager.playMusicById(playInfo.getUserId(), false);
            } else {
                // This room's own music replaces the local list: the list is cleared and any
                // queued next track is dropped.
                PlaylistManager.getPlayList().clear();
                PlaylistManager.setNextMusic((PlayInfo) null);
                PlaylistManager.setCurrentMusic(playInfo);
                MessageProxy.sendEmptyMessage(40121057);
            }

            // Lock state follows the incoming play info, so the share adapter's playing animation
            // matches it.
            PlaylistManager.setLocked(playInfo.isPlaying());
            List<MusicItem> listTemp = PlaylistManager.getPlayListCopy();

            // Share user ids are cleared on a copy of the list; whether the live items change
            // depends on what that copy holds.
            for (MusicItem musicItem : listTemp) {
                musicItem.setShareUserId(0L);
            }

            MusicPlayer.playUrl(playInfo.getArtist());
            MessageProxy.sendEmptyMessage(40121060);
        }
        // Sent for every opType, not only for 0.
        MessageProxy.sendMessage(40121040, ChatRoomManager.getRoomType());
    }

    @Override
    public void onTimeUpdated(int musicId, long duration) {
        if (MusicPlayer.isLoaded()) {
            MusicPlayer.resumeMusic();
        }
    }

    @Override
    public void onError(int result) {
        ChatRoomManager.logRoom("----------onMemberMusicResume() ");
        if (result == 0) {
            PlaylistManager.setLocked(false);
            PlayInfo currentMusic = PlaylistManager.getActiveMusic();
            // Playing state 0 is written only when there is an active track; a null active track
            // is skipped.
            if (currentMusic != null) currentMusic.setPlaying(0);
        }
        MessageProxy.sendEmptyMessage(40121042);
    }

    @Override
    public void onStopTimeChanged(int musicId, long duration) {
        if (MusicPlayer.isLoaded()) {
            MusicPlayer.pauseMusic();
        }
    }

    @Override
    public void onVolumeChanged(int result) {
        ChatRoomManager.logRoom("----------onMemberMusicPause() ");
        if (result == 0) {
            PlaylistManager.setLocked(true);
        }
        MessageProxy.sendEmptyMessage(40121041);
    }

    @Override
    public void onResumeTimeChanged(int musicID, long duration) {
        ChatRoomManager.logRoom("----------onSelfTopMusic(), musicID:" + musicID);
    }

    @Override
    public void onErrorRangeChanged(int result, int index) {
        if (result == 0) {
            MusicPlayer.seekTo(index);
            // A nonzero index also clears share user ids, in the same way as when a play event
            // arrives.
            if (index != 0) {
                List<MusicItem> listTemp = PlaylistManager.getPlayListCopy();
                for (MusicItem musicItem : listTemp) {
                    musicItem.setShareUserId(0L);
                }
            }
        }
        MessageProxy.sendEmptyMessage(40121043);
    }

    @Override
    public void onVolumeRangeChanged(int result, int opType) {
        if (result == 0) {
            PlaylistManager.setChanging(opType == 1);
            if (opType == 1) {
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
    public void onModeRangeChanged(int result, int opType) {
        if (result == 0) {
            PlaylistManager.setChanging(opType == 1);
        }
        MessageProxy.sendMessage(40121046, ChatRoomManager.getRoomType());
    }

    @Override
    public void onStopped(int result, int errCode) {
        if (result == 0) {
            if (PlaylistManager.isAutoPlay()) {
                PlaylistManager.setLooping(true);
                PlaylistManager.setAutoPlay(false);
                MessageProxy.sendEmptyMessage(40121049);
            } else {
                if (errCode != 0) {
                    if (MasterManager.getMasterId() == ChatRoomManager.getRoomInfo().getOwnerId()) {
                        AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_playlist_add_music_success_tip));
                    } else {
                        AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_playlist_member_add_music_success_tip));
                    }
                }
            }
        } else {
            // This specific result code gets a version-too-low toast; other failures stay silent
            // apart from the broadcast.
            if (result == 1020005) {
                AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_music_version_low));
            }
        }
        MessageProxy.sendMessage(40121044, result, errCode);
    }

    @Override
    public void onResumed(int result, int musicId) {
        ChatRoomManager.logRoom("----------onSelfAddMusic(), result:" + result + ", musicId:" + musicId);
    }

    @Override
    public void onRangeChanged(int result, int opType, int errCode) {
        if (result == 0) {
            if (opType == 2) {
                MusicCache.clearNames();
            }
        } else {
            AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_record_delete_failed));
        }
    }

    @Override
    public void onListReplaced(int result, int opType, int index, int limit, int code, int uid, List<MusicItem> musicList) {
        // A null list is treated like a failed request and shows the fetch-failed toast.
        if (result == 0 && musicList != null) {
            for (MusicItem item : musicList) {
                // Every item's duration is set to the owning uid, so later code can tell which
                // room a list belongs to.
                item.setDuration(uid);
            }

            // A list for this room replaces the playlist together with its sync index, track
            // limit, seek position and share flag.
            if (uid == ChatRoomManager.getRoomInfo().getRoomId()) {
                PlaylistManager.setPlayList(opType, musicList);
                PlaylistManager.setLastSyncIndex(limit);
                PlaylistManager.setMaxTrackCount(code);
                MusicPlayer.seekTo(opType);
                PlaylistManager.setChanging(index == 1);
                MessageProxy.sendMessage(40121038);
            } else {
                // Throws if no next track is set. Lists for other rooms update local state only
                // when they belong to the room queued next.
                if (uid == PlaylistManager.getNextMusic().getUserId()) {
                    boolean needUpdate = false;

                    // the list only needs replacing when some current item is missing from the new one
                    if (PlaylistManager.getPlayList() != null && PlaylistManager.getPlayList().size() > 0 && PlaylistManager.getPlayList().size() == musicList.size()) {
                        tag:
                        for (MusicItem item : PlaylistManager.getPlayList()) {
                            if (needUpdate) break;

                            for (int i = 0; i < musicList.size(); i++) {
                                if (musicList.get(i).isSameMusic(item)) {
                                    continue tag;
                                }
                                // Reaching the last candidate without a match means the current
                                // item is missing from the new list.
                                if (i == musicList.size() - 1) needUpdate = true;
                            }
                        }
                    } else {
                        needUpdate = true;
                    }

                    // An unchanged list returns early, so no 40121057 message is sent for it.
                    if (!needUpdate) return;

                    if (needUpdate) {
                        PlaylistManager.getPlayList().clear();
                        PlaylistManager.getPlayList().addAll(musicList);
                    }
                }
                MessageProxy.sendMessage(40121057, musicList);
            }
        } else {
            AppUtils.showToast("音乐列表获取失败");
        }
    }

    @Override
    public void onItemUpdated(int result, int opType, int type) {
        if (result != 0) {
            AppUtils.showToast(R.string.chat_room_music_share_of_stop);
        }
    }

    @Override
    public void onModeChanged(int score) {
        // Throws if there is no current track when a heat score arrives.
        PlaylistManager.getCurrentMusic().setHeat(score);
        MessageProxy.sendMessage(40121058);
    }

    @Override
    public void onFavoritesUpdated(int result, List<MusicShareInfo> list) {
        if (result == 0) {
            PlaylistManager.setFavorites(list);
            MessageProxy.sendMessage(40121054);
        }
    }

    @Override
    public void onBuffering(int result) {
        if (result == 0) {
            PlaylistManager.setLocked(false);
            PlayInfo currentMusic = PlaylistManager.getActiveMusic();
            if (currentMusic != null) currentMusic.setPlaying(0);
        }
        MessageProxy.sendEmptyMessage(40121042);
    }
}
