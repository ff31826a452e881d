/*
 * Builds the bottom control bar of a chat room. It inflates the bar layout, wires each button to
 * room actions through ChatRoomManager, the music room manager, SeatOrderManager and
 * MoviePlaylistManager, and redraws icons and visibility from the state those managers hold.
 * Callers pick which buttons show with setVisibleButtons, which then refreshes the mix, microphone
 * and seat views. The speaker and microphone toggles read a flag, act on its old value and then
 * flip it, so the order of reads and writes inside them matters. The two bouncing mute tips share
 * one animator field, so starting either tip cancels whichever one was running.
 */
package chatroom.core.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.RoomToolDialog;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.SeatOrderManager;
import chatroom.core.model.RoomInfo2;
import chatroom.expression.ExpressionPopupWindow;
import chatroom.invite.InviteController;
import chatroom.invite.RoomInviteUI;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.music.MusicUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import api.cpp.request.ChatRoomRequest;

import com.transitionseverywhere.utils.FloatProperty;

import common.audio.AudioPlayerManager;
import common.ui.BaseActivity;

import gift.spreadgift.SpreadGiftSetUI;

import java.util.List;

/**
 * Handles clicks for the buttons registered with this; the hands-free and microphone buttons use
 * their own listeners instead.
 */
public class AccompanyRoomFunctionBar extends RelativeLayout implements View.OnClickListener {

    private ImageView upSeat;

    private ImageView handsFreeButton;

    private RelativeLayout microphoneLayout;

    private TextView lineUpCount;

    private ImageView microphone;

    private ImageView taskInvite;

    private ImageView distributeGift;

    private View danmaku;

    private ImageView audioMix;

    private ImageView moreTools;

    private ImageView sendMoreFlower;

    private ImageView entertainment;

    private ImageView moviePlay;

    private ImageView musicEntry;

    /**
     * Set by setMusicSendFlowerOnClickListener; while it is null the send-flower button does
     * nothing.
     */
    private OnClickListener musicSendFlowerListener;
    /**
     * Created on the first entertainment click and reused after that; dismissExpressionPopup does
     * nothing before it exists.
     */
    private ExpressionPopupWindow expressionPopup;

    private RelativeLayout muteAnimLayout;
    private ImageView muteAnimImage;
    private ImageView muteAnimVideoImage;
    /**
     * Shared by both mute tips, so it belongs to whichever of startMuteAnim or
     * startMuteVideoTipsAnim ran last. The stop methods set it to null, and onAttachedToWindow
     * restarts it if it is still set.
     */
    private ObjectAnimator muteAnimator;
    /**
     * Resting Y of each tip image, read once on its first start so that a restart in mid-bounce
     * does not read a shifted Y. A value of 0 means not read yet, so an image whose Y really is 0
     * is read again on every start.
     */
    private float muteVideoStartY = 0f, muteStartY = 0f;
    /**
     * Holds the rows of buttons; setVisibleButtons expects each direct child to be a LinearLayout,
     * and expand and collapse show or hide the whole block.
     */
    private LinearLayout contentLayout;

    public AccompanyRoomFunctionBar(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.accompany_room_function_bar, this);

        // The same 14dp inset is used on all four sides.
        int padding = ViewHelper.dp2px(getContext(), 14);
        int paddingV = ViewHelper.dp2px(getContext(), 14);
        setPadding(padding, paddingV, padding, paddingV);

