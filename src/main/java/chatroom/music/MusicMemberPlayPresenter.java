/*
 * Drives the music player panel for a room member on the mic. The buttons send play, pause,
 * resume, next and power requests through ChatRoomRequest, and the views are redrawn when room
 * messages arrive. The constructor wires the listeners and draws the current state.
 * collectBindings maps message ids to handlers, most of which reload the adapter from
 * PlaylistManager, redraw labels, or finish the activity. Shared state lives in PlaylistManager,
 * MusicPlayer and UserSettings, which holds the last-played path and collection ids. A long press
 * on a track offers deletion, which clears the saved path when it matches and removes hidden-path
 * rows on a worker thread.
 */
package chatroom.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.music.model.MusicItem;
import chatroom.music.playback.MusicPlayer;
import chatroom.music.playback.PlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.music.scan.MusicCache;
import common.prefs.UserSettings;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;

import database.FunctionDb;
import database.group.HiddenMusicTable;

import java.util.List;

/**
 * 麦上播放音乐presenter
 */
public class MusicMemberPlayPresenter extends MusicPlayBasePresenter implements View.OnClickListener {
    public MusicMemberPlayPresenter(MusicPlayFragment ui) {
        super(ui);
        // Listeners are wired before initPanels draws the current track, name and progress.
        initControls();
        initPanels();
    }

