/*
 * Turns a Message2 into the short text shown in a message list row. getPreview uses the message's
 * own description when it is non-empty. Otherwise it picks text by media type, falling back to one
 * shared resource string for unlisted types or any NullPointerException, and then runs the result
 * through the emoji parser. getPreviewWithSender builds the prefix separately: a tinted failure
 * label for messages with ioType 0 and state 3 that their manager does not report as sending, plus
 * the sender name for TeamRankData instances. Every method is static and keeps no state.
 */
package message.list;

import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.util.UserCardManager;

import friend.manager.FriendManager2;
import gift.manager.GiftCache;
import gift.model.GiftProfile;
import group.chat.GroupChatManager;
import message.data.CallRecordData;
import message.data.GiftChatData;
import message.data.GiftGrabData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.MatchGameData;
import message.data.MomentPushData;
import message.data.PetAdoptionData;
import message.data.ShareLinkData;
import message.data.ShareMomentData;
import message.data.TeamRankData;
import message.data.TextData;
import message.data.TipsBoardData;
import message.data.TutorMessageData;
import message.manager.MessageManager;

/**
 * 消息列表消息预览
 */

public class MessagePreview {

    /**
     * 获取预览内容，但该方法并不包含会话名称和失败标签，这两项请使用 {@link MessagePreview#getPreviewWithSender(Message2)}获取
     */
    public static CharSequence getPreview(final Message2 message, final MessageListItem item) {
        // 如果消息为 null，预览返回空
        if (message == null) {
            // A null message returns an empty string directly, skipping the emoji pass.
            return "";
        }
        // TextUtils.isEmpty treats null and empty alike, so only then does the media type choose
        // the text.
        CharSequence preview = message.getDescription();
        if (TextUtils.isEmpty(preview)) {
            // Any NullPointerException thrown inside the switch, for example from a getDataOf
            // result that is null, lands in the catch below and yields the fallback string.
            try {
                switch (message.getMediaType()) {
                    case 0:
                        // Case 0 shows the link title when ShareLinkData is attached, and
                        // otherwise the TextData text.
                        ShareLinkData shareLinkData = message.getDataOf(ShareLinkData.class);
                        if (shareLinkData != null) {
                            preview = shareLinkData.getLinkTitle();
                        } else {
                            TextData nativeData = message.getDataOf(TextData.class);
                            preview = nativeData.getText();
                        }
                        break;
                    case 1:
                    case 31:
                        // Several media types map to fixed bracketed literals, which bypass string
                        // resources and are not localized.
                        preview = "[语音]";
                        break;
                    case 2:
                    case 27:
                        preview = "[图片]";
                        break;
                    case 11:
                        // 优先取附带的文字，没有则显示为图片
                        TextData firstTextData = message.findData(TextData.class, 1);
                        if (firstTextData != null) {
                            preview = firstTextData.getText();
                            break;
                        }
                        TextData secondTextData = message.findData(TextData.class, 2);
                        if (secondTextData != null) {
                            preview = secondTextData.getText();
                            break;
                        }
                        preview = "[图片]";
                        break;
                    case 3:
                        // A missing LongTextAttachmentData throws here and falls back through the
                        // catch.
                        preview = message.getDataOf(LongTextAttachmentData.class).getText();
                        break;
                    case 4:
                        preview = "[动态表情]";
                        break;
                    case 13:
                        // TextUtils.concat joins the prefix resource and the sender-formatted tip,
                        // keeping any spans either one carries.
                        preview = TextUtils.concat(AppUtils.getContext().getString(R.string.gift_spread_pending_tips_prefix),
                                AppUtils.getContext().getString(R.string.gift_spread_pending_tips, message.getUserName()));
                        break;
                    case 16:
                        ShareMomentData shareMomentData = message.getDataOf(ShareMomentData.class);
                        if (shareMomentData == null) {
                            preview = "[动态]";
                        } else {
                            // getMomentCount chooses the label: 2, 3 and 4 share one, 6 and 10
                            // share a second, and any other value, for example 1, gets the third.
                            // Without ShareMomentData a fourth label is used.
                            int momentType = shareMomentData.getMomentCount();
                            if (momentType == 4 || momentType == 2 || momentType == 3) {
                                preview = "[分享录音动态]";
                            } else if (momentType == 6 || momentType == 10) {
                                preview = "[分享视频动态]";
                            } else {
                                preview = "[分享图文动态]";
                            }
                        }
                        break;
                    case 18:
                        GiftChatData giftChatData = message.getDataOf(GiftChatData.class);
                        // The gift name comes from GiftCache by product id, or from a generic
                        // resource when the cache has no entry.
                        GiftProfile prop = GiftCache.getProp(giftChatData.getProductId());
                        String giftName = prop != null ? prop.getName() : AppUtils.getContext().getString(R.string.message_chat_gift_tips);
                        // If the master gave the gift, the receiver's name fills the giver
                        // template. If the master received it, the giver's name fills the receiver
                        // template. If neither id matches, preview keeps the empty description.
                        if (giftChatData.getGiverId() == MasterManager.getMasterId()) {
                            String userName = FriendManager2.getUserName(giftChatData.getReceiverId());
                            preview = AppUtils.getContext().getString(R.string.message_chat_gift_giver_tips, userName, giftName);
                        } else if (giftChatData.getReceiverId() == MasterManager.getMasterId()) {
                            String userName = FriendManager2.getUserName(giftChatData.getGiverId());
                            preview = AppUtils.getContext().getString(R.string.message_chat_gift_receiver_tips, userName, giftName);
                        }
                        break;
                    case 1005:
                        // MasterManager.isMaster on the gift id picks the give or receive
                        // template, and both are filled with the gift name and gift message.
                        // Without the data, preview stays empty.
                        if (message.hasData(GiftGrabData.class)) {
                            GiftGrabData giftGrabData = message.getDataOf(GiftGrabData.class);
                            if (giftGrabData != null) {
                                if (MasterManager.isMaster(giftGrabData.getGiftId())) {
                                    preview = AppUtils.getContext().getString(R.string.pet_give_message_pending_give, giftGrabData.getGiftName(), giftGrabData.getGiftMessage());
                                } else {
                                    preview = AppUtils.getContext().getString(R.string.pet_give_message_pending_receive, giftGrabData.getGiftName(), giftGrabData.getGiftMessage());
                                }
                            }
                        }

                        break;
                    case 1006:
                    case 1010:
                        preview = AppUtils.getContext().getString(R.string.gift_notify);
                        break;
                    case 24:
                        CallRecordData callRecordData = message.getDataOf(CallRecordData.class);
                        // The fixed prefix is concatenated with CallRecordData's display text. A
                        // missing record falls back through the catch.
                        preview = "[语玩电话] " + callRecordData.getDisplayText();
                        break;
                    case 6:
                        preview = "[视频]";
                        break;
                    case 26:
                        preview = "[个性装扮礼物]";
                        break;
                    case 28:
                        MomentPushData momentPushData = message.getDataOf(MomentPushData.class);
                        preview = AppUtils.getContext().getString(R.string.moment_push_tips);
                        break;
                    case 25:
                        ShareLinkData linkData = message.getDataOf(ShareLinkData.class);
                        // Unlike case 0, there is no TextData alternative here, so a missing
                        // ShareLinkData ends in the fallback string.
                        preview = linkData.getLinkTitle();
                        break;
                    case 15:
                        MatchGameData matchGameData = message.getDataOf(MatchGameData.class);
                        if (matchGameData != null) {
                            String name = UserCardManager.getUserName(matchGameData.getMatchId());
                            if (TextUtils.isEmpty(name)) {
                                // 名片到达后刷新该列表项
                                UserCardManager.requestCard(matchGameData.getMatchId(), new Callback() {
                                    @Override
                                    public void onCallback(int requestType, int result, Object object) {
                                        UserCard card = (UserCard) object;
                                        // notifyChanged fires only when the result is not -1, the
                                        // card's user id equals the match id, and the card has a
                                        // non-empty name. The listener can then request the
                                        // preview again.
                                        if (result != -1) {
                                            if (card != null && card.getUserId() == matchGameData.getMatchId()) {
                                                if (!TextUtils.isEmpty(card.getUserName())) {
                                                    item.notifyChanged();
                                                }

                                            }

                                        }

                                    }

                                    @Override
                                    public void onTimeout(int requestType) {
                                    }
                                });
                                // Until a name is known, the same template is filled with the
                                // match id as a decimal string.
                                preview = AppUtils.getContext().getString(R.string.match_game_spread_pending_tips_prefix, String.valueOf(matchGameData.getMatchId()));

                            } else {
                                preview = AppUtils.getContext().getString(R.string.match_game_spread_pending_tips_prefix, name);
                            }
                        }
                        break;
                    case 23:
                        // Cases 23 and 19 format their invite templates with the sender name taken
                        // from the message itself.
                        preview = AppUtils.getContext().getString(R.string.draw_guess_chat_invite_tips, message.getUserName());
                        break;
                    case 19:
                        preview = AppUtils.getContext().getString(R.string.werewolf_chat_invite_tips, message.getUserName());
                        break;
                    case 1004:
                        if (message.hasData(PetAdoptionData.class)) {
                            PetAdoptionData petAdoptionData = message.getDataOf(PetAdoptionData.class);
                            if (petAdoptionData != null) {
                                // Case 1004 fills the adoption template with the pet name. Without
                                // PetAdoptionData, preview stays empty.
                                preview = AppUtils.getContext().getString(R.string.pet_adoption_message, petAdoptionData.getPetName());
                            }
                        }
                        break;
                    case 17:
                        // ioType 0 picks the self-revoke template with no name. Any other ioType
                        // formats the friend template with the sender name.
                        if (message.getIoType() == 0) {
                            preview = AppUtils.getContext().getString(R.string.message_self_revoke_tips);
                        } else {
                            preview = AppUtils.getContext().getString(R.string.message_friend_revoke_tips, message.getUserName());
                        }
                        break;
                    case 30:
                        preview = AppUtils.getContext().getString(R.string.dialog_room_pet_divination_info_title);
                        break;
                    case 29:
                        preview = "[表情]";
                        break;
                    case 1201:
                        TipsBoardData tipsBoardData = message.getDataOf(TipsBoardData.class);
                        preview = tipsBoardData.getTipsTitle();
                        break;
                    case 8:
                    case 1203:
                        // This reuses the tipsBoardData variable declared in case 1201, because
                        // all cases share one switch scope. It is assigned afresh here, so case
                        // 1201 need not have run.
                        tipsBoardData = message.getDataOf(TipsBoardData.class);
                        // tipsType 7 shows the same string as the default branch. Any other type
                        // shows the tips title.
                        if (tipsBoardData.getTipsType() == 7) {
                            preview = AppUtils.getContext().getString(R.string.group_chat_client_version_lower);
                        } else {
                            preview = tipsBoardData.getTipsTitle();
                        }
                        break;
                    case 1200:
                        preview = AppUtils.getContext().getString(R.string.cp_want_you_to_be_my_cp);
                        break;
                    case 1012:
                        preview = message.getDataOf(TutorMessageData.class).getTitle();
                        break;
                    case 1002:
                    case 1007:
                    case 1008:
                    case 1009:
                        // The task_apprentice resource, a space and the tutor title are joined by
                        // plain string concatenation, so the result carries no spans.
                        preview = AppUtils.getContext().getString(R.string.task_apprentice) + " " + message.getDataOf(TutorMessageData.class).getTitle();
                        break;
                    case 1013:
                        // This literal is not a resource, so it reads the same in every locale.
                        preview = "邀请你成为Ta的徒弟";
                        break;
                    default:
                        // Any media type not listed here gets the same string the catch uses.
                        preview = AppUtils.getContext().getString(R.string.group_chat_client_version_lower);
                        break;

                }
            } catch (NullPointerException e) {
                // The stack trace is printed and the preview replaced, so the exception does not
                // reach the caller.
                e.printStackTrace();
                preview = AppUtils.getContext().getString(R.string.group_chat_client_version_lower);
            }
        }
        // Every path past the null check, including the description, goes through ParseIOSEmoji
        // with the SMALL type. An empty preview left by cases 15, 18, 1004 or 1005 goes through as
        // well.
        return ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), preview, ParseIOSEmoji.EmojiType.SMALL);
    }

    /**
     * 获取预览前缀（失败标签，群消息另带发送者名称）
     */
    public static CharSequence getPreviewWithSender(Message2 message) {
        // The result starts as the failure prefix, which is empty unless ioType is 0, state is 3
        // and the message is not sending.
        CharSequence result = getSendFailurePrefix(message);
        // Only TeamRankData instances get the sender name and a colon appended. Media type 13 is
        // excluded, and its getPreview text already contains the sender name.
        if (message instanceof TeamRankData && message.getMediaType() != 13) {
            result = TextUtils.concat(result, message.getUserName(), ":");
        }
        return result;
    }

    /**
     * 获取发送失败标签，正在重发时返回空
     */
    private static CharSequence getSendFailurePrefix(Message2 message) {
        CharSequence result = "";
        // Both conditions must hold, ioType 0 and state 3; any other combination returns an empty
        // prefix.
        if (message.getIoType() == 0 && message.getState() == 3) {
            if (message instanceof TeamRankData) {
                // TeamRankData messages ask GroupChatManager whether the seq id is still sending,
                // and others ask MessageManager. While sending, the prefix is empty instead of the
                // failure label.
                result = GroupChatManager.isSending(message.getSeqId()) ? "" : MessagePreview.getFailedLabel();
            } else {
                result = MessageManager.isSending(message.getSeqId()) ? "" : MessagePreview.getFailedLabel();
            }
        }
        return result;
    }

    /**
     * 获取失败标签
     */
    private static CharSequence getFailedLabel() {
        // Wraps the common_failed string in square brackets before tinting, so the label reads as
        // one bracketed tag.
        return applyThemeTint("[" + AppUtils.getContext().getString(R.string.common_failed) + "]");
    }

    /**
     * 使用主题色着色
     */
    private static CharSequence applyThemeTint(CharSequence template) {
        // The theme color comes from Resources.getColor using the application context, and
        // TextHelper.tint applies it to the template.
        return TextHelper.tint(template, AppUtils.getContext().getResources().getColor(R.color.v5_theme_color));
    }

}