        upSeat = (ImageView) findViewById(R.id.chat_room_main_up_seat);
        handsFreeButton = (ImageView) findViewById(R.id.chat_room_main_hands_free_pa);
        microphoneLayout = (RelativeLayout) findViewById(R.id.chat_room_main_microphone_layout);
        lineUpCount = (TextView) findViewById(R.id.chat_room_main_line_up_count);
        microphone = (ImageView) findViewById(R.id.chat_room_main_microphone);
        taskInvite = (ImageView) findViewById(R.id.chat_room_main_task_invite);
        distributeGift = (ImageView) findViewById(R.id.chat_room_main_distribute_gift);
        danmaku = findViewById(R.id.chat_room_main_danmaku);
        audioMix = (ImageView) findViewById(R.id.chat_room_main_audio_mix);
        moreTools = (ImageView) findViewById(R.id.chat_room_main_more_tools);
        sendMoreFlower = (ImageView) findViewById(R.id.chat_room_main_send_more_flower);
        entertainment = (ImageView) findViewById(R.id.chat_room_entertainment);
        moviePlay = (ImageView) findViewById(R.id.chat_room_main_movie_play);
        musicEntry = (ImageView) findViewById(R.id.chat_room_main_music_entry);

        muteAnimLayout = (RelativeLayout) findViewById(R.id.mute_anim_layout);
        muteAnimImage = (ImageView) findViewById(R.id.mute_anim_imagview);
        muteAnimVideoImage = (ImageView) findViewById(R.id.mute_anim_video_imageview);

        contentLayout = (LinearLayout) findViewById(com.torvedor.pushlib.R.id.content_layout);

