/*
 * Shows a flat list of RoomInfo2 items as a two-column grid. Each adapter row holds two cells: the
 * left cell shows item 2*position and the right cell shows item 2*position+1, or is hidden.
 * bindItem sends each cell either to a quick-enter card or to a full room card. A room that is not
 * open but matches certain conditions triggers an async RoomWebApi detail fetch; the result is
 * copied into the list item and rebound on the UI thread only if the holder still shows that room
 * id, and a failed fetch removes the room. Cell clicks go to enterRoom, which throttles clicks,
 * derives a tab code and hands off to RoomJoinManager.
 */
package chatroom.roomlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.request.RoomWebApi;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomTagModel;
import chatroom.roomlist.RoomListBaseUI;
import chatroom.roomlist.RoomPtrGridUI;
import chatroom.roomlist.manage.RoomImageHelper;
import chatroom.roomlist.manage.RoomListManager;
import chatroom.roomlist.widget.SpecialFocusLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.function.Interval;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.RatioRelativeLayout;

import common.config.LevelConfig;
import common.config.table.ConfigTableManager;
import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.FriendHomeUI;

import gift.image.GiftImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线的房间列表 (网格布局)
 */

public class OnlineRoomGridAdapter extends BaseListAdapter {

    /**
     * One throttle shared by every cell. enterRoom ignores a click whenever check() fails, so
     * rapid taps on different rooms still trigger at most one join.
     */
    private Interval clickInterval = new Interval(1000);
    /**
     * Built once in the constructor so each bind reuses the same options instead of rebuilding
     * them.
     */
    private ImageOptions roomImageOptions;
    private ImageOptions avatarImageOptions;
    private LevelConfig configService;
    /**
     * 4dp in pixels. getView applies it on all four sides of each cell, except that first-row
     * cells get no top padding.
     */
    private int gridPadding;

    /**
     * Set through setRoomType; enterRoom uses it to map to a tab, and the value 18 switches
     * enterRoom to its own tab codes.
     */
    private int roomType;


    private int entrance;

    /**
     * Starts with an empty list, so getCount is 0 until items are supplied. Room covers round only
     * the two top corners (6dp), fade in over 250, and use the same default drawable while loading
     * and on failure; avatars are fully rounded.
     */
    public OnlineRoomGridAdapter(Context context, int entrance) {
        super(context, new ArrayList<>());
        this.entrance = entrance;
        ImageOptions.Builder roomImageOptionsBuilder = new ImageOptions.Builder();
        roomImageOptionsBuilder.isRounded(true);
        roomImageOptionsBuilder.fadeDuration(250);
        roomImageOptionsBuilder.RoundedType(ImageOptions.RoundedType.Corner);
        roomImageOptionsBuilder.setRoundedTopLeft(ViewHelper.dp2px(getContext(), 6));
        roomImageOptionsBuilder.setRoundedTopRight(ViewHelper.dp2px(getContext(), 6));
        roomImageOptionsBuilder.showImageOnLoading(R.drawable.bg_chat_room_grid_list_room_default);
        roomImageOptionsBuilder.showImageOnFail(R.drawable.bg_chat_room_grid_list_room_default);
        roomImageOptions = roomImageOptionsBuilder.build();
        ImageOptions.Builder userImageOptionsBuilder = new ImageOptions.Builder();
        userImageOptionsBuilder.isRounded(true);
        userImageOptionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        userImageOptionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarImageOptions = userImageOptionsBuilder.build();
        configService = ConfigTableManager.getTable(LevelConfig.class);
        gridPadding = ViewHelper.dp2px(getContext(), 4);
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    /**
     * Two rooms per row, rounded up: 5 items give (5+1)/2 = 3 rows, and the last row has only a
     * left cell. A null list gives 0 rows.
     */
    @Override
    public int getCount() {
        if (mItems == null) {
            return 0;
        }
        return (mItems.size() + 1) / 2;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        RoomViewHolder leftViewHolder;
        RoomViewHolder rightViewHolder;
        // On first use, both half-cell holders are created and stored as tags under two separate
        // ids, so a recycled row gets them back without calling findViewById again.
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.item_online_room_grid, parent, false);
            leftViewHolder = new RoomViewHolder(view.findViewById(R.id.ll_left));
            rightViewHolder = new RoomViewHolder(view.findViewById(R.id.ll_right));
            view.setTag(torvedor.base.R.id.left, leftViewHolder);
            view.setTag(torvedor.base.R.id.right, rightViewHolder);
        } else {
            leftViewHolder = (RoomViewHolder) view.getTag(torvedor.base.R.id.left);
            rightViewHolder = (RoomViewHolder) view.getTag(torvedor.base.R.id.right);
        }
        // position << 1 is 2*position, so row 2 shows items 4 and 5. The left item is read without
        // a bounds check because getCount guarantees index 2*position exists.
        List<RoomInfo2> roomInfo2s = mItems;
        bindItem(leftViewHolder, roomInfo2s.get(position << 1));

