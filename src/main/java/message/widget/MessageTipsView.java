/*
 * Shows a centred system tip line in the chat list, built from the message's tips payload.
 * bindMessage reads the payload, may overwrite its title with a local string, and colours the
 * content inside the title. Depending on the tips type, it then adds either a clickable span or a
 * whole-text click listener that routes to one of the private handlers. The bound message is kept
 * in a field so those handlers, which run later on a click, can read its user id. clearTips
 * empties the view when a message has no tips payload.
 */
package message.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.Friends;
import api.cpp.request.MessageRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.stats.StatsHelper;
import common.util.LogTraceHelper;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.ui.BaseActivity;
import common.ui.BrowserUI;

import chatroom.core.manager.RoomJoinManager;

import couple.CoupleDetailsUI;

import friend.manager.FriendManager2;

import group.GroupInviteUI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import message.data.ZalviRaPublishData;
import message.data.Message2;
import message.data.TeamRankData;
import message.data.TipsBoardData;
import message.manager.MessageManager;

public class MessageTipsView extends LinearLayout {

    /**
     * Message from the latest bindMessage call. Handlers read it when clicked, not when bound.
     */
    private Message2 tipsMessage;
    private TextView contentText;

    public MessageTipsView(Context context) {
        super(context);
        init();
    }

