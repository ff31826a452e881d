/*
 * Drives the chat room's background-music player screen. It wires click and seek-bar listeners for
 * the play, pause, next, play-order, share and accompaniment controls. It redraws those views from
 * the static state held in PlaylistManager and MusicPlayer. User actions go out as ChatRoomRequest
 * calls, and results come back as messages bound in collectBindings, whose handlers re-run the
 * matching update helpers. The constructor runs initViews before refreshViews, so every listener
 * is in place before the first redraw. Long-pressing a local track offers deletion, which clears
 * the remembered last path and removes the track's database rows on a background thread.
 */
package chatroom.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.music.model.MusicItem;
import chatroom.music.model.PlayInfo;
import chatroom.music.playback.MusicPlayer;
import chatroom.music.playback.PlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.music.scan.MusicCache;
import common.prefs.UserSettings;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;

import database.FunctionDb;
import database.group.HiddenMusicTable;

import java.util.List;

/**
 * Views such as playButton, musicAdapter and the seek bars are inherited from
 * MusicPlayBasePresenter; this class only wires and refreshes them.
 */
public class MusicPlayPresenter extends MusicPlayBasePresenter implements View.OnClickListener {

    public MusicPlayPresenter(MusicPlayFragment fragment) {
        super(fragment);
        initViews();
        refreshViews();
    }

