/*
 * Renders a chat room's message list in a RecyclerView. getItemViewType maps each BadgeData's
 * message type, and for ordinary messages its ioType, to one of ten view-type ints.
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder hands each row to a bind
 * method chosen by holder class. Left and right chat bubbles share BaseMessageHolder and one bind
 * sequence: time, avatar, magic effect, gift packet, then MessageLayout for ordinary content.
 * Long-pressing builds a dialog menu whose labels are matched back to actions by their text, and
 * roomUserId gates the owner-only entries.
 */
package chatroom.daodao.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.image.AvatarOrnamentHelper;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.config2.ConfigKey;
import common.ui.BaseActivity;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import widget.adapter.DiffableListAdapter;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import gift.SendGiftUI;
import gift.image.GiftImageLoader;
import gift.manager.GiftCache;
import gift.model.GiftConstants;
import gift.redenvelop.util.RedEnvelopUtils;
import gift.spreadgift.SpreadGiftResultUI;
import gift.spreadgift.SpreadGiftSetUI;

import home.support.ProfileTypeMapper;

import java.util.ArrayList;
import java.util.List;

import api.cpp.request.GiftRequest;
import chatroom.accompanyroom.model.AccompanyItemInfo;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.model.MagicInfo;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.daodao.message.GiftInfoMessage;
import chatroom.daodao.message.GiftMessage;
import chatroom.daodao.message.PetDivinationMessage;
import chatroom.daodao.message.RoomMessage;
import chatroom.magic.animation.MagicAnimationLoader;
import pet.manager.PetResManager;

import message.data.BadgeData;
import message.data.GiftGrabData;
import message.data.GiftGrabData2;
import message.data.GiftNotifyData;
import message.data.GiftSpreadData;
import message.data.LongTextAttachmentData;
import message.data.MatchGameData2;
import message.data.PictureAttachmentData;
import message.data.TextData;
import message.manager.MessageImageUtils;
import message.manager.MessageUtils;
import message.widget.MessageLayout;
import message.widget.MessageTipsView;

/**
 * 自定义的ChatMessageAdapter
 */
public class ChatMessageAdapter extends DiffableListAdapter<BadgeData> {

    /**
     * Receives the id and name of a user picked from a row. This happens on a tap of the left-side
     * name, a long press on another user's avatar, or the menu entry that calls onItemAction.
     */
    public interface OnItemActionListener {
        void onItemAction(int userId, String userName);
    }

    /**
     * Receives true when the long-press menu dialog is shown and false when it is dismissed, so
     * the host can react while the menu is open.
     */
    public interface OnMenuVisibilityListener {
        void onMenuVisibilityChanged(boolean show);
    }

    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder consumes, so each value
     * must stay distinct. MAGIC_NOTIFY and FINGER_MAGIC_NOTIFY share MagicNotifyHolder, so
     * onBindViewHolder tells them apart by view type rather than by holder class.
     */
    private static final int LEFT_MESSAGE = 1;//左边文本消息
    private static final int RIGHT_MESSAGE = 0;//右边文本消息
    private static final int GIFT_NOTIFY = 2;//礼物消息
    private static final int GRAB_GIFT = 3;//抢礼物消息
    private static final int CHALLENGE_RESULT_NOTISE = 4;//挑战结果消息
    private static final int TIPS = 5;
    private static final int MAGIC_NOTIFY = 6;
    private static final int FINGER_MAGIC_NOTIFY = 7;
    private static final int HITPET_NOTIFY = 8;
    private static final int DIVINATION_NOTIFY = 9;

    /**
     * Id of the room owner. A left message from this id shows the owner tag, and the kick and
     * blacklist entries appear and run only when the current user's id equals it.
     */
    private int roomUserId;
    /**
     * Used for strings, resources and navigation. Several click paths cast it to Activity or
     * BaseActivity, so those paths work only when the adapter is built with a BaseActivity.
     */
    private Context context;


    /**
     * Fully rounded options for sender avatars, with the same placeholder drawable shown while
     * loading and on failure.
     */
    private ImageOptions avatarOptions;
    /**
     * Fully rounded options for the avatars in challenge-result and divination rows.
     */
    private ImageOptions distributeGiftImageOptions;

    private OnItemActionListener itemListener;
    private OnMenuVisibilityListener menuListener;

    /**
     * Both option sets come from one builder: avatarOptions is built first, then full rounding is
     * set again and build() is called a second time for distributeGiftImageOptions.
     */
    public ChatMessageAdapter(Context context, int roomUserId) {
        this.context = context;

        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isRounded(true);
        optionsBuilder.RoundedType(ImageOptions.RoundedType.Full);
        optionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        optionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = optionsBuilder.build();

        optionsBuilder.isRounded(true);
        optionsBuilder.RoundedType(ImageOptions.RoundedType.Full);
        distributeGiftImageOptions = optionsBuilder.build();
        this.roomUserId = roomUserId;
    }