    public void initControls() {
        // The function area is hidden, and the seek bar is disabled so a member can't drag the
        // timeline.
        findView(R.id.music_play_func).setVisibility(View.GONE);

        musicNameView.setOnClickListener(this);
        shareIconView.setOnClickListener(this);
        accompanyLayout.setOnClickListener(this);
        musicLayerView.setOnClickListener(this);
        timelineSeekBar.setEnabled(false);

        // When isChanging is true, a present member or a user in room mode 1 opens the collection
        // screen with the member collection id; anyone else gets a prompt dialog. When it is
        // false, only a toast appears.
        playlistView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (PlaylistManager.isChanging()) {
                    if (ChatRoomManager.isMemberPresent(MasterManager.getMasterId()) || ChatRoomManager.getRoomInfo().getRoomMode() == 1) {
                        MusicUserCollectUI.start(getContainer().getActivity(), UserSettings.getChatRoomMusicLastPlayMusicMemberCollectId());
                    } else {
                        DialogUtil.showPromptDialog(getContext(), getContext().getString(R.string.common_prompt),
                                getContext().getString(R.string.chat_room_music_speak_member_tip), getContext().getString(R.string.common_got_it));
                    }
                } else {
                    AppUtils.showToast(R.string.chat_room_music_share_member_tip);
                }
            }
        });
    }

    /**
     * Draws the panel from the shared PlaylistManager and MusicPlayer state, so it can be called
     * again to redraw after changes.
     */
    protected void initPanels() {
        updateMusicName();
        updateArtist();
        scrollToPlaying();
        updateAvatarRotation();
        updateProgress();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        // Each message id is bound to one handler. Four ids (40120033, 40120219, 40120215,
        // 40120016) lead to the activity finishing.
        return builder
                .add(40121057, this::refreshMusicList)
                .add(40120033, this::finishActivity)
                .add(40121003, this::onMusicListUpdated)
                .add(40121025, this::onPlayResult)
                .add(40121001, this::refreshPlayState)
                .add(40120219, this::onFinishRequested)
                .add(40120215, this::onExitRequested)
                .add(40121038, this::resetAfterStop)
                .add(40121039, this::onStopPlayback)
                .add(40121040, this::onPlaybackCompleted)
                .add(40120016, this::onCloseRequested)
                .add(40121043, this::onMusicDataChanged)
                .add(40121041, this::onPlayListRefreshed)
                .add(40121042, this::onLocalMusicChanged)
                .add(40121046, this::onPlayerUpdated)
                .add(40121047, this::onSeekCompleted)
                .add(40121049, this::onProgressUpdated)
                .add(40121050, this::onSeekFailed)
                .getMessages();
    }

    private void refreshMusicList(Message msg) {
        // Reloads the full item list from PlaylistManager before notifying, so the adapter never
        // keeps a stale list.
        musicAdapter.updateItems(PlaylistManager.getAllMusic());
        musicAdapter.notifyDataSetChanged();
    }

    private void finishActivity(Message msg) {
        getContainer().getActivity().finish();
    }

    private void onMusicListUpdated(Message msg) {
        updateProgress();
        // The progress is always updated. The list is only redrawn when no recent action is
        // recorded and the room limited flag is set.
        if (!PlaylistManager.isRecentlyActed() && PlaylistManager.isRoomLimited()) {
            musicAdapter.notifyDataSetChanged();
        }
    }

    private void onPlayResult(Message msg) {
        // An arg1 of 0 redraws the name and shows the seek bar; any other value shows the result
        // toast instead.
        if (msg.arg1 == 0) {
            updateMusicName();
            timelineSeekBar.setVisibility(View.VISIBLE);
        } else {
            getContainer().showToast(R.string.music_room_start_Local_music_result);
        }
    }

    private void refreshPlayState(Message msg) {
        updateMusicName();
    }

    private void onFinishRequested(Message msg) {
        getContainer().getActivity().finish();
    }

    private void onExitRequested(Message msg) {
        getContainer().getActivity().finish();
    }

    private void resetAfterStop(Message msg) {
        musicAdapter.updateItems(PlaylistManager.getAllMusic());
        musicAdapter.notifyDataSetChanged();
        updateMusicName();
    }

    private void onStopPlayback(Message msg) {
        // A nonzero arg1 clears the panel to 00:00, resets the player source and lastSeekProgress,
        // and empties the saved path, so the play button can no longer resume that path. The list
        // and labels are refreshed in either case.
        if (msg.arg1 != 0) {
            updateMusicName();
            updateArtist();
            currentTimeView.setText("00:00");
            totalTimeView.setText("00:00");
            MusicPlayer.setSource(0, 0);
            updateAvatarRotation();
            UserSettings.setChatRoomMusicLastPlayMusicPath("");
            lastSeekProgress = 0;
        }
        musicAdapter.updateItems(PlaylistManager.getAllMusic());
        musicAdapter.notifyDataSetChanged();
        updateMusicName();
        updateArtist();
    }

    private void onPlaybackCompleted(Message msg) {
        updateMusicName();
        updateArtist();
        updateAvatarRotation();
        updateProgress();
        // Sets the room limited flag that onMusicListUpdated checks. The last action time is
        // recorded only when MusicCache has no name for the current music id.
        PlaylistManager.setRoomLimited(true);
        lastSeekProgress = 0;
        if (!MusicCache.hasName(PlaylistManager.getCurrentMusic().getMusicId())) {
            PlaylistManager.setLastActionTime(System.currentTimeMillis());
        }
        musicAdapter.updateItems(PlaylistManager.getAllMusic());
        musicAdapter.notifyDataSetChanged();
    }

    private void onCloseRequested(Message msg) {
        getContainer().getActivity().finish();
    }

    private void onMusicDataChanged(Message msg) {
        musicAdapter.notifyDataSetChanged();
    }

    private void onPlayListRefreshed(Message msg) {
        updateAvatarRotation();
        musicAdapter.notifyDataSetChanged();
    }

    private void onLocalMusicChanged(Message msg) {
        updateAvatarRotation();
        musicAdapter.notifyDataSetChanged();
    }

    private void onPlayerUpdated(Message msg) {
        updateShareIcon();
    }

    private void onSeekCompleted(Message msg) {
        updateShareIcon();
    }

    private void onProgressUpdated(Message msg) {
        scrollToPlaying();
    }

    private void onSeekFailed(Message msg) {
        // arg1 1020052 is ignored. Any other value hides the waiting spinner and shows the seek
        // tip.
        if (msg.arg1 != 1020052) {
            waitingProgressBar.setVisibility(View.GONE);
            getContainer().showToast(R.string.chat_room_music_seek_low_tip);
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Room audio is paused after the base init runs.
        RoomUIManager.pauseRoomAudio();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the layer and tapping the accompany layout have the same effect: both hide the
        // accompany panel and the layer.
        if (id == R.id.chat_room_music_layer) {
            accompanyLayout.setVisibility(View.GONE);
            musicLayerView.setVisibility(View.GONE);
        } else if (id == R.id.chat_room_bgm_player_play) {
            // Music id 0 means nothing is loaded. Playback resumes from the last-played path when that
            // path still maps to a music id (not -1). Otherwise it falls back to the first
            // playlist entry, and does nothing when the playlist is empty.
            if (PlaylistManager.getCurrentMusic().getMusicId() == 0) {
                if (!TextUtils.isEmpty(UserSettings.getChatRoomMusicLastPlayMusicPath())) {
                    long musicId = PlaylistManager.getMusicIdByPath(UserSettings.getChatRoomMusicLastPlayMusicPath());
                    if (musicId != -1) {
                        ChatRoomRequest.playMusic(musicId);
                    } else if (PlaylistManager.getPlayListSize() > 0) {
                        ChatRoomRequest.playMusic(PlaylistManager.getMusicAt(0).getMusicId());
                    }
                } else if (PlaylistManager.getPlayListSize() > 0) {
                    ChatRoomRequest.playMusic(PlaylistManager.getMusicAt(0).getMusicId());
                }
            } else {
                // isLocked decides between pausing and resuming; on resume the seek bar is shown
                // again.
                if (PlaylistManager.isLocked()) {
                    ChatRoomRequest.pauseMusic();
                } else {
                    ChatRoomRequest.resumeMusic();
                    timelineSeekBar.setVisibility(View.VISIBLE);
                }

            }
        } else if (id == R.id.chat_room_bgm_player_next) {
            ChatRoomRequest.nextMusic();
        } else if (id == R.id.chat_room_bgm_player_share_icon) {
            // Toggles the music power: isChanging true sends 0, false sends 1.
            if (PlaylistManager.isChanging()) {
                ChatRoomRequest.setMusicPower(0);
            } else {
                ChatRoomRequest.setMusicPower(1);
            }
        } else if (id == R.id.chat_room_bgm_player_accompany_layout) {
            accompanyLayout.setVisibility(View.GONE);
            musicLayerView.setVisibility(View.GONE);
        } else if (id == R.id.chat_room_bgm_player_accompany_click) {
            // The accompany panel opens only when a track is loaded, meaning the music id is not
            // 0.
            if (PlaylistManager.getCurrentMusic().getMusicId() != 0) {
                accompanyLayout.setVisibility(View.VISIBLE);
                musicLayerView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.chat_room_bgm_player_music_name) {
            // Opens the last-played collection, not the member collection that the playlist button
            // uses, and only when the adapter has items.
            if (!musicAdapter.isEmpty()) {
                MusicUserCollectUI.start(getContainer().getActivity(), UserSettings.getChatRoomMusicLastPlayMusicCollectId());
            }
        } else if (id == R.id.chat_room_bgm_player_play_order) {
            togglePlayOrder();
        }
    }

    private void togglePlayOrder() {
        // Cycles the value 0 to 1, 1 to 2 and 2 to 0; any other value also becomes 0. The new
        // value is applied locally, then saved through a request.
        final int originalOrder = MusicPlayer.getProgress();
        final int newOrder = (originalOrder == 0) ? 1 : (originalOrder == 1) ? 2 : 0;
        MusicPlayer.seekTo(newOrder);
        ChatRoomRequest.saveMusicPlayOrder(newOrder);
    }

    @Override
    protected void reset() {
        // Besides the base reset, the avatar rotation is stopped and its animation cleared.
        super.reset();
        stopAvatarRotation();
        avatarView.clearAnimation();
    }

    @Override
    public void onItemClicked(MusicItem item, int position, View view) {
        super.onItemClicked(item, position, view);
    }

    @Override
    public boolean onItemLongClicked(final MusicItem item, int position, View view) {
        // Only items whose getType equals the current user's id qualify. Items already in the play
        // list return false, leaving the long press unconsumed.
        if (item != null && item.getType() == MasterManager.getMasterId()) {
            if (PlaylistManager.getPlayList().contains(item)) {
                return false;
            }
            final String[] items = {getContext().getString(R.string.common_delete)};
            final AlertDialog dialog = new AlertDialogEx.Builder(getContext())
                    .setTitle(R.string.common_prompt)
                    .setItems(items, (DialogInterface dialog1, int which) -> {
                        // The toast only warns; the deletion below still proceeds without a
                        // network.
                        if (!NetworkHelper.isAvailable(getContext())) {
                            AppUtils.showToast(R.string.common_network_unavailable);
                        }
                        if (which == 0) {
                            // The play list is updated before the saved path check and the
                            // database delete.
                            PlaylistManager.setMusicId(1, item.getMusicId());
                            // Clearing the saved path when it names the deleted track stops the
                            // play button from resuming it.
                            if (MusicCache.getName(item.getMusicId()) != null && MusicCache.getName(item.getMusicId()).equals(UserSettings.getChatRoomMusicLastPlayMusicPath())) {
                                UserSettings.setChatRoomMusicLastPlayMusicPath("");
                            }
                            // Database deletes run on the common thread so the dialog callback
                            // returns at once.
                            Dispatcher.runOnCommonThread(() -> deleteFromDatabase(item));
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return true;
        }
        return false;
    }

    private static void deleteFromDatabase(MusicItem item) {
        DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class)
                .deleteHiddenPath(ChatRoomManager.getRoomInfo().getRoomMode() == 1 ? 2 : 1, MusicCache.idPaths.get(item.getMusicId()));
        // A second delete removes the current user's hidden path keyed by the item's artist value.
        DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class).deleteCurrentUserHiddenPath(item.getArtist());
    }
}
