/*
 * Popup that offers the current user a chance to grab a gift or red envelope spread by another
 * user, and shows whether it has already run out or timed out. show or showWithGiftId packs the
 * sender id, gift session, postscript, state, display context and gift id into arguments.
 * onCreateView registers a MessageHandler with MessageProxy, then reads the arguments, binds the
 * views and fills them. The grab button sends GiftRequest.grabGift, and the reply arrives as
 * message 40150012, which handleResult turns into a result screen, an over or time-out notice, or
 * a failure toast. onDestroyView unregisters the handler from the same message ids.
 */
package gift.spreadgift.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import api.cpp.request.GiftRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import chatroom.daodao.callback.DaodaoMessageManager;

import common.config2.ConfigKey;
import common.image.AvatarOrnamentHelper;
import common.ui.BaseActivity;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.widget.dialog.YWDialogFragment;

import gift.redenvelop.util.RedEnvelopUtils;
import gift.spreadgift.SpreadGiftResultUI;

import java.lang.ref.WeakReference;

public class ReadyGrabFlowerDialog extends YWDialogFragment implements View.OnClickListener {

    protected View                rootView;
    private TextView              nameText;
    private RecyclingImageView    avatarView;
    private TextView              messageText;
    private TextView              grabButton;
    private TextView              introductionText;
    private TextView              overMessageText;
    private TextView              timeOutMessageText;
    private TextView              checkButton;
    private int                   userId;
    private long                  giftSessionId;
    private String                postscript;
    /**
     * Initial state from the arguments; loadData hides the grab button for 2 and 3 and leaves it
     * shown for any other value.
     */
    private int                   curState;
    /**
     * Stays 0 unless the dialog was opened through showWithGiftId; isRedEnvelop picks the red
     * envelope or flower resources from it.
     */
    private int                   giftId;
    private ImageOptions          avatarOptions;
    private Handler               handler;
    /**
     * Registered with MessageProxy in onCreateView and unregistered with this same array in
     * onDestroyView; handleResult has one case for each id.
     */
    private int[]                 messageIds = new int[] {
            40150012,
            40120016
    };
    private int                   type;

    /**
     * Same as showWithGiftId except that giftId is left out, so readArguments reads 0 for it and
     * isRedEnvelop is asked about gift id 0.
     */
    public static void show(FragmentActivity activity, int mUserId, long mSessionId, String mPostscript, int status, int type) {
        ReadyGrabFlowerDialog dialog = new ReadyGrabFlowerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", mUserId);
        bundle.putLong("giftSessionID", mSessionId);
        bundle.putString("gifPostScript", mPostscript);
        bundle.putInt("curState", status);
        bundle.putInt("type", type);
        dialog.setArguments(bundle);
        dialog.setCancelable(true);
        dialog.showSafely(activity, "ReadyGrabFlowerDialog");
    }

    public static void showWithGiftId(FragmentActivity activity, int mUserId, long mSessionId, String mPostscript, int status, int type, int giftId) {
        ReadyGrabFlowerDialog dialog = new ReadyGrabFlowerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", mUserId);
        bundle.putLong("giftSessionID", mSessionId);
        bundle.putString("gifPostScript", mPostscript);
        bundle.putInt("curState", status);
        bundle.putInt("type", type);//1表示Dialog是在聊天室中显示，2表示Dialog是在群聊天中显示，3表示Dialog是在聊天大厅中显示
        bundle.putInt("giftId", giftId);
        dialog.setArguments(bundle);
        dialog.setCancelable(true);
        dialog.showSafely(activity, "ReadyGrabFlowerDialog");
    }

    /**
     * Holds the dialog only through a WeakReference, so the registration in MessageProxy does not
     * keep a dismissed dialog reachable; once the dialog is collected, incoming messages are
     * dropped.
     */
    static class MessageHandler extends Handler {

        WeakReference<ReadyGrabFlowerDialog> dialogRef;