        // 第一行不加顶部内边距
        if (position == 0) {
            view.findViewById(R.id.ll_right).setPadding(gridPadding, 0, gridPadding, gridPadding);
            view.findViewById(R.id.ll_left).setPadding(gridPadding, 0, gridPadding, gridPadding);
        } else {
            // Top padding is set explicitly in this branch too, because a recycled convertView may
            // have been row 0 and would otherwise keep its zero top padding.
            view.findViewById(R.id.ll_right).setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
            view.findViewById(R.id.ll_left).setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
        }

        // A new listener is attached on every bind so the captured position matches the row the
        // view now shows. The bounds are checked again at click time against the current mItems.
        view.findViewById(R.id.ll_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = position << 1;
                if (mItems.size() > i) {
                    OnlineRoomGridAdapter.this.enterRoom((BaseActivity) parent.getContext(), (RoomInfo2) mItems.get(position << 1));
                }

            }
        });
        // The right cell exists only when 2*position+1 < size. With 5 items, row 2 needs index 5,
        // which is not < 5, so the cell is hidden. INVISIBLE rather than GONE keeps that cell's
        // layout space in the row.
        if ((position << 1) + 1 < roomInfo2s.size()) {
            bindItem(rightViewHolder, roomInfo2s.get((position << 1) + 1));
            view.findViewById(R.id.ll_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same click-time bounds check as the left cell, for index 2*position+1.
                    int i = (position << 1) + 1;
                    if (i < mItems.size()) {
                        OnlineRoomGridAdapter.this.enterRoom((BaseActivity) parent.getContext(), (RoomInfo2) mItems.get((position << 1) + 1));
                    }
                }
            });
            view.findViewById(R.id.ll_right).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.ll_right).setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * A null item returns before anything is written, leaving the holder showing whatever it
     * showed before.
     */
    private void bindItem(RoomViewHolder holder, RoomInfo2 room) {
        if (room == null) {
            return;
        }
        // Stored first, so an async detail result can later tell whether this holder still shows
        // the same room.
        holder.roomId = room.getRoomId();
        // A room id of 0 is not drawn: it is removed through RoomListManager and message 40120017
        // is posted with argument -1.
        if (room.getRoomId() == 0) {
            RoomListManager.removeRoom(room.getRoomId());
            MessageProxy.sendMessage(40120017, -1, true);
            return;
        }
        // Random rooms and room id 2147000001 get the quick-enter card; every other room gets the
        // normal card.
        if (room.isRandomRoom() || room.getRoomId() == 2147000001L) {
            bindQuickEnter(holder, room);
        } else {
            bindNormalRoom(holder, room);
        }
    }

    /**
     * 绑定普通房间
     */
    private void bindNormalRoom(final RoomViewHolder holder, final RoomInfo2 room) {
        // Only one of the two root views is visible at a time. Each binder sets both, so a
        // recycled holder switches layouts correctly.
        holder.roomRootView.setVisibility(View.VISIBLE);
        holder.randomRoomRootView.setVisibility(View.GONE);
        // A room that is not open is re-queried when it is type 6, type 4, has seats, or is owned
        // by the current user. Meanwhile its detail views are hidden and the rest of the bind is
        // skipped. A closed room matching none of these conditions is bound as it is.
        if (!room.isOpenNow() && (room.getType() == 6 || room.getType() == 4 || !room.getSeats().isEmpty() || room.getOwnerId() == MasterManager.getMasterId())) {//根据 roomid 请求房间详情
            holder.tagText.setVisibility(View.GONE);
            holder.locationText.setVisibility(View.GONE);
            holder.superPraiseIcon.setVisibility(View.GONE);
            holder.limitLockIcon.setVisibility(View.GONE);
            holder.musicRoot.setVisibility(View.INVISIBLE);
            holder.praiseGiftRoot.setVisibility(View.GONE);
            holder.peopleCountRoot.setVisibility(View.INVISIBLE);
            holder.labelText.setVisibility(View.INVISIBLE);
            holder.specialConcernLayout.setVisibility(View.GONE);
            // Request type for getRoomInfo. Non-empty seats win first (3); otherwise type 6 maps
            // to 2, type 4 to 1, and an own room to 4. For example, a type 4 room with seats sends
            // 3, not 1.
            int type = 0;
            if (!room.getSeats().isEmpty()) {
                type = 3;
            } else {
                if (room.getType() == 6) {
                    type = 2;
                } else if (room.getType() == 4) {
                    type = 1;
                } else {
                    if (room.getOwnerId() == MasterManager.getMasterId()) {
                        type = 4;
                    } else {
                        type = 6;
                    }
                }
            }
            // A response counts as usable only if it succeeded, has data, and reports the room
            // open. The data is then copied into the list item itself, so later binds and
            // enterRoom see the fresh state.
            RoomWebApi.getRoomInfo((int) room.getRoomId(), type, (result) -> {
                final RoomInfo2 roomInfo = result.getData();
                if (result.isSuccess() && roomInfo != null && roomInfo.isOpenNow()) {
                    room.copyFrom(roomInfo);
                    if (roomInfo.getLimitType() != 0) {
                        roomInfo.setVideoType(0);
                    }
                    // View changes are posted to the UI thread. updateRoomInfo rebinds only if the
                    // holder still shows this room id.
                    Dispatcher.runOnUiThread(() -> updateRoomInfo(holder, roomInfo, room));
                    return;
                }
                // A failed fetch, a missing result, or a room that is still closed removes the
                // room and posts message 40120017 with argument -1.
                RoomListManager.removeRoom(room.getRoomId());
                MessageProxy.sendMessage(40120017, -1, true);
            });
            return;

        }
        // Full bind of an open or non-refetched room. adjustTitleMargin comes last because it
        // posts work that runs after the bound content is laid out.
        RoomImageHelper.showRoomImage(1, holder.roomBgImage, room);
        bindIntroText(holder, room);
        bindAvatar(holder, room);
        bindPraiseBadge(holder, room);
        bindTopic(holder, room);
        bindPeopleCount(holder, room);
        bindTag(holder, room);
        bindGift(holder, room);
        bindRoomTypeIcon(holder, room);
        bindLimitIcon(holder, room.getLimitType());
        bindMusicDesc(holder, room);
        bindLocation(holder, room);
        bindSpecialConcern(holder, room);
        bindDescription(holder, room);
        adjustTitleMargin(holder);
    }

    /**
     * Guards against recycling. If the user scrolled while the fetch ran and the holder now shows
     * room 42 instead of room 17, the result for 17 is dropped. Otherwise the list item, which
     * already holds the copied data, is rebound.
     */
    private void updateRoomInfo(RoomViewHolder holder, RoomInfo2 roomInfo, RoomInfo2 room) {
        if (holder.roomId == roomInfo.getRoomId()) {
            bindNormalRoom(holder, room);
        }
    }

    /**
     * The header's top margin depends on the background container's measured height, which is
     * known only after layout, so the work is posted to the view's queue.
     */
    private void adjustTitleMargin(final RoomViewHolder holder) {
        holder.bgContainer.post(new Runnable() {
            @Override
            public void run() {
                int height = holder.bgContainer.getMeasuredHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.headerRoot.getLayoutParams();
                // The header is moved up 22dp from the bottom of the background. For example, a
                // 300px container at density 3 gives 300 - 66 = 234px, so the avatar row overlaps
                // the cover's lower edge.
                layoutParams.topMargin = height - ViewHelper.dp2px(getContext(), 22);
                holder.headerRoot.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Text for the description line: the tag tips when present (trimmed and emoji-parsed),
     * otherwise a generated description.
     */
    private void bindDescription(RoomViewHolder holder, RoomInfo2 room) {

        RoomTagModel tagModel = room.getRoomTagInfo();
        if (tagModel != null && !TextUtils.isEmpty(tagModel.getTips())) {
            holder.descriptionText.setVisibility(View.VISIBLE);
            SpannableStringBuilder spannableStringBuilder = ParseIOSEmoji.getContainFaceString(getContext(), tagModel.getTips().trim(), ParseIOSEmoji.EmojiType.SMALL);
            holder.descriptionText.setText(spannableStringBuilder);
        } else {
            // The random description is generated once and stored on the item, so rebinding or
            // scrolling back shows the same text instead of a new random one each time.
            if (TextUtils.isEmpty(room.getFakeDiscussTopic())) {
                String description = ChatRoomHelper.getRandomDescription(getContext());
                room.setFakeDiscussTopic(description);
            }
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(room.getFakeDiscussTopic());
        }
    }


    /**
     * 绑定快速开房
     */
    private void bindQuickEnter(RoomViewHolder holder, RoomInfo2 room) {

        // The quick-enter card replaces the normal card. Only the name and intro texts change,
        // chosen by the current user's gender type.
        holder.roomRootView.setVisibility(View.GONE);
        holder.randomRoomRootView.setVisibility(View.VISIBLE);

        // Gender type 1 selects the *_female strings; any other value selects the *_male strings.
        if (UserCardManager.getMasterCard().getGenderType() == 1) {
            holder.randomRoomNameText.setText(R.string.common_quick_enter_grid_list_name_female);
            holder.randomIntroText.setText(R.string.common_quick_enter_grid_list_intro_female);
        } else {
            holder.randomRoomNameText.setText(R.string.common_quick_enter_grid_list_name_male);
            holder.randomIntroText.setText(R.string.common_quick_enter_grid_list_intro_male);
        }
    }

    /**
     * Starts joining a room from a cell click. Because && binds tighter than ||, this rejects a
     * null room, or a room that is neither open nor random, and shows a loading toast instead.
     */
    public void enterRoom(BaseActivity activity, RoomInfo2 room) {
        if (room == null || !room.isOpenNow() && !room.isRandomRoom()) {
            activity.showToast(R.string.chat_room_load_data);
            return;
        }
        // The throttle is checked after the validity check, so rejected taps do not use up the
        // interval.
        if (!clickInterval.check()) {
            return;
        }
        activity.showWaitingDialog(R.string.common_please_wait, 0);
        // Tab code for the join source: random rooms 23, type 4 rooms 24, type 6 rooms 25, and all
        // others the tab mapped from this adapter's roomType.
        int tab = 0;
        if (room.isRandomRoom()) {
            tab = 23;
        } else if (room.getType() == 4) {
            tab = 24;
        } else if (room.getType() == 6) {
            tab = 25;
        } else {
            tab = RoomListBaseUI.toRoomTabType(roomType);
        }

        // For roomType 18 the code is replaced by 46 for type 4, 47 for type 6, or 48 when the
        // room has seats; other rooms keep the value from above. For example, a type 6 room gives
        // 47, then 147 after the +100 below.
        if (roomType == 18) {
            if (room.getType() == 4) {
                tab = 46;
            } else if (room.getType() == 6) {
                tab = 47;
            } else if (room.getSeats() != null && !room.getSeats().isEmpty()) {
                tab = 48;
            }
        }
        tab += 100;
        RoomJoinManager.checkAndJoinRoom(activity, new JoinRoom(room, tab));
        // The waiting dialog is dismissed as soon as checkAndJoinRoom returns.
        activity.dismissWaitingDialog();
    }

    /**
     * 绑定超值礼物
     */
    private void bindPraiseBadge(RoomViewHolder holder, RoomInfo2 room) {
        // The badge appears only for a seat count of exactly 3; any other count hides it.
        if (room.getSeatCount() == 3) {
            holder.superPraiseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.superPraiseIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定头像
     */
    private void bindAvatar(final RoomViewHolder holder, RoomInfo2 room) {
        // Uses the room id as the user id when the owner id is 0. The long value is cast to int.
        int userId = (int) (room.getOwnerId() == 0 ? room.getRoomId() : room.getOwnerId());

        AvatarOrnamentHelper.loadAvatar(userId, holder.userAvatar, avatarImageOptions);
        // Stored before the query so the holder's getUserID reports this user when the card
        // arrives in onGetUserCard.
        holder.userId = userId;
        UserViewHelper.queryUserInfo(userId, new WeakUserInfoCallback(holder));
        // The listener reads holder.userId when clicked, not when bound, so it opens the home page
        // of whichever owner the holder currently shows.
        holder.headerRoot.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                FriendHomeUI.start(getContext(), holder.userId, 0,
                        2, RoomPtrGridUI.class.getSimpleName());
            }
        });
    }

    /**
     * 绑定话题标签
     */
    private void bindTopic(RoomViewHolder holder, RoomInfo2 room) {
        // Clears any old background first, since each tag style below installs a different
        // drawable. A null tag model or empty tips hides the label.
        RoomTagModel tagModel = room.getRoomTagInfo();
        holder.labelText.setBackground(null);
        if (tagModel != null) {
            if ("".equals(tagModel.getTips())) {
                holder.labelText.setVisibility(View.GONE);
            } else if (tagModel.getTagType() == 1) {
                holder.labelText.setVisibility(View.VISIBLE);
                holder.labelText.setPadding(ViewHelper.dp2px(getContext(), 5), 0, ViewHelper.dp2px(getContext(), 5), 0);
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                holder.labelText.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);
                holder.labelText.setText(tagModel.getTips());
                holder.labelText.setTextColor(Color.WHITE);
            } else if (tagModel.getTagType() == 2) {
                holder.labelText.setVisibility(View.VISIBLE);
                holder.labelText.setPadding(ViewHelper.dp2px(getContext(), 5), 0, ViewHelper.dp2px(getContext(), 5), 0);
                holder.labelText.setCompoundDrawables(null, null, null, null);
                holder.labelText.setBackgroundResource(R.drawable.chat_room_list_topic_custom_label_bg);
                GradientDrawable gradientDrawable = (GradientDrawable) holder.labelText.getBackground();
                gradientDrawable.setStroke(ViewHelper.dp2px(getContext(), 0.5f), ChatRoomHelper.parseColorSafe("#f23a4b"));
                holder.labelText.setText(tagModel.getTips());
                holder.labelText.setTextColor(Color.parseColor("#f23a4b"));
            } else {
                holder.labelText.setPadding(ViewHelper.dp2px(getContext(), 5), 0, ViewHelper.dp2px(getContext(), 5), 0);
                holder.labelText.setBackgroundResource(R.drawable.chat_room_list_topic_label_bg);
                holder.labelText.setCompoundDrawables(null, null, null, null);
                // mutate() gives this view its own copy of the drawable state, so setStroke does
                // not change other views loaded from the same resource.
                GradientDrawable gradientDrawable = (GradientDrawable) holder.labelText.getBackground().mutate();
                gradientDrawable.setStroke(ViewHelper.dp2px(getContext(), 0.5f), ChatRoomHelper.parseColorSafe(tagModel.getTagColour()));
                holder.labelText.setVisibility(View.VISIBLE);
                holder.labelText.setText(tagModel.getTips());
                holder.labelText.setTextColor(ChatRoomHelper.parseColorSafe(tagModel.getTagColour()));
            }
        } else {
            holder.labelText.setVisibility(View.GONE);
        }

    }

    /**
     * 绑定房间名称
     */
    private void bindIntroText(RoomViewHolder holder, RoomInfo2 room) {
        String topic = room.getName();
        // An empty name clears nameText, so a recycled view does not keep the previous room's
        // name. onGetUserCard fills it only when the text is blank.
        if (!TextUtils.isEmpty(topic)) {
            holder.nameText.setVisibility(View.VISIBLE);
            // Trimmed first, so surrounding whitespace does not show, then parsed so emoji in the
            // name render as small images.
            SpannableStringBuilder spannableStringBuilder = ParseIOSEmoji.getContainFaceString(getContext(), topic.trim(), ParseIOSEmoji.EmojiType.SMALL);
            holder.nameText.setText(spannableStringBuilder);
        } else {
            holder.nameText.setText("");
        }
    }

    /**
     * 绑定人数
     */
    private void bindPeopleCount(RoomViewHolder holder, RoomInfo2 room) {
        holder.peopleCountRoot.setVisibility(View.VISIBLE);
        // The online count is formatted through a string resource that takes the number as its
        // argument.
        String clicks = AppUtils.getContext().getString(R.string.group_member_count, room.getOnlineNum());
        holder.peopleCountText.setText(clicks);
    }

    private void bindTag(RoomViewHolder holder, RoomInfo2 room) {
        // The own-room check comes first, so a type 1 room owned by the current user shows the
        // self icon, not the official one. Types outside 1–4 and 6 hide the icon.
        if (room.getOwnerId() == MasterManager.getMasterId()) {//自己的房间
            holder.tag1Icon.setVisibility(View.VISIBLE);
            holder.tag1Icon.setImageResource(R.drawable.icon_room_tag_self);
        } else if (room.getType() == 1) {//官方房间
            holder.tag1Icon.setVisibility(View.VISIBLE);
            holder.tag1Icon.setImageResource(R.drawable.icon_room_tag_offical);
        } else if (room.getType() == 2) {//推荐房间
            holder.tag1Icon.setVisibility(View.VISIBLE);
            holder.tag1Icon.setImageResource(R.drawable.icon_room_tag_recommend);
        } else if (room.getType() == 3) {//活动房间
            holder.tag1Icon.setVisibility(View.VISIBLE);
            holder.tag1Icon.setImageResource(R.drawable.icon_room_tag_activity);
        } else if (room.getType() == 4) {
            holder.tag1Icon.setVisibility(View.VISIBLE);
            holder.tag1Icon.setImageResource(R.drawable.icon_room_tag_friend);
        } else if (room.getType() == 6) {
            holder.tag1Icon.setVisibility(View.VISIBLE);
            holder.tag1Icon.setImageResource(R.drawable.icon_room_tag_favorite);
        } else {//普通房间
            holder.tag1Icon.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定礼物图标和数量
     */
    private void bindGift(RoomViewHolder holder, RoomInfo2 room) {
        // The gift row shows only for a flower room with a nonzero gift id. A count of 5 is shown
        // as "x5" next to the gift's product icon.
        if (!room.isFlowerRoom() || room.getGiftId() == 0) {
            holder.praiseGiftRoot.setVisibility(View.GONE);
            return;
        }
        holder.praiseGiftRoot.setVisibility(View.VISIBLE);
        String count = "x" + room.getPraiseOnceGiftCount();
        holder.praiseGiftText.setText(count);
        GiftImageLoader.loadProductIcon(room.getGiftId(), holder.praiseGiftIcon);
    }

    /**
     * 绑定房间主题图标
     */
    private void bindRoomTypeIcon(RoomViewHolder holder, RoomInfo2 room) {
        // Icon priority: graffiti, then room type 1, then room type 2, then video by video type
        // (1, 2, 3, or the plain video icon for any other value), else the default icon.
        // peopleCountRoot is also made visible here.
        holder.peopleCountRoot.setVisibility(View.VISIBLE);
        int typeResId;
        if (room.isGraffiti()) {
            typeResId = R.drawable.icon_chat_room_grid_list_scrawl;
        } else if (room.getRoomType() == 1) {
            typeResId = R.drawable.icon_chat_room_grid_list_music;
        } else if (room.getRoomType() == 2) {
            typeResId = R.drawable.icon_chat_room_grid_list_accompany;
        } else if (room.hasVideo()) {
            if (room.getVideoType() == 1) {
                typeResId = R.drawable.icon_chat_room_grid_list_video;
            } else if (room.getVideoType() == 2) {
                typeResId = R.drawable.icon_chat_room_grid_list_video_movie;
            } else if (room.getVideoType() == 3) {
                typeResId = R.drawable.icon_chat_room_grid_list_video_share_screen;
            } else {
                typeResId = R.drawable.icon_chat_room_grid_list_video;
            }
        } else {
            typeResId = R.drawable.icon_chat_room_grid_list_default;
        }
        holder.roomTypeIcon.setVisibility(View.VISIBLE);
        holder.roomTypeIcon.setImageResource(typeResId);
    }

    /**
     * 绑定音乐描述
     */
    private void bindMusicDesc(RoomViewHolder holder, RoomInfo2 room) {
        // An empty music name hides the whole music row instead of showing a blank label.
        if (TextUtils.isEmpty(room.getMusicName())) {
            holder.musicRoot.setVisibility(View.GONE);
        } else {
            holder.musicRoot.setVisibility(View.VISIBLE);
            holder.musicDescText.setText(room.getMusicName());
        }
    }

    /**
     * 绑定地址
     */
    private void bindLocation(RoomViewHolder holder, RoomInfo2 room) {
        // An empty area hides the location label.
        if (TextUtils.isEmpty(room.getArea())) {
            holder.locationText.setVisibility(View.GONE);
        } else {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(room.getArea());
        }
    }

    /**
     * 绑定房间的权限
     */
    private void bindLimitIcon(RoomViewHolder holder, int limitType) {
        // Limit types 1, 4 and 3 each get their own icon. 0 and any other value, such as 2, hide
        // the icon.
        switch (limitType) {
            case 0:
                holder.limitLockIcon.setVisibility(View.GONE);
                break;
            case 1:
                holder.limitLockIcon.setVisibility(View.VISIBLE);
                holder.limitLockIcon.setImageResource(R.drawable.icon_chat_room_grid_list_limit_lock);
                break;
            case 4:
                holder.limitLockIcon.setVisibility(View.VISIBLE);
                holder.limitLockIcon.setImageResource(R.drawable.icon_chat_room_grid_list_limit_invite);
                break;
            case 3:
                holder.limitLockIcon.setVisibility(View.VISIBLE);
                holder.limitLockIcon.setImageResource(R.drawable.icon_chat_room_grid_list_limit_friend);
                break;
            default:
                holder.limitLockIcon.setVisibility(View.GONE);
                break;
        }
    }

    // 绑定特别关注

    private void bindSpecialConcern(RoomViewHolder holder, RoomInfo2 room) {
        // Always shown; the layout receives the room's seat list as it is.
        holder.specialConcernLayout.setVisibility(View.VISIBLE);
        holder.specialConcernLayout.setItems(room.getSeats());

    }

    /**
     * Views of one half cell (left or right) of a grid row. It also listens for user cards, so an
     * owner lookup can fill in the name and gender icon after binding.
     */
    private static class RoomViewHolder implements UserCardListener {
        View roomRootView;
        View randomRoomRootView;

        TextView randomRoomNameText;
        TextView randomIntroText;

        RecyclingImageView roomBgImage;
        View peopleCountRoot;
        ImageView roomTypeIcon;
        TextView peopleCountText;

        View praiseGiftRoot;
        RecyclingImageView praiseGiftIcon;
        TextView praiseGiftText;

        TextView tagText;

        RecyclingImageView userAvatar;
        ImageView superPraiseIcon;
        ImageView superGenderIcon;
        TextView userNameText;
        TextView locationText;

        TextView labelText;
        TextView nameText;

        View musicRoot;
        TextView musicDescText;

        ImageView limitLockIcon;

        SpecialFocusLayout specialConcernLayout;

        /**
         * Owner id written by bindAvatar; getUserID returns it so a card can be matched to this
         * holder.
         */
        int userId;
        RelativeLayout headerRoot;
        /**
         * Room id written by bindItem. updateRoomInfo compares against it, and onGetUserCard shows
         * it when no name is available.
         */
        long roomId;
        TextView descriptionText;
        RelativeLayout avatarRoot;
        private RatioRelativeLayout bgContainer;
        private ImageView tag1Icon;

        /**
         * Looks up every view of one half cell once, so binding never searches the view tree
         * again.
         */
        public RoomViewHolder(View itemView) {
            roomRootView = itemView.findViewById(R.id.grid_item_room_root);
            randomRoomRootView = itemView.findViewById(R.id.grid_item_random_room_root);

            randomRoomNameText = (TextView) itemView.findViewById(R.id.grid_item_random_room_name);
            randomIntroText = (TextView) itemView.findViewById(R.id.grid_item_random_intro);

            roomBgImage = (RecyclingImageView) itemView.findViewById(R.id.grid_item_room_bg);
            peopleCountRoot = itemView.findViewById(R.id.grid_item_room_people_count_root);
            roomTypeIcon = (ImageView) itemView.findViewById(R.id.grid_item_room_type);
            peopleCountText = (TextView) itemView.findViewById(R.id.grid_item_room_people_count);

            praiseGiftRoot = itemView.findViewById(R.id.grid_item_room_give_praise_gift_root);
            praiseGiftIcon = (RecyclingImageView) itemView.findViewById(R.id.grid_item_room_give_praise_gift_icon);
            praiseGiftText = (TextView) itemView.findViewById(R.id.grid_item_room_give_praise_gift_text);

            tagText = (TextView) itemView.findViewById(R.id.grid_item_room_tag);

            userAvatar = (RecyclingImageView) itemView.findViewById(R.id.grid_item_room_user_avatar);
            superPraiseIcon = (ImageView) itemView.findViewById(R.id.grid_item_room_super_praise);
            superGenderIcon = (ImageView) itemView.findViewById(R.id.grid_item_room_super_gender);
            userNameText = (TextView) itemView.findViewById(R.id.grid_item_room_user_name_and_gender);
            locationText = (TextView) itemView.findViewById(R.id.grid_item_room_location);

            labelText = (TextView) itemView.findViewById(R.id.grid_item_room_label);
            nameText = (TextView) itemView.findViewById(R.id.grid_item_room_name);

            musicRoot = itemView.findViewById(R.id.grid_item_room_music_root);
            musicDescText = (TextView) itemView.findViewById(R.id.grid_item_room_music_desc);

            limitLockIcon = (ImageView) itemView.findViewById(R.id.grid_item_room_limit_lock);

            specialConcernLayout = (SpecialFocusLayout) itemView.findViewById(R.id.grid_item_room_special_concern);
            descriptionText = (TextView) itemView.findViewById(R.id.chat_room_list_item_description);
            avatarRoot = (RelativeLayout) itemView.findViewById(R.id.grid_item_room_user_avatar_root);
            bgContainer = (RatioRelativeLayout) itemView.findViewById(R.id.rl_bg_container);
            tag1Icon = (ImageView) itemView.findViewById(R.id.grid_item_room_tag1);
            headerRoot = (RelativeLayout) itemView.findViewById(R.id.header_root);
        }


        /**
         * Fills the title only when the room name left it blank: first the user's display name,
         * then the room id as text if that is also blank. The gender icon is always set: type 1
         * gives the male drawable, any other value the female one.
         */
        @Override
        public void onGetUserCard(UserCard userCard) {
            if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
                UserViewHelper.setDisplayName(nameText, userCard.getUserId(), userCard, AppUtils.getContext());
                if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
                    nameText.setText(String.valueOf(roomId));
                }
            }
            superGenderIcon.setImageResource(userCard.getGenderType() == 1 ? R.drawable.room_new_male : R.drawable.room_new_female);
        }

        @Override
        public int getUserID() {
            return userId;
        }
    }

    public View getRoomView(RoomInfo2 item, int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getRoomView((RoomInfo2) item, position, convertView, parent);
    }
}
