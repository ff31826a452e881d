/*
 * Shows a banner with an animated avatar while audio is taken by a chat room, a werewolf game, a
 * single or multi random match, or a call, and hides it otherwise. refresh reads every state on a
 * background thread, then on the UI thread picks one case and sets the banner's texts, avatar,
 * click target and exit button for it. Both the whole view and the exit button get new click
 * listeners on each refresh. The room exit path disables the controls and shows an owner
 * confirmation dialog, and cancelling it calls refresh to restore them.
 */
package home.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.model.CallState;
import call.callcontrol.CallManager;
import call.matchgame.controller.MatchGameCallManager;
import call.matchgame.controller.MatchGameManager;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.ui.SingleMatchNewUI;

import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomLauncher;
import chatroom.core.model.RoomInfo2;
import chatroom.record.manager.RoomRecordManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.RoundedDrawable;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import api.cpp.request.ChatRoomRequest;
import common.image.AvatarOrnamentHelper;
import werewolf.event.WerewolfManager;
import werewolf.game.WerewolfGame;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;

import java.util.List;

/**
 * 音频占用状态提示视图
 */
public class AudioUsedView extends RelativeLayout {
    private ImageView waveViewFirst;
    private ImageView waveViewSecond;
    private RecyclingImageView avatarView;
    private TextView titleText;
    private TextView backText;
    private Button exitButton;

    /**
     * Circular options for avatars loaded by user id: the room owner, the werewolf speaker or the
     * first call member.
     */
    private ImageOptions avatarOptions;

    /**
     * Built on first use from bundled images and cached for the view's lifetime.
     */
    private Drawable randomMatchSingleAvatar;
    private Drawable randomMatchMoreAvatar;