    public MessageTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_item_tips, this);
        setGravity(Gravity.CENTER);
        contentText = (TextView) findViewById(R.id.message_tips_text);
    }

    /**
     * Also drops the click listener so a reused view cannot act on a stale tip.
     */
    public void clearTips() {
        contentText.setText("");
        contentText.setOnClickListener(null);
    }


    public void bindMessage(Message2 entity, int source) {
        this.tipsMessage = entity;
        // A ZalviRaPublishData payload is tried when no plain tips payload exists. It is held in
        // the same variable, and type 18 below casts it back.
        TipsBoardData tipsBoardData = entity.getDataOf(TipsBoardData.class);
        if (tipsBoardData == null) {
            tipsBoardData = entity.getDataOf(ZalviRaPublishData.class);
        }

        if (tipsBoardData == null) {
            clearTips();
            return;
        }

        // Types 7 and 10 replace the payload's title with a local string. This changes the
        // message's own data object, so later reads of the title see the new text. For type 10, an
        // io type of 0 picks the self text and any other value picks the text naming the sender.
        if (tipsBoardData.getTipsType() == 7) {
            tipsBoardData.setTipsTitle(getContext().getString(R.string.group_chat_client_version_lower));
        } else if (tipsBoardData.getTipsType() == 10) {
            if (entity.getIoType() == 0) {
                tipsBoardData.setTipsTitle(getContext().getString(R.string.message_self_revoke_tips));
            } else {
                tipsBoardData.setTipsTitle(getContext().getString(R.string.message_friend_revoke_tips, entity.getUserName()));
            }
        }

        // A nonzero tips duration is used as the text colour; zero leaves the colour the view
        // already has.
        if (tipsBoardData.getTipsDuration() != 0) {
            contentText.setTextColor(tipsBoardData.getTipsDuration());
        }

        // Base text built from title, content and count. Types 11, 13 and 18 below replace it.
        SpannableStringBuilder colorString = ParseIOSEmoji.getColorString(tipsBoardData.getTipsTitle(), tipsBoardData.getTipsContent(), tipsBoardData.getTipsCount());
        if (tipsBoardData.getTipsType() == 16 || tipsBoardData.getTipsType() == 19 || tipsBoardData.getTipsType() == 17) {
            // Without LinkMovementMethod the text view would not pass touches on to the
            // ClickableSpan.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            final TipsBoardData finalTipsBoardData = tipsBoardData;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Dispatches on the tips type captured when the span was built.
                    switch (finalTipsBoardData.getTipsType()) {
                        case 16:
                            MessageRequest.giveUpRookie(entity.getUserId());
                            break;
                        case 19:
                            LogTraceHelper.logTraceTemp(14);
                            CoupleDetailsUI.start(getContext(), MasterManager.getMasterId(), entity.getUserId());
                            break;
                        case 17:
                            MessageManager.sendSystemNotice(tipsMessage.getUserId(), entity.getUserName());
                            break;
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overrides the default link drawing without calling super, so the span gets
                    // neither an underline nor the link colour.
                    ds.setUnderlineText(false);
                }
            };
            // The span covers the first occurrence of the content inside the title. For example,
            // title "Tap here now" with content "here" gives start 4 and end 8. If the content is
            // absent, indexOf returns -1 and no span is added.
            int start = tipsBoardData.getTipsTitle().indexOf(tipsBoardData.getTipsContent());
            int end = start + tipsBoardData.getTipsContent().length();
            if (start >= 0) {
                colorString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        contentText.setText(colorString);

        // Cleared before the switch so types that set no listener do not keep one from an earlier
        // bind.
        contentText.setOnClickListener(null);
        final TipsBoardData finalTipsBoardData = tipsBoardData;
        switch (tipsBoardData.getTipsType()) {
            case 2:
                contentText.setOnClickListener(v -> onGroupInviteClick(v));
                break;
            case 3:
                contentText.setOnClickListener(v -> onProtocolClick(v));
                break;
            case 4:
                contentText.setOnClickListener(v -> onAddFriendClick(source, v));
                break;
            case 11:
                // Type 11 replaces the coloured text with the bare title, then highlights the
                // keyword and coin matches.
                contentText.setText(highlightKeywords(new SpannableStringBuilder(tipsBoardData.getTipsTitle())));
                break;
            case 12:
                contentText.setOnClickListener(v -> onAccompanyClick(entity, v));
                break;
            case 13:
                SpannableStringBuilder tipsString = ParseIOSEmoji.getColorString(tipsBoardData.getTipsTitle(), tipsBoardData.getTipsContent(), tipsBoardData.getTipsCount());
                contentText.setText(highlightKeywords(tipsString));
                contentText.setOnClickListener(v-> onJoinRoomClick(entity, v));
                break;
            case 18:
                // Type 18 requires the payload to be ZalviRaPublishData. The hall name and
                // duration are formatted into an HTML string, parsed to spans, and then emoji
                // codes are replaced with small images.
                Spanned spanned = Html.fromHtml(getContext().getString(R.string.chat_hall_publish_tips, ((ZalviRaPublishData) finalTipsBoardData).getHallName(), ((ZalviRaPublishData) finalTipsBoardData).getDuration()));
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
                SpannableStringBuilder faceString = ParseIOSEmoji.getContainFaceString(getContext(), spannableStringBuilder, ParseIOSEmoji.EmojiType.SMALL);
                contentText.setText(faceString);
                break;
            case 1:
            case 9:
            case 17:
                break;

            case 21:
                // For type 21 the icon field holds the URL to open; an empty value leaves the tip
                // unclickable.
                if (!"".equals(tipsBoardData.getTipsIcon())) {
                    contentText.setOnClickListener(v -> onUrlClick(finalTipsBoardData, v));
                }
                break;

            default:
                contentText.setOnClickListener(null);
        }
    }

    private void onAddFriendClick(int source, View view) {
        addFriend(tipsMessage.getUserId(), source);
        StatsHelper.onEvent(getContext(), "profile_click_add_friend", "点击资料中添加好友按钮");
    }

    private void onGroupInviteClick(View view) {
        if (tipsMessage instanceof TeamRankData) {
            GroupInviteUI.start(getContext(), ((TeamRankData) tipsMessage).getScore());
        }
    }

    private void onProtocolClick(View view) {
        BrowserUI.startBrowser(getContext(), getContext().getString(R.string.setting_user_protocol_url), false, false, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }

    private void onAccompanyClick(Message2 message, View view) {
        if (NetworkHelper.showNetworkUnavailableIfNeed(getContext())) {
            return;
        }

        MessageRequest.addAccompanyInvite(message.getUserId());
    }

    private void onJoinRoomClick(Message2 message, View view) {
        if (NetworkHelper.showNetworkUnavailableIfNeed(getContext())) {
            return;
        }
        BaseActivity activity = null;
        // Only a BaseActivity context can enter the room; in any other context the tap does
        // nothing beyond the network check.
        if (getContext() instanceof BaseActivity) {
            activity = (BaseActivity) getContext();
        }
        if (activity != null) {
            RoomJoinManager.enterRoomOrSwitch(activity, 31, 0, message.getUserId());
        }
    }

    private void onUrlClick(TipsBoardData tipsData, View view) {
        BrowserUI.startBrowser(getContext(), tipsData.getTipsIcon(), false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }

    /**
     * If a special-friend entry exists, a confirm dialog appears whose OK removes the user from
     * the blacklist through Friends.deleteBlackList. Otherwise the add-friend dialog opens only
     * when the network is available, and a toast shows when it is not.
     */
    private void addFriend(final int userId, int source) {
        if (FriendManager2.getSpecialFriend(userId) == null) {
            if (NetworkHelper.isAvailable(getContext())) {
                FriendManager2.showAddFriendDialog(getContext(), userId, source, false);
            } else {
                AppUtils.showToast(R.string.common_network_unavailable);
            }
        } else {
            new AlertDialogEx.Builder(getContext())
                    .setTitle(R.string.common_prompt)
                    .setMessage(R.string.friends_tip_add_friend_and_del_blacklist)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Friends.deleteBlackList(userId);
                        }
                    }).setNegativeButton(R.string.common_cancel, null)
                    .create().show();
        }
    }

    /**
     * Only the first match of each pattern is coloured, and the coin search runs on the text
     * returned by the first colouring. Any exception is printed and the text built so far is
     * returned.
     */
    private SpannableStringBuilder highlightKeywords(SpannableStringBuilder colorString) {
        try {
            // Matches the literal prefix, then optional digits and a full-width colon. The next
            // pattern matches optional digits before its literal suffix.
            Pattern pattern = Pattern.compile("任务[0-9]*：");
            Pattern coinPattern = Pattern.compile("[0-9]*金币");
            Matcher matcher = pattern.matcher(colorString);
            if (matcher.find()) {
                String spannableString = matcher.group();
                colorString = ParseIOSEmoji.getColorStringEx(colorString, spannableString, 0xFFF23A4B);
            }
            matcher = coinPattern.matcher(colorString);
            if (matcher.find()) {
                String spannableString = matcher.group();
                colorString = ParseIOSEmoji.getColorStringEx(colorString, spannableString, 0xFFF2854C);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return colorString;
    }
}