        public MessageHandler(ReadyGrabFlowerDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialogRef.get() != null) {
                dialogRef.get().handleResult(msg);
            }
        }
    }

    /**
     * Called from MessageHandler with the message's what and arg1, and returns false on every
     * path.
     */
    protected boolean handleResult(Message msg) {
        switch (msg.what) {
            case 40150012:
                // Every grab reply closes the waiting dialog if the host is still attached; the
                // cast assumes the host is a BaseActivity.
                BaseActivity baseActivity = (BaseActivity) getActivity();
                if (baseActivity != null) {
                    baseActivity.dismissWaitingDialog();
                }
                // arg1 carries the grab result code. 1020057 and 1020056 swap the postscript and
                // grab button for the over or time-out notice, the same views loadData shows for
                // curState 3 and 2.
                if (msg.arg1 == 1020057) {
                    grabButton.setVisibility(View.GONE);
                    messageText.setVisibility(View.GONE);
                    overMessageText.setVisibility(View.VISIBLE);
                } else if (msg.arg1 == 1020056) {
                    grabButton.setVisibility(View.GONE);
                    messageText.setVisibility(View.GONE);
                    timeOutMessageText.setVisibility(View.VISIBLE);
                } else if (msg.arg1 == 1020055) {
                    // 1020055 opens the result screen but leaves this dialog open, unlike arg1 0
                    // below, which also dismisses it.
                    SpreadGiftResultUI.openResultWithGift(getActivity(), userId, giftSessionId, postscript, giftId);
                } else if (msg.arg1 == 1010003) {
                    // 1010003 and any other nonzero code show the same failure toast, whose text
                    // depends on isRedEnvelop.
                    AppUtils.showToast(isRedEnvelop() ? R.string.red_envelop_grab_fail : R.string.chat_room_grab_flower_fail);
                } else {
                    if (msg.arg1 == 0) {
                        SpreadGiftResultUI.openResultWithGift(getActivity(), userId, giftSessionId, postscript, giftId);
                        dismissAllowingStateLoss();
                    } else {
                        AppUtils.showToast(isRedEnvelop() ? R.string.red_envelop_grab_fail : R.string.chat_room_grab_flower_fail);
                    }

                }
                break;
            // Any 40120016 message closes the dialog, whatever its content.
            case 40120016:
                dismissAllowingStateLoss();
                break;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.DialogNoBorder);
        handler = new MessageHandler(this);
        // The handler is registered before the views exist; a reply can only follow a grab click,
        // and that needs the views bound below.
        MessageProxy.register(messageIds, handler);
        rootView = inflater.inflate(R.layout.custom_chat_room_ready_grab_flower_dialog, container, false);
        // readArguments must run before initViews, because initViews calls isRedEnvelop, which
        // reads giftId; loadData in turn needs the views bound by initViews.
        readArguments();
        initViews(rootView);
        loadData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            // Uses a transparent window background so only the layout's own background image
            // shows. The rest of the screen is dimmed to half, and the dialog is pinned to the top
            // 66.6 dp down, about 200 px at density 3.
            window.setBackgroundDrawable(new ColorDrawable(0));

            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.dimAmount = 0.50f;
            attrs.gravity = Gravity.TOP;
            attrs.y = ViewHelper.dp2px(getActivity(), 66.6f);
            window.setAttributes(attrs);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same array as register, so every id is removed; nulling the handler drops this
        // fragment's reference to it.
        MessageProxy.unregister(messageIds, handler);
        handler = null;
    }

    protected void initViews(View parent) {
        // Red envelopes and flowers share this layout; only the background, texts and colors
        // switch on isRedEnvelop.
        parent.findViewById(R.id.root_layout).setBackgroundResource(
                isRedEnvelop() ? R.drawable.red_envelop_reveive : R.drawable.chat_room_ready_grab_flower_bg);
        nameText = (TextView) parent.findViewById(R.id.room_ready_grab_flower_name);
        avatarView = (RecyclingImageView) parent.findViewById(R.id.room_ready_grab_flower_avatar);
        messageText = (TextView) parent.findViewById(R.id.room_ready_grab_flower_message);
        grabButton = (TextView) parent.findViewById(R.id.layout_room_ready_grab_flower_button);
        introductionText = (TextView) parent.findViewById(R.id.room_ready_grab_flower_introduction);
        overMessageText = (TextView) parent.findViewById(R.id.room_ready_grab_flower_over_message);
        timeOutMessageText = (TextView) parent.findViewById(R.id.room_ready_grab_flower_time_out_message);
        checkButton = (TextView) parent.findViewById(R.id.room_ready_grab_flower_check);
        grabButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View view) {
                // The grab is ignored when userId is 0, the default when the argument is missing.
                // The outcome is handled in handleResult when message 40150012 arrives, not here.
                if (userId != 0) {
                    GiftRequest.grabGift(giftSessionId, MasterManager.getMasterName());
                }
            }
        });
        parent.findViewById(R.id.grab_flower_exit).setOnClickListener(this);
        checkButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View view) {
                // Opens the result screen directly, without a grab request, then closes the
                // dialog.
                if (userId != 0) {
                    SpreadGiftResultUI.openResultWithGift(getActivity(), userId, giftSessionId, postscript, giftId);
                    dismissAllowingStateLoss();
                }
            }
        });
        overMessageText.setText(getString(isRedEnvelop() ? R.string.red_envelop_spread_over : R.string.chat_room_grab_flower_over));
    }

    /**
     * Decided only by giftId, so a call made before readArguments sees 0.
     */
    public boolean isRedEnvelop() {
        return RedEnvelopUtils.isRedEnvelopSent(giftId);
    }

    protected void readArguments() {
        userId = getArguments().getInt("userId", 0);
        giftSessionId = getArguments().getLong("giftSessionID", 0);
        postscript = getArguments().getString("gifPostScript");
        curState = getArguments().getInt("curState", 0);
        type = getArguments().getInt("type", 0);
        giftId = getArguments().getInt("giftId", 0);
        // Draws the avatar as a full circle, with the default avatar image both while it loads and
        // when loading fails.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
    }

    protected void loadData() {
        // The avatar loads on its own; the name arrives later through the card callback below.
        AvatarOrnamentHelper.loadAvatar(userId, avatarView, avatarOptions);
        UserCardManager.requestCardWithOptions(userId, new Callback() {

            // On a timeout nameText keeps whatever the layout gave it.
            @Override
            public void onTimeout(int requestType) {
            }

            @Override
            public void onCallback(int userId, int requestType, Object userOrException) {
                handleUserCard(userId, requestType, (UserCard) userOrException);
            }

            // The name update is posted with Dispatcher.runOnUiThread rather than set directly. A
            // null card leaves the name unchanged, and the display name is ellipsized with a width
            // argument of 180.
            public void handleUserCard(int userId, int requestType, final UserCard userCard) {
                if (userCard != null) {
                    Dispatcher.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            UserViewHelper.setDisplayNameEllipsize(nameText, userCard.getUserId(), userCard, getActivity(), 180.0F);
                        }
                    });
                }
            }
        }, false, false);
        // An empty postscript falls back to the configured DISTRIBUTE_GIFT_POSTSCRIPT value, and,
        // if that is not set, to a default string that differs between red envelopes and flowers.
        if (postscript.equals("")) {
            if (isRedEnvelop()) {
                messageText
                        .setText(ConfigKey.getString(ConfigKey.DISTRIBUTE_GIFT_POSTSCRIPT, getString(R.string.red_envelop_postscript)));
            } else {
                messageText.setText(ConfigKey.getString(ConfigKey.DISTRIBUTE_GIFT_POSTSCRIPT,
                        getString(R.string.chat_room_distribute_gift_default_tip)));
            }
        } else {
            messageText.setText(postscript);
        }
        timeOutMessageText.setText(getString(isRedEnvelop() ? R.string.red_envelop_out_of_time : R.string.chat_room_grab_flower_out_time));
        if (isRedEnvelop()) {
            // Red envelopes use red_envelop_message_postscript for all three message texts;
            // flowers use white.
            messageText.setTextColor(AppUtils.getContext().getResources().getColor(R.color.red_envelop_message_postscript));
        } else {
            messageText.setTextColor(AppUtils.getContext().getResources().getColor(R.color.white));
        }
        timeOutMessageText.setTextColor(AppUtils.getContext().getResources()
                .getColor(isRedEnvelop() ? R.color.red_envelop_message_postscript : R.color.white));
        overMessageText.setTextColor(AppUtils.getContext().getResources().getColor(isRedEnvelop() ? R.color.red_envelop_message_postscript
                                                                                                  : R.color.white));
        // 2: out of time, 3: all grabbed
        if (curState == 2) {
            // Shows the time-out notice in place of the grab button and postscript, just as result
            // code 1020056 does in handleResult.
            grabButton.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            timeOutMessageText.setVisibility(View.VISIBLE);
            if (isRedEnvelop()) {
                // Only red envelopes mark this session done in DaodaoMessageManager on state 2
                // or 3.
                DaodaoMessageManager.markAttachDone(giftSessionId);
            }
        } else if (curState == 3) {
            grabButton.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            overMessageText.setVisibility(View.VISIBLE);
            if (isRedEnvelop()) {
                DaodaoMessageManager.markAttachDone(giftSessionId);
            }
        }
        // Runs last, so type and giftId have already been read.
        setIntroduction();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.grab_flower_exit) {
            dismissAllowingStateLoss();
        }
    }

    private void setIntroduction() {
        // Types 2 and 3 each use one text regardless of isRedEnvelop. Type 1 and any other value,
        // including the default 0, choose between the red envelope and flower texts.
        switch (type) {
            case 1:
                if (isRedEnvelop()) {
                    introductionText.setText(getString(R.string.red_envelop_in_room));
                } else {
                    introductionText.setText(getString(R.string.chat_room_ready_grab_flower_Introduction));
                }

                break;
            case 2:
                introductionText.setText(getString(R.string.group_grab_gift_introdution_tip));
                break;
            case 3:
                introductionText.setText(getString(R.string.chat_hall_grab_gift_introdution_tip));
                break;
            default:
                if (isRedEnvelop()) {
                    introductionText.setText(getString(R.string.red_envelop_in_room));
                } else {
                    introductionText.setText(getString(R.string.chat_room_ready_grab_flower_Introduction));
                }
                break;
        }
    }
}
