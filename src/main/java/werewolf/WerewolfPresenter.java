/*
 * Drives the werewolf game screen: it binds the seat columns, footers, chat list, auditor popup
 * and a full-screen overlay container, and redraws them from the game that
 * WerewolfManager.getGame() returns on each call. Incoming chat messages are buffered and flushed
 * in one batch 200 ms after the last arrival, and that flush decides whether to scroll or to show
 * a new-message label. Cards, seer results and contest views all share one overlay container, and
 * each showOverlay first clears whatever was there and may arm a timer to close it. Gift
 * animations and action effects share the lazily inflated gift layer and one busy flag, and each
 * finished animation starts the next queued item. Soft-keyboard state is inferred from height
 * changes of a size-notifying layout.
 */
package werewolf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.WerewolfRequests;

import call.matchgame.widget.NotifySizeChangeRelativeLayout;

import chatroom.core.widget.RoomGiftAnimLayer;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.HandlerTimer;
import common.ApiUrls;
import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.ui.BrowserUI;
import common.ui.Presenter;
import common.widget.CountdownTextView;
import common.widget.recyclerview.AdvancedRecyclerView;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import java.util.ArrayList;
import java.util.List;

import message.data.GiftNotifyData;
import message.data.Message2;

import werewolf.adapter.AuditorListAdapter;
import werewolf.adapter.WerewolfChatAdapter;
import werewolf.adapter.WerewolfSeatLayout;
import werewolf.display.RoleResources;
import werewolf.event.WerewolfManager;
import werewolf.game.WerewolfGame;
import werewolf.model.ActionEntry;
import werewolf.model.IntPair;
import werewolf.model.PlayerReplacement;
import werewolf.model.PlayerStats;
import werewolf.model.RoleConfig;
import werewolf.model.RoleRecord;
import werewolf.model.RoleTypeInfo;
import werewolf.model.ToggleState;
import werewolf.role.CivilianRole;
import werewolf.role.Role;
import werewolf.widget.GameOverStatsView;
import werewolf.widget.GameOverView;
import werewolf.widget.WerewolfContestResultView;
import werewolf.widget.WerewolfContestRoleView;
import werewolf.widget.WerewolfDeathCardView;
import werewolf.widget.WerewolfTimeAlert;

/**
 * Gift-layer callbacks arrive through RoomGiftAnimLayer.RoomGiftAnimationListener and chat dialog
 * show/hide events through WerewolfChatAdapter.OnDialogVisibilityListener, and both are handled by
 * this same instance.
 */
class WerewolfPresenter extends Presenter<WerewolfUI> implements RoomGiftAnimLayer.RoomGiftAnimationListener, WerewolfChatAdapter.OnDialogVisibilityListener {

    /**
     * Built from the activity root view and the member count. Every seat redraw, speaking marker
     * and seat-centre lookup for gift paths goes through it.
     */
    WerewolfSeatLayout seatView;