    public AudioUsedView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot true, so the layout's children become children of this view
        // and the lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_audio_used_view, this, true);
        waveViewFirst = (ImageView) findViewById(R.id.audio_used_wave_1);
        waveViewSecond = (ImageView) findViewById(R.id.audio_used_wave_2);
        avatarView = (RecyclingImageView) findViewById(R.id.audio_used_avatar);
        titleText = (TextView) findViewById(R.id.audio_used_title);
        backText = (TextView) findViewById(R.id.audio_used_back);
        exitButton = (Button) findViewById(R.id.audio_used_room_exit);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        // Options are built before refresh, since the chat room and call branches load avatars
        // with them.
        avatarOptions = builder.build();
        // The first refresh sets the initial visibility, so the banner does not appear before the
        // state has been checked.
        refresh();
    }

    public void refresh() {
        // In the layout editor preview no manager state is queried, and the view keeps its
        // inflated look.
        if (isInEditMode()) {
            return;
        }
        // All six values are read on the common thread and captured as finals, so the UI step
        // works from one snapshot rather than querying the managers again.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                final boolean inChatRoom = ChatRoomManager.isSingleMatchBlocked();
                final boolean inVoip = CallManager.isCallActive();
                final boolean isRandomMatchMore = MatchGameManager.isSupported();
                final boolean isInWerewolfGame = WerewolfManager.isJoining();
                final int vocipType = CallMgrInterfaceConvert.getInstance().getCallType();
                final boolean isRandomMatchSingle = SingleMatchManager.isMatching();
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // vocipType alone never shows the banner; it only matters when inVoip is
                        // true.
                        if (!inChatRoom && !inVoip && !isRandomMatchMore && !isInWerewolfGame && !isRandomMatchSingle) {
                            stopWaveAnimation();
                            setVisibility(GONE);
                            avatarView.setImageDrawable(null);
                        } else {
                            setVisibility(VISIBLE);
                            startWaveAnimation();
                            if (isRandomMatchMore) {
                                titleText.setText(R.string.common_in_random_match_more);
                                backText.setText(R.string.common_in_random_match_more_back);
                                // Returns null if the bundled image could not be decoded, which
                                // leaves the avatar empty.
                                avatarView.setImageDrawable(getRandomMatchMoreAvatar());
                                exitButton.setVisibility(GONE);
                                // setOnClickListener replaces the view's previous listener, so
                                // only the latest refresh's click target is active.
                                setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View view) {
                                        MatchGameManager.openMatchGameUI();
                                    }
                                });
                            } else if (inChatRoom) {
                                titleText.setText(R.string.common_in_chat_room);
                                backText.setText(R.string.common_in_chat_room_back);
                                exitButton.setVisibility(VISIBLE);

                                RoomInfo2 mCurrentRoom = ChatRoomManager.getRoomInfo();
                                // Only a valid room with an owner shows an avatar; otherwise the
                                // avatar is cleared instead of keeping another state's image.
                                if (mCurrentRoom != null && mCurrentRoom.isValid()) {
                                    RoomAvatarLoader.showAvatar(mCurrentRoom.getOwnerId(), avatarView, avatarOptions);
                                } else {
                                    avatarView.setImageDrawable(null);
                                }
                                // Re-enables the view, which the exit button's handler disables.
                                setEnabled(true);
                                setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View view) {
                                        // Opening the room disables the exit button; it is
                                        // re-enabled on the next refresh.
                                        exitButton.setEnabled(false);
                                        RoomLauncher.openRoomUi(AppUtils.getCurrentActivity(), ChatRoomManager.getRoomInfo());
                                    }
                                });
                                exitButton.setEnabled(true);
                                exitButton.setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View v) {
                                        // Both controls stay disabled until refresh runs again;
                                        // cancelling the exit dialog, by its button or otherwise,
                                        // calls refresh.
                                        setEnabled(false);
                                        exitButton.setEnabled(false);
                                        showExitDialog();
                                    }
                                });
                            } else if (isInWerewolfGame) {
                                titleText.setText(R.string.werewolf_in_room);
                                backText.setText(R.string.common_in_chat_room_back);
                                exitButton.setVisibility(VISIBLE);

                                // No game object clears the avatar, and the banner still shows.
                                WerewolfGame mWerewolfGame = WerewolfManager.getGame();
                                if (mWerewolfGame != null) {
                                    AvatarOrnamentHelper.loadAvatar(mWerewolfGame.getSpeakerId(), avatarView, avatarOptions);
                                } else {
                                    avatarView.setImageDrawable(null);
                                }
                                // Same enable pattern as the chat room case, so one refresh after
                                // leaving restores the controls.
                                setEnabled(true);
                                setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View view) {
                                        exitButton.setEnabled(false);
                                        WerewolfManager.openGameUI();
                                    }
                                });
                                exitButton.setEnabled(true);
                                exitButton.setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View v) {
                                        // Leaving the game needs no confirmation; both controls
                                        // stay disabled until refresh runs again.
                                        setEnabled(false);
                                        exitButton.setEnabled(false);
                                        WerewolfManager.leaveGame();
                                    }
                                });
                            } else if (isRandomMatchSingle) {
                                titleText.setText(R.string.common_in_calling_single);
                                backText.setText(R.string.common_in_calling_single_back);
                                avatarView.setImageDrawable(getRandomMatchSingleAvatar());
                                exitButton.setVisibility(VISIBLE);
                                setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View view) {
                                        // getContext must be an Activity here, or the cast fails.
                                        // The 2 passed here distinguishes this entry from the call
                                        // case, which passes 3.
                                        SingleMatchNewUI.start((Activity) getContext(), 2);
                                    }
                                });
                                exitButton.setEnabled(true);
                                exitButton.setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View v) {
                                        // The match type is set to ended before the match is
                                        // stopped.
                                        SingleMatchManager.setMatchType(SingleMatchManager.STATE_ENDED);
                                        SingleMatchManager.stopMatch();
                                    }
                                });
                            } else if (inVoip) {
                                // Hidden by default for every call type; only type 3 shows it
                                // again below.
                                exitButton.setVisibility(GONE);
                                // Call type 3 reuses the single match texts and screen, passing 3,
                                // and its exit button hangs up instead of stopping a match.
                                if (vocipType == 3) {
                                    titleText.setText(R.string.common_in_calling_single);
                                    backText.setText(R.string.common_in_calling_single_back);
                                    avatarView.setImageDrawable(getRandomMatchSingleAvatar());
                                    exitButton.setVisibility(VISIBLE);
                                    setOnClickListener(new OnSingleClickListener() {
                                        @Override
                                        public void onSingleClick(View view) {
                                            SingleMatchNewUI.start((Activity) getContext(), 3);
                                        }
                                    });
                                    exitButton.setEnabled(true);
                                    exitButton.setOnClickListener(new OnSingleClickListener() {
                                        @Override
                                        public void onSingleClick(View v) {
                                            SingleMatchManager.setMatchType(SingleMatchManager.STATE_ENDED);
                                            SingleMatchManager.hangUp();
                                        }
                                    });
                                } else if (vocipType == 5) {
                                    titleText.setText(R.string.common_in_calling_more);
                                    backText.setText(R.string.common_in_calling_more_back);
                                    avatarView.setImageDrawable(getRandomMatchMoreAvatar());
                                    setOnClickListener(new OnSingleClickListener() {
                                        @Override
                                        public void onSingleClick(View view) {
                                            MatchGameCallManager.startCallUI();
                                        }
                                    });
                                } else {
                                    // For other call types the first member's avatar is loaded;
                                    // with no members this branch leaves the avatar as it was.
                                    titleText.setText(R.string.common_in_calling);
                                    backText.setText(R.string.common_in_calling_back);
                                    List<CallState> callStates = CallManager.getInstance().getMembers();
                                    if (callStates != null && !callStates.isEmpty()) {
                                        AvatarOrnamentHelper.loadAvatar(CallManager.getInstance().getMembers().get(0).getUserId(), avatarView, avatarOptions);
                                    }
                                    setOnClickListener(new OnSingleClickListener() {
                                        @Override
                                        public void onSingleClick(View view) {
                                            CallManager.getInstance().restoreActivity();
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    private void startWaveAnimation() {
        // The second wave starts 750 ms after the first, so the two pulse out of step. Each
        // visible refresh starts both again.
        waveViewFirst.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.audio_used_anim));
        waveViewSecond.postDelayed(new Runnable() {
            @Override
            public void run() {
                waveViewSecond.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.audio_used_anim));
            }
        }, 750);
    }

    private void stopWaveAnimation() {
        waveViewFirst.clearAnimation();
        waveViewSecond.clearAnimation();
    }

    private Drawable getRandomMatchSingleAvatar() {
        // A decode returning null caches nothing, so the next call tries again and returns null
        // meanwhile.
        if (randomMatchSingleAvatar == null) {
            final Bitmap avatar = BitmapGenerator.decodeResource(getResources(),
                    R.drawable.icon_audio_used_random_match_single);
            if (avatar != null) {
                randomMatchSingleAvatar = new RoundedDrawable(avatar, true, 0);
            }
        }
        return randomMatchSingleAvatar;
    }

    private Drawable getRandomMatchMoreAvatar() {
        if (randomMatchMoreAvatar == null) {
            final Bitmap avatar = BitmapGenerator.decodeResource(getResources(),
                    R.drawable.icon_audio_used_random_match_more);
            if (avatar != null) {
                randomMatchMoreAvatar = new RoundedDrawable(avatar, true, 0);
            }
        }
        return randomMatchMoreAvatar;
    }

    private void showExitDialog() {
        RoomInfo2 mCurrentRoom = ChatRoomManager.getRoomInfo();
        // Only the owner of a valid room is asked to confirm; anyone else exits at once in the
        // else branch.
        if (mCurrentRoom != null && mCurrentRoom.isValid() && mCurrentRoom.getOwnerId() == MasterManager.getMasterId()) {
            int state = RoomRecordManager.getInstance().getState();
            boolean isRecording;
            // A recorder state of 2 or 3 counts as recording, which swaps both the message and the
            // confirm button text.
            if (state == 2 || state == 3) {
                isRecording = true;
            } else {
                isRecording = false;
            }

            int msgResId = isRecording ? R.string.chat_room_owner_exit_tips_during_recording : R.string.chat_room_owner_exit_tips;
            int okResId = isRecording ? R.string.chat_room_owner_exit_duration_recording : R.string.common_ok;
            // The dialog is built on the current activity rather than this view's context.
            AlertDialogEx.Builder Builder = new AlertDialogEx.Builder(AppUtils.getCurrentActivity());
            Builder.setTitle(R.string.common_prompt);
            Builder.setMessage(msgResId);
            Builder.setPositiveButton(okResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming exits without calling refresh, so the controls stay disabled
                    // until state changes trigger one.
                    ChatRoomRequest.exitChatRoom();
                }
            });
            Builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refresh();
                }
            });

            Dialog exitDialog = Builder.create();
            exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    refresh();
                }
            });
            exitDialog.show();
        } else {
            // A non-owner exits with no dialog, and the controls disabled by the caller stay so
            // until the next refresh.
            ChatRoomRequest.exitChatRoom();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
