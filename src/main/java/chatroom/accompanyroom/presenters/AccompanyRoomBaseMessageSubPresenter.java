/*
 * Shows the accompany room's header: name, owner avatar, praise and online counts, lock icon, a
 * warning banner and the topic with its tag label. Handlers registered in collectMessages react to
 * room events by reading ChatRoomManager's current room info and redrawing the matching views. A
 * lock change goes through onSetLockResult, then reloadRoomInfo, which fetches room properties
 * asynchronously. The result is applied on the UI thread by applyRoomInfo, which writes the limit
 * type back into the shared room info and redraws the lock icon and warning. The warning view
 * comes from a ViewStub and is only bound once that stub is inflated.
 */
package chatroom.accompanyroom.presenters;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.accompanyroom.AccompanyRoomUI;
import chatroom.core.RoomInfoActivityUI;
import chatroom.core.RoomTopicUI;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.model.RoomTagModel;
import chatroom.invite.selection.InviteSelection;
import chatroom.roomlist.manage.RoomListManager;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.audio.AudioPlayerManager;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import java.util.List;

public class AccompanyRoomBaseMessageSubPresenter extends SubPresenter<AccompanyRoomUI> {
    private TextView roomNameText;
    private RecyclingImageView roomIcon;
    private ImageView toolsLimitIcon;
    private View topicLayout;
    private TextView topicLabel;
    private TextView topicText;
    private TextView praiseCountText;
    private TextView onlineCountText;
    private TextView warningText;
    private ImageOptions iconOptions;

    public AccompanyRoomBaseMessageSubPresenter(AccompanyRoomUI container) {
        super(container);
        // Every view except the warning text is looked up here. refreshPraiseCount at the end of
        // the constructor depends on praiseCountText already being bound.
        roomNameText = (TextView) findView(R.id.accompany_chat_room_name);
        toolsLimitIcon = (ImageView) findView(R.id.accompany_chat_room_tools_limit_img);
        topicLayout = findView(R.id.layout_topic);
        topicLabel = (TextView) findView(R.id.chat_room_topic_label);
        topicText = (TextView) findView(R.id.chat_room_topic_text);
        praiseCountText = (TextView) findView(R.id.chat_room_prise_count);
        onlineCountText = (TextView) findView(R.id.chat_room_online_count);

        // The options must be built before the first showAvatar call below: rounded 4dp corners,
        // and the same placeholder shown while loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 4));
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        iconOptions = builder.build();

        roomIcon = (RecyclingImageView) findView(R.id.accompany_chat_room_icon);
        // The room icon is the owner's avatar, keyed by owner id. onRoomIconRefresh reuses these
        // same options to redraw it.
        RoomAvatarLoader.showAvatar(ChatRoomManager.getRoomInfo().getOwnerId(), roomIcon, iconOptions);
        findView(R.id.accompany_chat_room_icon_layout).setOnClickListener(this::openRoomInfo);
        topicLayout.setOnClickListener(this::onViewClick);
        refreshPraiseCount();
    }

    private void openRoomInfo(View v) {
        RoomInfoActivityUI.start(getContainer().getContext());
    }