    /**
     * Turned off while a chat-item dialog is visible, so refreshMessages does not jump the list
     * under the dialog.
     */
    private boolean autoScroll = true;
    /**
     * Adapter item count captured when a chat dialog opens. On close it is compared with the new
     * count to decide whether to jump to the bottom.
     */
    private int scrollBaseCount;
    /**
     * Set by the size-change listener when the layout shrinks or grows by more than 200 px. It is
     * exposed through isKeyboardShown.
     */
    private boolean keyboardShown = false;
    /**
     * Unseen messages summed across flushed batches while the list is not at the bottom. The
     * new-message label, the last-item-bound listener and refreshMessages reset it to 0.
     */
    private int newMessageCount = 0;
    final ImageView inviteButton;// 邀请
    final ImageView readyStartButton;
    private final ImageView middleActionButton;
    private final ImageView leftActionButton;
    /**
     * One-shot guard for the entrance animation in the first layout pass of the content view.
     */
    private boolean firstLayout = true;
    /**
     * Buffer filled by onMessageReceived and emptied by flushMessagesRunnable, so a burst of
     * messages reaches the adapter as one update.
     */
    private List<Message2> pendingMessages = new ArrayList<>();
    /**
     * Debounced flush: it runs once, 200 ms after the latest onMessageReceived, because each new
     * message removes and reposts it.
     */
    private Runnable flushMessagesRunnable = new Runnable() {
        @Override
        public void run() {
            // The batch goes to the adapter before the position checks, so the getItemCount()
            // calls below see the count after this call.
            messageAdapter.setItems(pendingMessages);
            // allSelf stays true only when every queued message has getIoType() 0. With an empty
            // batch it also stays true.
            boolean allSelf = true;
            for (Message2 pendingMessage : pendingMessages) {
                allSelf &= pendingMessage.getIoType() == 0;
            }
            // Index of the last fully visible row before the list relayouts for the new batch. It
            // is -1 when no row is fully visible.
            int bottomItem = ((LinearLayoutManager)messageList.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            // Scrolls when the user was on the last row before the batch arrived, or when every
            // message has io type 0. Example: bottomItem 9, 3 pending and 13 items gives 9+3 = 12
            // = 13-1, so it scrolls to row 12. With 20 items it would not scroll.
            if (bottomItem + pendingMessages.size() == messageAdapter.getItemCount() - 1 || allSelf) {
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
            } else if (bottomItem + pendingMessages.size() != messageAdapter.getItemCount() - 1 && !allSelf) {
                // Example: a batch of 3 on top of an earlier unseen 2 gives a label count of 5.
                newMessageCount += pendingMessages.size();
                newMsgText.setVisibility(View.VISIBLE);
                newMsgText.setText(getContext().getString(R.string.werewolf_new_messages, newMessageCount));
            }
            // Emptied only after the adapter call and the count above, so the next batch starts
            // from zero.
            pendingMessages.clear();
        }
    };

    private WerewolfContestResultView contestResultView;
    private WerewolfChatAdapter messageAdapter;
    private final ImageView sendButton;
    private final EditText inputEditText;

    AdvancedRecyclerView getMessageList() {
        return messageList;
    }

    EditText getInputEditText() {
        return inputEditText;
    }

    RelativeLayout getGamingFootLayout() {
        return gamingFootLayout;
    }

    RelativeLayout getReadyFootLayout() {
        return readyFootLayout;
    }


    private final ImageView backgroundImage;
    private final RelativeLayout readyFootLayout;
    private final RelativeLayout gamingFootLayout;
    /**
     * Overlay host: after showOverlay it holds exactly one child, kept in its tag, over a dimmed
     * background, and hideOverlay empties and hides it.
     */
    private final RelativeLayout containerLayout;// 卡片遮罩层
    private final View hideBoardView;
    /**
     * Time banner. It is hidden in initMessageAdapter, refreshTimeAlert and showSpecialRoleCards.
     */
    WerewolfTimeAlert timeAlert;
    protected final ImageView rematchButton;
    private final View footerView;
    private final View middleView;
    private final TextView newMsgText;
    private final LinearLayout leftSeatsLayout;

    private final LinearLayout rightSeatsLayout;


    /**
     * Auto-dismiss timer for the current overlay. showOverlay cancels any earlier one before
     * creating a new one, and hideOverlay cancels it too.
     */
    private HandlerTimer countdownTimer;

    private final ImageOptions avatarOptions;

    protected final TextView auditorCountText;
    private final FrameLayout auditorListView;
    private final RecyclingImageView auditorAvatarView;
    private final RecyclerView auditorRecyclerView;
    private final AuditorListAdapter auditorAdapter;
    /**
     * Day and night images are loaded once in the constructor and reused as transition targets by
     * updateBackground.
     */
    private Drawable dayBackground;
    private Drawable nightBackground;
    private final AdvancedRecyclerView messageList;
    private final TextView notifyText;
    private WerewolfContestRoleView contestRoleView;
    private final CountdownTextView actionCountdownText;
    private final View pauseMicButton;
    /**
     * Created on the first tap of the auditor count and then reused. Later taps toggle it.
     */
    private PopupWindow auditorPopup;
    /**
     * Holds the room-lock switch only while the settings dialog is open. The dismiss listener sets
     * it back to null.
     */
    private CheckBox roomLockCheckBox;

    /**
     * Binds every view from the activity layout and builds the auditor popup, backgrounds and
     * keyboard handling, and makes messageAdapter, which the size-change and new-message handlers
     * use.
     */
    WerewolfPresenter(WerewolfUI ui, int memberCount) {
        super(ui);

        // memberCount sets how many seats the layout builds. The seat columns are read separately
        // below for animation and scaling.
        seatView = new WerewolfSeatLayout(ui, ui.getRootView(), memberCount);

        inviteButton = (ImageView) findView(R.id.img_werewolf_invite);
        readyStartButton = (ImageView) findView(R.id.img_werewolf_ready_start);
        middleActionButton = (ImageView) findView(R.id.iv_werewolf_middle_action);
        leftActionButton = (ImageView) findView(R.id.iv_werewolf_left_action);
        sendButton = (ImageView) findView(R.id.input_send);
        backgroundImage = (ImageView) findView(R.id.bg_werewolf_main);
        readyFootLayout = (RelativeLayout) findView(R.id.layout_werewolf_foot_ready);
        gamingFootLayout = (RelativeLayout) findView(R.id.layout_werewolf_foot_gaming);
        containerLayout = (RelativeLayout) findView(R.id.layout_werewolf_container);
        timeAlert = (WerewolfTimeAlert) findView(R.id.wolf_time_alert);
        rematchButton = (ImageView) findView(R.id.iv_werewolf_rematch);
        hideBoardView = findView(R.id.layout_werewolf_hide_board);
        footerView = findView(R.id.werewolf_footer);
        middleView = findView(R.id.werewolf_middle);
        inputEditText = (EditText) findView(R.id.input);
        // The 25-character limit is set twice, as an input filter and through TextWatcherBinder,
        // so both values must change together.
        inputEditText.setFilters(new InputFilter[]{new MaxLengthFilter(25)});// 消息输入框
        new TextWatcherBinder().bindInput(inputEditText, 25);

        newMsgText = (TextView) findView(R.id.tv_new_msg);
        // Tapping the new-message label jumps to the newest row. The label itself is hidden later
        // by the adapter's last-item-bound listener once that row binds.
        newMsgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards an empty list, where getItemCount() - 1 would be -1.
                if (messageAdapter.getItemCount() > 0) {
                    getMessageList().smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                    newMessageCount = 0;
                }
            }
        });

        leftSeatsLayout = (LinearLayout) findView(R.id.layout_werewolf_left_seats);

        rightSeatsLayout = (LinearLayout) findView(R.id.layout_werewolf_right_seats);

        View content = findView(android.R.id.content);
        // Measured sizes exist only after the first layout, so the slide-in is started from here.
        // The left seats come from the left edge, the right seats from the right edge and the
        // header from the top, each after 500 ms and lasting 250 ms.
        content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (firstLayout) {
                    firstLayout = false;
                    // A negative translation equal to the measured width places the column just
                    // outside the left edge before it animates back to 0.
                    leftSeatsLayout.setTranslationX(-leftSeatsLayout.getMeasuredWidth());
                    leftSeatsLayout.animate()
                            .translationX(0)
                            .setStartDelay(500)
                            .setDuration(250)
                            .start();
                    rightSeatsLayout.setTranslationX(rightSeatsLayout.getMeasuredWidth());
                    rightSeatsLayout.animate()
                            .translationX(0)
                            .setStartDelay(500)
                            .setDuration(250)
                            .start();
                    View headerLayout = findView(R.id.werewolf_header);
                    headerLayout.setTranslationY(-headerLayout.getMeasuredHeight());
                    headerLayout.animate()
                            .translationY(0)
                            .setStartDelay(500)
                            .setDuration(250)
                            .start();

                    // The listener removes itself after running once, so later layout passes, such
                    // as keyboard resizes, do not replay the entrance.
                    findView(android.R.id.content).removeOnLayoutChangeListener(this);
                }
            }
        });

        // Round avatar options with the same placeholder for loading and failure. The auditor
        // adapter and the own-avatar loads in this class share them.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(cn.jiubanapp.android.R.drawable.default_avatar_failed);
        builder.showImageOnFail(cn.jiubanapp.android.R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
        auditorCountText = (TextView) findView(R.id.tv_auditor);
        // Starts at zero until refreshAuditorCount or updateAuditorCount supplies a real count.
        auditorCountText.setText(getContext().getString(R.string.werewolf_auditor_number, 0));
        auditorCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // auditorListView is assigned further down in the constructor, which has finished
                // by the time any click arrives.
                if (auditorPopup == null) {
                    auditorPopup = new PopupWindow(auditorListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    auditorPopup.setBackgroundDrawable(new BitmapDrawable());
                }
                if (auditorPopup.isShowing()) {
                    auditorPopup.dismiss();
                } else {
                    // Each time the popup opens, the adapter's ids are cleared and load-more is
                    // re-enabled before refreshGameState(true). The next onAuditorsUpdated then
                    // fills a fresh list.
                    PopupWindowCompat.showAsDropDown(auditorPopup, auditorCountText, 0, 0, Gravity.TOP);
                    auditorAdapter.setLoadMoreEnabled(true);
                    auditorAdapter.clearIds();
                    WerewolfManager.refreshGameState(true);
                }
            }
        });

        auditorListView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_werewolf_auditor_list, null, false);
        auditorAvatarView = (RecyclingImageView) auditorListView.findViewById(R.id.riv_avatar);
        auditorRecyclerView = (RecyclerView) auditorListView.findViewById(R.id.rv_auditors);
        auditorRecyclerView.setLayoutManager(new LinearLayoutManager(ui, LinearLayoutManager.HORIZONTAL, false));
        auditorAdapter = new AuditorListAdapter(avatarOptions);
        auditorAdapter.setLoadMoreListener(new AuditorListAdapter.LoadMoreListener() {
            @Override
            public boolean canLoadMore() {
                WerewolfManager.refreshGameState(false);
                return true;
            }
        });
        auditorRecyclerView.setAdapter(auditorAdapter);
        auditorAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seat 0 is treated throughout this class as not seated (role info and mic button
                // hidden). A user who is not already at seat 0, or when game data is missing, asks
                // for seat 0. Otherwise message 40290028 is sent with the master id.
                if (getGameInfo() == null || getGameInfo().getMasterPlayer() == null || getGameInfo().getMasterPlayer().getSeat() != 0) {
                    WerewolfManager.changeSeat(0);
                } else {
                    MessageProxy.sendMessage(40290028, MasterManager.getMasterId());
                }
            }
        });

        dayBackground = AppCompatResources.getDrawable(getContext(), R.drawable.wolf_day);
        nightBackground = AppCompatResources.getDrawable(getContext(), R.drawable.wolf_night);

        Rect rect = new Rect();
        Window window = ui.getWindow();
        // Fixes the background height once to the visible window frame at construction time, so
        // later window resizes such as the soft keyboard do not change it.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
        params.height = rect.bottom - rect.top;
        // At construction the image may have no drawable, in which case night is set directly.
        // Otherwise it cross-fades.
        updateBackground(true);

        messageList = (AdvancedRecyclerView)findView(R.id.list_message);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, batch updates and jumps to the last row happen without change
        // animations.
        messageList.setItemAnimator(null);
        notifyText = (TextView) findView(R.id.werewolf_notify_text);
        actionCountdownText = (CountdownTextView) findView(R.id.ctv_action_countdown);

        // The screen starts with the ready footer. showDayNight and updateFootVisibility switch to
        // the gaming footer once a stage is running.
        readyFootLayout.setVisibility(View.VISIBLE);
        gamingFootLayout.setVisibility(View.INVISIBLE);

        ((NotifySizeChangeRelativeLayout)findView(R.id.layout_notify_size_change)).setOnSizeChangedListener(new NotifySizeChangeRelativeLayout.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // A height gain above 200 px is read as the keyboard closing and a loss above 200
                // px as it opening. Example: 1100 to 1800 closes it, 1800 to 1100 opens it, and
                // 1800 to 1750 changes nothing.
                if ((h - oldh) > 200) {
                    keyboardShown = false;
                    sendButton.setSelected(false);
                    inputEditText.setVisibility(View.INVISIBLE);
                    hideBoardView.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                    // The 100 dp bottom padding leaves room for the footer while the keyboard is
                    // hidden. It is removed when the keyboard opens.
                    findView(R.id.content).setPadding(0, 0, 0, ViewHelper.dp2px(middleView.getContext(), 100));
                    // Seat columns are rescaled or re-padded only on keyboard close, based on
                    // their child counts.
                    adjustSeatLayout(leftSeatsLayout, true);
                    adjustSeatLayout(rightSeatsLayout, false);
                } else if ((oldh - h) > 200) {
                    sendButton.setSelected(true);
                    keyboardShown = true;
                    // The input fades in 100 ms after the keyboard opens, over 250 ms.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputEditText.animate()
                                    .alpha(1)
                                    .setDuration(250)
                                    .start();
                        }
                    }, 100);
                    hideBoardView.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.GONE);
                    findView(R.id.content).setPadding(0, 0, 0, 0);
                }

                // Posted so the jump to the newest row runs after the resize has been laid out. It
                // is skipped for an empty list.
                if (!messageAdapter.isEmpty()) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getMessageList().scrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                    });
                }
            }
        });

        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        pauseMicButton = findView(R.id.btn_werewolf_pause_mic);
        // Runs last, after every view it touches (message list, new-message label, time alert) has
        // been bound above.
        initMessageAdapter();
    }
    /**
     * Creates the chat adapter and registers this presenter for dialog visibility. Binding the
     * last row clears the unseen count and hides the label. The time banner is also hidden here.
     */
    void initMessageAdapter() {
        messageAdapter = new WerewolfChatAdapter();
        messageAdapter.setDialogVisibilityListener(this);
        messageAdapter.setLastItemListener(new WerewolfChatAdapter.OnLastItemBoundListener() {

            @Override
            public void onLastItemBound() {
                newMessageCount = 0;
                newMsgText.setVisibility(View.GONE);
            }
        });
        messageList.setAdapter(messageAdapter);
        timeAlert.setVisibility(View.GONE);
    }
    /**
     * Goes through the same click handler as a direct tap, so the popup toggles and a fresh
     * auditor load starts when it opens.
     */
    void clickAuditorButton() {
        auditorCountText.performClick();
    }

    /**
     * Null game is ignored. While the stage is enabled the invite button is hidden. Otherwise it
     * is active only if some player slot among the first six is empty.
     */
    void refreshInviteButton(WerewolfGame game) {
        if (game == null) {
            return;
        }

        if (game.getGameStage().isEnabled()) {
            inviteButton.setVisibility(View.INVISIBLE);
            return;
        }
        inviteButton.setVisibility(View.VISIBLE);
        boolean hasEmptySeat = false;
        // Checks findPlayer for 1 through 6 and stops at the first null. Example: players at 1, 2
        // and 4 stop at 3 with hasEmptySeat true. All six present leaves it false.
        for (int i = 0; i < 6; i++) {
            hasEmptySeat = game.findPlayer(i + 1) == null;
            if (hasEmptySeat) {
                break;
            }
        }

        if (hasEmptySeat) {
            inviteButton.setImageResource(R.drawable.btn_wolf_invite);
            inviteButton.setClickable(true);
        } else {
            inviteButton.setImageResource(R.drawable.btn_wolf_invite_no);
            inviteButton.setClickable(false);
        }
    }

    /**
     * Redraws the seat only when the game has a player for seatIndex, passing the role's own seat
     * as the state. The invite button is then rechecked.
     */
    void updateSeat(WerewolfGame game, int seatIndex) {
        Role role = game.getPlayer(seatIndex);
        if (role != null) {
            seatView.setRole(role, role.getSeat());
            refreshInviteButton(game);
        }
    }

    /**
     * Unlike updateSeat, this passes the given state and forwards a null role to the seat layout
     * unchanged.
     */
    void updateSeatState(WerewolfGame game, int seatIndex, int state) {
        if (game == null) {
            return;
        }
        Role role = game.getPlayer(seatIndex);
        seatView.setRole(role, state);
        refreshInviteButton(game);
    }

    /**
     * When the game has no player for seatIndex, a placeholder CivilianRole is built. The same
     * value serves as its PlayerStats id and is compared with the master id to decide whether it
     * gets the master's name.
     */
    void onSeatJoined(WerewolfGame game, int seatIndex, int state) {
        Role role = game.getPlayer(seatIndex);
        if (role == null) {
            role = new CivilianRole(state);
            role.setWolfUser(new PlayerStats(seatIndex));
            role.getWolfUser().setPlayerId(seatIndex);

            if (seatIndex == MasterManager.getMasterId()) {
                role.getWolfUser().setLabel(MasterManager.getMasterName());
            }
        }

        // Button visibility here reads the global game from getGameInfo(), not the game argument.
        // A running stage hides all three buttons, state 0 shows only invite, and any other state
        // shows all three.
        if (getGameInfo().getGameStage().isEnabled()) {
            readyStartButton.setVisibility(View.INVISIBLE);
            middleActionButton.setVisibility(View.INVISIBLE);
            inviteButton.setVisibility(View.INVISIBLE);
        } else if (state == 0) {
            middleActionButton.setVisibility(View.INVISIBLE);
            readyStartButton.setVisibility(View.INVISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
        } else {
            middleActionButton.setVisibility(View.VISIBLE);
            readyStartButton.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
        }
        seatView.moveRole(role);
    }

    /**
     * Same placeholder rule as onSeatJoined, then the seat layout swaps the role in using masterId
     * and state.
     */
    void onSeatUpdate(WerewolfGame game, int seatIndex, int masterId, int state) {
        Role role = game.getPlayer(seatIndex);
        if (role == null) {
            role = new CivilianRole(state);
            PlayerStats stats = new PlayerStats(seatIndex);
            role.setWolfUser(stats);
            stats.setPlayerId(seatIndex);
            if (seatIndex == MasterManager.getMasterId()) {
                role.getWolfUser().setLabel(MasterManager.getMasterName());
            }
        }
        seatView.swapRoles(role, masterId, state);
    }

    void updateMemberType(final WerewolfGame game) {
        // The role-info block is hidden while the master sits at seat 0, treated here as not
        // seated.
        if (game.getMasterPlayer().getSeat() == 0) {
            findView(R.id.ll_role_info).setVisibility(View.GONE);
        } else {
            findView(R.id.ll_role_info).setVisibility(View.VISIBLE);
        }
        ((TextView) findView(R.id.text_wolf_member_type)).setText(RoleResources.getRoleNameRes(game.getMasterPlayer().getRoleType()));
        View img = findView(R.id.img_wolf_member_type);
        img.setBackgroundResource(RoleResources.getRoleAvatarRes(game.getMasterPlayer().getRoleType()));
        // The click listener captures the game passed in, so it reads the role type and
        // isSpeechOrderPending() from that object when tapped. Taps on the shown card close it.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(RoleResources.getContestResultRes(game.getMasterPlayer().getRoleType(), game.isSpeechOrderPending()));
                showOverlay(imageView, null, true, true, 0);// 点击自己的身份可以查看详细信息
            }
        });
    }

    void showDayNight(WerewolfGame game) {
        // 显示白天黑夜
        ToggleState toggleState = game.getGameStage().getTimer();
        findView(R.id.img_werewolf_title).setVisibility(View.INVISIBLE);
        findView(R.id.layout_werewolf_days).setVisibility(View.VISIBLE);
        ImageView daysImageView = (ImageView) findView(R.id.img_werewolf_day);
        TextView daysTextView = (TextView) findView(R.id.text_werewolf_day);
        // A true timer flag means night: moon icon, night background and the night string.
        // Otherwise sun, day background and the day string.
        if (toggleState.getFlag()) {
            daysImageView.setImageResource(R.drawable.wolf_moon);
            updateBackground(true);
            daysTextView.setTextColor(Color.WHITE);
        } else {
            daysImageView.setImageResource(R.drawable.wolf_sun);
            updateBackground(false);
            daysTextView.setTextColor(Color.WHITE);
        }

        String days = toggleState.getFlag() ? getContext().getString(R.string.the_x_night) : getContext().getString(R.string.the_x_day);
        // Formats the day or night string with the count, then enlarges the count. Example: value
        // 12 gives a span over indices 1 to 3 (end exclusive), covering "12" only if the number
        // starts at the string's second character.
        days = String.format(days, toggleState.getValue());
        SpannableString spannableString = new SpannableString(days);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 1, ("" + toggleState.getValue()).length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        daysTextView.setText(spannableString);

        // Entering any day or night switches from the ready footer to the gaming footer, then the
        // role badge is refreshed.
        readyFootLayout.setVisibility(View.GONE);
        gamingFootLayout.setVisibility(View.VISIBLE);

        updateMemberType(game);
    }

    /**
     * With no current drawable the target is set at once. Otherwise the current drawable, which
     * may itself be an earlier transition, becomes the first layer of a 1000 ms cross-fade.
     */
    private void updateBackground(boolean night) {
        Drawable oldDrawable = backgroundImage.getDrawable();
        if (oldDrawable == null) {
            backgroundImage.setImageDrawable(night ? nightBackground : dayBackground);
        } else {
            TransitionDrawable drawable = new TransitionDrawable(new Drawable[] { oldDrawable, night ? nightBackground : dayBackground });
            backgroundImage.setImageDrawable(drawable);
            drawable.startTransition(1000);
        }
    }

    /**
     * Null game is ignored and a missing player hides the ready/start button. When seatIndex
     * equals the master id, the button shows only if that role is seated, acts as start when
     * isCurrentSpeaker is true and as ready/cancel otherwise. For another seat only the start
     * state is refreshed, and only for a current-speaker master.
     */
    void updateMasterStartButton(WerewolfGame game, int seatIndex) {
        if (game == null) {
            return;
        }
        Role role = game.getPlayer(seatIndex);
        int masterId = MasterManager.getMasterId();
        if (role != null) {
            seatView.setRole(role, role.getSeat());
            if (seatIndex == masterId) {
                if (role.getSeat() == 0) {
                    // 自己还没有坐上
                    readyStartButton.setVisibility(View.INVISIBLE);
                } else {
                    readyStartButton.setVisibility(View.VISIBLE);
                }

                if (game.isCurrentSpeaker(seatIndex)) {
                    // Start is greyed out and unclickable until canStart() is true. Ready/cancel
                    // below is always clickable and flips its image with isReady().
                    if (game.canStart()) {
                        readyStartButton.setClickable(true);
                        readyStartButton.setImageResource(R.drawable.btn_wolf_start);
                    } else {
                        readyStartButton.setClickable(false);
                        readyStartButton.setImageResource(R.drawable.btn_wolf_start_no);
                    }
                } else {
                    readyStartButton.setClickable(true);

                    if (game.getMasterPlayer().isReady()) {
                        readyStartButton.setImageResource(R.drawable.btn_wolf_cancel);
                    } else {
                        readyStartButton.setImageResource(R.drawable.btn_wolf_ready);
                    }
                }
            } else if (game.isCurrentSpeaker(masterId)) {
                if (game.canStart()) {
                    readyStartButton.setClickable(true);
                    readyStartButton.setImageResource(R.drawable.btn_wolf_start);
                } else {
                    readyStartButton.setClickable(false);
                    readyStartButton.setImageResource(R.drawable.btn_wolf_start_no);
                }
            }
        } else {
            readyStartButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Only hides the banner. refreshGameState calls it after each day/night update.
     */
    void refreshTimeAlert() {
        timeAlert.hide();
    }



    /**
     * Skipped for a null game or an empty role map. Missing role types default to level 0.
     */
    void updateRoleTip(WerewolfGame game) {
        if (game == null) {
            return;
        }
        SparseArray<RoleTypeInfo> roles = game.getRoleStates();
        if (roles.size() <= 0) {
            return;
        }

        // The levels for keys 1, 2, 4, 3, 5 and 6 fill the format placeholders in that order, so
        // the order must match the roles_info string.
        String tip = String.format(getContext().getString(R.string.roles_info), roles.get(1, new RoleTypeInfo(1, 0)).getLevel(), roles.get(2, new RoleTypeInfo(2, 0)).getLevel(), roles.get(4, new RoleTypeInfo(4, 0)).getLevel(), roles.get(3, new RoleTypeInfo(3, 0)).getLevel(), roles.get(5, new RoleTypeInfo(5, 0)).getLevel(), roles.get(6, new RoleTypeInfo(6, 0)).getLevel());
        // Deletes each piece made of an optional "/", a 0 and a run of Han characters, so roles
        // with level 0 drop out. Example: "2X/0Y/1Z" with X, Y and Z as Han words becomes "2X/1Z".
        tip = tip.replaceAll("/?0[\\u4e00-\\u9fa5]+", "");
        TextView view = (TextView) findView(R.id.tv_role_tip);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(tip);
        }
        // The game-type label picks between two strings from isSpeechOrderPending().
        if (game.isSpeechOrderPending()) {
            ((TextView) findView(R.id.tv_game_type)).setText(R.string.werewolf_game_type_kill_all);
        } else {
            ((TextView) findView(R.id.tv_game_type)).setText(R.string.werewolf_game_type_kill_side);
        }
    }

    void updateSeatPair(int first, int second) {
        seatView.updateSeatState(first, second);
    }

    /**
     * Uses the ready footer's visibility as the current mode and swaps the two footers only when
     * it disagrees with isEnabled(), so repeated calls do nothing.
     */
    void updateFootVisibility(WerewolfGame game) {
        if (game.getGameStage().isEnabled()) {
            if (readyFootLayout.getVisibility() == View.VISIBLE) {
                readyFootLayout.setVisibility(View.INVISIBLE);
                gamingFootLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (readyFootLayout.getVisibility() != View.VISIBLE) {
                readyFootLayout.setVisibility(View.VISIBLE);
                gamingFootLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Day/night redraw followed by hiding the time banner.
     */
    void refreshGameState(WerewolfGame game) {
        showDayNight(game);
        refreshTimeAlert();
    }

    boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * Called with the game's isReady(): true (a stage in which the local player has no say) hides
     * the soft keyboard and the bottom bar together. Passing false only shows the bar again.
     */
    void updateReadyState(boolean show) {
        if (show) {
            ActivityHelper.hideSoftInput((Activity) getContext());
        }
        findView(R.id.werewolf_bottom).setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Called on keyboard close. Six children are scaled to 90% around the top and outer edge:
     * pivot x 0 for the left column, measured width for the right. Five get 20 dp top padding,
     * three get 100 dp plus a 10 dp top margin on every child after the first, and any other count
     * gets 0 padding.
     */
    private void adjustSeatLayout(LinearLayout layout, boolean alignLeft) {
        int paddingTop = 0;
        if (layout.getChildCount() == 6) {
            layout.setScaleX(0.9f);
            layout.setScaleY(0.9f);
            layout.setPivotY(0.0f);
            if (alignLeft) {
                layout.setPivotX(0.0f);
            } else {
                // The measured width is the right edge in the view's own coordinates, so the right
                // column shrinks towards the screen edge.
                layout.setPivotX(layout.getMeasuredWidth());
            }
        } else {
            if (layout.getChildCount() == 5) {
                paddingTop = ViewHelper.dp2px(getContext(), 20);
            } else if (layout.getChildCount() == 3) {
                paddingTop = ViewHelper.dp2px(getContext(), 100);
                for (int i = 1; i < layout.getChildCount(); i ++) {
                    View view = layout.getChildAt(i);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
                    params.topMargin = ViewHelper.dp2px(getContext(), 10);
                    view.setLayoutParams(params);
                }
            }
        }
        // Padding is set only when the value differs from the current top padding.
        if (paddingTop == layout.getPaddingTop()) {
            return;
        }
        layout.setPadding(layout.getPaddingLeft(), paddingTop, layout.getPaddingRight(), layout.getPaddingBottom());
    }

    /**
     * speakingList holds user ids, matched against each player's getUserId(). Every player is set
     * explicitly, so anyone no longer listed loses the speaking marker.
     */
    void updateSeatsSpeaking(WerewolfGame game, List<Integer> speakingList) {
        SparseArray<Role> players = game.copyPlayers();
        for (int i = 0; i < players.size(); i++) {
            Role role = players.valueAt(i);
            if (speakingList.contains(role.getWolfUser().getUserId())) {
                seatView.setSpeaking(role, true);
            } else {
                seatView.setSpeaking(role, false);
            }
        }
    }

    /**
     * Shows one view in the overlay container. hideWhenClick makes a tap close it, listener runs
     * after that, and setOnClickListener decides whether the view itself also takes taps. The
     * container always takes them. A positive delay arms auto-dismiss, and callers pass seconds
     * times 1000.
     */
    void showOverlay(View view, final View.OnClickListener listener, final boolean hideWhenClick, boolean setOnClickListener, int delay) {
        // Clears the previous overlay and its timer first, so only one overlay is ever present.
        hideOverlay();
        final View.OnClickListener doListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideWhenClick) {
                    hideOverlay();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        if (setOnClickListener) {
            view.setOnClickListener(doListener);
        }
        containerLayout.addView(view);
        // The tag holds the view currently shown. hideOverlay clears it.
        containerLayout.setTag(view);
        view.setAlpha(0.0f);
        view.animate().alpha(1.0f).setDuration(200).start();
        containerLayout.setOnClickListener(doListener);
        containerLayout.setVisibility(View.VISIBLE);
        // ARGB black at alpha 0xB3 (179 of 255, about 70% opaque) dims the screen behind the
        // overlay.
        containerLayout.setBackgroundColor(0xb3000000);
        if (delay > 0) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            countdownTimer = new HandlerTimer();
            // The first tick calls hideOverlay, which cancels this same timer, so it fires at most
            // once.
            countdownTimer.start(new HandlerTimer.TimeListener() {
                @Override
                public void onTime(long elapsedSeconds) {
                    hideOverlay();
                }
            }, delay);
        }

    }

    /**
     * Empties, hides and disarms the container and cancels the timer. The timer reference is kept,
     * and cancelling it again later repeats the cancel.
     */
    void hideOverlay() {
        containerLayout.setTag(null);
        containerLayout.removeAllViews();
        containerLayout.setVisibility(View.GONE);
        containerLayout.setOnClickListener(null);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    void refreshMessages() {
        // The scroll decision uses the last visible row before the items are replaced. Example:
        // with 20 items it scrolls only if row 17 or later is visible. Posting lets the jump run
        // after the new items are set.
        if (autoScroll && ((LinearLayoutManager) messageList.getLayoutManager()).findLastVisibleItemPosition() >= messageAdapter.getItemCount() - 3) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    getMessageList().scrollToPosition(messageAdapter.getItemCount() - 1);
                }
            });
        }
        // The list is rebuilt from the controller's pending messages and any unseen count is
        // dropped.
        messageAdapter.clearItems();
        messageAdapter.setItems(WerewolfManager.getController().getPendingMessages());
        newMessageCount = 0;
        newMsgText.setVisibility(View.GONE);
    }

    /**
     * Each message reschedules the flush, so a burst flushes once, 200 ms after its last message.
     * A stream that never pauses for 200 ms keeps postponing the flush.
     */
    void onMessageReceived(Message2 msg) {
        pendingMessages.add(msg);
        getHandler().removeCallbacks(flushMessagesRunnable);
        getHandler().postDelayed(flushMessagesRunnable, 200);
    }

    @Override
    public void onDialogVisibilityChanged(boolean visible) {
        // Auto-scroll stays off while the dialog shows. On close the list jumps to the bottom only
        // if fewer than 3 rows arrived meanwhile. Example: base 40 and 42 now scrolls, 45 now
        // stays put.
        autoScroll = !visible;
        if (visible) {
            scrollBaseCount = messageAdapter.getItemCount();
        } else {
            if (messageAdapter.getItemCount() - scrollBaseCount < 3) {
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
        }
    }


    void refreshSeats() {
        seatView.refreshSeats();
    }

    void onAuditorsUpdated(List<Integer> auditors) {
        // In a running stage with the master seated, showAuditorDivider hides the divider and
        // own-avatar slot. In every other case hideAuditorDivider shows them.
        if (getGameInfo().getGameStage().isEnabled()) {
            if (getGameInfo().getMasterPlayer().getSeat() != 0) {
                showAuditorDivider();
            } else {
                hideAuditorDivider();
            }
        } else {
            hideAuditorDivider();
        }

        refreshAuditorCount();

        // The master's id is removed from the list because the master's own avatar appears in
        // auditorAvatarView, not in the adapter.
        List<Integer> result = new ArrayList<>();
        for (int auditor : auditors) {
            if (MasterManager.getMasterId() != auditor) {
                result.add(auditor);
            }
        }
        boolean auditorMe = false;
        // Checks the master id against getSelectedIds(), the same list whose size
        // refreshAuditorCount displays. The loop has no break, so duplicates do not matter.
        for (int auditor : getGameInfo().getSelectedIds()) {
            if (MasterManager.getMasterId() == auditor) {
                auditorMe = true;
            }
        }

        // When the master is in that list, the own avatar loads and the ready, middle-action and
        // role-info views hide. Otherwise the empty auditor-seat image is shown.
        if (!auditorMe) {
            auditorAvatarView.setImageResource(R.drawable.werewolf_auditor_seat);
        } else {
            AvatarOrnamentHelper.loadAvatar(MasterManager.getMasterId(), auditorAvatarView, avatarOptions);
            middleActionButton.setVisibility(View.INVISIBLE);
            readyStartButton.setVisibility(View.INVISIBLE);
            findView(R.id.ll_role_info).setVisibility(View.INVISIBLE);
        }

        // Ids are appended to whatever the adapter holds. Opening the popup cleared it, so each
        // page adds to a fresh list.
        if (result.size() != 0) {
            auditorAdapter.addIds(result);
        }

        // Ends the current load-more round and allows another.
        auditorAdapter.setLoadingMore(false);
        auditorAdapter.setLoadMoreEnabled(true);
    }

    void resetSeats() {
        seatView.resetSeats();
    }

    /**
     * Returns true only when the mic is both available and paused. A master at seat 0 always gets
     * the button hidden, but the return value still follows the arguments.
     */
    boolean updateMicState(boolean isAvailable, boolean isPause) {
        AppLogger.d("WerewolfPresenter", "setMicState: enable: " + isAvailable + " isPause: " + isPause);
        if (getGameInfo().getMasterPlayer().getSeat() == 0) {
            pauseMicButton.setVisibility(View.INVISIBLE);
        } else {
            pauseMicButton.setVisibility(isAvailable ? View.VISIBLE : View.INVISIBLE);
            pauseMicButton.setSelected(isAvailable && isPause);
        }
        if (isAvailable && isPause) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hidden for a master at seat 0. 0 hides, 1 shows the quit-contest image and 2 the abandon
     * image. Any other value leaves the button unchanged.
     */
    void updateLeftAction(int leftAction) {
        if (getGameInfo().getMasterPlayer().getSeat() == 0) {
            leftActionButton.setVisibility(View.GONE);
            return;
        }
        switch (leftAction) {
            case 0:
                leftActionButton.setVisibility(View.GONE);
                return;
            case 1:
                leftActionButton.setVisibility(View.VISIBLE);
                leftActionButton.setImageResource(R.drawable.werewolf_action_quit_contest);
                break;
            case 2:
                leftActionButton.setVisibility(View.VISIBLE);
                leftActionButton.setImageResource(R.drawable.btn_wolf_abandon);
                break;
        }
    }

    /**
     * Hidden for a master at seat 0. 1 to 4 pick abandon, skip, contest and destroy images, and
     * any other value hides the button.
     */
    void updateMiddleAction(int middleAction) {
        if (getGameInfo().getMasterPlayer().getSeat() == 0) {
            middleActionButton.setVisibility(View.GONE);
            return;
        }
        if (middleAction == 1) {
            middleActionButton.setVisibility(View.VISIBLE);
            middleActionButton.setImageResource(R.drawable.btn_wolf_abandon);
        } else if (middleAction == 2) {
            middleActionButton.setVisibility(View.VISIBLE);
            middleActionButton.setImageResource(R.drawable.btn_wolf_skip);
        } else if (middleAction == 3) {
            middleActionButton.setVisibility(View.VISIBLE);
            middleActionButton.setImageResource(R.drawable.werewolf_action_contest);
        } else if (middleAction == 4) {
            middleActionButton.setVisibility(View.VISIBLE);
            middleActionButton.setImageResource(R.drawable.werewolf_action_destroy);
        } else {
            middleActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty text is ignored, so the previous notice stays on screen.
     */
    void setNotifyText(String notifyText) {
        if (!TextUtils.isEmpty(notifyText)) {
            this.notifyText.setText(notifyText);
        }
    }

    @SuppressLint("SetTextI18n")
    void updateCountdown(int countdown) {
        // Zero or a negative value stops and hides the countdown. A positive value shows it and
        // restarts it from that count.
        if (countdown <= 0) {
            actionCountdownText.stop();
            actionCountdownText.setVisibility(View.INVISIBLE);
        } else {
            actionCountdownText.setVisibility(View.VISIBLE);
            actionCountdownText.setCountdown(countdown);
        }
    }

    /**
     * Shows at most one card, because the loop breaks after the first card it displays. A master
     * at seat 0 sees the first entry with positive gold as a GameOverView of that seat's player. A
     * seated master sees only the entry whose seat equals the master id, as stats, flagged when
     * the game type is 5.
     */
    void showSpecialRoleCards(List<RoleRecord> entries) {
        timeAlert.hide();
        hideOverlay();
        for (final RoleRecord entry : entries) {
            // Entries that fail the test are skipped with continue, so the break below is reached
            // only after a card has been shown.
            if (getGameInfo().getMasterPlayer().getSeat() == 0) {
                if (entry.getGold() <= 0) {
                    continue;
                }
                GameOverView gameOverView = new GameOverView(getContext(), getGameInfo().getPlayer(entry.getSeat()), entry);
                showOverlay(gameOverView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideOverlay();
                    }
                }, true, true, 0);
            } else {
                if (entry.getSeat() != MasterManager.getMasterId()) {
                    continue;
                }
                GameOverStatsView statsView = new GameOverStatsView(getContext(), entry, getGameInfo().getGameType() == 5);
                showOverlay(statsView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideOverlay();
                    }
                }, true, true, 0);
            }
            break;
        }
    }

    /**
     * Only card types 1, 2 and 3 with a non-empty list are shown. Taps do not close it
     * (hideWhenClick false, no listener), and the overlay closes only when the card view reports a
     * completed stop.
     */
    void showContestCards(int cardType, List<IntPair> pairList) {
        if (cardType != 1
                && cardType != 2
                && cardType != 3) {
            return;
        }

        if (pairList.size() == 0) {
            return;
        }

        final WerewolfDeathCardView deathCardView = new WerewolfDeathCardView(getContext(), pairList);
        deathCardView.setOnStopListener(new WerewolfDeathCardView.OnStopListener() {
            @Override
            public void onStop(boolean complete) {
                if (complete) {
                    hideOverlay();
                }
            }
        });
        showOverlay(deathCardView, null, false, false, 0);
    }

    /**
     * The role-pick view auto-closes after remain seconds, and each card tap requests that role
     * type. The view stays in contestRoleView for later availability updates and for
     * showContestResult's remaining-time sum.
     */
    void showContestRoleView(int remain, List<RoleConfig> config) {
        AppLogger.d("WerewolfPresenter", "duration: " + remain);
        contestRoleView = new WerewolfContestRoleView(getContext());
        contestRoleView.showRoleCards(remain, config);
        contestRoleView.setOnContestCardClickListener(new WerewolfContestRoleView.OnContestCardClickListener() {
            @Override
            public void onContestCardClick(RoleConfig roleConfig) {
                WerewolfRequests.grabRole(roleConfig.getRoleType());
            }
        });
        showOverlay(contestRoleView, null, false, false, remain * 1000);
    }

    void setContestRoleCardNotAvail(int selected) {
        if (contestRoleView != null) {
            contestRoleView.setRoleCardNotAvail(selected);
        }
    }

    /**
     * Returns at once if the result view is already in the container, so repeated results do not
     * restart it. The view is created once and reused.
     */
    void showContestResult(int delay, int result) {
        for (int i = 0; i < containerLayout.getChildCount(); i ++) {
            if (containerLayout.getChildAt(i) == contestResultView) {
                return;
            }
        }
        if (contestResultView == null) {
            contestResultView = new WerewolfContestResultView(getContext());
        }
        if (contestRoleView != null) {
            Log.d("WerewolfPresenter", "remain: " + contestRoleView.getRemain());
            // The result waits out the pick view's remaining time. Example: delay 3 with
            // getRemain() 5 shows the result with 8 and closes the overlay after 8000.
            delay += (int)contestRoleView.getRemain();
        }

        contestResultView.showResult(delay, result);
        showOverlay(contestResultView, null, true, true, delay * 1000);
    }

    /**
     * Reads the current game on every call and may return null. Some callers check for that.
     */
    private WerewolfGame getGameInfo() {
        return WerewolfManager.getGame();
    }

    private Point getSeatPosition(int seatId) {
        return seatView.getSeatCenter(seatId);
    }

    /**
     * Caches the gift layer and its image view when the gift stub inflates, and registers for
     * finish callbacks. toLocalPoint and hideGiftAnim need these fields set.
     */
    @Override
    public void onViewStubInflated(ViewStub viewStub, View view) {
        if (viewStub.getId() == R.id.stub_werewolf_gift_anim_layer) {
            giftAnimLayer = (RoomGiftAnimLayer) findView(R.id.werewolf_gift_anim_layer);
            giftImageView = giftAnimLayer.getGiftImageView();
            giftAnimLayer.setOnRoomGiftAnimationListener(this);
        }
    }

    /**
     * Redraws seats, empties the chat list and hides the rematch button.
     */
    void resetState() {
        refreshSeats();
        messageAdapter.clearItems();
        rematchButton.setVisibility(View.GONE);
    }

    void showSettingsDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(R.layout.dialog_werewolf_settings)
                .show();
        CheckBox danmakuCheckBox = (CheckBox) dialog.findViewById(R.id.sw_danmaku);
        // The danmaku switch mirrors getGameInfo().isEnabled(). Toggling writes the flag back and
        // shows or hides the danmaku sub-presenter.
        danmakuCheckBox.setChecked(getGameInfo().isEnabled());
        danmakuCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGameInfo().setEnabled(isChecked);
                getSubPresenter(DanmakuSubPresenter.class).setDanmakuVisible(isChecked);
            }
        });

        LinearLayout lv = (LinearLayout) dialog.findViewById(R.id.ll_room_lock);
        View divider = dialog.findViewById(R.id.divider_2);

        // The room-lock row and its divider appear only when the master is the current speaker.
        // The check is repeated on toggle.
        if (getGameInfo().isCurrentSpeaker(MasterManager.getMasterId())) {
            lv.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.GONE);
            divider.setVisibility(View.INVISIBLE);
        }
        roomLockCheckBox = (CheckBox) dialog.findViewById(R.id.sw_room_lock);
        // The switch's starting state comes from isGameOver().
        roomLockCheckBox.setChecked(getGameInfo().isGameOver());
        roomLockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!getGameInfo().isCurrentSpeaker(MasterManager.getMasterId())) {
                    AppUtils.showToastInCenter(R.string.werewolf_room_lock_permission_denied);
                    return;
                }
                // Checking closes settings, opens the password dialog and unchecks the switch. The
                // lock icon is redrawn separately through updateRoomLockIcon. Unchecking sends
                // setPwd(false, "0").
                if (isChecked) {
                    showRoomPasswordDialog();
                    dialog.dismiss();
                    buttonView.setChecked(false);
                } else {
                    WerewolfRequests.setPwd(false, "0");
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                roomLockCheckBox = null;
            }
        });
        // The rule row closes the dialog before opening the rule page.
        dialog.findViewById(R.id.ll_game_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showGameRule();
            }
        });
    }

    /**
     * A locked room gets the lock icon on the exit label's right side, and an unlocked one keeps
     * only the exit icon. The toast is optional so silent refreshes are possible.
     */
    void updateRoomLockIcon(boolean isLocked, boolean shouldToast) {
        TextView exitTextView = (TextView) findView(R.id.tv_werewolf_exit);
        if (isLocked) {
            exitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.werewolf_ic_room_exit, 0, R.drawable.werewolf_ic_room_lock, 0);
        } else {
            exitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.werewolf_ic_room_exit, 0, 0, 0);
        }
        if (shouldToast) {
            if (isLocked) {
                AppUtils.showToastInCenter(R.string.werewolf_room_locked);
            } else {
                AppUtils.showToastInCenter(R.string.werewolf_room_unlock);
            }
        }
    }

    /**
     * OK starts disabled and is enabled whenever the field has text. OK also re-checks for empty
     * text before sending setPwd(true, pwd) and closing.
     */
    private void showRoomPasswordDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.DimDialogStyle)
                .setView(R.layout.v5_dialog_werewolf_room_create_pwd)
                .show();
        final View viewById = dialog.findViewById(R.id.chat_room_lock_ok);
        viewById.setEnabled(false);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = ((EditText) dialog.findViewById(R.id.chat_room_lock_edit)).getText().toString();
                if (!TextUtils.isEmpty(pwd)) {
                    WerewolfRequests.setPwd(true, pwd);
                    dialog.dismiss();
                }
            }
        });
        ((TextView) dialog.findViewById(R.id.chat_room_lock_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                viewById.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.findViewById(R.id.chat_room_lock_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Opens the soft keyboard on the password field right after the dialog shows.
        ActivityHelper.showSoftInput(getContext(), dialog.findViewById(R.id.chat_room_lock_edit));
    }

    /**
     * The layer and image are null until the gift stub inflates.
     */
    private RoomGiftAnimLayer giftAnimLayer;
    private RecyclingImageView giftImageView;
    /**
     * One busy flag serves both gifts and effects, so only one animation plays at a time.
     */
    private boolean giftAnimPlaying;

    /**
     * After any animation, queued gifts go first, and an effect is tried only when no gift
     * started.
     */
    @Override
    public void onAnimationFinished(boolean success, GiftNotifyData data){
        hideGiftAnim();
        if (!tryShowGift()) {
            tryPlayEffect();
        }
    }

    private void playGiftAnimation(GiftNotifyData data) {
        // Before the stub exists, the stub is inflated, the flag cleared and message 40290036
        // sent. The gift was only peeked, so it stays queued.
        if (!checkViewStub(R.id.stub_werewolf_gift_anim_layer)) {
            inflateViewStub(R.id.stub_werewolf_gift_anim_layer);
            giftAnimPlaying = false;
            MessageProxy.sendEmptyMessage(40290036);
            return;
        }

        // The peeked gift is removed from the queue only after the layer is known to exist.
        getGameInfo().pollMessage();
        giftAnimLayer.setVisibility(View.VISIBLE);

        Role sender = getGameInfo().getPlayer(data.getGiverId());
        Role receiver = getGameInfo().getPlayer(data.getReceiverId());
        // A giver or receiver not found among the players falls back to seat 0's position.
        int senderSeatId = sender != null ? sender.getSeat() : 0;
        int receiverSeatId = receiver != null ? receiver.getSeat() : 0;

        Point senderPoint = toLocalPoint(getSeatPosition(senderSeatId));
        Point receiverPoint = toLocalPoint(getSeatPosition(receiverSeatId));

        // toLocalPoint returns null when a seat has no centre. The gift is then dropped, since it
        // was already polled, and the flag is cleared.
        if (senderPoint != null && receiverPoint != null) {
            giftAnimLayer.playGiftAnimation(data, senderPoint, receiverPoint);
        } else {
            giftAnimPlaying = false;
            MessageProxy.sendEmptyMessage(40290036);
        }
    }

    private void showGameRule() {
        int gameType = 0;
        // Maps 6, 10 and 12 players to rule page types 2, 3 and 4. Any other size sends
        // gameType=0.
        if (getGameInfo().getMaxMembers() == 6) {
            gameType = 2;
        } else if (getGameInfo().getMaxMembers() == 10) {
            gameType = 3;
        } else if (getGameInfo().getMaxMembers() == 12) {
            gameType = 4;
        }
        String url = ApiUrls.getClientUrl() + "/help/WerewolfKill?gameType=" + gameType;
        BrowserUI.startBrowser(getContext(), url , false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }

    private void hideGiftAnim() {
        giftAnimLayer.setVisibility(View.INVISIBLE);
        giftAnimPlaying = false;
    }

    /**
     * Returns true only when a gift started. The flag is set before playGiftAnimation, which
     * clears it on its failure paths.
     */
    public boolean tryShowGift() {
        if (giftAnimPlaying || getGameInfo() == null) {
            return false;
        }
        GiftNotifyData data = getGameInfo().peekMessage();
        if (data != null) {
            giftAnimPlaying = true;
            playGiftAnimation(data);
            return true;
        }
        return false;
    }

    /**
     * 尝试播放待播放的特效
     *
     * @return 开始播放特效时返回false，否则返回true
     */
    public boolean tryPlayEffect() {
        // A busy layer or a missing game also returns true, meaning no effect was started.
        if (giftAnimPlaying || getGameInfo() == null) {
            return true;
        }
        ActionEntry actionEntry = getGameInfo().peekAction();
        if (actionEntry != null) {
            giftAnimPlaying = true;
            playEffect(actionEntry);
            return false;
        }
        return true;
    }
    /**
     * Follows playGiftAnimation with the action queue. Its failure paths clear the flag and send
     * message 40290037 through this presenter's handler instead of MessageProxy.
     */
    private void playEffect(ActionEntry actionEntry){
        if (!checkViewStub(R.id.stub_werewolf_gift_anim_layer)) {
            inflateViewStub(R.id.stub_werewolf_gift_anim_layer);
            giftAnimPlaying = false;
            getHandler().sendEmptyMessage(40290037);
            return;
        }

        getGameInfo().pollAction();
        giftAnimLayer.setVisibility(View.VISIBLE);

        Role sender = getGameInfo().getPlayer(actionEntry.getSourceId());
        Role receiver = getGameInfo().getPlayer(actionEntry.getTargetId());
        int senderSeatId = sender != null ? sender.getSeat() : 0;
        int receiverSeatId = receiver != null ? receiver.getSeat() : 0;

        Point senderPoint = toLocalPoint(getSeatPosition(senderSeatId));
        Point receiverPoint = toLocalPoint(getSeatPosition(receiverSeatId));

        if (senderPoint != null && receiverPoint != null) {
            giftAnimLayer.playPetSvgaUnused(actionEntry, senderPoint, receiverPoint);
        } else {
            giftAnimPlaying = false;
            getHandler().sendEmptyMessage(40290037);
        }
    }

    private Point toLocalPoint(Point globalPoint) {
        if (globalPoint == null) {
            return null;
        }
        // Subtracting half the image size centres the gift on the seat, then the image's screen
        // position is subtracted. Example: centre (500, 800), a 100x100 image at screen (0, 200)
        // gives (450, 550).
        int x = globalPoint.x - (giftImageView.getMeasuredWidth() >> 1);
        int y = globalPoint.y - (giftImageView.getMeasuredHeight() >> 1);
        Point rootPoint = ViewHelper.getLocationOnScreen(giftImageView);
        return new Point(x - rootPoint.x, y - rootPoint.y);
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void reset() {
        super.reset();
    }

    /**
     * Hides both the divider and the own-avatar slot. hideAuditorDivider below makes both visible.
     */
    private void showAuditorDivider() {
        auditorListView.findViewById(R.id.v_divider).setVisibility(View.GONE);
        auditorAvatarView.setVisibility(View.GONE);
    }

    private void hideAuditorDivider() {
        auditorListView.findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
        auditorAvatarView.setVisibility(View.VISIBLE);
    }

    void updateAuditorCount(int count) {
        // The displayed count is capped at 999, so 1500 shows as 999.
        auditorCountText.setText(getContext().getString(R.string.werewolf_auditor_number, Math.min(999, count)));
    }

    /**
     * When the master is the one added, the own slot shows the empty seat image. Any other user's
     * id is taken out of the adapter list. The count is then re-read from the selected ids.
     */
    void onAuditorAdded(int masterId) {
        if (masterId == MasterManager.getMasterId()) {
            auditorAvatarView.setImageResource(R.drawable.werewolf_auditor_seat);
        } else {
            auditorAdapter.removeId(masterId);
        }
        refreshAuditorCount();
    }

    /**
     * The reverse of onAuditorAdded: the master's own avatar loads, or another user's id is added
     * back to the adapter. The count is refreshed.
     */
    void onAuditorRemoved(int masterId) {
        if (masterId == MasterManager.getMasterId()) {
            AvatarOrnamentHelper.loadAvatar(MasterManager.getMasterId(), auditorAvatarView, avatarOptions);
        } else {
            auditorAdapter.addId(masterId);
        }
        refreshAuditorCount();
    }

    private void refreshAuditorCount() {
        // The count comes from getSelectedIds() and is capped at 999 like updateAuditorCount.
        int count = getGameInfo().getSelectedIds().size();
        auditorCountText.setText(getContext().getString(R.string.werewolf_auditor_number, Math.min(999, count)));
    }

    void showSeerResult(PlayerReplacement seerResult) {
        ImageView imageView = new ImageView(getContext());
        // Camp 1 shows the wolf image and any other camp the human image. Taps do not close it,
        // and it auto-closes after 2000.
        if (seerResult.getCamp() == 1) {
            imageView.setImageResource(R.drawable.wolf_seer_wolf);
        } else {
            imageView.setImageResource(R.drawable.wolf_seer_human);
        }
        showOverlay(imageView, null, false, false, 2000);
    }

    void updatePauseMicButton(boolean isPause) {
        // For a master at seat 0 the button is hidden, but its selected state is still updated.
        if (getGameInfo().getMasterPlayer().getSeat() == 0) {
            pauseMicButton.setVisibility(View.INVISIBLE);
        }
        pauseMicButton.setSelected(isPause);
    }
}
