/*
 * Binds chat-room rows for a list whose mode is set by the listType given at construction. The
 * mode decides which parts of each row appear. Each getView call reuses or inflates a 70dp row,
 * records the room id on its RoomViewHolder, loads the avatar, and then fills the text and icons.
 * A row whose RoomInfo2 is dirty shows a loading placeholder and asks RoomListManager for fresh
 * data. The answer is copied into the same RoomInfo2, and the row is rebound only if its holder
 * still shows that room. In mode 4 a subscribe button reports taps to the OnSubscribeListener.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.RoomSettingManager;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomTagModel;
import chatroom.roomlist.loader.OnlineRoomListLoader;
import chatroom.roomlist.manage.RoomListManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.config.LevelConfig;
import common.config.table.ConfigTableManager;
import common.config2.ConfigKey;
import common.ui.BaseListAdapter;

import java.util.ArrayList;

public class RoomListAdapter extends BaseListAdapter {

    private Handler handler = new Handler();
    /**
     * Shared by the avatar load of every row; built once in the constructor.
     */
    private ImageOptions imageOptions;
    /**
     * Receives subscribe taps; while it is null, tapping the subscribe view does nothing.
     */
    private OnSubscribeListener listener;
    // 1: 附近, 2/4: 我的/收藏, 3: 历史排名
    private int listType;
    /**
     * Turns an owner's online minutes into a level for the rookie badge; when it is null the badge
     * stays hidden.
     */
    private LevelConfig levelCalculator;

    public RoomListAdapter(Context context, int listType) {
        // The row list starts empty.
        super(context, new ArrayList<RoomInfo2>());
        this.listType = listType;
        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isRounded(true);
        optionsBuilder.RoundedType(ImageOptions.RoundedType.Corner);
        // Corners are rounded by 2dp, converted to pixels for the screen density; the same failure
        // drawable is also shown while loading.
        optionsBuilder.RoundedRadius(ViewHelper.dp2px(getContext(), 2));
        optionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        optionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = optionsBuilder.build();

        levelCalculator = ConfigTableManager.getTable(LevelConfig.class);
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // Every item is expected to be a RoomInfo2; any other type fails the cast.
        return createItemView((RoomInfo2) item, position, convertView, parent);
    }

    public View createItemView(final RoomInfo2 info, int position, View convertView, ViewGroup parent) {
        final RoomViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the size set on the layout root, so the row
            // height is forced to 70dp on the next line.
            convertView = getLayoutInflater().inflate(R.layout.item_chat_room_list, null, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 70)));
            holder = new RoomViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder stored in its tag, so the view lookups are not
            // repeated.
            holder = (RoomViewHolder) convertView.getTag();
        }
        // 排名
        bindRanking(holder, info, position);
        // Must be set before bindItem, because a pending room-info request compares against this
        // id to tell whether the row has been recycled for another room in the meantime.
        holder.roomId = info.getRoomId();
        bindAvatar(holder, info);
        bindItem(holder, info);
        return convertView;
    }

    /**
     * Chooses between a loading placeholder and the full row from info.isDirty(). A dirty room
     * triggers RoomListManager.requestRoomInfo. Only an updated result is copied into info. The
     * row is rebound through Dispatcher.runOnUiThread, and only while holder.roomId still matches,
     * so a row reused for another room keeps its new content. The rebind calls this method again
     * with the copied data.
     */
    private void bindItem(final RoomViewHolder holder, final RoomInfo2 info) {
        if (info.isDirty()) {
            RoomListManager.requestRoomInfo(info.getRoomId(), new CallbackCache.Callback<RoomInfo2>() {
                @Override
                public void onCallback(boolean isUpdated, RoomInfo2 data) {
                    handleRoomInfo(isUpdated, data);
                }

                public void handleRoomInfo(boolean isUpdated, final RoomInfo2 roomInfo) {
                    if (isUpdated) {
                        // The copy happens even when the row has been recycled, so the list item
                        // itself still holds the fresh data for its next bind.
                        info.copyFrom(roomInfo);
                        // 请求网络返回，可能holder被复用了
                        if (holder.roomId == roomInfo.getRoomId()) {
                            Dispatcher.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bindItem(holder, info);
                                }
                            });
                        }

                    }
                }
            });

            //无具体信息占位菊花
            holder.noInfoLayout.setVisibility(View.VISIBLE);
            // While loading, only the placeholder and the subscribe view can stay visible; the
            // detail lines and labels are hidden until data arrives.
            holder.tag.setVisibility(View.GONE);
            holder.rookieIcon.setVisibility(View.GONE);
            holder.firstLine.setVisibility(View.GONE);
            holder.secondLine.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
            holder.gamingIcon.setVisibility(View.GONE);
            holder.topicLabel.setVisibility(View.GONE);

            // Called in both branches, so rows in mode 4 keep their subscribe button while they
            // load.
            bindSubscribe(holder, info);

        } else {
            holder.noInfoLayout.setVisibility(View.GONE);
            holder.firstLine.setVisibility(View.VISIBLE);
            holder.secondLine.setVisibility(View.VISIBLE);
            holder.description.setVisibility(View.VISIBLE);
            bindName(holder, info);
            //新手房标签
            bindRookieIcon(holder, info);
            bindDescription(holder, info);
            bindTopicLabel(holder, info);
            bindLikeCount(holder, info);
            bindTag(holder, info);
            bindSubscribe(holder, info);
            bindLockIcon(holder, info.getLimitType());
            bindGamingIcon(holder, info.getState());
            bindChargeCount(holder, info.getCharge());
            bindOnlineCount(holder, info.getOnlineNum());
            bindOnlineIcon(holder, info.isOpen());
            bindLocation(holder, info);
        }

    }

    /**
     * Trims the room name and passes it through ParseIOSEmoji with the SMALL emoji type; a null
     * name is passed on untrimmed.
     */
    private void bindName(final RoomViewHolder holder, final RoomInfo2 info) {
        String name = info.getName();
        if (name != null) {
            name = name.trim();
        }
        SpannableStringBuilder containFaceString = ParseIOSEmoji.getContainFaceString(getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
        holder.name.setText(containFaceString);
    }

    private void bindAvatar(final RoomViewHolder holder, final RoomInfo2 info) {
        // The room id is narrowed to int for both the avatar loader and the offline info screen.
        RoomAvatarLoader.showAvatar((int) info.getRoomId(), holder.avatar, imageOptions);
        // Only mode 1 rows open the offline room info screen when the avatar is tapped. Because
        // listType never changes, rows in other modes never get a listener.
        if (listType == 1) {
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoomOfflineInfoUI.start(getContext(), (int) info.getRoomId());
                }
            });
        }
    }

    /**
     * 设置新手房标签
     */
    private void bindRookieIcon(final RoomViewHolder holder, final RoomInfo2 info) {
        // A value of -1 marks an unknown owner online time. Example: with the default rookie level
        // 5, an owner whose minutes map to level 3 shows the badge, while level 5 hides it.
        if (info.getOwnerOnlineMinutes() != -1 && levelCalculator != null) {
            int level = levelCalculator.getLevelForExp(info.getOwnerOnlineMinutes());
            int rookieLevel = ConfigKey.getInt(ConfigKey.ROOKIE_LEVEL, 5);
            holder.rookieIcon.setVisibility(level < rookieLevel ? View.VISIBLE : View.GONE);
        } else {
            holder.rookieIcon.setVisibility(View.GONE);
        }
    }

    private void bindLocation(final RoomViewHolder holder, RoomInfo2 info) {
        // An empty or null area hides the label. The text is still set, so a recycled row keeps no
        // old area.
        holder.location.setVisibility(TextUtils.isEmpty(info.getArea()) ? View.GONE : View.VISIBLE);
        holder.location.setText(info.getArea());

    }

    /**
     * Modes 2 and 4 show the count only when it is positive, and mode 3 never shows it. Any other
     * mode always shows it, zero included, as the number followed by the person suffix string.
     */
    private void bindOnlineCount(final RoomViewHolder holder, int count) {
        if (listType == 2 || listType == 4) {
            if (count > 0) {
                holder.onlineNumber.setVisibility(View.VISIBLE);
                holder.onlineNumber.setText(count + getContext().getString(R.string.chat_room_person_suffix));
            } else {
                holder.onlineNumber.setVisibility(View.GONE);
            }
        } else if (listType == 3) {
            holder.onlineNumber.setVisibility(View.GONE);
        } else {
            holder.onlineNumber.setVisibility(View.VISIBLE);
            holder.onlineNumber.setText(count + getContext().getString(R.string.chat_room_person_suffix));
        }
    }

    /**
     * Picks the text for the second line by mode. Mode 1 uses the topic tag name and mode 3 the
     * room intro. Modes 2 and 4 use the tag name only for an open room with a non-empty tag, and
     * otherwise the intro. Other modes show nothing. Null values become empty text.
     */
    private void bindDescription(final RoomViewHolder holder, final RoomInfo2 info) {
        RoomTagModel roomTagInfo = info.getRoomTagInfo();
        // A missing tag model counts as an empty tag name.
        String tagName = roomTagInfo == null ? null : roomTagInfo.getTagName();
        if (listType == 1) {
            String area = tagName;
            holder.description.setText(TextUtils.isEmpty(area) ? "" : area);
        } else if (listType == 3) {
            String intro = info.getIntro();
            holder.description.setText(TextUtils.isEmpty(intro) ? "" : intro);
        } else if ((listType == 2 || listType == 4)) {
            if (info.isOpen() && !TextUtils.isEmpty(tagName)) {
                holder.description.setText(tagName);
            } else {
                String intro = info.getIntro();
                holder.description.setText(TextUtils.isEmpty(intro) ? "" : intro);
            }
        } else {
            holder.description.setText("");
        }
        // The second line has a width only after layout. On a freshly inflated row the width is 0
        // and the ellipsize step is skipped. The pixel width is converted to dp before
        // ellipsizing.
        if (holder.secondLine.getWidth() > 0) {
            float width = ViewHelper.px2dp(getContext(), holder.secondLine.getWidth());
            ViewHelper.setEllipsize(holder.description, holder.description.getText(), width);
        }
    }

    /**
     * The label is shown whenever a tag model exists, even if its name is empty.
     */
    private void bindTopicLabel(final RoomViewHolder holder, final RoomInfo2 info) {
        RoomTagModel roomTagInfo = info.getRoomTagInfo();
        if (roomTagInfo != null) {
            holder.topicLabel.setVisibility(View.VISIBLE);
            holder.topicLabel.setText(roomTagInfo.getTagName());
        } else {
            holder.topicLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 3 never shows the lock. Limit types 1 to 4 pick the lock, member, friend and invite
     * drawables in that order. Type 0 and any other value hide the icon.
     */
    private void bindLockIcon(final RoomViewHolder holder, int lockType) {
        if (listType == 3) {
            holder.lockIcon.setVisibility(View.GONE);
        } else {
            switch (lockType) {
                case 0:
                    holder.lockIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(R.drawable.icon_chat_room_lock);
                    break;
                case 2:
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(R.drawable.icon_chat_room_member);
                    break;
                case 3:
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(R.drawable.icon_chat_room_friend);
                    break;
                case 4:
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(R.drawable.icon_chat_room_notification_invite);
                    break;
                default:
                    holder.lockIcon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void bindGamingIcon(final RoomViewHolder holder, int state) {
        if (listType == 3) {
            holder.gamingIcon.setVisibility(View.GONE);
        } else {
            // Only state 1 shows the gaming icon.
            holder.gamingIcon.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
    }

    private void bindChargeCount(final RoomViewHolder holder, int charge) {
        if (listType == 3) {
            holder.chargeText.setVisibility(View.GONE);
        } else {
            // A charge of zero or less hides the label.
            if (charge > 0) {
                holder.chargeText.setVisibility(View.VISIBLE);
                holder.chargeText.setText(String.valueOf(charge));
            } else {
                holder.chargeText.setVisibility(View.GONE);
            }
        }
    }

    private void bindOnlineIcon(final RoomViewHolder holder, boolean isOpen) {
        // Only modes 2 and 4 can show the online icon, and then only for an open room.
        if (listType == 2 || listType == 4) {
            holder.onlineIcon.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        } else {
            holder.onlineIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The rank is the list position plus one, so the order of the adapter's list defines the
     * ranking. Example: position 0 gives rank 1 with the highlighted background and white text.
     * Position 3 gives rank 4, whose background is cleared with resource 0 and whose text colour
     * is reset; a recycled row needs that reset.
     */
    private void bindRanking(final RoomViewHolder holder, final RoomInfo2 info, int position) {
        if (listType == 3) {
            int rank = position + 1;
            holder.rankingLayout.setVisibility(View.VISIBLE);
            holder.rankingNum.setText(String.valueOf(rank));
            if (rank >= 1 && rank <= 3) {
                holder.rankingNum.setBackgroundResource(R.drawable.ranking_number_bg);
                holder.rankingNum.setTextColor(Color.WHITE);
            } else {
                holder.rankingNum.setBackgroundResource(0);
                holder.rankingNum.setTextColor(getContext().getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_2_color));
            }
        } else {
            holder.rankingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 1 follows RoomSettingManager.getCategory: 0 shows the formatted creation time, 1 shows
     * the like count, and any other value shows none of the three fields. Mode 3 always shows the
     * like count and other modes hide it. orderData is hidden in every case.
     */
    private void bindLikeCount(final RoomViewHolder holder, final RoomInfo2 info) {
        if (listType == 1) {
            int positionSwitch = RoomSettingManager.getCategory();
            if (positionSwitch == 0) {
                holder.likeNumber.setVisibility(View.GONE);
                holder.orderData.setVisibility(View.GONE);
                holder.createDate.setVisibility(View.VISIBLE);
                holder.createDate.setText(ChatRoomHelper.formatActiveTime(info.getCreateSeconds()));
            } else if (positionSwitch == 1) {
                holder.likeNumber.setVisibility(View.VISIBLE);
                holder.orderData.setVisibility(View.GONE);
                holder.createDate.setVisibility(View.GONE);
                bindLikeText(holder, info);
            } else {
                holder.likeNumber.setVisibility(View.GONE);
                holder.orderData.setVisibility(View.GONE);
                holder.createDate.setVisibility(View.GONE);
            }
        } else if (listType == 3) {
            holder.likeNumber.setVisibility(View.VISIBLE);
            holder.orderData.setVisibility(View.GONE);
            bindLikeText(holder, info);
        } else {
            holder.likeNumber.setVisibility(View.GONE);
            holder.orderData.setVisibility(View.GONE);
        }
    }

    /**
     * Counts of 10000 and above are shown in units of 万 with two decimals, so 15000 becomes 1.50万.
     * The number part is enlarged 1.6 times and the trailing 万 keeps its normal size; a plain
     * count such as 9999 is enlarged whole. A newline and the like-list title in a fixed colour
     * follow.
     */
    private void bindLikeText(final RoomViewHolder holder, final RoomInfo2 info) {
        String likeNum = String.valueOf(info.getLikeNum());
        if(info.getLikeNum() >= 10000) {
            likeNum = String.format("%.2f万", info.getLikeNum() / 10000f);
        }
        SpannableString ss = new SpannableString(likeNum);
        if (!likeNum.endsWith("万")){
            ss.setSpan(new RelativeSizeSpan(1.6f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
            ss.setSpan(new RelativeSizeSpan(1.6f), 0, ss.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.likeNumber.setText(ss);

        holder.likeNumber.append("\n");
        SpannableString descriptionSpan = new SpannableString(getContext().getString(R.string.chat_room_like_list_title));
        descriptionSpan.setSpan(new ForegroundColorSpan(0xffaaaaaa), 0, descriptionSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.likeNumber.append(descriptionSpan);
    }

    /**
     * Only mode 1 shows the tag. Room icons 1 to 6 select the official, recommend, activity,
     * friend, member and favorite strings, and any other value hides the tag.
     */
    private void bindTag(final RoomViewHolder holder, final RoomInfo2 info) {
        if (listType == 1) {
            if (info.getRoomIcon() == 1) {
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(R.string.chat_room_tag_official);
            } else if (info.getRoomIcon() == 2) {
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(R.string.chat_room_tag_recommend);
            } else if (info.getRoomIcon() == 3) {
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(R.string.chat_room_tag_activity);
            } else if (info.getRoomIcon() == 4) {
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(R.string.chat_room_tag_friend);
            } else if (info.getRoomIcon() == 5) {
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(R.string.chat_room_tag_member);
            } else if (info.getRoomIcon() == 6) {
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(R.string.chat_room_tag_favorite);
            } else {
                holder.tag.setVisibility(View.GONE);
            }
        } else {
            holder.tag.setVisibility(View.GONE);
        }
    }

    /**
     * In mode 4 the clock image follows OnlineRoomListLoader's subscription state for the room,
     * and tapping the subscribe view passes the room to the listener. Other modes hide the
     * subscribe view.
     */
    private void bindSubscribe(final RoomViewHolder holder, final RoomInfo2 info) {
        if (listType == 4) {
            boolean isChecked = OnlineRoomListLoader.getInstance().isSubscribed(info.getRoomId());
            holder.subscribeClock.setImageResource(isChecked ? R.drawable.icon_chat_room_favorite_list_subscribe : R.drawable.icon_chat_room_sub_not);
            holder.subscribe.setVisibility(View.VISIBLE);
            holder.subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSubscribeClick(info);
                    }
                }
            });
        } else {
            holder.subscribe.setVisibility(View.GONE);
            holder.subscribeClock.setOnClickListener(null);
        }
    }

    /**
     * Holds the row's subviews so recycled rows skip the lookups; roomId records which room the
     * row last showed.
     */
    public static class RoomViewHolder {
        public long roomId;
        public ViewGroup noInfoLayout;// 无具体信息的占位，做菊花加载数据用
        public ViewGroup secondLine;
        public TextView orderData;// 排序数值
        public TextView onlineNumber;// 在线人数
        public ViewGroup firstLine;
        public RecyclingImageView avatar;// 头像
        public TextView description;// 描述
        public TextView topicLabel;// 话题标签
        public TextView likeNumber;// 人气、点赞数量
        public ImageView onlineIcon;// 在线icon
        public TextView rankingNum;// 排名
        public TextView name;
        public ImageView gamingIcon;// 游戏中icon
        public TextView createDate;// 创建时间
        public TextView chargeText;// 计费
        public TextView location;// 位置
        public ImageView lockIcon;// 房间锁类型
        public ImageView rookieIcon;// 新手房标签类型
        public View subscribe;// 订阅
        public ImageView subscribeClock;// 闹钟
        public ViewGroup rankingLayout;// 排名布局
        public TextView tag;//类型，官方推荐等

        /**
         * All views come from the item_chat_room_list layout; an id that is not found leaves its
         * field null.
         */
        public RoomViewHolder(View view) {
            noInfoLayout = (ViewGroup) view.findViewById(R.id.chat_room_list_item_without_info_layout);
            subscribeClock = (ImageView) view.findViewById(R.id.chat_room_list_item_subscribe_clock);
            rankingLayout = (ViewGroup) view.findViewById(R.id.chat_room_list_item_ranking_layout);
            secondLine = (ViewGroup) view.findViewById(R.id.chat_room_list_item_second_line);
            onlineNumber = (TextView) view.findViewById(R.id.chat_room_list_item_online_number);
            firstLine = (ViewGroup) view.findViewById(R.id.chat_room_list_item_first_line);
            avatar = (RecyclingImageView) view.findViewById(R.id.chat_room_list_item_avatar);
            description = (TextView) view.findViewById(R.id.chat_room_list_item_description);
            topicLabel = (TextView) view.findViewById(R.id.chat_room_list_item_topic_label);
            likeNumber = (TextView) view.findViewById(R.id.chat_room_list_item_like_number);
            orderData = (TextView) view.findViewById(R.id.chat_room_list_item_order_data);
            onlineIcon = (ImageView) view.findViewById(R.id.chat_room_list_item_online_icon);
            rankingNum = (TextView) view.findViewById(R.id.chat_room_list_item_ranking_num);
            gamingIcon = (ImageView) view.findViewById(R.id.chat_room_list_item_gaming_icon);
            createDate = (TextView) view.findViewById(R.id.chat_room_list_item_create_dt);
            chargeText = (TextView) view.findViewById(R.id.chat_room_list_item_charge_text);
            location = (TextView) view.findViewById(R.id.chat_room_list_item_location);
            lockIcon = (ImageView) view.findViewById(R.id.chat_room_list_item_lock_icon);
            rookieIcon = (ImageView) view.findViewById(R.id.chat_room_list_item_rookie);
            name = (TextView) view.findViewById(R.id.chat_room_list_item_name);
            subscribe = view.findViewById(R.id.chat_room_list_item_subscribe);
            tag = (TextView) view.findViewById(R.id.chat_room_list_item_tag);
        }
    }

    /**
     * Implemented by the list owner to react to a subscribe tap; it receives the RoomInfo2 bound
     * to that row.
     */
    public interface OnSubscribeListener {
        void onSubscribeClick(RoomInfo2 info);
    }

}
