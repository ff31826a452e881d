/*
 * Shows the playing song's name and the sharer's avatar and nickname, and spins the avatar like a
 * record while music plays. Room messages listed in collectMessages trigger refreshes and start,
 * pause or resume the rotation. The rotation animator is created lazily by startRotation and
 * reused afterwards. The pendingPlay flag ignores avatar taps after a play request until
 * onMusicAction clears it.
 */
package chatroom.musicroom.presenter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.music.MusicUI;
import chatroom.music.MusicUtils;
import chatroom.music.model.PlayInfo;
import chatroom.music.playback.PlaylistManager;
import chatroom.musicroom.MusicRoomUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.image.AvatarOrnamentHelper;
import common.music.scan.MusicCache;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import java.util.List;

/**
 * 音乐房封面
 */
public class MusicRoomPlayMusicPresenter extends SubPresenter<MusicRoomUI> {

    private TextView musicNameText;
    private LinearLayout shareUserLayout; // 音乐分享者信息视图容器
    private TextView shareUserName;     // 分享者昵称
    private RecyclingImageView shareAvatar; // 分享者头像
    private ImageView emptyImage; // 没有分享者时显示的占位图片
    private ObjectAnimator rotationAnimator; // 音乐封面旋转
    /**
     * Set when a tap requests playback. It is cleared only in onMusicAction's non-requested
     * branch, and avatar taps are ignored until then.
     */
    private boolean pendingPlay; // 已经发出播放请求

    public MusicRoomPlayMusicPresenter(MusicRoomUI container) {
        super(container);

        musicNameText = findView(R.id.music_room_music_name);
        shareUserLayout = findView(R.id.music_room_share_user_name_layout);
        shareUserName = findView(R.id.music_room_share_user_name);
        shareAvatar = findView(R.id.music_room_share_avatar);
        emptyImage = findView(R.id.music_room_empty_img);

        shareAvatar.setOnClickListener((v)-> onShareClicked(v));
    }