    /**
     * Only the room owner can open the topic editor; for anyone else a tap on the topic area does
     * nothing.
     */
    private void onViewClick(View view) {
        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            RoomTopicUI.start(getContainer().getActivity());
        }
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        super.onInflate(stub, inflated);
        switch (stub.getId()) {
            case R.id.stub_chat_room_warning:
                ChatRoomManager.logRoom("加载Stub:房间警告");
                warningText = (TextView) findView(R.id.chat_room_warning);
                break;
        }
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder
                .add(40120117, this::onPraiseUpdate)
                .add(40120062, this::onRoomRefresh)
                .add(40120063, this::onLockResult)
                .add(40120019, this::onRoomActionCheck)
                .add(40030005, this::onRoomIconRefresh)
                .add(40120225, this::onRoomNameRefresh)
                .getMessages();
    }

    private void onPraiseUpdate(Message msg) {
        // The message's arg1 is stored as the room's limit type, and then the full properties are
        // reloaded from the server.
        ChatRoomManager.getRoomInfo().setLimitType(msg.arg1);
        reloadRoomInfo();
    }

    private void onRoomRefresh(Message msg) {
        refreshPraiseCount();
        refreshOnlineCount();
    }

    private void onLockResult(Message msg) {
        // arg1 carries the server result code and arg2 the limit type that was requested.
        final int resCode = msg.arg1;
        final int limitType = msg.arg2;
        onSetLockResult(resCode, limitType);
    }

    private void onRoomActionCheck(Message msg) {
        // The topic is redrawn at once only when the container does not stash the message; a
        // stashed message skips the refresh here.
        if (!getContainer().stashMessage(msg, true)) {
            refreshTopic();
        }
    }

    private void onRoomIconRefresh(Message msg) {
        RoomAvatarLoader.showAvatar(ChatRoomManager.getRoomInfo().getOwnerId(), roomIcon, iconOptions);
    }

    private void onRoomNameRefresh(Message msg) {
        refreshRoomName();
    }

    public void refreshRoomName() {
        // Emoji codes in the room name are turned into small emoji spans before the text is shown.
        SpannableStringBuilder sb = ParseIOSEmoji.getContainFaceString(getContainer().getActivity(), ChatRoomManager.getRoomInfo().getName(), ParseIOSEmoji.EmojiType.SMALL);
        roomNameText.setText(sb);
    }

    private void refreshPraiseCount() {
        // The number from getRoomLimit is shown with a fixed suffix, for example 12 becomes "12"
        // followed by that suffix.
        praiseCountText.setText(String.valueOf(ChatRoomManager.getRoomLimit()) + "赞");
    }

    public void refreshOnlineCount() {
        if (onlineCountText != null) {
            onlineCountText.setText(String.valueOf(ChatRoomManager.getRoomSize()) + "人在线");
        }
    }

    /**
     * The warning is refreshed first, because it depends on the stored limit type. Values 0 and
     * anything outside 1 to 4 hide the icon; values 1 to 4 each show their own drawable.
     */
    private void refreshLockIcon(int limitType) {
        refreshWarning();
        switch (limitType) {
            case 0:
                toolsLimitIcon.setVisibility(View.GONE);
                break;
            case 1:
                toolsLimitIcon.setImageResource(R.drawable.icon_chat_room_lock_drakblue);
                toolsLimitIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                toolsLimitIcon.setImageResource(R.drawable.icon_chat_room_member_drakblue);
                toolsLimitIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                toolsLimitIcon.setImageResource(R.drawable.icon_chat_room_friend_drakblue);
                toolsLimitIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                toolsLimitIcon.setImageResource(R.drawable.icon_chat_room_invite_drakblue);
                toolsLimitIcon.setVisibility(View.VISIBLE);
                break;
            default:
                toolsLimitIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the warning text from two independent conditions and appends them in order, so both
     * parts can appear at once. It also switches the window's FLAG_SECURE.
     */
    private void refreshWarning() {
        if (getContainer() == null) {
            return;
        }
        FragmentActivity activity = getContainer().getActivity();
        if (activity == null) {
            return;
        }
        String textWarning = "";

        Window window = activity.getWindow();
        if (window != null) {
            final int limitType = ChatRoomManager.getRoomInfo().getLimitType();
            // With active video and a non-zero limit type, the window is made secure for everyone
            // except the owner. For the owner in that case the flag is left as it was, neither
            // added nor cleared.
            if (VideoManager.hasActiveVideo() && limitType != 0) {
                textWarning += getContainer().getString(R.string.app_warning);
                if (!ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            } else {
                // With no active video, or an unrestricted room, FLAG_SECURE is cleared so the
                // window content can be captured again.
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        if (AudioPlayerManager.getInstance().isInterrupted()) {
            textWarning += getContainer().getString(R.string.audio_has_interrupted);
        }
        if (!TextUtils.isEmpty(textWarning)) {
            // warningText is only assigned in onInflate for this stub, so the stub is inflated
            // before the text is written.
            getContainer().inflateViewStub(R.id.stub_chat_room_warning);
            warningText.setText(textWarning);
            warningText.setVisibility(View.VISIBLE);
        } else {
            // When there is nothing to warn about and the stub was never inflated, there is no
            // view to hide.
            if (warningText != null) {
                warningText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The praise count is updated at once; the lock icon and warning wait for the asynchronous
     * property load.
     */
    public void reloadRoomInfo() {
        refreshPraiseCount();
        RoomListManager.loadRoomProperty(
                ChatRoomManager.getRoomInfo().getRoomId(), true, this::onRoomInfoLoaded
        );
    }

    private void onRoomInfoLoaded(boolean online, RoomOnlineInfo info) {
        // The loader callback may run off the main thread, so view updates are posted to the UI
        // thread. The online flag is ignored.
        Dispatcher.runOnUiThread(() -> applyRoomInfo(info));
    }

    private void applyRoomInfo(RoomOnlineInfo info) {
        // A null result leaves every view unchanged and broadcasts nothing.
        if (info != null) {
            RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
            if (roomInfo != null && roomInfo.isValid()) {
                // The shared room info is only updated when it is valid, but the icon is still
                // redrawn from the server value in every case.
                roomInfo.setLimitType(info.getLimitType());
            }
            refreshLockIcon(info.getLimitType());
            MessageProxy.sendEmptyMessage(40120059);
        }
    }

    private void onSetLockResult(int resCode, int limitType) {
        // The waiting dialog is closed before any result toast is shown, whatever the result code.
        getContainer().dismissWaitingDialog();
        if (resCode == 0) {
            showToast(R.string.profile_toast_chat_setting_success);
            // The old limit type is read from room info before it is overwritten, so
            // InviteSelection receives the previous value followed by the new one.
            InviteSelection.onStateChanged(ChatRoomManager.getRoomInfo().getLimitType(), limitType);
            ChatRoomManager.getRoomInfo().setLimitType(limitType);
        } else if (resCode == 26) {  // 金币不足
            showToast(R.string.chat_room_lock_golden_coin_not_enough_tip);
        } else {
            // Unknown failures show the result code in brackets after the message, for example
            // code 5 produces "(5)" at the end.
            showToast(getContainer().getAppString(R.string.chat_room_forbid_failed) + "(" + resCode + ")");
        }
        // The room is reloaded on success and on failure, so the icon and warning follow the
        // server's state rather than the requested one.
        reloadRoomInfo();
    }

    public void refreshTopic() {
        // A null tag model returns early and leaves the topic views as they were.
        RoomTagModel tagModel = ChatRoomManager.getRoomInfo().getRoomTagInfo();
        if (null == tagModel) {
            return;
        }
        String topic = tagModel.getTips();
        String labelStr = tagModel.getTagName();
        if (TextUtils.isEmpty(topic) && TextUtils.isEmpty(labelStr)) {
            // With no topic and no tag name, the owner sees an edit hint with an icon padded 6dp,
            // other users see blank text, and the label is hidden for both.
            if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                topicText.setCompoundDrawablePadding(ViewHelper.dp2px(getContainer().getContext(), 6));
                topicText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.accompany_room_topic_icon, 0);
                topicText.setText(getContainer().getString(R.string.chat_room_topic_empty_hint));
            } else {
                topicText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                topicText.setText("");
            }
            topicLabel.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(topic)) {
                topicText.setText("");
            } else {
                SpannableStringBuilder sb = ParseIOSEmoji.getContainFaceString(getContainer().getActivity(), topic.trim(), ParseIOSEmoji.EmojiType.SMALL);
                topicText.setText(sb);
            }

            // Compound drawables are cleared first so that the owner's edit icon or an earlier
            // official icon does not carry over into this state.
            topicLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            topicText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Tag type 1 is only restyled when its name is not blank; otherwise the label keeps
            // its previous padding and background but is still shown.
            if (tagModel.getTagType() == 1) {
                if (tagModel.getTagName() != null && tagModel.getTagName().trim().length() > 0) {
                    // The label uses 6dp horizontal and 2dp vertical padding; the same values are
                    // repeated in each branch.
                    topicLabel.setPadding(
                            ViewHelper.dp2px(getContainer().getContext(), 6),
                            ViewHelper.dp2px(getContainer().getContext(), 2),
                            ViewHelper.dp2px(getContainer().getContext(), 6),
                            ViewHelper.dp2px(getContainer().getContext(), 2)
                    );
                    topicLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                    topicLabel.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);
                }
            } else if (tagModel.getTagType() == 2) {
                topicLabel.setPadding(
                        ViewHelper.dp2px(getContainer().getContext(), 6),
                        ViewHelper.dp2px(getContainer().getContext(), 2),
                        ViewHelper.dp2px(getContainer().getContext(), 6),
                        ViewHelper.dp2px(getContainer().getContext(), 2)
                );
                topicLabel.setCompoundDrawables(null, null, null, null);
                topicLabel.setBackgroundResource(R.drawable.room_topic_edit_custom_label_bg_selected);
            } else if (tagModel.getTagType() == 0) {
                topicLabel.setPadding(
                        ViewHelper.dp2px(getContainer().getContext(), 6),
                        ViewHelper.dp2px(getContainer().getContext(), 2),
                        ViewHelper.dp2px(getContainer().getContext(), 6),
                        ViewHelper.dp2px(getContainer().getContext(), 2)
                );
                topicLabel.setCompoundDrawables(null, null, null, null);
                topicLabel.setBackgroundResource(R.drawable.room_topic_lable_bg);
                Drawable backrgroud = topicLabel.getBackground();
                // This cast assumes room_topic_lable_bg inflates to a GradientDrawable; any other
                // drawable type would throw ClassCastException. The tag's colour string is
                // converted through parseColorSafe.
                GradientDrawable myGrad = (GradientDrawable) backrgroud;
                myGrad.setColor(ChatRoomHelper.parseColorSafe(tagModel.getTagColour()));
            }
            // Tag types other than 0, 1 and 2 still show the label, with whatever styling it had
            // before.
            topicLabel.setVisibility(View.VISIBLE);
            topicLabel.setText(labelStr);
        }
    }
}