    /**
     * Changes the owner id used by later binds and menu builds. Rows already on screen keep their
     * owner tag until they are rebound.
     */
    public void setRoomUserId(int roomUserId) {
        this.roomUserId = roomUserId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps each view-type code to a freshly inflated holder. Any code outside the ten
        // constants yields null, but getItemViewType returns only those ten.
        switch (viewType) {
            case RIGHT_MESSAGE:
                return new RightMessageHolder(parent);
            case LEFT_MESSAGE:
                return new LeftMessageHolder(parent);
            case GIFT_NOTIFY:
                return new GiftNotifyHolder(parent);
            case GRAB_GIFT:
                return new GrabGiftHolder(parent);
            case CHALLENGE_RESULT_NOTISE:
                return new ChallengeResultHolder(parent);
            case TIPS:
                return new TipsHolder(parent);
            case MAGIC_NOTIFY:
                return new MagicNotifyHolder(parent);
            case FINGER_MAGIC_NOTIFY:
                return new MagicNotifyHolder(parent);
            case HITPET_NOTIFY:
                return new HitPetHolder(parent);
            case DIVINATION_NOTIFY:
                return new PetDivinationHolder(parent);
            default:
                return null;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, and every left or right holder is also a
        // BaseMessageHolder. The last three branches fall back to the view type because magic and
        // finger-magic rows share one holder class.
        BadgeData msg = getItems().get(position);
        if (holder instanceof LeftMessageHolder) {
            bindLeftMessage(msg, position, (LeftMessageHolder) holder);
        } else if (holder instanceof RightMessageHolder) {
            bindRightMessage(msg, position, (RightMessageHolder) holder);
        } else if (holder instanceof GiftNotifyHolder) {
            // A GiftNotifyHolder is created for message types 1001 and 1008. Type 1001 gets the
            // full text with the point and charm suffix; type 1008 gets the variant with an empty
            // suffix.
            if (msg.getMsgType() == 1001) {
                bindGiftNotify(msg, position, (GiftNotifyHolder) holder);
            } else if (msg.getMsgType() == 1008) {
                bindGiftNotifyNoSuffix(msg, position, (GiftNotifyHolder) holder);
            }
        } else if (holder instanceof GrabGiftHolder) {
            // Grab, challenge, hit-pet and tips rows each have a holder class of their own, so the
            // class alone picks the binder.
            bindGrabGift(msg, position, (GrabGiftHolder) holder);
        } else if (holder instanceof ChallengeResultHolder) {
            bindChallengeResult(msg, (ChallengeResultHolder) holder);
        } else if (holder instanceof HitPetHolder) {
            bindHitPet(msg, (HitPetHolder) holder);
        } else if (holder instanceof TipsHolder) {
            bindTips(msg, position, (TipsHolder) holder);
        } else if (getItemViewType(position) == FINGER_MAGIC_NOTIFY) {
            // Finger-magic and magic rows share MagicNotifyHolder, so the view type recomputed for
            // this position decides which binder runs.
            bindFingerMagicNotify(msg, (MagicNotifyHolder) holder);
        } else if (getItemViewType(position) == MAGIC_NOTIFY) {
            bindMagicNotify(msg, position, (MagicNotifyHolder) holder);
        } else if (getItemViewType(position) == DIVINATION_NOTIFY) {
            bindDivination(msg, (PetDivinationHolder) holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checks the message type in a fixed order and returns on the first match: 8 tips, 1007
        // hit pet, 1004 challenge result, 1001 or 1008 gift notice, 1005 magic, 1002 grab gift,
        // 1006 finger magic, 30 divination. Any other type is an ordinary message placed by
        // ioType, with every value other than 1 going right. For example, a type-2 message with
        // ioType 0 returns RIGHT_MESSAGE.
        BadgeData msg = getItems().get(position);
        if (msg.getMsgType() == 8) {
            return TIPS;
        }

        if (msg.getMsgType() == 1007) {
            return HITPET_NOTIFY;
        }

        if (msg.getMsgType() == 1004) {
            return CHALLENGE_RESULT_NOTISE;
        }

        if (msg.getMsgType() == 1001 || msg.getMsgType() == 1008) {
            return GIFT_NOTIFY;
        }

        if (msg.getMsgType() == 1005) {
            return MAGIC_NOTIFY;
        }

        if (msg.getMsgType() == 1002) {
            return GRAB_GIFT;
        }

        if (msg.getMsgType() == 1006) {
            return FINGER_MAGIC_NOTIFY;
        }

        if (msg.getMsgType() == 30) {
            return DIVINATION_NOTIFY;
        }

        //对方发的消息显示在左边
        if (msg.getIoType() == 1) {
            return LEFT_MESSAGE;
        } else {
            return RIGHT_MESSAGE;
        }

    }

    /**
     * 左边的文本消息
     */
    private void bindLeftMessage(final BadgeData msg, final int position, final LeftMessageHolder holder) {
        // Clears MessageLayout state left by the previous message this recycled holder showed,
        // before any part is bound again.
        holder.reset();
        // The tag background must be a GradientDrawable for this cast. Its fill color is set on
        // every bind, and the tag shows only when the sender is the room owner.
        int ownerColor = Color.parseColor("#f23a4b");
        ((GradientDrawable) holder.ownerTagText.getBackground()).setColor(ownerColor);
        holder.ownerTagText.setVisibility(msg.getUserId() == roomUserId ? View.VISIBLE : View.GONE);

        // Order is name, time, avatar, magic effect, then bindLeftAvatar. That last step sets
        // userId again and makes a second honor query, which LeftMessageHolder uses for its level
        // badges.
        bindLeftName(msg, holder);
        bindTime(holder, msg, position);
        bindAvatar(holder, msg);
        bindMagicEffect(holder, msg);
        bindLeftAvatar(holder, msg);

        // A gift-packet message takes over the row: bindGiftPacket returns true, so MessageLayout
        // is hidden. Otherwise MessageLayout shows only if bindMessage accepts the message. The
        // long-click listener returns false, leaving the press unconsumed.
        if (!bindGiftPacket(holder, msg) && holder.messageLayout.bindMessage(msg)) {
            holder.messageLayout.setVisibility(View.VISIBLE);

            //长按对于文本，弹出界面
            holder.messageLayout.setOnLongClickListener(v -> {
                onMessageLongClickMenu(holder, msg);
                return false;
            });
        } else {
            holder.messageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 右边的文本消息
     */
    private void bindRightMessage(final BadgeData msg, final int position, final RightMessageHolder holder) {

        //重置一下
        holder.reset();
        // Same sequence as the left side but without name, owner tag or level badges. It adds the
        // status marker from bindCommandSpread.
        bindTime(holder, msg, position);
        bindAvatar(holder, msg);
        bindMagicEffect(holder, msg);
        bindCommandSpread(holder, msg);

        // Same takeover rule as the left side: a gift packet hides MessageLayout, and otherwise
        // bindMessage decides whether it shows.
        if (!bindGiftPacket(holder, msg) && holder.messageLayout.bindMessage(msg)) {
            holder.messageLayout.setVisibility(View.VISIBLE);
            holder.messageLayout.setOnLongClickListener(v -> {
                onMessageLongClickMenu(holder, msg);
                return false;
            });
        } else {
            holder.messageLayout.setVisibility(View.GONE);
        }
    }


    private void bindTips(final BadgeData msg, final int position, final TipsHolder holder) {
        // Tips rows never show their date line. The content comes from MessageTipsView with the
        // default profile type.
        holder.dateText.setVisibility(View.GONE);

        holder.tipsView.bindMessage(msg, ProfileTypeMapper.getDefaultProfileType());
    }


    private void bindLeftName(final BadgeData msg, final LeftMessageHolder holder) {
        // Shows the sender's name from FriendManager2, falling back to the name carried in the
        // message. The tap passes the message's own name, not the resolved one, to the item
        // listener.
        String name = FriendManager2.getUserNameOrDefault(msg.getUserId(), msg.getUserName());
        holder.nameText.setTextColor(Color.WHITE);
        holder.nameText.setText(name);
        holder.nameText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onItemAction(msg.getUserId(), msg.getUserName());
            }
        });
    }

    private void bindTime(BaseMessageHolder holder, BadgeData msg, int position) {
        // Type 1003 never shows a time. Otherwise the first row always does, and a later row shows
        // it only when its leave time exceeds the previous row's by more than 5 * 60 = 300.
        // Example: previous 1000 and current 1301 shows the time, while 1300 hides it.
        if (msg.getMsgType() == 1003) {
            holder.timeText.setVisibility(View.GONE);
            return;
        }
        if (position == 0) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(MessageImageUtils.formatTimestamp(context, msg.getLeaveTime()));
        } else {
            // Reads the neighbouring item from the current list. Inserting or removing rows above
            // therefore changes this row's time visibility only after it is rebound.
            final BadgeData preMsg = getItems().get(position - 1);
            if ((msg.getLeaveTime() - preMsg.getLeaveTime()) > 5 * 60) {
                //显示时间
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(MessageImageUtils.formatTimestamp(context, msg.getLeaveTime()));
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 头像：加载头像，查询荣誉信息，点击进入个人主页
     */
    private void bindAvatar(final BaseMessageHolder holder, final BadgeData msg) {
        // userId is stored on the holder before the honor query, so WeakUserInfoCallback can match
        // replies to the user the row currently shows.
        final int userId = msg.getUserId();
        AvatarOrnamentHelper.loadAvatar(msg.getUserId(), holder.avatar, avatarOptions);
        holder.userId = userId;
        UserViewHelper.queryUserHonor(userId, new WeakUserInfoCallback(holder), false);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the sender's home page. The cast requires context to be
                // an Activity.
                FriendHomeUI.start((Activity) context, userId, 0, 4, context.getClass().getSimpleName());
            }
        });
        // Long-pressing to pick the user is offered only on other users' avatars, never on the
        // current user's own.
        if (userId != MasterManager.getMasterId()) {
            holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemAction(msg.getUserId(), msg.getUserName());
                    return true;
                }
            });
        }
    }

    /**
     * 魔法
     */
    private void bindMagicEffect(final BaseMessageHolder holder, final BadgeData msg) {//动画

        // The per-user value from ChatRoomManager drives the overlay. -1 hides it but keeps its
        // space, and 0 leaves the view as it is. Any other value is used as a magic id whose
        // animation loads asynchronously.
        int status = ChatRoomManager.getValue(msg.getUserId());
        switch (status) {
            case -1:
                holder.magicAnimation.setVisibility(View.INVISIBLE);
                break;
            case 0:
                break;
            default:
                holder.magicAnimation.setVisibility(View.VISIBLE);
                MagicInfo magicInfo = new MagicInfo();
                magicInfo.setMagicId(status);
                MagicAnimationLoader.load(magicInfo, new RoomBackgroundManager.AnimationCallback() {
                    @Override
                    public void onComplete(final AnimationDrawable animationDrawable) {
                        // The drawable is set and started inside a Runnable posted to the UI
                        // thread, because views may only be touched there.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.magicAnimation.setImageDrawable(animationDrawable);
                                animationDrawable.start();
                            }
                        });
                    }
                });
                break;
        }
    }

    private void bindLeftAvatar(LeftMessageHolder holder, BadgeData msg) {
        // Repeats the userId assignment and honor query from bindAvatar. LeftMessageHolder's
        // onGetUserHonor turns the reply into its three level badges.
        holder.userId = msg.getUserId();
        UserViewHelper.queryUserHonor(msg.getUserId(), new WeakUserInfoCallback(holder), false);
    }

    private boolean bindGiftPacket(BaseMessageHolder holder, final BadgeData msg) {
        // Returns true when the message carries GiftSpreadData, after showing one of the command
        // bubble or the gift bubble. Returns false after hiding both, so the caller falls back to
        // MessageLayout.
        final GiftSpreadData gift = msg.getData(GiftSpreadData.class);
        if (gift != null) {
            if (gift.getSpreadType() == 4) { // 命令红包
                // Spread type 4 uses the command bubble. A packet in spread mode 3 or already done
                // gets the enabled background, and a tap requests grab info. Otherwise a tap sends
                // an open-packet message carrying the giver name.
                holder.commandBubble.setVisibility(View.VISIBLE);
                holder.giftBubble.setVisibility(View.GONE);
                if (gift.getSpreadMode() == 3
                        || gift.isDone()) {
                    if (holder instanceof LeftMessageHolder) {
                        holder.commandBubble.setBackgroundResource(R.drawable.message_command_gift_packet_bubble_left_enable);
                    } else {
                        holder.commandBubble.setBackgroundResource(R.drawable.message_command_gift_packet_bubble_right_enable);
                    }
                    holder.commandBubble.setOnClickListener(v -> grabGiftPacket(gift, v));
                } else {
                    if (holder instanceof LeftMessageHolder) {
                        holder.commandBubble.setBackgroundResource(R.drawable.message_command_gift_packet_bubble_left);
                    } else {
                        holder.commandBubble.setBackgroundResource(R.drawable.message_command_gift_packet_bubble_right);
                    }
                    holder.commandBubble.setOnClickListener(v -> sendOpenPacketMessage(gift, v));
                }
                // The command text shows getGiverName as it stands. A long press opens the same
                // menu as other messages and consumes the press.
                holder.commandText.setText(gift.getGiverName());
                holder.spreadGiftText.setOnClickListener(v -> onSpreadGiftClick(v));
                holder.commandBubble.setOnLongClickListener(v -> onCommandLongClick(holder, msg, v));
            } else {
                holder.commandBubble.setVisibility(View.GONE);
                holder.giftBubble.setVisibility(View.VISIBLE);
                // Left-side bubbles invite a grab, worded by whether the giver id counts as sent
                // under RedEnvelopUtils. Right-side bubbles always invite viewing.
                boolean isLeft = holder instanceof LeftMessageHolder;
                if (isLeft) {
                    holder.giftClickText.setText(RedEnvelopUtils.isRedEnvelopSent(gift.getGiverId()) ? R.string.red_envelop_click_to_get_coin : R.string.chat_room_distribute_gift_click_to_grab);
                } else {
                    holder.giftClickText.setText(R.string.chat_room_distribute_gift_click_to_view);
                }
                // A giver id found in GiftCache only loads that gift's icon, leaving background
                // and text colors as the holder last had them. Otherwise the bubble is styled as a
                // red envelope or as a plain gift packet.
                if (GiftCache.getGift(gift.getGiverId()) != null) {
                    GiftImageLoader.loadGiftIcon(gift.getGiverId(), holder.giftImage);
                } else {
                    // Red-envelope styling splits on mode 3 or done, which counts as received,
                    // against everything else, which counts as receiving, for each side.
                    if (RedEnvelopUtils.isRedEnvelopSent(gift.getGiverId())) {
                        if (isLeft) {
                            if (gift.getSpreadMode() == 3
                                    || gift.isDone()) {
                                holder.giftBubble.setBackgroundResource(R.drawable.red_envelop_message_left_received);
                            } else {
                                holder.giftBubble.setBackgroundResource(R.drawable.red_envelop_message_left_receiving);
                            }
                        } else {
                            if (gift.getSpreadMode() == 3
                                    || gift.isDone()) {
                                holder.giftBubble.setBackgroundResource(R.drawable.red_envelop_message_right_received);
                            } else {
                                holder.giftBubble.setBackgroundResource(R.drawable.red_envelop_message_right_receiving);
                            }
                        }
                        // Icon and text colors follow the same received or receiving split as the
                        // background chosen above.
                        if (gift.getSpreadMode() == 3
                                || gift.isDone()) {
                            holder.giftImage.setImageResource(R.drawable.red_envelop_received);
                            holder.postscriptText.setTextColor(context.getResources().getColor(R.color.red_envelop_message_postscript_grab));
                            holder.giftClickText.setTextColor(context.getResources().getColor(R.color.red_envelop_message_postscript_grab));
                        } else {
                            holder.giftImage.setImageResource(R.drawable.red_envelop_receiving);
                            holder.postscriptText.setTextColor(context.getResources().getColor(R.color.red_envelop_message_postscript));
                            holder.giftClickText.setTextColor(context.getResources().getColor(R.color.red_envelop_message_postscript));
                        }
                    } else {
                        if (isLeft) {
                            holder.giftBubble.setBackgroundResource(R.drawable.message_gift_packet_bubble_left);
                        } else {
                            holder.giftBubble.setBackgroundResource(R.drawable.message_gift_packet_bubble_right);
                        }
                        holder.postscriptText.setTextColor(context.getResources().getColor(R.color.white));
                        holder.giftClickText.setTextColor(context.getResources().getColor(R.color.white));
                        holder.giftImage.setImageResource(R.drawable.send_gift_point_icon);
                    }
                }
                // An empty giver name falls back to the configured postscript, with the default
                // tip string used when the config has none. The result is captured final for the
                // tap handler.
                String postscriptTemp = gift.getGiverName();
                if (postscriptTemp.equals("")) {
                    postscriptTemp = ConfigKey.getString(
                            ConfigKey.DISTRIBUTE_GIFT_POSTSCRIPT,
                            context.getString(R.string.chat_room_distribute_gift_default_tip));
                }

                final String postscript = postscriptTemp;
                holder.postscriptText.setText(postscript);

                // Taps are filtered by OnSingleClickListener. A done packet opens the result
                // screen, except red-envelope packets with product 2 or 3, which request grab info
                // like a packet that is not done. The spread id is recorded as target user id
                // before each grab-info request.
                holder.giftBubble.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (gift.isDone()) {
                            if (RedEnvelopUtils.isRedEnvelopSent(gift.getGiverId()) && (gift.getProductId() == 2 || gift.getProductId() == 3)) {
                                DaodaoMessageManager.setTargetUserId(gift.getSpreadId());
                                GiftRequest.getGrabGiftInfo(gift.getSpreadId(), 0);
                            } else {
                                SpreadGiftResultUI.openResultWithGift(context, gift.getGiftGrabId(), gift.getSpreadId(), postscript, gift.getGiverId());
                            }
                        } else {
                            DaodaoMessageManager.setTargetUserId(gift.getSpreadId());
                            GiftRequest.getGrabGiftInfo(gift.getSpreadId(), 0);
                        }
                    }
                });
                holder.giftBubble.setOnLongClickListener(v -> onMessageLongClick(holder, msg, v));
            }
            return true;
        }
        holder.giftBubble.setVisibility(View.GONE);
        holder.commandBubble.setVisibility(View.GONE);
        return false;
    }

    /**
     * Records the spread id as target before requesting grab info with 0 as the second argument,
     * the same steps as the gift-bubble tap path.
     */
    private static void grabGiftPacket(GiftSpreadData gift, View v) {
        DaodaoMessageManager.setTargetUserId(gift.getSpreadId());
        GiftRequest.getGrabGiftInfo(gift.getSpreadId(), 0);
    }

    /**
     * Posts a message through MessageProxy under this fixed id, with the packet's giver name as
     * payload.
     */
    private static void sendOpenPacketMessage(GiftSpreadData gift, View v) {
        MessageProxy.sendMessage(40120322, gift.getGiverName());
    }

    private void onSpreadGiftClick(View v) {
        // Opens the spread-gift setup for the current room. The room id is narrowed to int by the
        // cast.
        SpreadGiftSetUI.openSetInChatRoom(context, 1, (int) ChatRoomManager.getRoomInfo().getRoomId(), true);
    }

    /**
     * Both long-click helpers show the shared menu and return true, so the press is consumed and
     * no click follows.
     */
    private boolean onCommandLongClick(BaseMessageHolder holder, BadgeData msg, View v) {
        onMessageLongClickMenu(holder, msg);
        return true;
    }

    private boolean onMessageLongClick(BaseMessageHolder holder, BadgeData msg, View v) {
        onMessageLongClickMenu(holder, msg);
        return true;
    }

    private void bindCommandSpread(RightMessageHolder holder, final BadgeData msg) {
        // State 3 shows the status marker with empty text, and tapping it resends. The same state
        // adds the resend entry to the long-press menu.
        if (msg.getState() == 3) {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setText("");
            holder.stateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onResendMessage(msg);
                }
            });
        } else {
            holder.stateText.setVisibility(View.GONE);
        }
    }


    /**
     * 魔法通知：玩家A 玩家B
     */
    private void bindMagicNotify(final BadgeData msg, final int position, final MagicNotifyHolder holder) {
        // Without GiftInfoMessage the method returns before touching any view.
        final GiftInfoMessage giftInfoMsg = msg.getData(GiftInfoMessage.class);
        if (giftInfoMsg == null) {
            return;
        }

        String format = context.getString(R.string.chat_room_daodao_magic_notify_prefix_format);
        String suffix = context.getString(R.string.chat_room_daodao_magic_notify_prefix_suffix);

        // getName and getIcon fill the two name slots of the format, each passed through
        // shortenNickname first.
        String nickName1 = shortenNickname(giftInfoMsg.getName());
        String nickName2 = shortenNickname(giftInfoMsg.getIcon());
        String prefixDisplay = String.format(format, nickName1, nickName2);

        SpannableStringBuilder builder = new SpannableStringBuilder(prefixDisplay);

        // Highlights the first name from index 0 and the second from one character after the
        // first. With names "Amy" and "Bob" the spans are [0,3) and [4,7). They line up only when
        // the format starts with the first name and puts one character between the names.
        builder.setSpan(new ForegroundColorSpan(0xFFFC6577), 0, nickName1.length(), 0);
        builder.setSpan(new ForegroundColorSpan(0xFFFC6577), nickName1.length() + 1, nickName1.length() + 1 + nickName2.length(), 0);

        holder.prefixText.setText(builder);
        holder.suffixText.setText(suffix);

        MagicInfo magicInfo = new MagicInfo();
        // getPrice is used as the magic id. The animation loads asynchronously and is started on
        // the UI thread.
        magicInfo.setMagicId(giftInfoMsg.getPrice());
        MagicAnimationLoader.load(magicInfo, new RoomBackgroundManager.AnimationCallback() {
            @Override
            public void onComplete(final AnimationDrawable animationDrawable) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.flowerIcon.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                    }
                });
            }
        });
    }


    /**
     * 手指魔法通知
     */
    private void bindFingerMagicNotify(final BadgeData msg, final MagicNotifyHolder holder) {
        // Needs both a RoomMessage and its AccompanyItemInfo, or nothing is bound.
        RoomMessage roomMessage = msg.getData(RoomMessage.class);
        AccompanyItemInfo accompany = roomMessage != null ? roomMessage.getRoom() : null;

        if (roomMessage == null || accompany == null) {
            return;
        }

        // Resolves display names for the item's user and peer and parses them for emoji. It then
        // turns the result back into plain text before shortening, so only the text of each name
        // reaches the spans.
        String userName1 = UserViewHelper.resolveDisplayName(accompany.getUserId(), null, UserCardManager.getUserName(accompany.getUserId()));
        String userName2 = UserViewHelper.resolveDisplayName(accompany.getPeerId(), null, UserCardManager.getUserName(accompany.getPeerId()));

        SpannableStringBuilder nickSpa1 = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), userName1, ParseIOSEmoji.EmojiType.SMALL);
        SpannableStringBuilder nickSpa2 = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), userName2, ParseIOSEmoji.EmojiType.SMALL);
        String nickName1 = shortenNickname(String.valueOf(nickSpa1));
        String nickName2 = shortenNickname(String.valueOf(nickSpa2));


        String format = context.getString(R.string.magic_finger_use_tips);
        // The third format argument is an empty string and the suffix is cleared. Span offsets
        // follow the same rule as in bindMagicNotify.
        String prefixDisplay = String.format(format, nickName1, nickName2, "");

        SpannableStringBuilder builder = new SpannableStringBuilder(prefixDisplay);

        builder.setSpan(new ForegroundColorSpan(0xFFFC6577), 0, nickName1.length(), 0);
        builder.setSpan(new ForegroundColorSpan(0xFFFC6577), nickName1.length() + 1, nickName1.length() + 1 + nickName2.length(), 0);

        holder.prefixText.setText(builder);
        String suffix = "";
        holder.suffixText.setText(suffix);

        // The icon comes from ChatRoomHelper for this item id, not from the magic animation
        // loader.
        int iconRes = ChatRoomHelper.getAccompanyMozhiIcon(accompany.getItemId());
        holder.flowerIcon.setImageResource(iconRes);

    }


    /**
     * 礼物通知：用户A 打赏 用户B 可口可乐 积分+1  魅力+2
     */
    private void bindGiftNotify(final BadgeData msg, final int position, final GiftNotifyHolder holder) {
        final GiftNotifyData giftNotifyData = msg.getData(GiftNotifyData.class);
        if (giftNotifyData == null) {
            return;
        }
        String format = context.getString(R.string.chat_room_daodao_gift_notify_prefix_format);

        // Builds the suffix from positive point and charm values only. Example: point 1 and charm
        // 0 give the receiver suffix followed by the point text. Point 0 and charm 0 give an empty
        // suffix with no receiver name.
        String display = "";
        if (giftNotifyData.getProductPoint() > 0) {
            display = display + context.getString(R.string.chat_room_daodao_gift_notify_suffix_format_point, giftNotifyData.getProductPoint());
        }

        if (giftNotifyData.getProductCharm() > 0) {
            display = display + context.getString(R.string.chat_room_daodao_gift_notify_suffix_format_charm, giftNotifyData.getProductCharm());
        }

        String suffix;
        if (giftNotifyData.getProductPoint() > 0 || giftNotifyData.getProductCharm() > 0) {
            suffix = String.format(context.getString(R.string.chat_room_daodao_gift_notify_suffix_format), shortenNickname(giftNotifyData.getReceiverName()));
            suffix = suffix + display;
        } else {
            suffix = display;
        }


        String nickName1 = shortenNickname(giftNotifyData.getGiverName());
        String nickName2 = shortenNickname(giftNotifyData.getReceiverName());
        String prefixDisplay = String.format(format, nickName1, nickName2);

        SpannableStringBuilder builder = new SpannableStringBuilder(prefixDisplay);

        // The first span covers the giver name. The second starts two characters after it and runs
        // to the end of the prefix, so with giver "Amy" it starts at index 5.
        builder.setSpan(new ForegroundColorSpan(0xFFFC6577), 0, nickName1.length(), 0);
        builder.setSpan(new ForegroundColorSpan(0xFFFC6577), nickName1.length() + 2, prefixDisplay.length(), 0);

        holder.prefixText.setText(builder);
        holder.suffixText.setText(suffix);
        // The pet avatar is hidden first so a recycled holder does not keep an earlier pet. It
        // shows again only for gifts whose source is FROM_PET.
        holder.petAvatar.setVisibility(View.GONE);

        if (giftNotifyData.getSource() == GiftConstants.GiftSource.FROM_PET.getCode()) {
            PetResManager.showPetImage(giftNotifyData.getPetId(), holder.petAvatar);
            holder.petAvatar.setVisibility(View.VISIBLE);
        }

        GiftImageLoader.loadProductIcon(giftNotifyData.getProductId(), holder.flowerImage);
    }

    private void bindGiftNotifyNoSuffix(BadgeData msg, int position, GiftNotifyHolder holder) {
        // Variant for type 1008: getGiftIcon and getGiftName fill the name slots of the same
        // prefix format, with the same highlight offsets. The suffix is cleared, and getGiftId
        // selects the pet image shown in the flower slot.
        final GiftGrabData giftGrabData = msg.getData(GiftGrabData.class);
        if (giftGrabData == null) {
            return;
        }
        String format = context.getString(R.string.chat_room_daodao_gift_notify_prefix_format);
        String nickName1 = shortenNickname(giftGrabData.getGiftIcon());
        String nickName2 = shortenNickname(giftGrabData.getGiftName());
        String prefixDisplay = String.format(format, nickName1, nickName2);

        SpannableStringBuilder builder = new SpannableStringBuilder(prefixDisplay);

        builder.setSpan(new ForegroundColorSpan(0xFFFC6577), 0, nickName1.length(), 0);
        builder.setSpan(new ForegroundColorSpan(0xFFFC6577), nickName1.length() + 2, prefixDisplay.length(), 0);

        holder.prefixText.setText(builder);
        holder.suffixText.setText("");
        holder.petAvatar.setVisibility(View.GONE);
        PetResManager.showPetImage(giftGrabData.getGiftId(), holder.flowerImage);

    }

    /**
     * 抢礼物通知，用Text来替代礼物Icon
     */
    private void bindGrabGift(final BadgeData msg, int position, final GrabGiftHolder holder) {
        // Three cases compare ids with the current user: both getGiftGrabId and getReceiverId
        // equal it, only getGiftGrabId does, or neither. In each case isRedEnvelopSent on
        // getGrabCount picks red-envelope wording and color over the plain gift wording.
        final GiftGrabData2 giftGrabData2 = msg.getData(GiftGrabData2.class);
        if (giftGrabData2 == null) {
            return;
        }

        if (giftGrabData2.getGiftGrabId() == MasterManager.getMasterId() && giftGrabData2.getReceiverId() == MasterManager.getMasterId()) {
            if (RedEnvelopUtils.isRedEnvelopSent(giftGrabData2.getGrabCount())) {
                holder.prefixText.setText(R.string.red_envelop_you_grab_yourself);
                holder.flowerText.setTextColor(context.getResources().getColor(R.color.red_envelop_message_postscript));
            } else {
                holder.prefixText.setText(R.string.chat_room_daodao_grab_gift_notify_prefix_format_3);
                holder.flowerText.setTextColor(context.getResources().getColor(R.color.chat_room_distribute_gift_header_color));
            }
            // Product 3 shows the finished line. String.format with no arguments returns the
            // chosen string with only its format escapes processed.
            if (giftGrabData2.getProductId() == 3) {
                AppLogger.d("msg.getState()================" + giftGrabData2.getProductId());
                String format1 = RedEnvelopUtils.isRedEnvelopSent(giftGrabData2.getGrabCount()) ?
                        context.getString(R.string.red_envelop_had_finished) : context.getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_4);
                holder.overText.setText(String.format(format1));
                holder.overText.setVisibility(View.VISIBLE);
            } else {
                holder.overText.setVisibility(View.GONE);
            }

        } else {
            if (giftGrabData2.getGiftGrabId() == MasterManager.getMasterId()) {
                String format;
                if (RedEnvelopUtils.isRedEnvelopSent(giftGrabData2.getGrabCount())) {
                    format = context.getString(R.string.red_envelop_someone_grab_yours);
                    holder.flowerText.setTextColor(context.getResources().getColor(R.color.red_envelop_message_postscript));
                } else {
                    format = context.getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_2);
                    holder.flowerText.setTextColor(context.getResources().getColor(R.color.chat_room_distribute_gift_header_color));
                }
                // The receiver's shortened name is highlighted from index 0 to its length.
                String nickName1 = shortenNickname(giftGrabData2.getReceiverName());
                String prefixDisplay = String.format(format, nickName1);
                SpannableStringBuilder builder = new SpannableStringBuilder(prefixDisplay);
                builder.setSpan(new ForegroundColorSpan(0xFFFC6577), 0, nickName1.length(), 0);
                holder.prefixText.setText(builder);
                if (giftGrabData2.getProductId() == 3) {
                    String finishedFormat = RedEnvelopUtils.isRedEnvelopSent(giftGrabData2.getGrabCount()) ?
                            context.getString(R.string.red_envelop_had_finished) : context.getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_4);
                    holder.overText.setText(String.format(finishedFormat));
                    holder.overText.setVisibility(View.VISIBLE);
                } else {
                    holder.overText.setVisibility(View.GONE);
                }
            } else {
                String format;
                if (RedEnvelopUtils.isRedEnvelopSent(giftGrabData2.getGrabCount())) {
                    format = context.getString(R.string.red_envelop_you_grab_someone);
                    holder.flowerText.setTextColor(context.getResources().getColor(R.color.red_envelop_message_postscript));
                } else {
                    format = context.getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_1);
                    holder.flowerText.setTextColor(context.getResources().getColor(R.color.chat_room_distribute_gift_header_color));
                }
                String nickName2 = shortenNickname(giftGrabData2.getGiverName());
                String prefixDisplay = String.format(format, nickName2);
                SpannableStringBuilder builder = new SpannableStringBuilder(prefixDisplay);
                // The highlight starts at the fixed index 4, so it assumes four characters come
                // before the giver name in the format. For example, name "Amy" is spanned [4,7).
                builder.setSpan(new ForegroundColorSpan(0xFFFC6577), 4, 4 + nickName2.length(), 0);
                holder.prefixText.setText(builder);
                holder.overText.setVisibility(View.GONE);
            }
        }
        // The label reads as a red envelope or a flower by the same getGrabCount check used above.
        String string = RedEnvelopUtils.isRedEnvelopSent(giftGrabData2.getGrabCount()) ? context.getString(R.string.red_envelop_gift) : context.getString(R.string.gift_flower);
        holder.flowerText.setText(string);
    }

    /**
     * Names longer than six characters keep their first five plus "...". For example, "abcdefg"
     * becomes "abcde...", while a six-character name is unchanged. Empty or null input is returned
     * as given.
     */
    private String shortenNickname(String name) {
        if (!TextUtils.isEmpty(name)) {
            return name.length() > 6 ? name.substring(0, 5) + "..." : name;
        } else {
            return name;
        }
    }

    /**
     * 挑战结果通知：双方头像、赢家昵称和获得的礼物
     */
    private void bindChallengeResult(final BadgeData msg, final ChallengeResultHolder holder) {
        // getUserId is the winner and getCount is the other avatar's user id. Each avatar opens
        // that user's home page when tapped.
        final GiftMessage giftMsg = msg.getData(GiftMessage.class);
        if (giftMsg == null) {
            return;
        }

        AvatarOrnamentHelper.loadAvatar(giftMsg.getUserId(), holder.winnerAvatar, distributeGiftImageOptions);
        AvatarOrnamentHelper.loadAvatar(giftMsg.getCount(), holder.loserAvatar, distributeGiftImageOptions);

        holder.winnerAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendHomeUI.start(context, giftMsg.getUserId(), 0, 2, context.getClass().getSimpleName(), ProfileTypeMapper.getDefaultProfileType());
            }
        });

        holder.loserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendHomeUI.start(context, giftMsg.getCount(), 0, 2, context.getClass().getSimpleName(), ProfileTypeMapper.getDefaultProfileType());
            }
        });

        holder.winnerName.setText(giftMsg.getSenderName());

        //先隐藏所有的礼物
        for (RecyclingImageView item : holder.giftImages) {
            item.setVisibility(View.GONE);
        }

        for (TextView item : holder.giftCounts) {
            item.setVisibility(View.GONE);
        }

        // Every image and count slot was hidden first, so slots past the gift list stay hidden. An
        // empty list hides the whole container.
        if (giftMsg.getGifts().size() <= 0) {
            holder.giftContainer.setVisibility(View.GONE);
            return;
        }

        holder.giftContainer.setVisibility(View.VISIBLE);

        //展示获得的礼物，数量为0的不显示
        for (int i = 0; i < giftMsg.getGifts().size(); i++) {
            // Gift i uses slot i of the five fixed slots, and both its image and count show only
            // when its count is positive. Its icon and count text are set either way.
            holder.giftImages[i].setVisibility(giftMsg.getGifts().get(i).getCount() > 0 ? View.VISIBLE : View.GONE);
            holder.giftCounts[i].setVisibility(giftMsg.getGifts().get(i).getCount() > 0 ? View.VISIBLE : View.GONE);
            GiftImageLoader.loadGiftIcon(giftMsg.getGifts().get(i).getGiftId(), holder.giftImages[i]);
            holder.giftCounts[i].setText(String.format(context.getString(R.string.chat_room_challenge_daodao_get_unit), giftMsg.getGifts().get(i).getCount()));
        }
    }


    private void bindHitPet(BadgeData msg, HitPetHolder holder) {
        // getProductId selects the pet image, and getGameName and getGameTitle fill the format.
        // The second span starts two characters after the first name and runs to the end of the
        // text.
        MatchGameData2 data = msg.getData(MatchGameData2.class);
        if (data == null) {
            return;
        }

        holder.petAvatar.setVisibility(View.VISIBLE);
        PetResManager.showPetImage(data.getProductId(), holder.petAvatar);
        String nickName1 = shortenNickname(data.getGameName());
        String nickName2 = shortenNickname(data.getGameTitle());
        String display = AppUtils.getContext().getString(R.string.chat_room_daodao_hit_pet_format, nickName1, nickName2);

        SpannableStringBuilder builder = new SpannableStringBuilder(display);
        builder.setSpan(new ForegroundColorSpan(0xFFFC6577), 0, nickName1.length(), 0);
        builder.setSpan(new ForegroundColorSpan(0xFFFC6577), nickName1.length() + 2, display.length(), 0);

        holder.messageText.setText(builder);
    }


    private void bindDivination(BadgeData msg, final PetDivinationHolder holder) {
        // getPid selects the pet image and getSid the user whose avatar is loaded. Nothing is
        // bound without PetDivinationMessage.
        PetDivinationMessage data = msg.getData(PetDivinationMessage.class);

        if (data == null) {
            return;
        }

        PetResManager.showPetImage(data.getPid(), holder.petAvatar);
        AvatarOrnamentHelper.loadAvatar(data.getSid(), holder.matchAvatar, distributeGiftImageOptions);
    }


    /**
     * 长按弹出菜单
     */
    private void onMessageLongClickMenu(BaseMessageHolder holder, BadgeData msg) {

        // Own messages (ioType 0) get copy for text or long text and resend for state 3. Others
        // get favorite add or remove, mask or mask-cancel, the onItemAction entry, and copy for
        // text. Kick and blacklist appear only when the current user owns the room, and accuse
        // comes last. MessageLayout's own entries are appended after all of these.
        List<String> items = new ArrayList<>();
        if (msg.getIoType() == 0) { // 自己发的消息
            if (msg.getData(TextData.class) != null || msg.getData(LongTextAttachmentData.class) != null) {
                items.add(context.getString(R.string.common_copy));
            }
            if (msg.getState() == 3) {
                items.add(context.getString(R.string.common_resend));
            }
        } else {
            if (DaodaoMessageManager.isFavorite(msg.getUserId())) {
                items.add(context.getString(R.string.chat_room_daodao_attention_cancel));
            } else {
                items.add(context.getString(R.string.chat_room_daodao_attention_ta));
            }

            if (DaodaoMessageManager.isMasked(msg.getUserId())) {
                items.add(context.getString(R.string.chat_room_mask_cancel));
            } else {
                items.add(context.getString(R.string.chat_room_mask));
            }

            items.add(context.getString(R.string.chat_room_daodao_alt_ta));

            if (msg.getData(TextData.class) != null || msg.getData(LongTextAttachmentData.class) != null) {
                items.add(context.getString(R.string.common_copy));
            }

            if (MasterManager.getMasterId() == roomUserId) {
                items.add(context.getString(R.string.chat_room_daodao_kick));
                items.add(context.getString(R.string.chat_room_blacklist));
            }

            items.add(context.getString(R.string.common_accuse));
        }

        items.addAll(holder.messageLayout.getContextMenuItem());
        // With no entries, for example an own non-text message not in state 3 whose layout offers
        // none, no dialog opens.
        if (items.isEmpty()) {
            return;
        }

        // The list is copied into an array so the selection callback can read the label at the
        // chosen index.
        final String[] itemsArr = new String[items.size()];
        items.toArray(itemsArr);

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
        builder.setTitle(FriendManager2.getUserNameOrDefault(msg.getUserId(), msg.getUserName()));
        // The title is the resolved sender name. A selection is resolved by the label text at the
        // chosen index, not by its position.
        builder.setItems(itemsArr, (dialog, which) -> onContextItemSelected(itemsArr, msg, holder, dialog, which));

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        // Show and dismiss both reach the menu listener, so it sees true and then false for each
        // dialog.
        dialog.setOnDismissListener(dialog1 -> onDismissMenu(dialog1));
        dialog.setOnShowListener(dialog12 -> onShowMenu(dialog12));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 长按出现的弹框
     */
    private void onContextItemSelected(final String[] items, final BadgeData msg, final BaseMessageHolder holder, DialogInterface dialogInterface, int i) {
        // Labels are compared in a fixed order against resource strings. A MessageLayout entry
        // whose text equals one of these is handled here, and any unmatched label goes to
        // MessageLayout.
        if (items[i].equals(context.getString(R.string.chat_room_mask_cancel))) {
            DaodaoMessageManager.removeMasked(msg.getUserId());
        } else if (items[i].equals(context.getString(R.string.chat_room_mask))) {
            DaodaoMessageManager.addMasked(msg.getUserId());
        } else if (items[i].equals(context.getString(R.string.common_copy))) {
            MessageUtils.copyMessageText(context, msg);
        } else if (items[i].equals(context.getString(R.string.common_resend))) {
            onResendMessage(msg);
        } else if (items[i].equals(context.getString(R.string.chat_room_daodao_kick))) {
            onKickUser(msg.getUserId());
        } else if (items[i].equals(context.getString(R.string.chat_room_blacklist))) {
            onBlacklistUser(msg.getUserId());
        } else if (items[i].equals(context.getString(R.string.common_accuse))) {
            onAccuseMessage(msg);
        } else if (items[i].equals(context.getString(R.string.chat_room_daodao_attention_ta))) {
            onAddFriend(msg.getUserId());
        } else if (items[i].equals(context.getString(R.string.chat_room_daodao_alt_ta))) {
            onItemAction(msg.getUserId(), msg.getUserName());
        } else if (items[i].equals(context.getString(R.string.chat_room_daodao_attention_cancel))) {
            onCancelFriend(msg.getUserId());
        } else if (items[i].equals(context.getString(R.string.chat_room_give_flower))) {
            SendGiftUI.startWithUser(context, msg.getUserId(), GiftConstants.GiftSource.FROM_ROOM_USER_LIST);
        } else {
            holder.messageLayout.handleContextMenuItem(items[i]);
        }
    }


    private void onDismissMenu(DialogInterface dialogInterface) {
        if (menuListener != null) {
            menuListener.onMenuVisibilityChanged(false);
        }
    }

    private void onShowMenu(DialogInterface dialogInterface) {
        if (menuListener != null) {
            menuListener.onMenuVisibilityChanged(true);
        }
    }

    private void onAddFriend(int userId) {
        DaodaoMessageManager.addFavorite(userId);
    }

    private void onCancelFriend(int userId) {
        DaodaoMessageManager.removeFavorite(userId);
    }

    /**
     * Does nothing until setItemListener has supplied a listener.
     */
    private void onItemAction(int userId, String nickName) {
        if (itemListener != null) {
            itemListener.onItemAction(userId, nickName);
        }
    }

    private void onResendMessage(final BadgeData msg) {
        // Resend goes ahead only when the device has a network connection and the current user is
        // online. Each failure shows its own toast through a BaseActivity cast.
        if (!NetworkHelper.isConnected(context)) {
            ((BaseActivity)context).showToast(R.string.common_network_unavailable);
        } else if (!MasterManager.isUserOnline()) {
            ((BaseActivity)context).showToast(R.string.common_network_error);
        } else {
            DaodaoMessageManager.sendMessageAndNotify(msg);
        }
    }

    private void onKickUser(int kickedUser) {
        // Repeats the owner check made while building the menu, so a call when the current user
        // does not own the room does nothing.
        if (MasterManager.getMasterId() != roomUserId) {
            return;
        }
        ChatRoomHelper.requestRoomAction(kickedUser);
    }

    private void onBlacklistUser(int kickedUser) {
        if (MasterManager.getMasterId() != roomUserId) {
            return;
        }
        // Opens the blacklist dialog for the user, with 1 as the last argument. Context must be a
        // BaseActivity.
        ChatRoomHelper.showBlacklistDialog((BaseActivity)context, kickedUser, 1);
    }

    private void onAccuseMessage(BadgeData msg) {
        // Message types 2 and 27 are reported with type 2, and all others with type 1.
        int accuseType = 1;
        if (msg.getMsgType() == 2
                || msg.getMsgType() == 27) {
            accuseType = 2;
        }
        int userId = msg.getUserId();
        String nickName = msg.getUserName();
        String content = "";
        // Report content comes from the first data found, in this order: picture file name, then
        // long text, then plain text, then gift giver name or the configured postscript. Long text
        // is read from its file when the inline text is empty. If none is found, the content stays
        // empty.
        if (msg.getData(PictureAttachmentData.class) != null) {
            content = msg.getData(PictureAttachmentData.class).getFileName();
        } else if (msg.getData(LongTextAttachmentData.class) != null) {
            LongTextAttachmentData data = msg.getData(LongTextAttachmentData.class);
            if (TextUtils.isEmpty(data.getText())) {
                content = StorageUtil.readText(data.getFilePath());
            } else {
                content = data.getText();
            }
        } else if (msg.getData(TextData.class) != null) {
            TextData data = msg.getData(TextData.class);
            content = data.getText();
        } else if (msg.getData(GiftSpreadData.class) != null) {
            GiftSpreadData data = msg.getData(GiftSpreadData.class);
            content = data.getGiverName();
            if (TextUtils.isEmpty(content)) {
                content = ConfigKey.getString(ConfigKey.DISTRIBUTE_GIFT_POSTSCRIPT, context.getString(R.string.chat_room_distribute_gift_default_tip));
            }
        }
        // The report carries the name stored in the message, not the friend-list name used for the
        // menu title.
        ChatRoomHelper.reportUser(accuseType, userId, nickName, content);
    }

    /**
     * Replaces any earlier listener. Null turns the callbacks off, since onItemAction checks for
     * it.
     */
    public void setItemListener(OnItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Replaces any earlier listener. Null stops show and dismiss notices.
     */
    public void setMenuListener(OnMenuVisibilityListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears the left holder's level badges so a recycled row shows none until an honor reply
        // arrives for its new user.
        if (holder instanceof LeftMessageHolder) {
            LeftMessageHolder leftHolder = (LeftMessageHolder) holder;
            leftHolder.charmIcon.setVisibility(View.GONE);
            leftHolder.wealthIcon.setVisibility(View.GONE);
            leftHolder.onlineIcon.setVisibility(View.GONE);
            leftHolder.charmIcon.setImageDrawable(null);
            leftHolder.wealthIcon.setImageDrawable(null);
            leftHolder.onlineIcon.setImageDrawable(null);
        }
    }


    /**
     * Holder for tips rows. The date text is styled white here, but bindTips always hides it.
     */
    private static class TipsHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        MessageTipsView tipsView;

        TipsHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_tips, parent, false));
            dateText = (TextView) itemView.findViewById(R.id.text_date);
            dateText.setTextColor(Color.WHITE);
            tipsView = (MessageTipsView) itemView.findViewById(R.id.item_tips_view);
        }
    }

    /**
     * Shared by magic and finger-magic rows. flowerIcon holds either the loaded animation or the
     * item icon.
     */
    private static class MagicNotifyHolder extends RecyclerView.ViewHolder {
        TextView prefixText;
        TextView suffixText;
        ImageView flowerIcon;

        MagicNotifyHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_room_daodao_magic_notify, parent, false));
            prefixText = (TextView) itemView.findViewById(R.id.item_chat_room_daodao_magic_notify_prefix);
            suffixText = (TextView) itemView.findViewById(R.id.item_chat_room_daodao_magic_notify_suffix);
            flowerIcon = (ImageView) itemView.findViewById(R.id.item_chat_room_daodao_magic_notify_flower);
        }
    }

    /**
     * Serves both the 1001 and 1008 notices. petAvatar is shown only by the pet-source branch of
     * bindGiftNotify.
     */
    private static class GiftNotifyHolder extends RecyclerView.ViewHolder {
        TextView prefixText;
        TextView suffixText;
        RecyclingImageView flowerImage;
        RecyclingImageView petAvatar;

        GiftNotifyHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_room_daodao_gift_notify, parent, false));
            prefixText = itemView.findViewById(R.id.item_chat_room_daodao_gift_notify_prefix);
            suffixText = itemView.findViewById(R.id.item_chat_room_daodao_gift_notify_suffix);
            flowerImage = itemView.findViewById(R.id.item_chat_room_daodao_gift_notify_flower);
            petAvatar = itemView.findViewById(R.id.item_chat_room_daodao_gift_pet_avatar);
        }
    }

    /**
     * Holder for grab notices. overText carries the finished line for product 3 and is hidden
     * otherwise.
     */
    private static class GrabGiftHolder extends RecyclerView.ViewHolder {
        TextView prefixText;
        TextView flowerText;
        TextView overText;

        GrabGiftHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_room_daodao_grab_gift, parent, false));
            prefixText = itemView.findViewById(R.id.item_chat_room_daodao_grab_gift_notify_prefix);
            flowerText = itemView.findViewById(R.id.item_chat_room_daodao_grab_gift_notify_flower);
            overText = itemView.findViewById(R.id.item_chat_room_daodao_grab_gift_notify_over);
        }
    }

    /**
     * 左右文本消息共用的View
     */
    private static class BaseMessageHolder extends RecyclerView.ViewHolder implements UserHonorListener {
        TextView timeText;
        RecyclingImageView avatar;
        ImageView superAccountIcon;

        ImageView magicAnimation;
        View giftBubble;
        View commandBubble;
        RecyclingImageView giftImage;
        TextView postscriptText;
        TextView giftClickText;
        MessageLayout messageLayout;

        TextView commandText;
        TextView spreadGiftText;

        /**
         * Id of the user the row currently shows. getUserID returns it so honor replies can be
         * matched.
         */
        int userId;

        @Override
        public int getUserID() {
            return userId;
        }

        @Override
        public void onGetUserHonor(UserHonor userHonor) {
            // Any non-zero super-account value shows the icon, and zero makes it invisible while
            // keeping its space. LeftMessageHolder overrides this method without calling it.
            if (userHonor.getSuperAccount() != 0) {
                superAccountIcon.setVisibility(View.VISIBLE);
            } else {
                superAccountIcon.setVisibility(View.INVISIBLE);
            }
        }

        public BaseMessageHolder(View itemView) {
            super(itemView);
        }

        /**
         * Resets MessageLayout only when the constructor's lookup found one.
         */
        public void reset() {
            if (messageLayout != null) {
                messageLayout.resetViews();
            }
        }
    }

    /**
     * Holder for divination rows: one pet image and one user avatar.
     */
    private static class PetDivinationHolder extends RecyclerView.ViewHolder {
        RecyclingImageView petAvatar;
        RecyclingImageView matchAvatar;

        PetDivinationHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_room_daodao_divination_notify, parent, false));
            petAvatar = itemView.findViewById(R.id.item_chat_room_daodao_divination_pet_avatar);
            matchAvatar = itemView.findViewById(R.id.item_chat_room_daodao_divination_match_avatar);
        }
    }

    /**
     * 左边的消息
     */
    private static class LeftMessageHolder extends BaseMessageHolder {

        TextView nameText;//昵称
        ImageView wealthIcon;//等级信息：物质
        ImageView onlineIcon;//等级信息：在线时长
        ImageView charmIcon;//等级信息：魅力
        TextView ownerTagText;//标签

        LeftMessageHolder(ViewGroup parent) {
            // Both sides look up gift_click_text, text_command and myself_send_command_spread_gift
            // by shared ids within their own inflated layouts.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daodao_chat_message_left, parent, false));
            timeText = (TextView) itemView.findViewById(R.id.item_chat_room_group_chat_left_date);
            avatar = (RecyclingImageView) itemView.findViewById(R.id.item_chat_room_group_chat_left_avatar);
            superAccountIcon = (ImageView) itemView.findViewById(R.id.item_chat_room_group_chat_left_super_account_icon);
            magicAnimation = (ImageView) itemView.findViewById(R.id.item_chat_room_group_chat_left_magic_animation);
            nameText = (TextView) itemView.findViewById(R.id.item_chat_room_group_chat_left_name);
            wealthIcon = (ImageView) itemView.findViewById(R.id.item_chat_room_group_chat_left_wealth);
            onlineIcon = (ImageView) itemView.findViewById(R.id.item_chat_room_group_chat_left_online);
            charmIcon = (ImageView) itemView.findViewById(R.id.item_chat_room_group_chat_left_charm);
            ownerTagText = (TextView) itemView.findViewById(R.id.item_chat_room_group_chat_left_owner_tag);
            messageLayout = (MessageLayout) itemView.findViewById(R.id.left_message_layout);
            //红包
            giftBubble = itemView.findViewById(R.id.distribute_gift_bubble_left);
            giftImage = (RecyclingImageView) itemView.findViewById(R.id.gift_image_left);
            postscriptText = (TextView) itemView.findViewById(R.id.postscript_left);
            giftClickText = (TextView) itemView.findViewById(R.id.gift_click_text);

            commandBubble = itemView.findViewById(R.id.message_command_gift_packet_bubble_left);
            commandText = (TextView) itemView.findViewById(R.id.text_command);
            spreadGiftText = (TextView) itemView.findViewById(R.id.myself_send_command_spread_gift);
        }

        @Override
        public void onGetUserHonor(UserHonor userHonor) {
            // Replies for any other user are ignored, so a late reply for the row's previous user
            // cannot overwrite the badges. Online minutes and wealth become level badges, and
            // charm with gender sets the tag.
            if (userHonor.getUserId() == userId) {
                UserViewHelper.setLevelBadge(onlineIcon, userHonor.getOnlineMinutes());
                UserViewHelper.setLevelBadge(wealthIcon, (int) userHonor.getWealth());
                UserViewHelper.setUserTag(charmIcon, userHonor.getCharm(), userHonor.getGender());
            }
        }

    }

    /**
     * 右边的消息
     */
    private static class RightMessageHolder extends BaseMessageHolder {

        TextView stateText;//发送失败

        /**
         * Fills the base fields from the right-side layout. This side has no name, owner tag or
         * level badges.
         */
        RightMessageHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daodao_chat_message_right, parent, false));
            timeText = (TextView) itemView.findViewById(R.id.item_chat_room_group_chat_right_date);
            avatar = (RecyclingImageView) itemView.findViewById(R.id.item_chat_room_group_chat_right_avatar);
            magicAnimation = (ImageView) itemView.findViewById(R.id.item_chat_room_group_chat_right_magic_animation);
            superAccountIcon = (ImageView) itemView.findViewById(R.id.item_chat_room_group_chat_right_super_account_icon);
            stateText = (TextView) itemView.findViewById(R.id.item_chat_room_group_chat_right_state);
            messageLayout = (MessageLayout) itemView.findViewById(R.id.right_message_layout);
            //红包
            giftBubble = itemView.findViewById(R.id.distribute_gift_bubble_right);
            giftImage = (RecyclingImageView) itemView.findViewById(R.id.gift_image_right);
            postscriptText = (TextView) itemView.findViewById(R.id.postscript_right);
            giftClickText = (TextView) itemView.findViewById(R.id.gift_click_text);

            commandBubble = itemView.findViewById(R.id.message_command_gift_packet_bubble_right);
            commandText = (TextView) itemView.findViewById(R.id.text_command);
            spreadGiftText = (TextView) itemView.findViewById(R.id.myself_send_command_spread_gift);
        }
    }

    private static class ChallengeResultHolder extends RecyclerView.ViewHolder {
        RecyclingImageView winnerAvatar;
        TextView winnerName;
        RecyclingImageView loserAvatar;
        View giftContainer;
        /**
         * Five fixed slots for gift images and counts, filled in index order by the constructor.
         */
        RecyclingImageView[] giftImages = new RecyclingImageView[5];
        TextView[] giftCounts = new TextView[5];

        ChallengeResultHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_room_daodao_challenge_result_notify, parent, false));
            winnerAvatar = itemView.findViewById(R.id.winner_avatar);
            winnerName = itemView.findViewById(R.id.winner_name);
            loserAvatar = itemView.findViewById(R.id.loser_avatar);
            giftContainer = itemView.findViewById(R.id.gift_container);
            giftImages[0] = itemView.findViewById(R.id.gift1);
            giftCounts[0] = itemView.findViewById(R.id.gift_num1);
            giftImages[1] = itemView.findViewById(R.id.gift2);
            giftCounts[1] = itemView.findViewById(R.id.gift_num2);
            giftImages[2] = itemView.findViewById(R.id.gift3);
            giftCounts[2] = itemView.findViewById(R.id.gift_num3);
            giftImages[3] = itemView.findViewById(R.id.gift4);
            giftCounts[3] = itemView.findViewById(R.id.gift_num4);
            giftImages[4] = itemView.findViewById(R.id.gift5);
            giftCounts[4] = itemView.findViewById(R.id.gift_num5);
        }
    }

    /**
     * Holder for hit-pet rows: one formatted text line and one pet image.
     */
    private static class HitPetHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        RecyclingImageView petAvatar;

        public HitPetHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_room_daodao_hit_pet, parent, false));

            messageText = itemView.findViewById(R.id.item_chat_room_daodao_hit_pet_msg);
            petAvatar = itemView.findViewById(R.id.item_chat_room_daodao_hit_pet_avatar);
        }
    }


}
