/*
 * Drives the shared parts of the chat-room music player screen. The constructor looks up every
 * view from the fragment layout once, and the protected update methods then refresh the time
 * labels, timeline, song title, uploader avatar and name, share icon and avatar spin from
 * PlaylistManager and MusicPlayer state. Dragging the timeline sends a seek through
 * ChatRoomRequest only for owners or admins and only for jumps above five points, and stores the
 * target in lastSeekProgress. updateArtist sets ownerId, which the avatar click reads, and the
 * spin keeps its angle in avatarRotation across restarts through onAnimationUpdate.
 */
package chatroom.music;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import chatroom.music.adapter.MusicPlaylistAdapter;
import chatroom.music.model.PlayInfo;
import chatroom.music.model.MusicItem;
import chatroom.music.playback.MusicPlayer;
import chatroom.music.playback.PlaylistManager;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.common.util.TimeFormatter;

import api.cpp.request.ChatRoomRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.image.AvatarOrnamentHelper;
import common.music.scan.MusicCache;
import common.prefs.UserSettings;
import common.ui.Presenter;

import friend.FriendHomeUI;

/**
 * 播放界面的一些基础UI和功能的管理
 */

public class MusicPlayBasePresenter extends Presenter<MusicPlayFragment> implements ValueAnimator.AnimatorUpdateListener, MusicPlaylistAdapter.OnItemActionListener {

    protected TextView currentTimeView;
    protected TextView totalTimeView;
    protected RecyclingImageView avatarView;
    protected SeekBar timelineSeekBar;
    protected ProgressBar waitingProgressBar;
    protected TextView musicNameView;
    protected TextView userNameView;
    protected TextView playlistView;
    protected RecyclerView musicListView;
    protected TextView accompanyPercentView;
    protected ImageView shareIconView;
    protected TextView emptyTipView;
    protected SeekBar accompanySeekBar;
    protected ImageView playOrderView;
    protected Button playButton;
    protected Button nextButton;
    protected ImageView accompanyClickView;
    protected RelativeLayout accompanyLayout;
    protected View musicLayerView;
    protected MusicPlaylistAdapter musicAdapter;
    protected LinearLayoutManager listLayoutManager;

    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Set by updateArtist from the displayed PlayInfo's getMode value; the avatar click opens
     * FriendHomeUI only when it is non-zero.
     */
    private int ownerId;
    /**
     * Last angle reported by the rotation animator, in degrees; a new animator starts from here so
     * the avatar does not jump back to zero.
     */
    protected float avatarRotation = 0f;
    protected ObjectAnimator avatarRotateAnimator;

    /**
     * Full-round avatar style with the same placeholder drawable while loading and on failure;
     * built once in the constructor and reused by updateArtist.
     */
    protected ImageOptions avatarOptions;


    protected int lastSeekProgress;//上次拖动到的进度，百分比

    public MusicPlayBasePresenter(MusicPlayFragment ui) {
        super(ui);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.chat_room_music_default_avatar_failed);
        builder.showImageOnFail(R.drawable.chat_room_music_default_avatar_failed);
        avatarOptions = builder.build();

        currentTimeView = (TextView) findView(R.id.current_play_time);
        totalTimeView = (TextView) findView(R.id.total_play_time);
        avatarView = (RecyclingImageView) findView(R.id.chat_room_bgm_player_user_avatar);
        timelineSeekBar = (SeekBar) findView(R.id.chat_room_bgm_player_timeline);
        waitingProgressBar = (ProgressBar) findView(R.id.chat_room_play_music_waiting_dialog_progressbar);
        musicNameView = (TextView) findView(R.id.chat_room_bgm_player_music_name);
        userNameView = (TextView) findView(R.id.chat_room_bgm_player_user_name);
        playlistView = (TextView) findView(R.id.chat_room_btm_player_playlist);
        musicListView = (RecyclerView) findView(R.id.chat_room_music_choose_list);
        accompanyPercentView = (TextView) findView(R.id.chat_room_bgm_player_accompany_percent);
        shareIconView = (ImageView) findView(R.id.chat_room_bgm_player_share_icon);
        emptyTipView = (TextView) findView(R.id.chat_room_music_list_empty_tip);
        accompanySeekBar = (SeekBar) findView(R.id.chat_room_bgm_player_accompany_seekbar);
        playOrderView = (ImageView) findView(R.id.chat_room_bgm_player_play_order);
        playButton = (Button) findView(R.id.chat_room_bgm_player_play);
        nextButton = (Button) findView(R.id.chat_room_bgm_player_next);
        accompanyClickView = (ImageView) findView(R.id.chat_room_bgm_player_accompany_click);
        accompanyLayout = (RelativeLayout) findView(R.id.chat_room_bgm_player_accompany_layout);
        musicLayerView = findView(R.id.chat_room_music_layer);

