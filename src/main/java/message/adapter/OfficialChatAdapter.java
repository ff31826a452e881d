/*
 * Renders the official-account chat list. Each Message2 is sorted into one of eight view types,
 * inflated once with a matching holder cached in the view's tag, and rebound on every getView
 * call. getItemViewType picks the layout from media type, direction and message type, while
 * bindMessage picks the binder from media type and direction, so the two must agree for the holder
 * casts to hold. Taps on bubbles, highlighted text and article rows lead to handleAction, which
 * opens a destination chosen by the action's tid. Long presses on text bubbles open a menu whose
 * choices go back to MessageManager.
 */
package message.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.request.MessageWebApi;

import booter.Router;
import booter.deeplink.DeepLinkRouter;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;

import common.config2.ConfigKey;
import common.image.AvatarOrnamentHelper;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.ui.BrowserUI;
import common.util.UserCardManager;
import common.util.VersionManager;

import friend.FriendHomeUI;

import group.image.GroupImageLoader;

import home.FrameworkUI;
import home.support.ImageSaver;

import java.util.ArrayList;
import java.util.List;

import message.data.ActionData;
import message.data.ArticleData;
import message.data.LongTextAttachmentData;
import message.data.MatchGameData;
import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.TextData;
import message.manager.MessageImageUtils;
import message.manager.MessageManager;
import message.manager.MessageUtils;
import message.widget.MessageLayout;
import message.widget.MessageShareLinkView;
import message.widget.MessageTipsView;

import share.InviteCodeProvider;

import task.MedalUI;

/**
 * 官方聊天消息列表适配器
 */

public class OfficialChatAdapter extends BaseListAdapter {

    private int bubbleOffset;
    private float maxTextWidth;// 文本消息最大宽度
    /**
     * Avatar options are built once in the constructor: fully rounded, with the same fallback
     * drawable while loading and on failure. Both the sender avatar and the match-game avatar use
     * them.
     */
    private ImageOptions imageOptions;
    // viewType
    /* 文本消息 */
    private final static int ITEM_LEFT_MESSAGE = 0;
    private final static int ITEM_RIGHT_MESSAGE = 1;

    /* 图片文本通知消息 */
    private final static int ITEM_PIC_TEXT = 2;

    /* 匹配游戏  */
    private final static int MATCH_GAME = 7;

    /* 图片文本通知消息  单条数据  */
    private final static int ITEM_PIC_TEXT_SINGLE = 5;

    /* 提示消息 */
    private final static int ITEM_TIPS = 3;

    /* 含有链接的文本消息 */
    private final static int ITEM_ACTION = 4;

    /* 图片文本多组数据*/
    private final static int ITEM_PIC_TEXT_MULTI = 6;

    /**
     * Builds the adapter with no initial list; the two-argument constructor does all the setup.
     */
    public OfficialChatAdapter(Context context) {
        this(context, null);
    }

    /**
     * Resource-based sizes and the avatar options are computed here once, so binding a row never
     * rebuilds them.
     */
    public OfficialChatAdapter(Context context, List<Message2> dataList) {
        super(context, dataList);
        // 计算背景尾巴偏移量
        Drawable background = context.getResources().getDrawable(R.drawable.message_normal_bubble_left_normal);
        bubbleOffset = background.getIntrinsicHeight() / 2 - ViewHelper.dp2px(getContext(), 2f);
        maxTextWidth = context.getResources().getDimension(R.dimen.text_message_item_max_width);

        // 头像加载配置
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();

    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to lie between 0 and count minus 1.
        // The type constants run from 0 to 7, so 8 covers all of them, and a new constant above 7
        // needs this count raised too.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in a fixed order: media type first (tips, match game, official article), then
        // direction and message type. So a received 10001 message with media type 11 is still laid
        // out as an article, not as an action. Example: media type 11 carrying an ArticleData
        // gives ITEM_PIC_TEXT_MULTI, and the same media type without one gives
        // ITEM_PIC_TEXT_SINGLE.
        Message2 message = (Message2) getItem(position);
        // 提示消息
        int mediaType = message.getMediaType();
        // Media type -1 maps to the tips layout here, and bindMessage routes it to bindTipsItem
        // together with media type 8.
        if (mediaType == -1 || mediaType == 8) {
            return ITEM_TIPS;
        }
        // 匹配游戏
        if (mediaType == 15) {
            return MATCH_GAME;
        }
        // 官方图片文本消息
        if (mediaType == 11) {
            if (message.getDataOf(ArticleData.class) != null) {
                return ITEM_PIC_TEXT_MULTI;
            } else {
                return ITEM_PIC_TEXT_SINGLE;
            }
        }
        // 普通消息
        if (message.getIoType() == 1) {// 收到的消息
            // Among received messages, only message type 10001 gets the action layout. Any io type
            // other than 1 counts as sent and gets the right-hand bubble.
            if (message.getMsgType() == 10001) {
                return ITEM_ACTION;
            }
            return ITEM_LEFT_MESSAGE;
        } else {// 发出的消息
            return ITEM_RIGHT_MESSAGE;
        }
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getMessageView((Message2) item, position, convertView, parent);
    }