        // Normal and public rooms go through local audio in toggleSpeaker; every other room type
        // only sends a pause request through toggleSpeakerDirect.
        handsFreeButton.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                if (ChatRoomManager.isNormalRoom() || ChatRoomManager.isPublicRoom()) {
                    toggleSpeaker();
                } else {
                    toggleSpeakerDirect();
                }
            }
        });

        upSeat.setOnClickListener(this);
        taskInvite.setOnClickListener(this);
        distributeGift.setOnClickListener(this);
        danmaku.setOnClickListener(this);
        moreTools.setOnClickListener(this);
        microphoneLayout.setOnClickListener(this);
        audioMix.setOnClickListener(this);
        sendMoreFlower.setOnClickListener(this);
        entertainment.setOnClickListener(this);
        moviePlay.setOnClickListener(this);
        musicEntry.setOnClickListener(this);

        // Tapping the microphone flips the flag in toggleMute; this button has its own listener,
        // so onClick has no case for it.
        microphone.setOnClickListener(new OnSingleClickListener(2000) {
            @Override
            public void onSingleClick(View v) {
                toggleMute();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_main_up_seat:
                tryUpSeat();
                break;
            case R.id.chat_room_main_task_invite:
                RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
                // Limit types 2, 3 and 4 allow invites only from an admin. For example, a
                // non-admin in a type-3 room gets the toast and nothing else happens.
                if (roomInfo.getLimitType() == 2
                        || roomInfo.getLimitType() == 3
                        || roomInfo.getLimitType() == 4) {
                    if (!ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
                        AppUtils.showToast(R.string.chat_room_limit_enter_connot_invite_tips);
                        return;
                    }
                }

                // Types 0 and 1 open the share sheet, but only when the foreground activity is a
                // BaseActivity; otherwise the click does nothing. Admins in types 2 to 4, and any
                // other type, go to InviteController.
                if (roomInfo.getLimitType() == 0 || roomInfo.getLimitType() == 1) {
                    if (AppUtils.getCurrentActivity() instanceof BaseActivity) {
                        new RoomInviteUI((BaseActivity) AppUtils.getCurrentActivity(), (int) roomInfo.getRoomId(), roomInfo.getRoomType(), roomInfo.getPcmsAddress(), roomInfo.getPcmsPort()).startShare(false);
                    }
                } else {
                    InviteController.launchRoomInvite(getContext(), roomInfo.getLimitType(), (int) roomInfo.getRoomId(), roomInfo.getPcmsAddress(), roomInfo.getPcmsPort());
                }
                break;
            case R.id.chat_room_main_distribute_gift:
                SpreadGiftSetUI.openSetInChatRoom(getContext(), 1, (int) ChatRoomManager.getRoomInfo().getRoomId(), true);
                break;
            case R.id.chat_room_main_danmaku:
                MessageProxy.sendEmptyMessage(40120223);
                break;
            case R.id.chat_room_main_audio_mix:
                ChatRoomHelper.toggleAudioMix(getContext());
                // Reads the audio player again after the toggle so the icon shows the new state.
                updateAudioMixState();
                break;
            case R.id.chat_room_main_more_tools:
                showMoreTools();
                break;
            case R.id.chat_room_main_microphone_layout:
                showLineUpTip();
                break;
            case R.id.chat_room_main_send_more_flower:
                if (musicSendFlowerListener != null) {
                    musicSendFlowerListener.onClick(v);
                }
                break;
            case R.id.chat_room_entertainment:
                if (expressionPopup == null) {
                    expressionPopup = new ExpressionPopupWindow(getContext());
                }
                expressionPopup.show(this);
                break;
            case R.id.chat_room_main_movie_play:
                // The button shows the state it switches to: pause while the movie sound plays.
                boolean playing = MoviePlaylistManager.getInstance().isPlayerPlaying();
                MoviePlaylistManager.getInstance().setPlayerPaused(!playing);
                if (playing) {
                    showPlayButton();
                } else {
                    showPauseButton();
                }
                break;
            case R.id.chat_room_main_music_entry:
                MusicUI.start(getContext(), 101);
                break;
        }
    }

    /**
     * Requests a seat only when one can be taken. It stops if the user is already seated or a
     * cooldown remains; for example, with 12 seconds left the toast is formatted with 12 and no
     * request is sent.
     */
    private void tryUpSeat() {
        if (ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
           return;
        }

        int countDown = ChatRoomManagers.getMusicRoomManager().getCooldownSeconds();
        if (countDown > 0) {
            AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), countDown));
            return;
        }

        // Normal rooms take the first free seat index, stop on -1 when none is free, and send the
        // request only if canSitDown allows it.
        if (ChatRoomManager.isNormalRoom()) {
            int seatId = ChatRoomManagers.getMusicRoomManager().findFreeSeatIndex();
            if (seatId == -1) {
                return;
            }

            if (ChatRoomManagers.getMusicRoomManager().canSitDown()) {
                ChatRoomManagers.getMusicRoomManager().applyLockAndNotify(seatId, null, 5);
            }
        } else if (ChatRoomManager.isPublicRoom() && ChatRoomManagers.getMusicRoomManager().checkSeatSlot() == 2) {
            // Public rooms send a request only when checkSeatSlot reports 2, and they pass a
            // second call's result as the seat to lock.
            ChatRoomManagers.getMusicRoomManager().applyLockAndNotify(ChatRoomManagers.getMusicRoomManager().checkSeatSlot(), null, 5);
        }
    }

    public void dismissExpressionPopup() {
        if (expressionPopup != null) {
            expressionPopup.dismiss();
        }
    }

    public void onRoomSwitched() {
        // ignore
    }

    /**
     * Makes each button whose view id is in listIds VISIBLE and sets every other one to GONE. It
     * scans two levels only, the rows under contentLayout and then their children, so deeper views
     * are not checked. A row that is not a LinearLayout throws ClassCastException. Afterwards the
     * mix, up-seat and, in normal rooms only, microphone views are refreshed so that newly shown
     * buttons match the current state.
     */
    public void setVisibleButtons(List<Integer> listIds) {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) contentLayout.getChildAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                View child = layout.getChildAt(j);
                if (child != null) {
                    if (listIds.contains(child.getId())) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                }
            }
        }

        onRoomSwitched();

        updateAudioMixState();
        if (ChatRoomManager.isNormalRoom()) {
            updateMicrophoneState();
        }
        updateUpSeatVisibility();
    }

    public void updateAudioMixState() {
        // Activated means the audio player is playing at this moment.
        audioMix.setActivated(AudioPlayerManager.getInstance().isPlaying());
    }

    public View getSendFlower() {
        return sendMoreFlower;
    }

    public void updateMicrophoneState(){
        // Seated users get the mute button, activated when the flag is true. The flag is then
        // written back with its current value through setPrivateRoomAndRefresh.
        if(ChatRoomManager.isMemberPresent(MasterManager.getMasterId())){
            microphoneLayout.setVisibility(View.GONE);
            microphone.setVisibility(View.VISIBLE);
            microphone.setActivated(ChatRoomManager.isPrivateRoom());
            ChatRoomManager.setPrivateRoomAndRefresh(ChatRoomManager.isPrivateRoom());
        }else {
            microphone.setVisibility(View.GONE);

            // A queued user sees their own one-based position on the colored badge; index 0 shows
            // 1.
            if (SeatOrderManager.containsSeat(MasterManager.getMasterId())){
                microphoneLayout.setVisibility(View.VISIBLE);
                lineUpCount.setVisibility(View.VISIBLE);
                lineUpCount.setBackground(getResources().getDrawable(R.drawable.chat_room_main_line_count_bg));
                setLineUpCount(SeatOrderManager.indexOfSeat(MasterManager.getMasterId()) + 1);
            } else if (ChatRoomManagers.getMusicRoomManager().isFreeSeatMode()) {
                // In free-seat mode the badge is hidden while the user may sit down; otherwise it
                // shows the length of the whole queue on the gray badge.
                if (ChatRoomManagers.getMusicRoomManager().canSitDown()) {
                    microphone.setVisibility(View.GONE);

                    microphoneLayout.setVisibility(View.GONE);
                    lineUpCount.setVisibility(View.GONE);
                } else {
                    microphoneLayout.setVisibility(View.VISIBLE);
                    updateLineUpView();
                }
            } else if (ChatRoomManagers.getMusicRoomManager().hasFreeSeat()) {
                // With a free seat the badge area is hidden; when no seat is free it shows the
                // queue length.
                microphoneLayout.setVisibility(View.GONE);
            } else {
                microphoneLayout.setVisibility(View.VISIBLE);
                updateLineUpView();
            }
        }
    }

    /**
     * Counts of 100 or more use 8sp text instead of 11sp so three digits fit; for example, 99 is
     * drawn at 11 and 100 at 8.
     */
    private void setLineUpCount(int count){
        if(count >= 100){
            lineUpCount.setTextSize(8);
        }else{
            lineUpCount.setTextSize(11);
        }
        lineUpCount.setText(String.valueOf(count));
    }

    /**
     * Hides the up-seat button in private room types and for seated users. In normal rooms it
     * shows when a seat is free, and in public rooms when checkSeatSlot is not -1. In any other
     * room type the visibility is left as it was.
     */
    private void updateUpSeatVisibility() {
        if (ChatRoomManager.isPrivateRoomType() || ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
            upSeat.setVisibility(GONE);
        } else if (ChatRoomManager.isNormalRoom()) {
            if (ChatRoomManagers.getMusicRoomManager().hasFreeSeat()) {
                upSeat.setVisibility(View.VISIBLE);
            } else {
                upSeat.setVisibility(View.GONE);
            }
        } else if (ChatRoomManager.isPublicRoom()) {
            if (ChatRoomManagers.getMusicRoomManager().checkSeatSlot() != -1) {
                upSeat.setVisibility(View.VISIBLE);
            } else {
                upSeat.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the icon from the solo-match flag after toggleSpeaker has flipped it, so the icon
     * follows the new value.
     */
    public void updateHandsFreeIcon(){
        if(!ChatRoomManager.isSoloMatch()){
            handsFreeButton.setImageResource(R.drawable.chat_room_main_hands_free_pa);
        }else {
            handsFreeButton.setImageResource(R.drawable.chat_room_main_hands_free);
        }
    }

    /**
     * Sets the same icons as updateHandsFreeIcon; toggleSpeakerDirect calls it after flipping the
     * flag.
     */
    public void resetHandsFreeIcon(){
        if(!ChatRoomManager.isSoloMatch()){
            handsFreeButton.setImageResource(R.drawable.chat_room_main_hands_free_pa);
        }else {
            handsFreeButton.setImageResource(R.drawable.chat_room_main_hands_free);
        }
    }

    /**
     * Shows the total queue size on the gray badge, or hides the badge when the queue is empty;
     * getOrderCopy is called once for the test and once for the number.
     */
    private void updateLineUpView() {
        if (SeatOrderManager.getOrderCopy().size() != 0) {
            lineUpCount.setVisibility(View.VISIBLE);
            lineUpCount.setBackground(getResources().getDrawable(R.drawable.chat_room_main_line_count_gray_bg));
            setLineUpCount(SeatOrderManager.getOrderCopy().size());
        } else {
            lineUpCount.setVisibility(GONE);
        }
    }

    /**
     * The red icon follows the dynamic background flag; showMoreTools clears that flag before
     * calling this, so opening the tools resets the icon.
     */
    public void updateMoreToolsIcon() {
        if (ChatRoomManager.isDynamicBgEnabled()) {
            moreTools.setImageResource(R.drawable.chat_room_main_more_tools_red);
        } else {
            moreTools.setImageResource(R.drawable.chat_room_main_more_tools);
        }
    }

    /**
     * Each call reads the solo-match flag before setSoloMatch changes it, so setAudioEnabled gets
     * the opposite of the old value. Example: when the flag is true, audio is set to false and the
     * flag becomes false, and the movie player is unpaused only if isPrivateRoom is true or the
     * user is not seated. When the flag is false, audio is set to true, the flag becomes true and
     * the movie player is paused.
     */
    public void toggleSpeaker() {
        boolean newestState;
        if (ChatRoomManager.isSoloMatch()) {
            ChatRoomManager.setAudioEnabled(!ChatRoomManager.isSoloMatch());
            ChatRoomManager.setSoloMatch(!ChatRoomManager.isSoloMatch());
            AppUtils.showToast(R.string.chat_room_toggle_speaker_on_room);
            if(ChatRoomManager.isPrivateRoom() || !ChatRoomManager.isMemberPresent(MasterManager.getMasterId())){
                newestState = false;
                MoviePlaylistManager.getInstance().setPlayerPaused(newestState);
            }
        } else {
            AppUtils.showToast(R.string.chat_room_toggle_speaker_off_new);
            ChatRoomManager.setAudioEnabled(!ChatRoomManager.isSoloMatch());
            ChatRoomManager.setSoloMatch(!ChatRoomManager.isSoloMatch());
            newestState = true;
            MoviePlaylistManager.getInstance().setPlayerPaused(newestState);
        }
        updateHandsFreeIcon();
    }

    /**
     * Flips the flag the same way as toggleSpeaker, but instead of changing local audio it sends
     * pauseMusicPlay with the opposite of the old flag (true when solo match was false). The two
     * branches differ only in the toast.
     */
    private void toggleSpeakerDirect(){
        if(!ChatRoomManager.isSoloMatch()){
            AppUtils.showToast(R.string.chat_room_toggle_speaker_off_new);
            ChatRoomRequest.pauseMusicPlay(!ChatRoomManager.isSoloMatch());
            ChatRoomManager.setSoloMatch(!ChatRoomManager.isSoloMatch());
        }else{
            AppUtils.showToast(R.string.chat_room_toggle_speaker_on_room);
            ChatRoomRequest.pauseMusicPlay(!ChatRoomManager.isSoloMatch());
            ChatRoomManager.setSoloMatch(!ChatRoomManager.isSoloMatch());
        }
        resetHandsFreeIcon();
    }

    /**
     * The button's activated state is set to the negated old flag before the flag is flipped, so
     * button and flag end up equal. If the flag is now true, the movie is unpaused unless solo
     * match is on, and the video tip stops. If it is now false, the movie is paused, the plain tip
     * is stopped and the video tip may start.
     */
    public void toggleMute() {
        microphone.setActivated(!ChatRoomManager.isPrivateRoom());
        ChatRoomManager.setPrivateRoomAndRefresh(!ChatRoomManager.isPrivateRoom());
        if (ChatRoomManager.isPrivateRoom()) {
            if (!ChatRoomManager.isSoloMatch()) {
                MoviePlaylistManager.getInstance().setPlayerPaused(false);
            }
            stopMuteVideoTipsAnim();
            AppUtils.showToast(R.string.chat_room_toggle_mute_on);
        } else {
            MoviePlaylistManager.getInstance().setPlayerPaused(true);
            stopMuteAnim();
            AppUtils.showToast(R.string.chat_room_toggle_mute_off);
            startMuteVideoTipsIfNeeded(false);
        }
    }

    /**
     * Starts the video tip only when the flag is false, the user is seated, and either force is
     * true or a movie has active playback.
     */
    public void startMuteVideoTipsIfNeeded(boolean force) {
        if ((force || MoviePlaylistManager.getInstance().hasActivePlayback())
                && !ChatRoomManager.isPrivateRoom() && ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
            startMuteVideoTipsAnim();
        }
    }

    /**
     * Forces the flag to true, shows the plain tip and queues a stop after 8000 ms; that later
     * stop is skipped if a movie is playing and the flag is still true.
     */
    public void showMuteTip() {
        microphone.setActivated(true);
        ChatRoomManager.setPrivateRoomAndRefresh(true);
        startMuteAnim();
        postDelayed(() -> hideMuteAnimDelayed(), 8000);
    }

    private void hideMuteAnimDelayed() {
        stopMuteAnim();
    }

    private void startMuteAnim() {
        MoviePlaylistManager.logMessage("startMuteAnim");
        muteAnimLayout.setVisibility(VISIBLE);
        requestLayout();

        if (muteStartY == 0f) {
            muteStartY = muteAnimImage.getY();
        }
        // Cancelling the previous animator fires its end callback, which hides whichever tip image
        // that animator was moving.
        if (muteAnimator != null) {
            muteAnimator.cancel();
        }
        // Bounces Y over a 15px range once per second, repeating forever in reverse. It keeps
        // running until it is cancelled.
        muteAnimator = ObjectAnimator.ofFloat(muteAnimImage, new FloatProperty<ImageView>() {
            @Override
            public void setValue(ImageView object, float value) {
                object.setY(value);
            }
        }, muteStartY, muteStartY + 15f);
        // The tip image is visible only while its animator runs; a cancel or an end hides it
        // again.
        muteAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                muteAnimImage.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                muteAnimImage.setVisibility(GONE);
            }
        });
        muteAnimator.setInterpolator(new LinearInterpolator());
        muteAnimator.setDuration(1000);
        muteAnimator.setRepeatCount(ValueAnimator.INFINITE);
        muteAnimator.setRepeatMode(ValueAnimator.REVERSE);

        muteAnimator.start();
    }

    public void stopMuteAnim() {
        // The mute tip is kept while a movie plays and the user is muted. On detach the animator
        // is cancelled separately and started again on attach.
        if (MoviePlaylistManager.getInstance().hasActivePlayback() && ChatRoomManager.isPrivateRoom()) {
            return;
        }
        MoviePlaylistManager.logMessage("stopMuteAnim");
        muteAnimLayout.setVisibility(GONE);
        muteAnimImage.setVisibility(GONE);

        // Setting the field to null stops onAttachedToWindow from restarting a tip that has been
        // stopped.
        if (muteAnimator != null) {
            muteAnimator.cancel();
            muteAnimator = null;
        }
    }

    /**
     * Runs the same bounce as startMuteAnim, on the video tip image and from its own cached start
     * Y.
     */
    public void startMuteVideoTipsAnim() {
        MoviePlaylistManager.logMessage("startMuteVideoTipsAnim");
        muteAnimLayout.setVisibility(VISIBLE);
        requestLayout();

        if (muteVideoStartY == 0f) {
            muteVideoStartY = muteAnimVideoImage.getY();
        }
        if (muteAnimator != null) {
            muteAnimator.cancel();
        }
        muteAnimator = ObjectAnimator.ofFloat(muteAnimVideoImage, new FloatProperty<ImageView>() {
            @Override
            public void setValue(ImageView object, float value) {
                object.setY(value);
            }
        }, muteVideoStartY, muteVideoStartY + 15f);
        muteAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                muteAnimVideoImage.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                muteAnimVideoImage.setVisibility(GONE);
            }
        });
        muteAnimator.setInterpolator(new LinearInterpolator());
        muteAnimator.setDuration(1000);
        muteAnimator.setRepeatCount(ValueAnimator.INFINITE);
        muteAnimator.setRepeatMode(ValueAnimator.REVERSE);

        muteAnimator.start();
    }

    /**
     * Unlike stopMuteAnim, this always hides the tip, even during movie playback.
     */
    public void stopMuteVideoTipsAnim() {
        MoviePlaylistManager.logMessage("stopMuteVideoTipsAnim");
        muteAnimLayout.setVisibility(GONE);
        muteAnimVideoImage.setVisibility(GONE);

        if (muteAnimator != null) {
            muteAnimator.cancel();
            muteAnimator = null;
        }
    }

    private void showLineUpTip() {
        // 如果用户不在麦上则进行提示
        boolean isOnSeat = ChatRoomManager.isMemberPresent(MasterManager.getMasterId());
        // Seconds left before the user may join the queue again; a positive value such as 30 is
        // put into the toast.
        int time = SeatOrderManager.getJoinCountdown();
        if (!isOnSeat) {
            if (time > 0) {
                AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_order_chat_again_tip), time));
            } else {
                // With no countdown left, an empty message is posted instead of a toast.
                MessageProxy.sendEmptyMessage(40120092);
            }
        }
    }

    /**
     * Casts the context to BaseActivity, so the bar must be created with such an activity as its
     * context.
     */
    private void showMoreTools() {
        ChatRoomManager.setDynamicBgEnabled(false);
        updateMoreToolsIcon();
        RoomToolDialog roomToolDialog = new RoomToolDialog((BaseActivity) getContext());
        roomToolDialog.setCancelable(true);
        roomToolDialog.setCanceledOnTouchOutside(true);
        roomToolDialog.show();
    }

    public void expand() {
        contentLayout.setVisibility(VISIBLE);
    }

    public void collapse() {
        contentLayout.setVisibility(GONE);
    }

    public void showPlayButton() {
        moviePlay.setImageResource(R.drawable.movie_icon_start_play);
    }

    public void showPauseButton() {
        moviePlay.setImageResource(R.drawable.movie_icon_stop_play);
    }

    public void showMusicEntry() {
        musicEntry.setVisibility(VISIBLE);
    }

    public void hideMusicEntry() {
        musicEntry.setVisibility(GONE);
    }

    public void setMovieMode(boolean movieMode) {
        moviePlay.setVisibility(movieMode ? VISIBLE : GONE);
        // Entering movie mode always resets the button to the pause icon.
        if (movieMode) {
            showPauseButton();
        }
    }

    public void exitMovieMode() {
        setMovieMode(false);
    }

    public void setMusicSendFlowerOnClickListener(OnClickListener listener) {
        musicSendFlowerListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only an animator that stopMuteAnim's early return left in place during playback is still
        // held here.
        if (muteAnimator != null && !muteAnimator.isStarted()) {
            muteAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopMuteAnim();
        // Cancelling still fires the end callback, so the tip image is hidden while the bar is
        // detached.
        if (muteAnimator != null) {
            muteAnimator.cancel();
        }
    }
}