    private void onShareClicked(View v) {
        // Synced before the checks so hasCurrentMusic reads fresh state.
        PlaylistManager.syncState();
        if (!pendingPlay) {
            // 点击封面去播放音乐
            if (!PlaylistManager.hasCurrentMusic()) { // 没有准备播放
                // With no current music, the tap asks to play the room's music by room id.
                // Otherwise it opens the music UI, passing 101 for the owner and 102 for everyone
                // else.
                PlaylistManager.playMusicById(ChatRoomManager.getRoomInfo().getRoomId(), false);
                pendingPlay = true;
            } else {
                // 打开音乐库
                if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                    MusicUI.start(getContainer().getActivity(), 101);
                    getContainer().getActivity().overridePendingTransition(R.anim.music_player_slide_right_in, R.anim.music_player_slide_left_out);
                } else {
                    MusicUI.start(getContainer().getActivity(), 102);
                    getContainer().getActivity().overridePendingTransition(R.anim.music_player_slide_right_in, R.anim.music_player_slide_left_out);
                }
            }
        }
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder
                .add(40121040, this::onPlayResumed)
                .add(40121029, this::onMusicChanged)
                .add(40121039, this::onPlayStatusChanged)
                .add(40121002, this::onMicStateChanged)
                .add(40121042, this::onPauseRequested)
                .add(40121041, this::onResumeRequested)
                .add(40121038, this::onMusicAction)
                .getMessages();
    }

    private void onPlayResumed(Message msg) {
        updateShareInfo(shareAvatar);
        updateMusicName();
        // Restarts the existing animator from 0°, or creates one. startRotation only spins if
        // music is actually playing.
        if (rotationAnimator != null) {
            rotationAnimator.start();
        } else {
            startRotation();
        }
    }

    private void onMusicChanged(Message msg) {
        updateShareInfo(shareAvatar);
        updateMusicName();
    }

    private void onPlayStatusChanged(Message msg) {
        // A non-zero arg1 pauses the spin and snaps the avatar back to 0°. Share info and name are
        // refreshed for any value.
        if (msg.arg1 != 0) {
            if (rotationAnimator != null) {
                rotationAnimator.pause();
                shareAvatar.setRotation(0);
            }
        }
        updateShareInfo(shareAvatar);
        updateMusicName();
    }

    /**
     * 房麦状态
     */
    private void onMicStateChanged(Message msg) {
        // Only acts when the room has no mics left. Other mic counts change nothing.
        if (ChatRoomManager.getMicCount() == 0) {
            // 没有房麦时停止旋转
            if (rotationAnimator != null) {
                rotationAnimator.pause();
                shareAvatar.setRotation(0);
            }
            updateShareInfo(shareAvatar);
            updateMusicName();
        }
    }

    private void onPauseRequested(Message msg) {
        if (rotationAnimator != null) {
            rotationAnimator.pause();
        }
    }

    private void onResumeRequested(Message msg) {
        if (rotationAnimator != null) {
            rotationAnimator.resume();
        }
    }

    private void onMusicAction(Message msg) {
        // If a play request flag is set, it is consumed and nothing opens. Otherwise the music UI
        // opens (101 for owner, 102 for others) and pendingPlay is released.
        if (PlaylistManager.isPlayRequested()) {
            PlaylistManager.setPlayRequested(false);
        } else {
            if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                MusicUI.start(getContainer().getActivity(), 101);
                getContainer().getActivity().overridePendingTransition(R.anim.music_player_slide_right_in, R.anim.music_player_slide_left_out);
            } else {
                MusicUI.start(getContainer().getActivity(), 102);
                getContainer().getActivity().overridePendingTransition(R.anim.music_player_slide_right_in, R.anim.music_player_slide_left_out);
            }
            pendingPlay = false;
        }
    }

    public void startRotation() {
        // One full turn takes 30 s at constant speed and repeats indefinitely, because the last
        // setRepeatCount call wins.
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(shareAvatar, "rotation", 0f, 360f);
            rotationAnimator.setDuration(30 * 1000);  // 旋转一圈动画时间
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(1); // 设置动画重复2次
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE); //无限旋转
        }

        // The spin starts only for a real track (id not 0) that is playing. Otherwise the animator
        // is just prepared.
        if (PlaylistManager.getActiveMusic().getMusicId() != 0 && PlaylistManager.isPlaying()) {
            rotationAnimator.start();
        }
    }

    public void updateShareInfo(RecyclingImageView shareAvatar) {

        PlayInfo currentSong = PlaylistManager.getActiveMusic();

        // Mode 0 means no sharer: the owner's avatar and the placeholder image show, and the name
        // row is hidden but keeps its space. Otherwise the mode value is used as the sharer's user
        // id for the nickname and avatar.
        if (currentSong.getMode() == 0) { // 没有分享者时显示房主头像
            AvatarOrnamentHelper.loadAvatarWithPlaceholder(ChatRoomManager.getRoomInfo().getOwnerId(), shareAvatar, getContainer().avatarOptions);
            emptyImage.setVisibility(View.VISIBLE);
            shareUserLayout.setVisibility(View.INVISIBLE);
        } else {
            ChatRoomHelper.bindUserNickname(currentSong.getMode(), shareUserName, getHandler());
            shareUserLayout.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            AvatarOrnamentHelper.loadAvatarWithPlaceholder(currentSong.getMode(), shareAvatar, getContainer().avatarOptions);
        }
    }

    /**
     * 更新音乐名
     */
    public void updateMusicName() {
        PlayInfo currentSong = PlaylistManager.getActiveMusic();
        // An empty title clears the name and hides the sharer row. A non-empty title prefers the
        // locally cached file name, stripped of its path and tag, and falls back to the title.
        if (!TextUtils.isEmpty(currentSong.getTitle())) {
            // 本地音乐文件名
            String fileName = MusicCache.getName(currentSong.getMusicId());
            if (!TextUtils.isEmpty(fileName)) {
                musicNameText.setText(MusicUtils.removeMqmsTag(StorageUtil.getFileName(fileName)));
            } else {
                musicNameText.setText(currentSong.getTitle());
            }
        } else {
            musicNameText.setText("");
            shareUserLayout.setVisibility(View.INVISIBLE);
        }
    }

    public RecyclingImageView getShareAvatar() {
        return shareAvatar;
    }

    @Override
    protected void release() {
        super.release();
        if (rotationAnimator != null) {
            // Cancelled and nulled so a later startRotation would build a fresh animator.
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
    }
}