    /**
     * 获取消息视图
     */
    public View getMessageView(Message2 msg, int position, View convertView, ViewGroup parent) {
        BaseHolder itemHolder = null;
        // inflate布局
        int viewType = getItemViewType(position);
        if (convertView == null) {
            switch (viewType) {
                // The two text layouts inflate against the parent without attaching, so their root
                // layout params are kept. The other types inflate with a null root, so the root
                // element's own layout_ attributes are not applied.
                case ITEM_LEFT_MESSAGE:
                    convertView = getLayoutInflater().inflate(R.layout.item_official_chat_message_left, parent, false);
                    itemHolder = new LeftTextHolder(convertView);
                    break;
                case ITEM_RIGHT_MESSAGE:
                    convertView = getLayoutInflater().inflate(R.layout.item_official_chat_message_right, parent, false);
                    itemHolder = new TextHolder(convertView);
                    break;
                case ITEM_PIC_TEXT:
                    convertView = getLayoutInflater().inflate(R.layout.view_message_left_pic_text, null);
                    itemHolder = new PicTextHolder(convertView);
                    break;
                case ITEM_TIPS:
                    convertView = getLayoutInflater().inflate(R.layout.item_message_tips, null);
                    itemHolder = new TipsHolder(convertView);
                    break;
                case ITEM_ACTION:
                    convertView = getLayoutInflater().inflate(R.layout.view_message_action_msg, null);
                    itemHolder = new ActionHolder(convertView);
                    break;
                case ITEM_PIC_TEXT_SINGLE:
                    convertView = getLayoutInflater().inflate(R.layout.view_official_single_pic_text_msg, null);
                    itemHolder = new PicTextSingleHolder(convertView);
                    break;
                case ITEM_PIC_TEXT_MULTI:
                    convertView = getLayoutInflater().inflate(R.layout.view_official_multi_pic_text_msg, null);
                    itemHolder = new PicTextMultiHolder(convertView);
                    break;
                case MATCH_GAME:
                    convertView = getLayoutInflater().inflate(R.layout.view_message_match_game_msg, null);
                    itemHolder = new MatchGameHolder(convertView);
                    break;
                default:
                    break;
            }
            // The holder rides in the view's tag, so a recycled view skips both inflation and the
            // findViewById lookups.
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (BaseHolder) convertView.getTag();
        }

        // 绑定消息
        bindMessage(msg, itemHolder, position);

        return convertView;
    }

    /**
     * 绑定消息
     */
    private void bindMessage(final Message2 msg, final BaseHolder holder, int position) {
        // 日期
        bindDate(holder, msg, position);
        // This must stay in step with getItemViewType, which gave media types -1 and 8 the tips
        // layout; that is what makes the TipsHolder cast hold. The long-click listener is cleared
        // on the tips view, which TipsHolder installs as bubbleView.
        if (msg.getMediaType() == -1 || msg.getMediaType() == 8) {
            bindTipsItem(msg, (TipsHolder) holder);
            holder.bubbleView.setOnLongClickListener(null);
        } else if (msg.getIoType() == 1) {// 收到的消息
            // Any message that is not a tip is routed by direction alone. A received message
            // reaches bindContentItem, which then sorts by holder class.
            bindContentItem(msg, holder, position);
        } else {// 发出的消息
            bindTextItem(msg, holder, position);
        }
    }

    /**
     * 绑定消息类型的列表项
     */
    private void bindTextItem(Message2 msg, BaseHolder holder, int position) {
        // Only right-hand holders are bound here. A sent message that got another layout from its
        // media type ends up with just its date bound.
        if (holder instanceof TextHolder) {
            bindAvatar(msg, holder);
            bindLongClick(msg, holder);
            bindSendState(msg, (TextHolder) holder);
        }
    }

    /**
     * 绑定内容类型的列表项
     */
    private void bindContentItem(Message2 msg, BaseHolder holder, int position) {
        // Subclasses are tested before ActionHolder because PicTextHolder and PicTextSingleHolder
        // extend it. Moving the ActionHolder test up would bind those holders as action messages.
        // A LeftTextHolder matches none of the tests and falls through to bindLongClick. The
        // avatar is bound afterwards for every received type.
        if (holder instanceof PicTextMultiHolder) {
            bindPicTextMulti(msg, (PicTextMultiHolder) holder, position);
        } else if (holder instanceof PicTextSingleHolder) {
            bindPicTextSingle(msg, (PicTextSingleHolder) holder, position);
        } else if (holder instanceof PicTextHolder) {
            bindPicText(msg, (PicTextHolder) holder);
        } else if (holder instanceof ActionHolder){
            bindAction(msg,(ActionHolder)holder);
        } else if (holder instanceof MatchGameHolder) {
            bindMatchGame(msg, (MatchGameHolder) holder);
        } else {
            bindLongClick(msg, holder);
        }
        bindAvatar(msg, holder);
    }

