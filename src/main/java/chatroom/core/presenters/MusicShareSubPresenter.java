/*
 * Drives the small floating music widget of a chat room: a round icon that spins while music
 * plays, a name label and an add-member marker. The handlers registered in collectMessages mostly
 * re-run updateMinLayout, passing whether the current user is the room owner. The handler for
 * 40121051 instead shows the last sender's avatar and a tip, then reverts after five seconds. A
 * click either asks the playlist to sync, holding requestPending until the play-request message
 * arrives, or opens the music screen directly. rotationAnimator and rotationAngle are shared by
 * the start, update and stop methods, so a restarted spin resumes from the last angle.
 */
package chatroom.core.presenters;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.BaseRoomUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.MemberInfo;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.music.MusicUI;
import chatroom.music.playback.PlaylistManager;
import chatroom.music.model.PlayInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;

import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import java.util.List;

public class MusicShareSubPresenter extends SubPresenter<BaseRoomUI>
        implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Set when a click triggers PlaylistManager.syncState and cleared in onMusicPlayRequest. While
     * it is true, further clicks only reload the playlist, so repeated taps do not send repeated
     * sync requests.
     */
    private boolean requestPending;

    private RelativeLayout playMinLayout;
    private RecyclingImageView playMinIcon;
    private TextView musicNameText;
    private ImageView memberAddIcon;

    private ObjectAnimator rotationAnimator;
    /**
     * Last animated rotation, written by onAnimationUpdate. A new animator runs from rotationAngle
     * - 360 to rotationAngle. For example, a stop at 90 gives a run from -270 to 90, which is the
     * same visual angle, so the icon does not jump.
     */
    public float rotationAngle = 0f;

    public MusicShareSubPresenter(BaseRoomUI container) {
        super(container);
        playMinLayout = findView(R.id.chat_room_music_play_min_layout);
        playMinIcon = findView(R.id.chat_room_music_play_min_icon);
        musicNameText = findView(R.id.chat_room_music_name_text);
        memberAddIcon = findView(R.id.chat_room_music_member_add_icon);


        // All refresh paths pass the owner flag as the isRunning argument of updateMinLayout,
        // starting with this initial one.
        updateMinLayout(ChatRoomManager.isOwner(MasterManager.getMasterId()));

        playMinLayout.setOnClickListener(this::onPlayMinClick);
    }

    /**
     * The checks run in order: active movie playback blocks the click, then any room type other
     * than 0 shows an error. Only after both pass is the playlist reloaded.
     */
    private void onPlayMinClick(View v) {
        if (MoviePlaylistManager.getInstance().hasActivePlayback()) {
            getContainer().showToast(R.string.chat_room_music_mode_playing_movie);
            return;
        }

        if (ChatRoomManager.getRoomType() != 0) {
            AppUtils.showToast(R.string.chat_room_status_error_tip);
            return;
        }

        PlaylistManager.loadPlayListAsync();

        // A click that arrives while a sync is outstanding does nothing beyond the reload above.
        if (!requestPending) {
            // When the playlist is not looping, the music screen is opened later by
            // onMusicPlayRequest. When it is looping, the screen opens at once with code 101 for
            // the owner and 102 for everyone else.
            if (!PlaylistManager.isLooping()) {
                PlaylistManager.syncState();
                requestPending = true;
            } else {
                if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                    MusicUI.start(getContainer().getActivity(), 101);
                    getContainer().getActivity()
                            .overridePendingTransition(R.anim.music_player_slide_right_in,
                                    R.anim.music_player_slide_left_out);
                } else {
                    MusicUI.start(getContainer().getActivity(), 102);
                    getContainer().getActivity()
                            .overridePendingTransition(R.anim.music_player_slide_right_in,
                                    R.anim.music_player_slide_left_out);
                }
            }
        }
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // Each message id is bound to one handler, and the builder returns the accumulated pairs.
        return builder
                .add(40121029, this::onMusicInfoMessage)
                .add(40121030, this::onMusicStatusMessage)
                .add(40121040, this::onMusicModeMessage)
                .add(40121042, this::onMusicRefreshMessage)
                .add(40121041, this::onMusicListMessage)
                .add(40121038, this::onMusicPlayRequest)
                .add(40121046, this::onMusicMemberMessage)
                .add(40121051, this::onMusicCloseMessage)
                .add(40121002, this::onMusicSyncMessage)
                .getMessages();
    }

    private void onMusicInfoMessage(Message msg) {
        // The widget refreshes immediately only when the container's stashMessage returns false
        // for this message.
        if (!getContainer().stashMessage(msg, true)) {
            updateMinLayout(ChatRoomManager.isOwner(MasterManager.getMasterId()));
        }
    }

    private void onMusicStatusMessage(Message message) {
        if (!getContainer().stashMessage(message, true)) {
            updateMinLayout(ChatRoomManager.isOwner(MasterManager.getMasterId()));
        }
    }

    private void onMusicModeMessage(Message message) {
        int msgType = message.arg1;
        // Messages whose arg1 is 3 leave the widget unchanged.
        if (msgType != 3) {
            updateMinLayout(ChatRoomManager.isOwner(MasterManager.getMasterId()));
        }
    }

    private void onMusicRefreshMessage(Message message) {
        updateMinLayout(ChatRoomManager.isOwner(MasterManager.getMasterId()));
    }

    private void onMusicListMessage(Message message) {
        updateMinLayout(ChatRoomManager.isOwner(MasterManager.getMasterId()));
    }

    private void onMusicPlayRequest(Message msg) {
        // The flag is cleared first, so the next click can request again even when this response
        // is swallowed below.
        requestPending = false;

        // While the playlist is in its creating state, this response only resets that state and no
        // screen is opened.
        if (PlaylistManager.isCreating()) {
            PlaylistManager.setCreating(false);
            return;
        }

        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            MusicUI.start(getContainer().getActivity(), 101);
            getContainer().getActivity()
                    .overridePendingTransition(R.anim.music_player_slide_right_in,
                            R.anim.music_player_slide_left_out);
        } else {
            MusicUI.start(getContainer().getActivity(), 102);
            getContainer().getActivity()
                    .overridePendingTransition(R.anim.music_player_slide_right_in,
                            R.anim.music_player_slide_left_out);
        }
    }

    private void onMusicMemberMessage(Message msg) {
        // Only non-owners refresh here, so the call always receives false: the marker is hidden
        // and the layout is made visible.
        if (msg.arg1 != 3) {
            if (!ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                updateMinLayout(ChatRoomManager.isOwner(MasterManager.getMasterId()));
            }
        }
    }

    private void onMusicCloseMessage(Message message) {
        refreshMinLayout();
    }

    private void onMusicSyncMessage(Message msg) {
        if (!getContainer().stashMessage(msg, true)) {
            updateMinLayout(ChatRoomManager.isOwner(MasterManager.getMasterId()));
        }
    }

    public void refreshMinLayout() {
        // The spin is cancelled and the icon is reset to 0 degrees before the sender's avatar
        // replaces it.
        if (rotationAnimator != null && (rotationAnimator.isRunning() || rotationAnimator
                .isStarted())) {
            rotationAnimator.cancel();
            rotationAnimator.removeAllUpdateListeners();
            playMinIcon.setRotation(0);
            rotationAnimator = null;
        }
        memberAddIcon.setVisibility(View.VISIBLE);
        MemberInfo memberInfo = ChatRoomManager.getMember(PlaylistManager.getLastSenderId());
        // When the sender is not a known member or has an empty name, the name comes from a user
        // card request. Its result is applied on the UI thread, and a timeout leaves the widget as
        // it is.
        if (memberInfo == null || TextUtils.isEmpty(memberInfo.getUserName())) {
            UserCardManager.requestCard(PlaylistManager.getLastSenderId(), new Callback() {
                @Override
                public void onCallback(int requestId, int resultCode, Object object) {
                    onUserCardCallback(requestId, resultCode, (UserCard) object);
                }

                @Override
                public void onTimeout(int requestId) {
                }

                public void onUserCardCallback(int requestId, int resultCode, UserCard card) {
                    Dispatcher.runOnUiThread(() -> showUserCard(card));
                }

                private void showUserCard(UserCard card) {
                    musicNameText
                            .setText(formatMemberTip(card.getUserName()));
                    AvatarOrnamentHelper.loadAvatar(PlaylistManager.getLastSenderId(),playMinIcon,
                            ChatRoomHelper.getAvatarOptions());
                    // This is the same scaleOut-then-onViewClick pair used by updateMinLayout to
                    // animate a change of content.
                    scaleOut(playMinLayout);
                    onViewClick(playMinLayout);
                    // After 5000 ms the tip is replaced by the normal playing state.
                    getHandler().postDelayed(this::retryPlay, 5000);
                }

                private void retryPlay() {
                    updateMinLayout(ChatRoomManager.isOwner(MasterManager.getMasterId()));
                }
            });
        } else {
            musicNameText.setText(formatMemberTip(memberInfo.getUserName()));
            AvatarOrnamentHelper.loadAvatar(PlaylistManager.getLastSenderId(), playMinIcon,ChatRoomHelper.getAvatarOptions());
            scaleOut(playMinLayout);
            onViewClick(playMinLayout);
            // This is the same five-second revert as the card path above.
            getHandler().postDelayed(this::refreshAfterDelay, 5000);
        }
    }

    private void refreshAfterDelay() {
        updateMinLayout(ChatRoomManager.isOwner(MasterManager.getMasterId()));
    }

    /**
     * 更新左下角悬浮框，旋转图片
     */
    public void updateMinLayout(boolean isRunning) {
        // In the true branch, nothing happens unless there is active music. The add marker is
        // shown only while the playlist is sorting.
        if (isRunning) {
            PlayInfo playInfo = PlaylistManager.getActiveMusic();
            if (playInfo == null) {
                return;
            }
            startIconRotation();
            scaleOut(playMinLayout);
            onViewClick(playMinLayout);
            musicNameText.setText("");
            memberAddIcon.setVisibility(PlaylistManager.isSorting() ? View.VISIBLE : View.GONE);
        } else {
            // In the false branch, the marker is hidden and the layout is forced visible before
            // the spin state and animations are applied.
            memberAddIcon.setVisibility(View.GONE);
            playMinLayout.setVisibility(View.VISIBLE);
            startIconRotation();

            scaleOut(playMinLayout);
            onViewClick(playMinLayout);
            if (PlaylistManager.isChanging()) {
                musicNameText.setText("");
            } else {
                musicNameText.setText("");
            }
        }
    }

    /**
     * 更新左下角悬浮框，旋转图片
     */
    public void updateMinLayoutState(boolean isRunning) {
        // This does the same view updates as updateMinLayout without the scale animations, so
        // onResume does not replay the pop-in.
        if (isRunning) {
            PlayInfo playInfo = PlaylistManager.getActiveMusic();
            if (playInfo == null) {
                return;
            }
            startIconRotation();
            musicNameText.setText("");
            memberAddIcon.setVisibility(PlaylistManager.isSorting() ? View.VISIBLE : View.GONE);
        } else {
            memberAddIcon.setVisibility(View.GONE);
            playMinLayout.setVisibility(View.VISIBLE);
            startIconRotation();

            if (PlaylistManager.isChanging()) {
                musicNameText.setText("");
            } else {
                musicNameText.setText("");
            }
        }
    }

    public void startIconRotation() {
        PlayInfo playInfo = PlaylistManager.getActiveMusic();
        // The icon shows the avatar and spins only when the active item has a non-zero user id and
        // the playlist is locked or the item is playing. Otherwise it shows a fixed drawable at 0
        // degrees and the spin stops.
        if (playInfo.getUserId() != 0 && (PlaylistManager.isLocked() || playInfo.isPlaying())) {
            AvatarOrnamentHelper.loadAvatar(playInfo.getMode(), playMinIcon, ChatRoomHelper.getAvatarOptions());
            // An animator that is already running is left alone, so repeated refreshes do not
            // restart the spin.
            if ((rotationAnimator == null) || !rotationAnimator.isRunning()) {
                rotationAnimator = ObjectAnimator.ofFloat(playMinIcon, View.ROTATION,
                        rotationAngle - 360,
                        rotationAngle);
                // Each turn takes 20000 ms with a linear, endlessly restarting curve, which gives
                // a constant 18 degrees per second.
                rotationAnimator.setDuration(20000);
                rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotationAnimator.addUpdateListener(this);
                rotationAnimator.start();
            }
        } else {
            playMinIcon.setImageURI("res://drawable/2131231313");
            playMinIcon.setRotation(0f);
            stopIconRotation();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // This stores the current angle on every frame so that the next animator can resume from
        // it.
        rotationAngle = (float) animation.getAnimatedValue();
    }

    public void stopIconRotation() {
        // The update listeners are removed along with the cancel, so rotationAngle keeps its last
        // value. The animator is nulled so that the next start builds a fresh one.
        if (rotationAnimator != null && (rotationAnimator.isRunning() || rotationAnimator
                .isStarted())) {
            rotationAnimator.cancel();
            rotationAnimator.removeAllUpdateListeners();
            playMinIcon.clearAnimation();
            rotationAnimator = null;
        }
    }

    public void onViewClick(View v) {
        // The view grows from 0 to full size over 500 ms, pivoting on its right edge at
        // mid-height. It becomes VISIBLE when the animation starts, so a view hidden by scaleOut
        // reappears.
        ScaleAnimation viewClickScaleAnimation =
                new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 1f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        viewClickScaleAnimation.setDuration(500);


        v.startAnimation(viewClickScaleAnimation);
        viewClickScaleAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }
        });
    }

    public void scaleOut(View v) {
        // This is the reverse of onViewClick, shrinking to 0 around the same pivot. The view is
        // set INVISIBLE once the animation ends.
        ScaleAnimation viewClickScaleAnimation =
                new ScaleAnimation(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF, 1f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        viewClickScaleAnimation.setDuration(500);
        v.startAnimation(viewClickScaleAnimation);
        viewClickScaleAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Names longer than three characters are cut to three plus "...", so "Marina" becomes
     * "Mar...". The colour span covers everything except the last six characters of the formatted
     * tip; for a 20-character tip, that is indices 0 to 14.
     */
    private CharSequence formatMemberTip(String memberName) {
        if (memberName.length() > 3) {
            memberName = memberName.substring(0, 3) + "...";
        }
        String music =
                AppUtils.getContext().getString(R.string.chat_room_music_member_add_tip, memberName);
        SpannableString content = new SpannableString(music);

        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(
                        AppUtils.getContext().getResources().getColor(R.color.chat_room_add_music_member_name));
        content.setSpan(foregroundColorSpan, 0, content.length() - 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume, the widget state is re-applied without the scale animations.
        updateMinLayoutState(ChatRoomManager.isOwner(MasterManager.getMasterId()));
    }

    @Override
    protected void release() {
        super.release();
        // Stops the spin so the animator no longer writes rotationAngle or rotates the icon after
        // release.
        stopIconRotation();
    }

}