    public void initViews() {
        emptyTipView.setText(Html.fromHtml(getContext().getString(R.string.chat_room_music_no_music_and_goto_share)));
        musicNameView.setOnClickListener(this);
        playOrderView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        accompanyClickView.setOnClickListener(this);
        shareIconView.setOnClickListener(this);
        accompanyLayout.setOnClickListener(this);
        musicLayerView.setOnClickListener(this);

        // The accompaniment control is hidden when the room type is 1 and shown for any other room
        // type.
        accompanyClickView.setVisibility(ChatRoomManager.getRoomInfo().getRoomType() == 1 ? View.GONE : View.VISIBLE);

        accompanySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging is ignored until the current track has a nonzero id and a local path in
                // MusicCache, so with nothing cached neither the player volume nor the label
                // changes.
                PlayInfo info = PlaylistManager.getCurrentMusic();
                if (info.getMusicId() == 0 || MusicCache.getMusicPath(info.getMusicId()) == null) {
                    return;
                }
                MusicPlayer.setVolume(progress);
                accompanyPercentView.setText(progress + "%");//伴奏百分比
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the final progress is sent to the room with setVoiceOpt(1, progress)
                // and applied locally whenever a track is current; unlike onProgressChanged, this
                // does not also require a cached path.
                if (PlaylistManager.getCurrentMusic().getMusicId() != 0) {
                    ChatRoomRequest.setVoiceOpt(1, seekBar.getProgress());
                    MusicPlayer.setVolume(seekBar.getProgress());
                    accompanyPercentView.setText(seekBar.getProgress() + "%");//伴奏百分比
                }
            }
        });
        // The label starts from the player's current volume, e.g. a volume of 60 shows "60%".
        accompanyPercentView.setText(MusicPlayer.getVolume() + "%");//伴奏百分比
        playlistView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                MusicUserCollectUI.start((getContainer()).getActivity(), UserSettings.getMusicCollectId());
            }
        });
        // Tapping the empty-list tip sends 40121059, which MusicPresenter binds to onPageSwitch to
        // move its pager to page 1.
        emptyTipView.setOnClickListener(MusicPlayPresenter::onNoMusicClick);
    }

    private static void onNoMusicClick(View view) {
        MessageProxy.sendEmptyMessage(40121059);
    }

    /**
     * Full redraw used at construction: it starts an async playlist load if none is loaded yet,
     * resets the timeline to 0, and re-derives every control from PlaylistManager and MusicPlayer.
     */
    protected void refreshViews() {
        musicAdapter.notifyDataSetChanged();

        ensurePlaying();
        timelineSeekBar.setProgress(0);
        accompanySeekBar.setProgress(MusicPlayer.getVolume());
        updateMusicName();
        updateControls();
        updatePlayOrderIcon();
        updateArtist();
        scrollToPlaying();
        updateShareIcon();
        updateAvatarRotation();
        updateAccompanyButton();
        updateProgress();
    }

    /**
     * Each id maps to one handler below, and several ids share the same redraw steps; 40121001 is
     * also sent by MusicPresenter after the playlist is cleared.
     */
    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder
                .add(40121057, this::onPlaylistChanged)
                .add(40120033, this::onActivityFinish)
                .add(40121003, this::onTrackChanged)
                .add(40121025, this::onLocalMusicResult)
                .add(40121001, this::onPlayerReset)
                .add(40120219, this::onCloseRequest)
                .add(40120215, this::onQuitRequest)
                .add(40121038, this::onPlaylistRefresh)
                .add(40121039, this::onPlaybackError)
                .add(40121040, this::onPlayStarted)
                .add(40120016, this::onDismissRequest)
                .add(40121043, this::onPlayOrderChanged)
                .add(40121041, this::onControlsUpdate)
                .add(40121042, this::onPlayStatusChanged)
                .add(40121046, this::onProgressSync)
                .add(40121047, this::onPlaybackSync)
                .add(40121049, this::onSongInfoUpdate)
                .add(40121050, this::onSeekFailed)
                .add(40121058, this::onListUpdated)
                .add(40121060, this::onProgressUpdate)
                .add(40121002, this::onQueueRefresh)
                .getMessages();
    }

    /**
     * Replaces the adapter's rows with the full list from PlaylistManager before notifying, so
     * added or removed tracks appear.
     */
    private void onPlaylistChanged(Message msg) {
        musicAdapter.updateItems(PlaylistManager.getAllMusic());
        musicAdapter.notifyDataSetChanged();
    }

    private void onActivityFinish(Message msg) {
        getContainer().getActivity().finish();
    }

    /**
     * Progress always refreshes, but the list redraws only while playing and while PlaylistManager
     * is not in the middle of a change.
     */
    private void onTrackChanged(Message msg) {
        updateProgress();
        if (!PlaylistManager.isChanging() && PlaylistManager.isPlaying()) {
            musicAdapter.notifyDataSetChanged();
        }
    }

    private void onLocalMusicResult(Message msg) {
        // An arg1 of 0 counts as success: the name is refreshed, the timeline shown and the play
        // button unselected; any other value only shows a toast.
        if (msg.arg1 == 0) {
            updateMusicName();
            timelineSeekBar.setVisibility(View.VISIBLE);
            playButton.setSelected(false);
        } else {
            getContainer().showToast(R.string.music_room_start_Local_music_result);
        }
    }

    private void onPlayerReset(Message msg) {
        updateControls();
        updatePlayOrderIcon();
        updateMusicName();
    }

    private void onCloseRequest(Message msg) {
        getContainer().getActivity().finish();
    }

    private void onQuitRequest(Message msg) {
        getContainer().getActivity().finish();
    }

    /**
     * Unlike onPlaylistChanged, this also refreshes the play-order icon and the play and next
     * button visibility.
     */
    private void onPlaylistRefresh(Message msg) {
        updatePlayOrderIcon();
        musicAdapter.updateItems(PlaylistManager.getAllMusic());
        musicAdapter.notifyDataSetChanged();
        updateButtonsVisibility();
    }

    private void onPlaybackError(Message msg) {
        // A nonzero arg1 resets the player UI: times go to 00:00, position to 0, and
        // lastSeekProgress to 0, and the timeline is disabled. The last path is also cleared, so a
        // later tap on play starts the first playlist entry. The list, name, buttons and artist
        // refresh in both cases.
        if (msg.arg1 != 0) {
            updateControls();
            updateArtist();
            updateAccompanyButton();
            currentTimeView.setText("00:00");
            totalTimeView.setText("00:00");
            MusicPlayer.seekTo(0);
            updateAvatarRotation();
            UserSettings.setLastMusicPath("");
            lastSeekProgress = 0;
            timelineSeekBar.setEnabled(false);
        }
        musicAdapter.updateItems(PlaylistManager.getAllMusic());
        musicAdapter.notifyDataSetChanged();
        updateMusicName();
        updateButtonsVisibility();
        updateArtist();
    }

    private void onPlayStarted(Message msg) {
        updateControls();
        updatePlayOrderIcon();
        updateMusicName();
        updateArtist();
        updateAccompanyButton();
        updateAvatarRotation();
        updateProgress();
        // Marks play as requested and resets lastSeekProgress. For a track not yet cached in
        // MusicCache, it also records the current time through setLastActionTime.
        PlaylistManager.setPlayRequested(true);
        lastSeekProgress = 0;

        if (!MusicCache.isCached(PlaylistManager.getCurrentMusic().getMusicId())) {
            PlaylistManager.setLastActionTime(System.currentTimeMillis());
        }

        musicAdapter.notifyDataSetChanged();
    }

    private void onDismissRequest(Message msg) {
        getContainer().getActivity().finish();
    }

    private void onPlayOrderChanged(Message msg) {
        updatePlayOrderIcon();
        musicAdapter.notifyDataSetChanged();
    }

    private void onControlsUpdate(Message msg) {
        updateControls();
        updateAvatarRotation();
        musicAdapter.notifyDataSetChanged();
    }

    private void onPlayStatusChanged(Message msg) {
        updateControls();
        updateAvatarRotation();
        musicAdapter.notifyDataSetChanged();
    }

    private void onProgressSync(Message msg) {
        updateShareIcon();
    }

    private void onPlaybackSync(Message msg) {
        updateShareIcon();
    }

    private void onSongInfoUpdate(Message msg) {
        scrollToPlaying();
    }

    private void onSeekFailed(Message msg) {
        // Any arg1 other than 1020052 shows the seek tip; 1020052 is passed over silently.
        if (msg.arg1 != 1020052) {
            getContainer().showToast(R.string.chat_room_music_seek_low_tip);
        }
    }

    private void onListUpdated(Message msg) {
        musicAdapter.notifyDataSetChanged();
    }

    private void onProgressUpdate(Message msg) {
        // Keeps the seek bar and the percent label in step with the player's current volume.
        accompanySeekBar.setProgress(MusicPlayer.getVolume());
        accompanyPercentView.setText(MusicPlayer.getVolume() + "%");
    }

    private void onQueueRefresh(Message msg) {
        updateControls();
        updateAvatarRotation();
        musicAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Room audio is paused only after the base init has run.
        RoomUIManager.pauseRoomAudio();
    }

    //更新控制按钮是否显示
    private void updateButtonsVisibility() {
        // Unlike updateControls, this decides from the adapter size alone and ignores whether a
        // current track exists.
        if (musicAdapter.getItems().size() == 0) {
            playButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    //更新控制按钮的状态
    private void updateControls() {
        boolean listEmpty = musicAdapter.getItems().isEmpty();
        // The buttons hide only when the list is empty and there is also no current music; either
        // condition alone keeps them visible.
        if (listEmpty && !PlaylistManager.hasCurrentMusic()) {
            playButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        playButton.setSelected(PlaylistManager.isPlaying());
        nextButton.setEnabled(!PlaylistManager.hasCurrentMusic() && PlaylistManager.getCurrentMusic().getMusicId() != 0);
    }

    //更新播放模式图标
    private void updatePlayOrderIcon() {
        // The play order is read from MusicPlayer.getProgress(): 0 picks the playlist icon, 1
        // picks the track icon, and every other value picks the random icon. The control is
        // disabled whenever hasCurrentMusic is true.
        int type = MusicPlayer.getProgress();
        playOrderView.setEnabled(!PlaylistManager.hasCurrentMusic());
        if (type == 0) {
            playOrderView.setImageResource(R.drawable.chat_room_bgm_player_order_playlist);
        } else if (type == 1) {
            playOrderView.setImageResource(R.drawable.chat_room_bgm_player_order_track);
        } else {
            playOrderView.setImageResource(R.drawable.chat_room_bgm_player_order_randomize);
        }
    }

    private void ensurePlaying() {
        // Loads the playlist asynchronously only when none is loaded, so repeated refreshes do not
        // start repeated loads.
        if (!PlaylistManager.isPlaylistLoaded()) {
            PlaylistManager.loadPlayListAsync();
        }
    }

    private void updateAccompanyButton() {
        // Enabled exactly when hasCurrentMusic is false, the same rule the play-order control
        // uses.
        accompanyClickView.setEnabled(!PlaylistManager.hasCurrentMusic());
    }

    //控制界面动作
    @Override
    public void onClick(View v) {

        // One listener serves every view registered in initViews and is dispatched by view id; ids
        // not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.chat_room_bgm_player_music_name:
                if (!musicAdapter.isEmpty()) {
                    MusicUserCollectUI.start(getContainer().getActivity(), UserSettings.getMusicCollectId());
                }
                break;
            case R.id.chat_room_bgm_player_play:
                PlayInfo info = PlaylistManager.getCurrentMusic();
                // If the share identified by getNextMusic's user id is the current one, the button
                // toggles it: pause while playing, otherwise playShareMusic for that user.
                if (PlaylistManager.isCurrentPlaying(PlaylistManager.getNextMusic().getUserId())) {
                    if (PlaylistManager.isPlaying()) {
                        ChatRoomRequest.pauseMusic();
                    } else {
                        ChatRoomRequest.playShareMusic(PlaylistManager.getNextMusic().getUserId());
                    }
                } else if (info.getMusicId() == 0) {

                    // With no current track (id 0), the code picks a starting track. With no
                    // remembered path it plays the first playlist entry. Otherwise it plays the id
                    // that getMusicIdByPath finds for the path, and if that returns -1 it falls
                    // back to the first entry. An empty playlist sends nothing.
                    if (TextUtils.isEmpty(UserSettings.getLastMusicPath())) {
                        if (PlaylistManager.getPlayListSize() > 0) {
                            ChatRoomRequest.playMusic(PlaylistManager.getMusicAt(0).getMusicId());
                        }
                        return;
                    }

                    long local_mid = PlaylistManager.getMusicIdByPath(UserSettings.getLastMusicPath());
                    if (local_mid != -1L) {

                        ChatRoomRequest.playMusic(local_mid);
                        return;
                    }
                    if (PlaylistManager.getPlayListSize() > 0) {
                        ChatRoomRequest.playMusic(PlaylistManager.getMusicAt(0).getMusicId());
                    }
                } else if (PlaylistManager.isPlaying()) {
                    // A loaded local track toggles between pause and resume, and the controls
                    // redraw immediately; resuming also shows the timeline.
                    ChatRoomRequest.pauseMusic();
                    updateControls();
                } else {
                    ChatRoomRequest.resumeMusic();
                    updateControls();
                    timelineSeekBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.chat_room_bgm_player_next:
                ChatRoomRequest.nextMusic();
                break;
            case R.id.chat_room_bgm_player_share_icon:
                // The share icon sends setMusicPower(0) while PlaylistManager reports a change in
                // progress, and setMusicPower(1) otherwise.
                if (PlaylistManager.isChanging()) {
                    ChatRoomRequest.setMusicPower(0);
                } else {
                    ChatRoomRequest.setMusicPower(1);
                }
                break;
            case R.id.chat_room_bgm_player_play_order:
                switchPlayOrder();
                break;

            case R.id.chat_room_bgm_player_accompany_click:
                // The accompaniment panel and its backdrop layer open only when a track is
                // current; tapping either the panel or the layer closes both.
                if (PlaylistManager.getCurrentMusic().getMusicId() != 0) {
                    accompanyLayout.setVisibility(View.VISIBLE);
                    musicLayerView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.chat_room_bgm_player_accompany_layout:
                accompanyLayout.setVisibility(View.GONE);
                musicLayerView.setVisibility(View.GONE);
                break;

            case R.id.chat_room_music_layer:
                accompanyLayout.setVisibility(View.GONE);
                musicLayerView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    //切换播放模式
    private void switchPlayOrder() {
        // The order cycles 0→1→2→0, and any unexpected value also returns to 0, e.g. 2 becomes 0.
        // The new order is applied through MusicPlayer.seekTo and saved with saveMusicPlayOrder.
        int order = MusicPlayer.getProgress();
        if (order == 0) {
            order = 1;
        } else if (order == 1) {
            order = 2;
        } else {
            order = 0;
        }
        MusicPlayer.seekTo(order);
        ChatRoomRequest.saveMusicPlayOrder(order);
    }

    @Override
    protected void reset() {
        super.reset();
        // Stops the avatar rotation and clears its animation after the base reset, so the avatar
        // does not keep spinning.
        stopAvatarRotation();
        avatarView.clearAnimation();
    }


    @Override
    public void onItemClicked(MusicItem item, int position, View view) {
        //是共享列表歌曲不能点
        if (PlaylistManager.getPlayList().contains(item)) {
            AppUtils.showToast(R.string.chat_room_music_share_can_not_play);
            return;
        }

        if (MoviePlaylistManager.getInstance().hasActivePlayback()) {
            AppUtils.showToast(getContext().getString(R.string.chat_room_music_mode_playing_movie));
            return;
        }
        //就是当前播放的歌曲，不要点
        if (item.getMusicId() == PlaylistManager.getCurrentMusic().getMusicId()) {
            return;
        }
        ChatRoomRequest.playMusic(item.getMusicId());
    }

    @Override
    public boolean onItemLongClicked(MusicItem item, int position, View view) {
        // Null rows and shared-list rows return false, leaving the long press unconsumed; any
        // other row gets a one-item delete dialog and returns true.
        if (item == null) {
            return false;
        }
        //共享列表不允许从列表删除
        if (PlaylistManager.getPlayList().contains(item)) { // 忽略长按共享歌曲
            return false;
        }
        String[] items = {
                getContext().getString(R.string.common_delete)
        };
        AlertDialog alertDialog = new AlertDialogEx.Builder(getContext())
                .setTitle(R.string.common_prompt)
                .setItems(items, (dialog, which) -> onDeleteConfirmed(item, dialog, which))
                .create();

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        return true;
    }

    private void onDeleteConfirmed(MusicItem item, DialogInterface dialog, int which) {
        // The network check only shows a toast.
        if (!NetworkHelper.isAvailable(getContext())) {
            AppUtils.showToast(R.string.common_network_unavailable);
        }
        // Index 0 is the dialog's only item, the delete entry.
        if (which == 0 /* delete */) {

            // PlaylistManager is told setMusicId(1, id) first. Then, if the track's cached path
            // equals the remembered last path, that path is cleared so the play button will not
            // pick the deleted track.
            PlaylistManager.setMusicId(1, item.getMusicId());

            //清除上次播放路径
            if (MusicCache.getMusicPath(item.getMusicId()) != null && MusicCache.getMusicPath(item.getMusicId()).equals(UserSettings.getLastMusicPath())) {
                UserSettings.setLastMusicPath("");
            }
            // The database removal runs on the common thread instead of the UI thread.
            Dispatcher.runOnCommonThread(() -> deleteSongFromDb(item));
        }
    }

    private static void deleteSongFromDb(MusicItem item) {
        // Removes the track from HiddenMusicTable under category 2 when the room type is 1 and
        // category 1 otherwise, then removes the record keyed by its cached path.
        DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class).removeMusic(
                ChatRoomManager.getRoomInfo().getRoomType() == 1 ? 2 : 1,
                MusicCache.musicInfoMap.get(item.getMusicId()));
        DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class).removeRecord(MusicCache.getMusicPath(item.getMusicId()));
    }
}