        // The initial enable state depends on whether the current music's user id is the master
        // id; updateProgress later decides it again by owner or admin role instead.
        if (PlaylistManager.getCurrentMusic().getUserId() == MasterManager.getMasterId()) {
            timelineSeekBar.setEnabled(true);
        } else {
            timelineSeekBar.setEnabled(false);
        }

        timelineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId())) {
                    int time = MusicPlayer.getSourceType();
                    // A zero or negative total would make the percentage below meaningless or
                    // divide by zero, so nothing is sent.
                    if (time <= 0) {
                        return;
                    }
                    int playProgress = MusicPlayer.getSourceId() * 100 / time;
                    // A seek is sent only if the release point is more than 5 points from the
                    // playing position: getSourceId 30 and getSourceType 120 give 25, so releasing
                    // at 40 (diff 15) seeks, while releasing at 28 (diff 3) is ignored.
                    if (seekBar.getProgress() - playProgress > 5 || seekBar.getProgress() - playProgress < -5) {
                        lastSeekProgress = seekBar.getProgress();
                        // The request carries the bar's progress value, which updateProgress fills
                        // as a percentage of the total.
                        ChatRoomRequest.seekMusic(seekBar.getProgress());
                    }
                }
            }
        });

        // The adapter gets emptyTipView, and this presenter registers as the item listener, whose
        // callbacks below do nothing.
        musicAdapter = new MusicPlaylistAdapter(PlaylistManager.getAllMusic(), getContainer().getContext(), emptyTipView);
        musicAdapter.setOnItemActionListener(this);
        listLayoutManager = new LinearLayoutManager(getContext());
        musicListView.setLayoutManager(listLayoutManager);
        musicListView.setAdapter(musicAdapter);
        ViewHelper.disableOverScrollMode(musicListView);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //移除监听，避免影响滚动
                musicListView.removeOnScrollListener(scrollListener);
                //获取第一条和最后一条可见Item的索引
                listLayoutManager.findFirstVisibleItemPosition();
                listLayoutManager.findLastVisibleItemPosition();
            }
        };

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 means updateArtist found no user (it then shows 未知), so taps are ignored.
                if (ownerId != 0) {
                    FriendHomeUI.start(getContext(), ownerId, 0, 4);
                }
            }
        });
    }

    /**
     * getSourceId is used as the elapsed time and getSourceType as the total, and the bar position
     * is their integer percentage.
     */
    protected void updateProgress() {
        int time = MusicPlayer.getSourceType();
        int currentTime = MusicPlayer.getSourceId();
        if (time != 0) {
            String currentTimeString = TimeFormatter.formatDuration(currentTime);
            String totalTimeString = TimeFormatter.formatDuration(time);
            // Example: 45 of 180 gives 4500 / 180 = 25.
            int seekProgress = currentTime * 100 / time;
            if ((seekProgress > lastSeekProgress - 5) || (seekProgress < lastSeekProgress + 5)) {
                waitingProgressBar.setVisibility(View.GONE);
            }
            boolean isEmptyMusic = false;
            long musicId = PlaylistManager.getActiveMusic().getMusicId();
            if (musicId == 0) {
                isEmptyMusic = true;
            }
            // An empty playlist with no active music (id 0) shows zeros even when a total is
            // reported.
            if (PlaylistManager.getPlayListSize() == 0 && isEmptyMusic) {
                timelineSeekBar.setProgress(0);
                currentTimeView.setText("00:00");
                totalTimeView.setText("00:00");
            } else {
                currentTimeView.setText(currentTimeString + "");
                totalTimeView.setText(totalTimeString + "");
                timelineSeekBar.setProgress(seekProgress);
            }

            // Owners and admins may seek only while something is queued or active; every other
            // user gets a disabled bar.
            if (ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId())) {
                if (PlaylistManager.getPlayListSize() == 0 && isEmptyMusic) {
                    timelineSeekBar.setEnabled(false);
                } else {
                    timelineSeekBar.setEnabled(true);
                }
            } else {
                timelineSeekBar.setEnabled(false);
            }
        } else {
            currentTimeView.setText("00:00");
            totalTimeView.setText("00:00");
            timelineSeekBar.setProgress(0);
            timelineSeekBar.setEnabled(false);
        }
    }

    /**
     * 更新分享按钮显示
     */
    protected void updateShareIcon() {
        // While the playlist is changing, the icon shows the on state and any running shake is
        // cleared; otherwise the off icon is shown and shaken.
        if (PlaylistManager.isChanging()) {
            shareIconView.clearAnimation();
            shareIconView.setImageResource(R.drawable.icon_chat_room_bgm_share_on);
        } else {
            shareIconView.setImageResource(R.drawable.icon_chat_room_bgm_share_off);
            // Shakes horizontally between -5 and +5 px: CycleInterpolator(2) makes two swings per
            // 200 ms run, and 6 repeats give 7 runs, about 1.4 s in all.
            TranslateAnimation mAnimation = new TranslateAnimation(0, 5, 0, 0);
            mAnimation.setDuration(200);
            mAnimation.setFillAfter(true);
            mAnimation.setInterpolator(new CycleInterpolator(2));
            mAnimation.setRepeatCount(6);
            shareIconView.startAnimation(mAnimation);

            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getHandler().sendEmptyMessageDelayed(40121047, 2000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Resets the time labels in every case and chooses the title: a prompt when nothing is queued
     * or active, the active track's name, or a guess from the last played path or the first list
     * item.
     */
    protected void updateMusicName() {
        PlayInfo music = PlaylistManager.getActiveMusic();
        long musicId = music.getMusicId();
        boolean isEmptyMusic = false;
        if (musicId == 0) {
            isEmptyMusic = true;
        }
        // Members see the add-music prompt and non-members a different tip; the avatar falls back
        // to the empty-room image.
        if (PlaylistManager.getPlayListSize() == 0 && isEmptyMusic) {
            if (ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
                musicNameView.setText(getContainer().getText(R.string.chat_room_music_add));
            } else {
                musicNameView.setText(getContainer().getText(R.string.chat_room_music_member_add_ui_tip));
            }
            avatarView.setImageResource(R.drawable.room_music_null_avatar);
            timelineSeekBar.setProgress(0);
            currentTimeView.setText("00:00");
            totalTimeView.setText("00:00");
        } else {
            // Times stay at 00:00 until updateProgress next fills them in.
            currentTimeView.setText("00:00");
            totalTimeView.setText("00:00");
            if (!isEmptyMusic) {
                // A cached scan name wins over the PlayInfo title and is cut down to its file
                // name.
                String name = MusicCache.getName(music.getMusicId());
                if (!TextUtils.isEmpty(name)) {
                    musicNameView.setText(StorageUtil.getFileName(name));
                } else {
                    musicNameView.setText(music.getTitle());
                }
            } else {
                // No active track but a non-empty list: try the path saved as last played, then
                // the first item's cached name, then its title; an empty adapter leaves the
                // previous text unchanged.
                if (!musicAdapter.isEmpty()) {
                    String name = MusicCache.getName(PlaylistManager.getMusicIdByPath(UserSettings.getChatRoomMusicLastPlayMusicPath()));
                    if (!TextUtils.isEmpty(name)) {
                        musicNameView.setText(StorageUtil.getFileName(name));
                    } else {
                        name = MusicCache.getName(musicAdapter.getItem(0).getMusicId());
                        if (!TextUtils.isEmpty(name)) {
                            // Only this fallback passes the file name through
                            // MusicUtils.removeMqmsTag.
                            musicNameView.setText(MusicUtils.removeMqmsTag(StorageUtil.getFileName(name)));
                        } else {
                            musicNameView.setText(musicAdapter.getItem(0).getTitle());
                        }
                    }
                }
            }
        }
    }

    /**
     * 滚动到当前播放的音乐，没有正在播放的音乐时滚动到上次播放的音乐
     */
    protected void scrollToPlaying() {
        PlayInfo music = PlaylistManager.getActiveMusic();
        // Matches by music id; the loop does not stop at the first hit, so if an id appears twice,
        // the last position is the one that scrolls.
        if (music.getMusicId() != 0) {
            for (int i = 0; i < musicAdapter.getItems().size(); i++) {
                if (musicAdapter.getItems().get(i).getMusicId() == music.getMusicId()) {
                    scrollListToPosition(i);
                }
            }
        } else {
            // The last-played id is looked up again on each pass; when no item matches, the list
            // does not move.
            for (int i = 0; i < musicAdapter.getItems().size(); i++) {
                if (musicAdapter.getItems().get(i).getMusicId() == PlaylistManager.getMusicIdByPath(UserSettings.getChatRoomMusicLastPlayMusicPath())) {
                    scrollListToPosition(i);
                }
            }
        }
    }

    private void scrollListToPosition(int position) {
        if (listLayoutManager != null) {
            // Places the item's top at half the list height, near the middle: a 900 px list gives
            // an offset of 450.
            int height = musicListView.getHeight();
            int offset = height / 2;
            listLayoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    protected void updateArtist() {
        PlayInfo info = PlaylistManager.getCurrentMusic();
        // When a next track with a non-zero user id is queued, its uploader is shown together with
        // the come-from label; otherwise the current track's uploader is shown.
        if (PlaylistManager.getNextMusic().getUserId() != 0) {
            info = PlaylistManager.getNextMusic();
            findView(R.id.music_come_from).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.music_come_from).setVisibility(View.GONE);
        }
        // The getMode value serves as the user id for the avatar, the nickname and the avatar
        // click target.
        ownerId = info.getMode();
        AvatarOrnamentHelper.loadAvatar(info.getMode(), avatarView, avatarOptions);
        // 0 has no user to look up, so the fixed 未知 label is shown; otherwise ChatRoomHelper binds
        // the nickname using this presenter's handler.
        if (info.getMode() == 0) {
            userNameView.setText("未知");
        } else {
            ChatRoomHelper.bindUserNickname(info.getMode(), userNameView, getHandler());
        }
    }

    protected void updateAvatarRotation() {
        // Spins only while the active track has a non-zero id and PlaylistManager.isLocked is
        // true; any other state stops the spin.
        if (PlaylistManager.getActiveMusic().getMusicId() != 0 && PlaylistManager.isLocked()) {
            // Skipping a running animator stops repeated calls from stacking spins.
            if (avatarRotateAnimator == null || !avatarRotateAnimator.isRunning()) {
                // Runs from avatarRotation-360 to avatarRotation so a restart continues at the
                // saved angle: stopped at 120, the new run goes from -240 to 120, and -240 is the
                // same position as 120.
                avatarRotateAnimator = ObjectAnimator.ofFloat(avatarView, View.ROTATION, avatarRotation - 360f, avatarRotation);
                //动画周期为30秒
                avatarRotateAnimator.setDuration(30000);
                //1代表RESTART, 2代表REVERSE
                avatarRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                //匀速
                avatarRotateAnimator.setInterpolator(new LinearInterpolator());
                avatarRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                // Feeds each frame's angle back into avatarRotation.
                avatarRotateAnimator.addUpdateListener(this);
                avatarRotateAnimator.start();
            }
        } else {
            stopAvatarRotation();
        }
    }

    protected void stopAvatarRotation() {
        if (avatarRotateAnimator != null && avatarRotateAnimator.isRunning()) {
            avatarRotateAnimator.cancel();
            avatarView.clearAnimation();
            // Dropping the reference lets updateAvatarRotation build a fresh animator;
            // avatarRotation is kept, so the next spin starts where this one stopped.
            avatarRotateAnimator = null;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        avatarRotation = (float) animation.getAnimatedValue();
    }

    /**
     * Item actions are not handled here; both callbacks do nothing, and the long click reports
     * that it was not consumed.
     */
    @Override
    public void onItemClicked(MusicItem musicItem, int position, View view) {

    }

    @Override
    public boolean onItemLongClicked(MusicItem musicItem, int position, View view) {
        return false;
    }

}