    /**
     * 提示消息
     */
    private void bindTipsItem(Message2 msg, TipsHolder holder) {
        holder.tipsView.bindMessage(msg, 5);
    }

    /**
     * 时间戳
     */
    private void bindDate(BaseHolder holder, Message2 message, int position) {
        // The first row always shows its timestamp. Later rows show one only when more than 5*60 =
        // 300 leave-time units have passed since the previous row. Example: previous 1000 and
        // current 1300 give 300, so the date is hidden; current 1301 gives 301, so it is shown.
        // GONE is set explicitly because a recycled row may still show a date from its last
        // message.
        if (position == 0) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(MessageImageUtils.formatTimestamp(getContext(), message.getLeaveTime()));
            return;
        }
        Message2 last = (Message2) getItem(position - 1);
        long distance = message.getLeaveTime() - last.getLeaveTime();
        if (distance > 5 * 60) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(MessageImageUtils.formatTimestamp(getContext(), message.getLeaveTime()));
        } else {
            holder.dateView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定头像
     */
    private void bindAvatar(final Message2 message, final BaseHolder holder) {
        // Layouts without an R.id.avatar view leave this field null, so avatar binding is skipped
        // for them.
        if (holder.avatar == null) {
            return;
        }
        // Received avatars are fixed drawables: user id 10002 gets the official avatar, and every
        // other sender gets the system-message icon. Sent messages load the current user's avatar
        // and open that user's profile on tap.
        if (message.getIoType() == 1) {
            if (message.getUserId() == 10002) {
                holder.avatar.setImageResource(R.drawable.torvedor_official_avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.icon_message_sys_msg);
            }
        } else {
            AvatarOrnamentHelper.loadAvatar(MasterManager.getMasterId(), holder.avatar, imageOptions);

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendHomeUI.start(getContext(), MasterManager.getMasterId(), 0, 2,getContext().getClass().getSimpleName());
                }
            });
        }
    }

    /**
     * 文本消息 发送状态
     */
    private void bindSendState(final Message2 message, final TextHolder holder) {
        // State 3 is the state for which both this view and showContextMenu offer a resend. The
        // state view shows the failure drawable with its text cleared, and a tap calls
        // resendMessage, which checks the network first. Any other state hides the view, which
        // also removes a failure icon left on a recycled row.
        if (message.getState() == 3) {
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText("");
            holder.stateView.setBackgroundResource(R.drawable.message_send_fail);
            holder.stateView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    resendMessage(message);
                }
            });
        } else {
            holder.stateView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定长按事件及设置单击事件
     */
    private void bindLongClick(final Message2 message, final BaseHolder holder) {
        // A share link takes precedence: if shareLinkView accepts the message, the plain message
        // layout is hidden. Otherwise messageLayout gets its chance. Both long-press handlers
        // return false, so the long press is reported as not consumed.
        if (holder.shareLinkView.bindShareLink(message)) {
            holder.messageLayout.setVisibility(View.GONE);
            holder.shareLinkView.setVisibility(View.VISIBLE);
            holder.shareLinkView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    showContextMenu(holder, message);
                    return false;
                }
            });
        } else if (holder.messageLayout.bindMessage(message)) {
            holder.shareLinkView.setVisibility(View.GONE);
            holder.messageLayout.setVisibility(View.VISIBLE);
            holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    showContextMenu(holder, message);
                    return false;
                }
            });
        }
    }

    private void bindAction(Message2 message, ActionHolder holder) {
        final ActionData action = message.getDataOf(ActionData.class);
        // A non-empty sn becomes a visible title and the body drops from 14 to 13. With no sn the
        // title is hidden and the body goes back to 14.
        if (!TextUtils.isEmpty(action.getSn())) {
            holder.title.setText(action.getSn());
            holder.title.setVisibility(View.VISIBLE);
            holder.content.setTextSize(13);
        } else {
            holder.title.setVisibility(View.GONE);
            holder.content.setTextSize(14);
        }
        TextData textData = message.getDataOf(TextData.class);
        if (textData != null) {
            holder.content.setVisibility(View.VISIBLE);
            SpannableString spanText = new SpannableString(textData.getText());
            final int color = getResources().getColor(R.color.v5_theme_color_light);
            String highlightText = action.getHighlight();
            if (!TextUtils.isEmpty(highlightText)) {
                // The clickable highlight goes on the last occurrence of the highlight string in
                // the body. Example: body "Tap here, then here" with highlight "here" gives start
                // 15 and a span over 15 to 19.
                int start = textData.getText().lastIndexOf(highlightText);
                ClickableSpan highLightSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // The address is tried as a deep link first. Only when DeepLinkRouter does
                        // not handle it does the tap fall back to the tid dispatch in
                        // handleAction.
                        if (!DeepLinkRouter.handleDeepLink(action.getAddr(), getContext())) {
                            handleAction(action);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Keeps the inherited paint setup, then recolours the link in the theme
                        // colour and removes the default underline.
                        super.updateDrawState(ds);
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                };
                // When the highlight is absent from the body, it is appended and the span covers
                // the appended tail. Example: body "Reward sent" (11 characters) with highlight
                // "Open" gives "Reward sentOpen", with the span over 11 to 15.
                if (start != -1) {
                    spanText.setSpan(highLightSpan, start, start + highlightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // 正文不含高亮文本时追加到末尾
                    String fullText = textData.getText() + highlightText;
                    spanText = new SpannableString(fullText);
                    start = fullText.lastIndexOf(highlightText);
                    spanText.setSpan(highLightSpan, start, start + highlightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // LinkMovementMethod is what lets the ClickableSpan receive taps. Without it the
            // highlight would be drawn but would not react.
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            // Clears any compound drawables left on the reused text view before the emoji-parsed
            // text is set.
            holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.content.setText(ParseIOSEmoji.getContainFaceString(getContext(), spanText, ParseIOSEmoji.EmojiType.BIG));
            MessageImageUtils.applyTextStyle(holder.content);
        } else {
            holder.content.setText("");
        }
        // Action rows never show the divider or the detail link, though the message is still
        // stored on detail's tag. The bubble listener reads the action back from the view's tag at
        // tap time instead of capturing it.
        holder.divider.setVisibility(View.GONE);
        holder.detail.setVisibility(View.GONE);
        holder.detail.setTag(message);
        holder.bubbleView.setTag(action);
        holder.bubbleView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ActionData action = (ActionData) v.getTag();
                handleAction(action);
            }
        });
    }

    /**
     * 匹配游戏提示消息
     */
    private void bindMatchGame(final Message2 message, final MatchGameHolder matchHolder) {

        final MatchGameData matchData = message.getDataOf(MatchGameData.class);

        if (matchData != null) {
            // The name comes from the cached user card. When it is empty, a card request goes out
            // and the numeric match id is shown meanwhile. Example: match id 5012 with no cached
            // name shows "[5012]" followed by the system text.
            String userName = UserCardManager.getUserName(matchData.getMatchId());
            if (TextUtils.isEmpty(userName)) {
                UserCardManager.requestCard(matchData.getMatchId(), new Callback<UserCard>() {
                    @Override
                    public void onCallback(int op, int code, UserCard userCard) {
                        onCardLoaded(op, code, userCard);
                    }

                    public void onCardLoaded(int op, int code, final UserCard userCard) {
                        // A code of -1, a null card or an empty name leaves the numeric
                        // placeholder. Otherwise the title is rewritten with the bracketed name,
                        // posted to the UI thread because view changes must happen there.
                        if (code == -1 || userCard == null || TextUtils.isEmpty(userCard.getUserName())) {
                            return;
                        }
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                matchHolder.callTitle.setText("[" + userCard.getUserName() + "]");
                            }
                        });
                    }

                    @Override
                    public void onTimeout(int seq) {

                    }
                });
                userName = String.valueOf(matchData.getMatchId());
            }
            matchHolder.callTitle.setText("[" + userName + "]");
            matchHolder.callTitle.setVisibility(View.VISIBLE);
            matchHolder.callTitle.setTextSize(13);
            // The system text is appended as a white span after the bracketed name, so only that
            // part is recoloured.
            SpannableString spanText = new SpannableString(getString(R.string.match_game_sys_msg));
            spanText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            matchHolder.callTitle.append(spanText);
        } else {
            matchHolder.callTitle.setVisibility(View.GONE);
            matchHolder.callTitle.setTextSize(13);
        }
        // The avatar and tap-to-profile are set only for a non-zero match id. With id 0 or no
        // match data, the avatar is hidden.
        if (matchData != null && matchData.getMatchId() != 0) {
            AvatarOrnamentHelper.loadAvatar(matchData.getMatchId(), matchHolder.userAvatar, imageOptions);
            matchHolder.userAvatar.setVisibility(View.VISIBLE);
            matchHolder.bubbleView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    FriendHomeUI.start(getContext(), matchData.getMatchId(), 19, 2,getContext().getClass().getSimpleName());
                }
            });
        } else {
            matchHolder.userAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * 图片+文本消息
     */
    private void bindPicText(final Message2 message, final PicTextHolder holder) {
        // Title and body are looked up with findData using 1 and 2. When a title is present the
        // body drops to 13, and without one it goes back to 14.
        final TextData title = message.findData(TextData.class, 1);
        if (title != null) {
            holder.title.setText(title.getText());
            holder.title.setVisibility(View.VISIBLE);
            holder.content.setTextSize(13);
        } else {
            holder.title.setVisibility(View.GONE);
            holder.content.setTextSize(14);
        }
        final TextData content = message.findData(TextData.class, 2);
        if (content != null) {
            holder.content.setText(content.getText());
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        PictureAttachmentData attachment = message.getDataOf(PictureAttachmentData.class);
        if (attachment != null) {
            holder.image.setVisibility(View.VISIBLE);
            // The banner image rounds only its top two corners, by 6 dp, and leaves the bottom
            // corners square.
            ImageOptions.Builder builder = createBannerOptions();
            int radius = ViewHelper.dp2px(getContext(), 6f);
            builder.isRounded(true);
            builder.RoundedType(ImageOptions.RoundedType.Corner);
            builder.setRoundedRadius(radius, radius, 0, 0);
            GroupImageLoader.displayAttachmentWithFallback(attachment, holder.image, builder.build());
        } else {
            holder.image.setVisibility(View.GONE);
        }
        final ActionData action = message.getDataOf(ActionData.class);
        if (action != null) {
            // Tids 1 and 4 lead to browser pages in handleAction. For those tids, the divider and
            // the detail link appear only when the action has an address.
            if (action.getTid() == 1 || action.getTid() == 4) {
                // 分享
                if (!TextUtils.isEmpty(action.getAddr())) {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.detail.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                    holder.detail.setVisibility(View.GONE);
                }
            }
            // The image and the bubble both read the action back from their view tag and pass it
            // to handleAction. A null action there does nothing.
            holder.image.setTag(action);
            holder.image.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    ActionData action = (ActionData) v.getTag();
                    handleAction(action);
                }

            });
        } else {
            holder.divider.setVisibility(View.GONE);
            holder.detail.setVisibility(View.GONE);
        }
        // The message goes on detail's tag and the action, possibly null, goes on the bubble's
        // tag, so the listener can read it at tap time.
        holder.detail.setTag(message);
        holder.bubbleView.setTag(action);
        holder.bubbleView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                ActionData action = (ActionData) v.getTag();
                handleAction(action);
            }

        });
    }

    /**
     * 设置官方圖片文本消息样式(单条数据)
     */
    private void bindPicTextSingle(final Message2 message, final PicTextSingleHolder holder, final int position) {
        // The body and its arrow are shown or hidden together.
        TextData content = message.findData(TextData.class, 1);
        if (content != null) {
            holder.content.setText(content.getText());
            holder.content.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
        }

        PictureAttachmentData attachment = message.getDataOf(PictureAttachmentData.class);
        if (attachment != null) {
            holder.image.setVisibility(View.VISIBLE);
            // The image's tag holds the message itself, not the action; only the bubble carries
            // the action.
            holder.image.setTag(message);
            ImageOptions.Builder builder = createBannerOptions();
            int radius = ViewHelper.dp2px(getContext(), 6f);
            builder.isRounded(true);
            builder.RoundedType(ImageOptions.RoundedType.Corner);
            builder.setRoundedRadius(radius, radius, 0, 0);
            builder.RoundedType(ImageOptions.RoundedType.Corner);
            GroupImageLoader.displayAttachmentWithFallback(attachment, holder.image, builder.build());
        } else {
            holder.image.setVisibility(View.GONE);
        }
        final ActionData action = message.getDataOf(ActionData.class);
        // The action is null when the message carries none. handleAction returns at once in that
        // case, so the bubble tap does nothing.
        holder.bubbleView.setTag(action);
        holder.bubbleView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ActionData action = (ActionData) v.getTag();
                handleAction(action);
            }

        });
    }

    /**
     * 设置图片文本消息样式(多条数据数据)
     */
    private void bindPicTextMulti(final Message2 message, final PicTextMultiHolder holder, final int position) {
        // The header banner uses the message's picture attachment. Its web path is also the base
        // for each article thumbnail below.
        PictureAttachmentData attachment = message.getDataOf(PictureAttachmentData.class);
        if (attachment != null) {
            ImageOptions.Builder builder = createBannerOptions();
            int radius = ViewHelper.dp2px(getContext(), 6f);
            builder.isRounded(true);
            builder.RoundedType(ImageOptions.RoundedType.Corner);
            builder.setRoundedRadius(radius, radius, 0, 0);
            builder.RoundedType(ImageOptions.RoundedType.Corner);
            GroupImageLoader.displayAttachmentWithFallback(attachment, holder.image, builder.build());
        }

        final TextData title = message.findData(TextData.class, 1);
        if (title != null) {
            holder.title.setText(title.getText());
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        // The article rows are rebuilt from scratch on every bind. removeAllViews is needed
        // because a recycled holder still holds the rows of its previous message.
        List<ArticleData> articles = message.getDataListOf(ArticleData.class);
        holder.itemLayout.removeAllViews();
        for (int i = 0; i < articles.size(); i++) {
            ArticleData articleData = articles.get(i);
            View view = View.inflate(getContext(), R.layout.item_official_msg_article_pic, null);
            View line = view.findViewById(R.id.article_line);
            LinearLayout.LayoutParams lineLayoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
            View layout = view.findViewById(R.id.article_lay);
            TextView content = (TextView) view.findViewById(R.id.article_title);
            RecyclingImageView image = (RecyclingImageView) view.findViewById(R.id.article_image);
            ImageView arrow = (ImageView) view.findViewById(R.id.article_arrow);
            // Only rows after the first show the separator line view.
            if (i == 0) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            String attachUrl = null;
            if (attachment != null) {
                attachUrl = attachment.getWebPath();
            }
            // A thumbnail needs both the article's footer and the banner's web path, which
            // MessageWebApi.getThumbnailUrl combines. If either is missing, the row shows an arrow
            // and the line gets no right margin. Otherwise the line's right margin becomes 74 dp
            // and the thumbnail shows with all four corners rounded by 6 dp.
            if (TextUtils.isEmpty(articleData.getFooter()) || TextUtils.isEmpty(attachUrl)) {
                lineLayoutParams.rightMargin = 0;
                arrow.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
            } else {
                lineLayoutParams.rightMargin = ViewHelper.dp2px(getContext(), 74f);
                String thumbnailUrl = MessageWebApi.getThumbnailUrl(attachUrl, articleData.getFooter());
                arrow.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                ImageOptions.Builder builder = createBannerOptions();
                int radius = ViewHelper.dp2px(getContext(), 6f);
                builder.isRounded(true);
                builder.RoundedType(ImageOptions.RoundedType.Corner);
                builder.setRoundedRadius(radius, radius, radius, radius);
                GroupImageLoader.displayUrlWithOptions(thumbnailUrl, image, builder.build());
            }
            line.setLayoutParams(lineLayoutParams);
            content.setText(articleData.getAuthorName());
            // The row's tag is the article's author value, which the click handler casts to
            // ActionData and passes to handleAction.
            layout.setTag(articleData.getAuthor());

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionData action = (ActionData) v.getTag();
                    handleAction(action);
                }
            });
            layout.setLongClickable(false);
            // Only the last row gets the bottom background drawable; earlier rows keep the
            // background from the inflated layout.
            if (i + 1 == articles.size()) {
                layout.setBackgroundResource(R.drawable.bg_official_pic_text_msg_item_bottom);
            }
            holder.itemLayout.addView(view);
        }
        // The bubble's action comes from the message itself, separate from the per-row actions.
        holder.bubbleView.setTag(message.getDataOf(ActionData.class));
        holder.bubbleView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ActionData action = (ActionData) v.getTag();
                handleAction(action);
            }

        });
    }

    /**
     * Returns a fresh builder on each call, so the rounding each caller adds does not carry over
     * to other images. Loading is asynchronous, the view is reset first, and the same default
     * banner shows while loading and on failure.
     */
    private static ImageOptions.Builder createBannerOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isProcessAsync(true);
        builder.isResetView(true);
        builder.showImageOnFail(R.drawable.ic_official_banner_default);
        builder.showImageOnLoading(R.drawable.ic_official_banner_default);
        return builder;
    }

    /**
     * Dispatches on the action's tid; a null action or a tid not listed here does nothing.
     * Addresses that must be numeric are parsed, and a NumberFormatException is printed and
     * swallowed, so a bad address turns the tap into a no-op.
     */
    private void handleAction(ActionData action) {
        if (action == null) return;
        final String addr = action.getAddr();
        switch (action.getTid()) {
            case 2:
                // As in case 3, a non-numeric address is logged and the tap is ignored.
                try {
                    // The context is cast to Activity here, so the adapter must be created with an
                    // activity context for tid 2 to work.
                    FriendHomeUI.start((Activity) getContext(), Integer.parseInt(addr), 19, 2, getContext().getClass().getSimpleName());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                openBrowser(addr);
                break;
            case 1:
                String inviteCode;
                try {
                    // Tid 1 holds an encoded address. If decoding throws, the break skips
                    // openBrowser and no page opens.
                    inviteCode = InviteCodeProvider.decode(addr);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                openBrowser(inviteCode);
                break;
            case 3:
                try {
                    // Tid 3 treats the address as a user id and starts a call through callUser,
                    // which may still refuse because of network or phone state.
                    int userId = Integer.parseInt(addr);
                    callUser(userId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case -1://定位到我的勋章
                MedalUI.start(getContext(), MasterManager.getMasterId());
                break;
            case 8://礼包
                // The gift page base comes from server config, and an empty value skips this case.
                // Example: base "G" with user id 123 and address 77 gives
                // "G?ywuserid=123&pack_id=77".
                String giftUrl = ConfigKey.getString(ConfigKey.SERVER_UPDATE_GIFT_URL, "");
                if (!TextUtils.isEmpty(giftUrl)) {
                    giftUrl = String.format(giftUrl + "?ywuserid=%s&pack_id=%s", String.valueOf(MasterManager.getMasterId()), addr);
                    openBrowser(giftUrl);
                }
                break;
            case 5:
                // Tid 5 starts the main framework screen, with the intent wrapped by Router first.
                Intent intent = Router.wrapIntent(getContext(), new Intent(getContext(), FrameworkUI.class), true);
                getContext().startActivity(intent);
                break;
        }
    }

    private void openBrowser(String url) {
        // Every browser open passes through ImageSaver.appendFromParam with 3. BrowserUI also gets
        // the current user's id and whether that id is a group user id.
        BrowserUI.startBrowser(getContext(), ImageSaver.appendFromParam(url, 3), false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }

    private void callUser(int userId) {
        // The context must be a BaseActivity. Checks run in order and stop at the first failure:
        // no network (the activity shows its own notice), user not online, or the phone already in
        // a system call. Only when all three pass is a room join requested with JoinRoom(userId,
        // 5).
        BaseActivity activity = (BaseActivity) this.getContext();
        if (activity.showNetworkUnavailableIfNeed()) {
            return;
        }
        if (!MasterManager.isUserOnline()) {
            activity.showToast(R.string.common_network_poor);
            return;
        }
        if (PhoneHelper.isSystemCalling(activity)) {
            activity.showToast(R.string.message_sys_tel_be_used);
            return;
        }
        RoomJoinManager.requestJoinRoom(activity, new JoinRoom(userId, 5));
    }

    private void showContextMenu(final BaseHolder holder, final Message2 message) {

        // 菜单
        List<String> menuItems = new ArrayList<>();
        // 删除消息
        menuItems.add(getContext().getString(R.string.common_delete));
        // 复制文本
        if ((message.getDataOf(TextData.class) != null) || (message.getDataOf(LongTextAttachmentData.class) != null)) {
            menuItems.add(getContext().getString(R.string.common_copy));
        }
        // 重发消息
        if (message.getIoType() == 0 && message.getState() == 3 && !MessageManager.isSending(message.getSeqId())) {
            // Resend is offered only for an outgoing message (io type 0) in state 3 that
            // MessageManager is not already sending, so a retry in progress cannot be started
            // again from the menu.
            menuItems.add(getContext().getString(R.string.common_resend));
        }
        // 其它菜单
        menuItems.addAll(holder.messageLayout.getContextMenuItem());

        // 显示菜单
        final String[] actions = new String[menuItems.size()];
        menuItems.toArray(actions);
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
        builder.setTitle(R.string.common_please_select);
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // Choices are matched by label text. Any item from getContextMenuItem must
                // therefore differ from the delete, copy and resend labels to reach
                // handleContextMenuItem.
                if (actions[position].equals(getContext().getString(R.string.common_delete))) {// Delete message
                    MessageManager.deleteMessage(message);
                } else if (actions[position].equals(getContext().getString(R.string.common_copy))) {// Copy text
                    MessageUtils.copyMessageText(getContext(), message);
                } else if (actions[position].equals(getContext().getString(R.string.common_resend))) {// Resend
                    resendMessage(message);
                } else {
                    holder.messageLayout.handleContextMenuItem(actions[position]);
                }
            }
        });

        AlertDialog dialog = builder.create();
        // The dialog closes on back or on a touch outside, without any choice being made.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    private void resendMessage(Message2 message) {
        // Connectivity is checked before online status, each with its own toast, and
        // MessageManager resends only when both pass. The context must be a BaseActivity for the
        // toast calls.
        if (!NetworkHelper.isConnected(getContext())) {
            ((BaseActivity) getContext()).showToast(R.string.common_network_unavailable);
        } else if (!MasterManager.isUserOnline()) {
            ((BaseActivity) getContext()).showToast(R.string.common_network_error);
        } else {
            MessageManager.resendMessage(message);
        }
    }

    /**
     * 文本（左）
     */
    private static class LeftTextHolder extends BaseHolder {

        public LeftTextHolder(View root) {
            super(root);
            // The left layout's R.id.layout_bubble view must be a MessageLayout, because it is
            // cast and used as the message layout.
            this.messageLayout = (MessageLayout) bubbleView;
        }
    }

    /**
     * 文本（右）
     */
    private static class TextHolder extends BaseHolder {

        TextView stateView;// 消息发送状态

        public TextHolder(View root) {
            super(root);
            this.messageLayout = (MessageLayout) bubbleView;
            // In the right-hand layout, the bubble also doubles as the message layout. stateView
            // is the failure marker that bindSendState shows and hides.
            stateView = (TextView) root.findViewById(R.id.text_state);
        }
    }

    /**
     * ViewHolder基类
     */
    private static class BaseHolder {

        TextView dateView;          // 日期
        MessageLayout messageLayout;// 消息布局
        View bubbleView;            // 背景布局
        RecyclingImageView avatar;// 头像
        MessageShareLinkView shareLinkView;// 链接

        /**
         * Looks up the views shared by every layout; an id absent from a layout leaves its field
         * null, which bindAvatar checks for avatar. messageLayout is not set here, so only the
         * text holders fill it.
         */
        public BaseHolder(View root) {
            dateView = (TextView) root.findViewById(R.id.text_date);
            bubbleView = root.findViewById(R.id.layout_bubble);
            avatar = (RecyclingImageView) root.findViewById(R.id.avatar);
            shareLinkView = (MessageShareLinkView) root.findViewById(R.id.layout_share);
        }
    }

    /**
     * 图片+文本
     */
    private static class PicTextHolder extends ActionHolder {

        RecyclingImageView image;  // 图片附件

        public PicTextHolder(View root) {
            super(root);
            // Runs after ActionHolder's lookups and replaces them with the picture-text ids, so
            // the inherited title, content, detail and divider fields point into this layout.
            title = (TextView) root.findViewById(R.id.message_pic_text_title);            // 标题
            content = (TextView) root.findViewById(R.id.message_pic_text_content);        // 内容
            detail = (TextView) root.findViewById(R.id.message_pic_text_detail);          // 查看详情
            image = (RecyclingImageView) root.findViewById(R.id.message_pic_text_image);  // 图片附件
            divider = root.findViewById(R.id.divider_line);                               // 分割线
        }
    }


    private static class ActionHolder extends BaseHolder {
        TextView title;    // 标题
        TextView content;  // 内容
        TextView detail;   // 查看详情
        View divider;      // 分割线

        public ActionHolder(View root) {
            super(root);
            title = (TextView) root.findViewById(R.id.message_action_title);            // 标题
            content = (TextView) root.findViewById(R.id.message_action_content);        // 内容
            detail = (TextView) root.findViewById(R.id.message_action_detail);          // 查看详情
            divider = root.findViewById(R.id.divider_line);                               // 分割线
        }
    }

    /**
     * 提示
     */
    private static class TipsHolder extends BaseHolder {

        MessageTipsView tipsView;

        public TipsHolder(View root) {
            super(root);
            tipsView = (MessageTipsView) root.findViewById(R.id.item_tips_view);
            // bubbleView is replaced by the tips view, so the long-click clearing in bindMessage
            // acts on it.
            bubbleView = tipsView;
        }
    }

    /**
     * 图片文本通知多组数据
     */
    private static class PicTextMultiHolder extends BaseHolder {

        TextView title;                  // 提示
        RecyclingImageView image;        // 图片
        /**
         * itemLayout holds the per-article rows that bindPicTextMulti removes and re-adds on every
         * bind.
         */
        LinearLayout itemLayout;         // 列表布局
        ViewGroup picLayout;             // 图片布局

        public PicTextMultiHolder(View root) {
            super(root);
            title = (TextView) root.findViewById(R.id.message_pic_text_title); // 标题
            image = (RecyclingImageView) root.findViewById(R.id.message_pic_text_image);
            itemLayout = (LinearLayout) root.findViewById(R.id.item_layout);
            picLayout = (ViewGroup) root.findViewById(R.id.pic_layout);
        }
    }

    /*  图片文本消息 单条数据类型 */
    private static class PicTextSingleHolder extends ActionHolder {
        RecyclingImageView image;  // 图片附件
        ImageView arrow;

        public PicTextSingleHolder(View root) {
            super(root);
            // Only content is replaced with the picture-text id. title, detail and divider keep
            // the ids ActionHolder looked up.
            content = (TextView) root.findViewById(R.id.message_pic_text_content);        // 内容
            image = (RecyclingImageView) root.findViewById(R.id.message_pic_text_image);  // 图片附件
            arrow = (ImageView) root.findViewById(R.id.message_pic_arrow);
        }
    }

    /*  匹配游戏视图类型 */
    private static class MatchGameHolder extends BaseHolder {
        RecyclingImageView userAvatar;
        TextView callTitle;

        public MatchGameHolder(View root) {
            super(root);
            userAvatar = (RecyclingImageView) root.findViewById(R.id.userAvatar);
            callTitle = (TextView) root.findViewById(R.id.message_match_game_call_title);            // 呼叫
        }
    }

}
