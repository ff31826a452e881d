/*
 * Turns a list of RoomInfo2 entries into ListView rows of three kinds: a common row, a music row
 * for room type 1, and a random row for random rooms or one fixed room id. getRoomView picks the
 * kind and inflates a row or reuses one, finding its holder through the R.id.a_root tag. It then
 * calls bindClickListener and, for common and music rows, bindRoom. bindRoom either fetches fresh
 * data for some closed rooms and rebinds later on the UI thread, or runs a fixed series of small
 * binders that each set one group of views. ViewHolder.roomId links a recycled row to the room it
 * currently shows.
 */
package chatroom.roomlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.request.RoomWebApi;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.RoomSettingManager;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomTagModel;
import chatroom.roomlist.manage.RoomImageHelper;
import chatroom.roomlist.manage.RoomListManager;
import chatroom.roomlist.widget.GradientTextView;
import chatroom.roomlist.widget.SpecialFocusLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.config.LevelConfig;
import common.config.table.ConfigTableManager;
import common.prefs.UserSettings;
import common.ui.BaseListAdapter;
import common.util.OperationGuard;
import gift.image.GiftImageLoader;

import java.util.ArrayList;

public class OnlineListRoomAdapter extends BaseListAdapter {

    private boolean highlighted = false;
    private int highlightPosition;

    /**
     * List kind chosen by the caller; 8 is kept when the one-argument constructor is used. Only
     * the value 1 changes behavior in this class: it allows the first-row guide message and makes
     * bindRoom read the category from RoomSettingManager.
     */
    private int listType = 8;
    /**
     * Rounded-corner options, used only for the random row's avatar in bindClickListener.
     */
    private ImageOptions imageOptions;
    /**
     * Level table fetched once at construction; bindRookieBadge only checks it for null.
     */
    private LevelConfig configService;

    /**
     * Builds image options with 2dp rounded corners and the failed-avatar drawable for both
     * loading and failure, and leaves listType at its default.
     */
    public OnlineListRoomAdapter(Context context) {
        super(context, new ArrayList<RoomInfo2>());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        this.imageOptions = builder.build();
        this.configService = ConfigTableManager.getTable(LevelConfig.class);
    }

    /**
     * Same setup as the one-argument constructor, but with 4dp corners and a listType given by the
     * caller.
     */
    public OnlineListRoomAdapter(Context context, int listType) {
        super(context, new ArrayList<RoomInfo2>());
        this.listType = listType;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 4));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        this.imageOptions = builder.build();
        this.configService = ConfigTableManager.getTable(LevelConfig.class);
    }

    public void setHighlight(boolean highlight, int position) {
        this.highlighted = highlight;
        this.highlightPosition = position;
    }

    /**
     * Caches the child views of one row so binding does not repeat findViewById; a view id absent
     * from the inflated layout is left null.
     */
    static class ViewHolder {
        /**
         * Id of the room last bound to this holder; the asynchronous callback in bindRoom compares
         * it with the fetched room to tell whether the row was recycled in the meantime.
         */
        public long roomId;

        RecyclingImageView avatar;
        ImageView rookieBadge;
        ImageView lockIcon;
        TextView nameText;
        TextView locationText;
        TextView onlineCountText;
        TextView topicLabel;
        TextView descriptionText;
        ImageView tagIcon;
        TextView maleCountText;
        TextView femaleCountText;
        LinearLayout iconLayout;
        RecyclingImageView typeIcon;
        TextView flowerCountText;
        TextView musicNameText;
        LinearLayout musicNameLayout;
        ImageView priseIcon;

        ImageView praiseRankIcon;
        ImageView wealthRankIcon;

        TextView accompanyCountText;
        SpecialFocusLayout focusLayout;

        public ViewHolder(View parent) {
            avatar = (RecyclingImageView) parent.findViewById(R.id.chat_room_list_item_avatar);
            rookieBadge = (ImageView) parent.findViewById(R.id.chat_room_list_item_rookie);
            lockIcon = (ImageView) parent.findViewById(R.id.chat_room_list_item_lock_icon);
            nameText = (TextView) parent.findViewById(R.id.chat_room_list_item_name);
            locationText = (TextView) parent.findViewById(R.id.chat_room_list_item_location);
            onlineCountText = (TextView) parent.findViewById(R.id.chat_room_list_item_online_number);
            topicLabel = (TextView) parent.findViewById(R.id.chat_room_list_item_topic_label);
            descriptionText = (TextView) parent.findViewById(R.id.chat_room_list_item_description);
            tagIcon = (ImageView) parent.findViewById(R.id.chat_room_list_item_tag);
            maleCountText = (TextView) parent.findViewById(R.id.chat_room_list_item_num_male);
            femaleCountText = (TextView) parent.findViewById(R.id.chat_room_list_item_num_female);
            iconLayout = (LinearLayout) parent.findViewById(R.id.chat_room_icon_layout);
            typeIcon = (RecyclingImageView) parent.findViewById(R.id.chat_room_type_icon);
            flowerCountText = (TextView) parent.findViewById(R.id.chat_room_flower_count);
            musicNameText = (TextView) parent.findViewById(R.id.chat_room_list_item_music);
            musicNameLayout = (LinearLayout) parent.findViewById(R.id.music_name_layout);
            priseIcon = (ImageView) parent.findViewById(R.id.prise_power_icon);

            praiseRankIcon = (ImageView) parent.findViewById(R.id.chat_room_list_item_praise_rank);
            wealthRankIcon = (ImageView) parent.findViewById(R.id.chat_room_list_item_wealth_rank);

            accompanyCountText = (TextView) parent.findViewById(R.id.chat_room_list_item_online_number_accompany);
            focusLayout = (SpecialFocusLayout) parent.findViewById(R.id.special_focus_layout);
        }
    }

    /**
     * Empty subclass that marks a row inflated from item_online_room_list, so the instanceof check
     * in getRoomView can reject a recycled row of another kind.
     */
    static class CommonViewHolder extends ViewHolder {

        public CommonViewHolder(View parent) {
            super(parent);
        }
    }

    /**
     * Empty subclass that marks a row inflated from item_online_room_list_music, for the same
     * instanceof check in getRoomView.
     */
    static class MusicViewHolder extends ViewHolder {

        public MusicViewHolder(View parent) {
            super(parent);
        }
    }

    /**
     * Holder for item_online_room_list_random; adds the avatar and gradient title that
     * bindClickListener fills for random rooms.
     */
    static class RandomViewHolder extends ViewHolder {

        public RecyclingImageView randomAvatar;
        public GradientTextView gradientText;

        public RandomViewHolder(View parent) {
            super(parent);
            randomAvatar = (RecyclingImageView) parent.findViewById(R.id.random_avatar);
            gradientText = (GradientTextView) parent.findViewById(R.id.gradinte_text);
        }
    }

    /**
     * Maps a row to 0 (common), 1 (music, room type 1) or 2 (random). A null item falls back to 0.
     * The random test comes first, so a random room with room type 1 still gets 2.
     * bindClickListener repeats this test and relies on it when it casts the holder.
     */
    @Override
    public int getItemViewType(int position) {
        RoomInfo2 roomInfo = (RoomInfo2) getItem(position);
        if (roomInfo == null) {
            return 0;
        }
        if (roomInfo.isRandomRoom() || roomInfo.getRoomId() == 2147000001L) {
            return 2;
        }
        if (roomInfo.getRoomType() == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * Must match the three values getItemViewType returns, since ListView sizes its recycling by
     * this count and expects types from 0 up to the count minus one.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Produces the row view for one room. A null convertView gets a fresh layout and holder. A
     * recycled view is reused only when its stored holder has the matching subclass; otherwise a
     * new layout replaces it. Random rows go only through bindClickListener, never bindRoom.
     */
    public View getRoomView(RoomInfo2 roomInfo, int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Keeps a music room on type 1 based on the roomInfo actually being bound, while a random
        // row stays at type 2.
        if (2 != type && roomInfo != null && roomInfo.getRoomType() == 1) {
            type = 1;
        }
        if (convertView == null) {
            if (type == 1) {
                convertView = getLayoutInflater().inflate(R.layout.item_online_room_list_music, null, false);
                MusicViewHolder musicViewHolder = new MusicViewHolder(convertView);
                // roomId is set on a new holder so the async callback in bindRoom can match it.
                musicViewHolder.roomId = roomInfo.getRoomId();
                convertView.setTag(R.id.a_root, musicViewHolder);
                bindClickListener(musicViewHolder, roomInfo);
                bindMusicItem(musicViewHolder, roomInfo);
            } else if (type == 0) {
                convertView = getLayoutInflater().inflate(R.layout.item_online_room_list, null, false);
                CommonViewHolder commonViewHolder = new CommonViewHolder(convertView);
                commonViewHolder.roomId = roomInfo.getRoomId();
                bindClickListener(commonViewHolder, roomInfo);
                bindCommonItem(commonViewHolder, roomInfo);
                convertView.setTag(R.id.a_root, commonViewHolder);
            } else if (type == 2) {
                convertView = getLayoutInflater().inflate(R.layout.item_online_room_list_random, null, false);
                RandomViewHolder randomViewHolder = new RandomViewHolder(convertView);
                randomViewHolder.roomId = roomInfo.getRoomId();
                bindClickListener(randomViewHolder, roomInfo);
                convertView.setTag(R.id.a_root, randomViewHolder);
            }
            // The guide message is posted only for a freshly inflated first row when list type is
            // 1, the user setting still asks for the guide and OperationGuard reports guarded.
            if (position == 0 && UserSettings.shouldShowRoomListGuide() && listType == 1 && OperationGuard.getGuarded()) {
                // convertView is reassigned in this method, so it is not effectively final; this
                // copy is what the anonymous listener captures.
                View root = convertView;
                // Defers the message until the row's first global layout pass.
                convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        MessageProxy.sendMessageDelay(40000044, 0, roomInfo, 0);
                        // Removing the listener makes the message fire once per inflated row
                        // rather than on every later layout pass.
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            // Reuse path: the holder is read from the R.id.a_root tag; a holder of another
            // subclass means the recycled row came from a different layout, so a fresh one is
            // inflated.
            try {
                if (type == 1) {
                    MusicViewHolder musicViewHolder;
                    if (convertView.getTag(R.id.a_root) instanceof MusicViewHolder) {
                        musicViewHolder = (MusicViewHolder) convertView.getTag(R.id.a_root);
                    } else {
                        convertView = getLayoutInflater().inflate(R.layout.item_online_room_list_music, null, false);
                        musicViewHolder = new MusicViewHolder(convertView);
                        convertView.setTag(R.id.a_root, musicViewHolder);
                    }
                    bindMusicItem(musicViewHolder, roomInfo);
                    musicViewHolder.roomId = roomInfo.getRoomId();
                    bindClickListener(musicViewHolder, roomInfo);
                } else if (type == 0) {
                    CommonViewHolder commonViewHolder;
                    if (convertView.getTag(R.id.a_root) instanceof CommonViewHolder) {
                        commonViewHolder = (CommonViewHolder) convertView.getTag(R.id.a_root);
                    } else {
                        convertView = getLayoutInflater().inflate(R.layout.item_online_room_list, null, false);
                        commonViewHolder = new CommonViewHolder(convertView);
                        convertView.setTag(R.id.a_root, commonViewHolder);
                    }
                    bindCommonItem(commonViewHolder, roomInfo);
                    commonViewHolder.roomId = roomInfo.getRoomId();
                    bindClickListener(commonViewHolder, roomInfo);
                } else {
                    RandomViewHolder randomViewHolder;
                    if (convertView.getTag(R.id.a_root) instanceof RandomViewHolder) {
                        randomViewHolder = (RandomViewHolder) convertView.getTag(R.id.a_root);
                    } else {
                        convertView = getLayoutInflater().inflate(R.layout.item_online_room_list_random, null, false);
                        randomViewHolder = new RandomViewHolder(convertView);
                        randomViewHolder.roomId = roomInfo.getRoomId();
                        convertView.setTag(R.id.a_root, randomViewHolder);
                    }
                    bindClickListener(randomViewHolder, roomInfo);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        // The plain tag holds the room id, apart from the holder kept under R.id.a_root.
        convertView.setTag(roomInfo.getRoomId());
        // Every row is forced to full width and a fixed 90dp height, whatever the inflated layout
        // declares.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 90)));
        return convertView;
    }

    /**
     * The BaseListAdapter item object is cast to RoomInfo2 and passed through unchanged.
     */
    @Override
    public View getView(Object object, int position, View convertView, ViewGroup parent) {
        return getRoomView((RoomInfo2) object, position, convertView, parent);
    }

    /**
     * Common and music rows both go through bindRoom; only the flag passed differs.
     */
    public void bindCommonItem(CommonViewHolder holder, RoomInfo2 roomInfo) {
        bindRoom(holder, roomInfo, false);
    }

    public void bindMusicItem(MusicViewHolder holder, RoomInfo2 roomInfo) {
        bindRoom(holder, roomInfo, true);
    }

    /**
     * Called from the async refresh in bindRoom, which holds only the base ViewHolder type.
     */
    public void bindBaseItem(ViewHolder holder, RoomInfo2 roomInfo) {
        bindRoom(holder, roomInfo, false);
    }

    /**
     * Fills a common or music row. A room id of 0 is removed from RoomListManager and message code
     * 40120017 is sent. A closed room with room icon 4 or 6, with seats, or owned by the current
     * user is shown as a placeholder and refreshed from the server. Every other room runs through
     * the field binders below.
     */
    public void bindRoom(ViewHolder holder, RoomInfo2 roomInfo, boolean isMusic) {
        if (roomInfo.getRoomId() == 0) {
            RoomListManager.removeRoom(roomInfo.getRoomId());
            MessageProxy.sendMessage(40120017, -1, true);
            return;
        }

        if (roomInfo != null && !roomInfo.isOpenNow()) {
            if (roomInfo.getRoomIcon() == 6 || roomInfo.getRoomIcon() == 4 || !roomInfo.getSeats().isEmpty() || roomInfo.getOwnerId() == MasterManager.getMasterId()) {
                // 隐藏数据
                holder.nameText.setVisibility(View.VISIBLE);
                // The placeholder shows only the formatted room id. onlineCountText is made
                // INVISIBLE rather than GONE, so it keeps its space.
                holder.nameText.setText(getContext().getString(R.string.chat_room_info_room_id_format, String.valueOf(roomInfo.getRoomId())));
                holder.tagIcon.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.GONE);
                holder.rookieBadge.setVisibility(View.GONE);
                holder.locationText.setVisibility(View.GONE);
                holder.topicLabel.setVisibility(View.GONE);
                holder.descriptionText.setVisibility(View.GONE);
                holder.onlineCountText.setVisibility(View.INVISIBLE);
                holder.focusLayout.setVisibility(View.GONE);
                // 获取房间信息
                int type;
                // Request type by priority: seats present gives 3, room icon 6 gives 2, icon 4
                // gives 1, otherwise 4 when the owner is the current user and 6 if not. For
                // example, a closed room with seats and icon 6 sends 3.
                if (!roomInfo.getSeats().isEmpty()) {
                    type = 3;
                } else if (roomInfo.getRoomIcon() == 6) {
                    type = 2;
                } else if (roomInfo.getRoomIcon() == 4) {
                    type = 1;
                } else {
                    type = roomInfo.getOwnerId() == MasterManager.getMasterId() ? 4 : 6;
                }
                RoomWebApi.getRoomInfo((int) roomInfo.getRoomId(), type, requestResult -> {
                    RoomInfo2 result = requestResult.getData();
                    // Only a successful reply with non-null data whose room is open now is used.
                    // Any other outcome removes the room and sends the same 40120017 message as
                    // the id-0 case.
                    if (requestResult.isSuccess() && result != null && result.isOpenNow()) {
                        // copyFrom is called on the existing roomInfo rather than swapping in the
                        // fetched object, so the list keeps the same instance.
                        roomInfo.copyFrom(result);
                        if (result.getLimitType() != 0) {
                            result.setVideoType(0);
                        }
                        // Binding touches views, so it is posted to the UI thread. The roomId
                        // check skips the rebind when the holder was recycled for another room
                        // before the reply arrived.
                        Dispatcher.runOnUiThread(() -> {
                            if (holder.roomId == result.getRoomId()) {
                                bindBaseItem(holder, roomInfo);
                            }
                        });
                    } else {
                        RoomListManager.removeRoom(roomInfo.getRoomId());
                        MessageProxy.sendMessage(40120017, -1, true);
                    }
                });
                // Leaves the placeholder in place; the normal binders run later from the callback.
                return;
            }
        }

        bindName(holder, roomInfo);
        bindLocation(holder, roomInfo);

        bindRookieBadge(holder, roomInfo);
        bindTopicLabel(holder, roomInfo);
        bindPriseIcon(holder, roomInfo);
        bindRankIcons(holder, roomInfo);
        bindTagIcon(holder, roomInfo);
        bindLockIcon(holder, roomInfo.getLimitType());

        bindDescription(holder, roomInfo);

        hideRankIcons(holder, roomInfo);

        bindMusicName(holder, roomInfo);

        bindRoomIcons(holder, roomInfo);
        // This local shadows the field. Only when the field is 1 is RoomSettingManager's category
        // read; otherwise the local is 0. Category 1 shows the like count through bindOnlineCount,
        // and every other value shows the online count. With the default field value 8, for
        // example, the local stays 0 and the online count is shown.
        int listType = 0;
        if (this.listType == 1) {
            listType = RoomSettingManager.getCategory();
        }
        if (listType == 1) {
            bindOnlineCount(holder, roomInfo.getLikeNum());
        } else if (listType == 2) {
            bindAccompanyCount(roomInfo, holder, roomInfo.getOnlineNum());
        } else if (listType == 3) {
            bindAccompanyCount(roomInfo, holder, roomInfo.getOnlineNum());
        } else {
            bindAccompanyCount(roomInfo, holder, roomInfo.getOnlineNum());
        }
        bindFocusTags(holder, roomInfo);
    }

    /**
     * Shows the seat list in the focus layout when there are seats, otherwise hides it.
     */
    private void bindFocusTags(ViewHolder holder, RoomInfo2 roomInfo) {
        if (roomInfo.getSeats().isEmpty()) {
            holder.focusLayout.setVisibility(View.GONE);
        } else {
            holder.focusLayout.setVisibility(View.VISIBLE);
            holder.focusLayout.setItems(roomInfo.getSeats());
        }
    }

    /**
     * Shown only when the seat count is exactly 3.
     */
    private void bindPriseIcon(ViewHolder holder, RoomInfo2 roomInfo) {
        if (roomInfo.getSeatCount() == 3) {
            holder.priseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.priseIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the male and female count texts for every room; the rank icons themselves are set by
     * bindRankIcons.
     */
    private void hideRankIcons(ViewHolder holder, RoomInfo2 roomInfo) {
        holder.maleCountText.setVisibility(View.GONE);
        holder.femaleCountText.setVisibility(View.GONE);
    }

    /**
     * Shows the trimmed name, passed through ParseIOSEmoji at the SMALL emoji size to build a
     * spannable. An empty or null name falls back to the numeric room id.
     */
    private void bindName(ViewHolder holder, RoomInfo2 roomInfo) {
        holder.nameText.setVisibility(View.VISIBLE);
        String roomName = roomInfo.getName();
        if (TextUtils.isEmpty(roomName)) {
            holder.nameText.setText(String.valueOf(roomInfo.getRoomId()));
            return;
        }
        roomName = roomName.trim();
        SpannableStringBuilder spannable = ParseIOSEmoji.getContainFaceString(getContext(), roomName, ParseIOSEmoji.EmojiType.SMALL);
        holder.nameText.setText(spannable);
    }

    /**
     * Fills descriptionText, not locationText: with the room tag's tips when present, otherwise
     * with a random description.
     */
    private void bindLocation(ViewHolder holder, RoomInfo2 roomInfo) {
        RoomTagModel NaRegionInfo = roomInfo.getRoomTagInfo();
        if (NaRegionInfo != null && !TextUtils.isEmpty(NaRegionInfo.getTips())) {
            holder.descriptionText.setVisibility(View.VISIBLE);
            String describe = NaRegionInfo.getTips().trim();
            SpannableStringBuilder spannable = ParseIOSEmoji.getContainFaceString(getContext(), describe, ParseIOSEmoji.EmojiType.SMALL);
            holder.descriptionText.setText(spannable);
        } else {
            // The random text is stored on roomInfo the first time, so later rebinds of the same
            // room show the same text rather than a new pick.
            if (TextUtils.isEmpty(roomInfo.getFakeDiscussTopic())) {
                roomInfo.setFakeDiscussTopic(ChatRoomHelper.getRandomDescription(getContext()));
            }
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(roomInfo.getFakeDiscussTopic());
        }
    }

    /**
     * Sets the small type icon. The flower count and icon are hidden first, so a recycled row does
     * not keep a previous room's state. Checks run in order: flower room, graffiti, room type 1,
     * room type 2, then video; the first match wins.
     */
    private void bindRoomIcons(ViewHolder holder, RoomInfo2 roomInfo) {
        holder.flowerCountText.setVisibility(View.GONE);
        holder.typeIcon.setVisibility(View.GONE);
        if (roomInfo.isFlowerRoom()) {
            int giftId = roomInfo.getGiftId();
            // A flower room with gift id 0 leaves the icon and count hidden. Otherwise the count
            // reads x5 when getPraiseOnceGiftCount returns 5.
            if (giftId != 0) {
                holder.iconLayout.setBackgroundResource(R.drawable.bg_room_list_gift);
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.flowerCountText.setVisibility(View.VISIBLE);
                String count = "x" + roomInfo.getPraiseOnceGiftCount();
                holder.flowerCountText.setText(count);
                GiftImageLoader.loadProductIcon(giftId, holder.typeIcon);
            }
        } else if (roomInfo.isGraffiti()) {
            holder.iconLayout.setBackground(null);
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.chat_room_scrawl_icon);
        } else if (roomInfo.getRoomType() == 1) {
            holder.iconLayout.setBackground(null);
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.icon_chat_room_music_tip);
        } else if (roomInfo.getRoomType() == 2) {
            holder.iconLayout.setBackground(null);
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.icon_accompany_icon);
        } else if (roomInfo.hasVideo()) {
            holder.iconLayout.setBackground(null);
            holder.typeIcon.setVisibility(View.VISIBLE);
            // The camera icon is the default; video types 2 and 3 replace it, and any other type
            // keeps it.
            holder.typeIcon.setImageResource(R.drawable.icon_chat_room_video);
            if (roomInfo.getVideoType() == 1) {
                //摄像头
                holder.typeIcon.setImageResource(R.drawable.icon_chat_room_video);
            } else if (roomInfo.getVideoType() == 2) {
                //电影
                holder.typeIcon.setImageResource(R.drawable.icon_chat_room_video_movie);
            } else if (roomInfo.getVideoType() == 3) {
                //屏幕共享
                holder.typeIcon.setImageResource(R.drawable.icon_chat_room_video_share_screen);
            }
        }
    }

    /**
     * Both rank icons are chosen by ChatRoomHelper from the room data.
     */
    private void bindRankIcons(ViewHolder holder, RoomInfo2 roomInfo) {
        ChatRoomHelper.setPraiseIcon(holder.praiseRankIcon, roomInfo);
        ChatRoomHelper.setWealthIcon(holder.wealthRankIcon, roomInfo);
    }

    /**
     * Loads the row's images as well as the click handler. Random rooms are registered with
     * RoomAvatarLoader, show its cached avatar with the rounded options and put the name in the
     * gradient text. For them the holder must be a RandomViewHolder or the cast fails. Other rooms
     * load the room image into avatar and get a click listener.
     */
    private void bindClickListener(ViewHolder holder, RoomInfo2 roomInfo) {
        if (roomInfo.isRandomRoom() || roomInfo.getRoomId() == 2147000001L) {
            RoomAvatarLoader.setCurrentRoom(roomInfo);
            RandomViewHolder randomHolder = (RandomViewHolder) holder;
            RoomAvatarLoader.showCachedAvatar((int) roomInfo.getRoomId(), randomHolder.randomAvatar, imageOptions);
            randomHolder.gradientText.setText(roomInfo.getName());
        } else {
            RoomImageHelper.showRoomImage(0, holder.avatar, roomInfo);
            // A new listener is set on each bind, so it captures the room now shown rather than
            // the room a recycled row held before.
            holder.avatar.setOnClickListener(view -> {
                openRoomInfo(roomInfo, view);
            });
        }
    }

    private void openRoomInfo(RoomInfo2 roomInfo, View enterView) {
        // Opens RoomOfflineInfoUI for the room id narrowed to int.
        RoomOfflineInfoUI.start(getContext(), (int) roomInfo.getRoomId());
    }

    private void bindRookieBadge(ViewHolder holder, RoomInfo2 roomInfo) {
        if (roomInfo != null && roomInfo.getOwnerOnlineMinutes() == -1 || configService == null) {
            holder.rookieBadge.setVisibility(View.GONE);
        } else {
            holder.rookieBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Fills locationText with the room's area, hiding it when the area is empty or null.
     */
    private void bindDescription(ViewHolder holder, RoomInfo2 roomInfo) {
        if (TextUtils.isEmpty(roomInfo.getArea())) {
            holder.locationText.setVisibility(View.GONE);
        } else {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(roomInfo.getArea());
        }
    }

    /**
     * Shows the like count with a caption on a second line, or hides the text while keeping its
     * space when the count is 0 or negative. From 10000 up, the number is divided by 10000 and
     * shown with two decimals and a 万 suffix: 12345 becomes 1.23万.
     */
    private void bindOnlineCount(ViewHolder holder, int likeNum) {
        if (likeNum > 0) {
            holder.onlineCountText.setVisibility(View.VISIBLE);
            String num = String.valueOf(likeNum);
            if (likeNum >= 10000) {
                num = String.format("%.2f万", new Object[]{(float) likeNum / 10000});
            }
            SpannableString spannableString = new SpannableString(num);
            // Only the digits are enlarged 1.6 times and the trailing 万 keeps normal size. A value
            // such as 9999 has no suffix and is enlarged in full.
            if (num.endsWith("万")) {
                spannableString.setSpan(new RelativeSizeSpan(1.6f), 0, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new RelativeSizeSpan(1.6f), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.onlineCountText.setText(spannableString);
            // The caption follows a newline and is drawn in grey 0xffaaaaaa.
            holder.onlineCountText.append("\n");
            SpannableString online = new SpannableString(getContext().getString(R.string.chat_room_like_list_title));
            online.setSpan(new ForegroundColorSpan(0xffaaaaaa), 0, online.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.onlineCountText.append(online);
        } else {
            holder.onlineCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the online count, 0 included, enlarged 1.6 times with a grey caption below; a negative
     * count hides it while keeping its space. The text color is reset on every bind, and
     * accompanyCountText is hidden in both branches.
     */
    private void bindAccompanyCount(RoomInfo2 roomInfo, ViewHolder holder, int onlineNum) {
        if (onlineNum >= 0) {
            holder.onlineCountText.setTextColor(Color.parseColor("#595959"));
            holder.onlineCountText.setVisibility(View.VISIBLE);
            holder.accompanyCountText.setVisibility(View.GONE);
            SpannableString num = new SpannableString(String.valueOf(onlineNum));
            num.setSpan(new RelativeSizeSpan(1.6f), 0, num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.onlineCountText.setText(num);
            holder.onlineCountText.append("\n");
            SpannableString online = new SpannableString(getContext().getString(R.string.common_online));
            online.setSpan(new ForegroundColorSpan(0xffaaaaaa), 0, online.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.onlineCountText.append(online);
        } else {
            holder.onlineCountText.setVisibility(View.INVISIBLE);
            holder.accompanyCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the topic label from the room tag. The background is cleared first so a recycled row
     * does not keep the previous style. Type 1 uses an icon, a selected background and white text.
     * Type 2 uses a red-stroked custom background and red text. Other types use a stroke and text
     * in the tag's own color. An empty tag name or a null tag hides the label.
     */
    private void bindTopicLabel(ViewHolder holder, RoomInfo2 roomInfo) {
        RoomTagModel NaTagInfo = roomInfo.getRoomTagInfo();
        holder.topicLabel.setBackground(null);
        if (NaTagInfo != null) {
            if (!"".equals(NaTagInfo.getTagName())) {
                if (NaTagInfo.getTagType() == 1) {
                    holder.topicLabel.setVisibility(View.VISIBLE);
                    holder.topicLabel.setPadding(ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2), ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2));
                    holder.topicLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                    holder.topicLabel.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);
                    holder.topicLabel.setText(NaTagInfo.getTagName());
                    holder.topicLabel.setTextColor(Color.WHITE);
                } else if (NaTagInfo.getTagType() == 2) {
                    holder.topicLabel.setVisibility(View.VISIBLE);
                    holder.topicLabel.setPadding(ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2), ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2));
                    holder.topicLabel.setCompoundDrawables(null, null, null, null);
                    holder.topicLabel.setBackgroundResource(R.drawable.chat_room_list_topic_custom_label_bg);
                    // The cast requires the background resource to inflate as a GradientDrawable.
                    GradientDrawable myGrad = (GradientDrawable) holder.topicLabel.getBackground();
                    myGrad.setStroke(ViewHelper.dp2px(getContext(), 0.5f), ChatRoomHelper.parseColorSafe("#f23a4b"));
                    holder.topicLabel.setText(NaTagInfo.getTagName());
                    holder.topicLabel.setTextColor(Color.parseColor("#f23a4b"));
                } else {
                    holder.topicLabel.setPadding(ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2), ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2));
                    holder.topicLabel.setBackgroundResource(R.drawable.chat_room_list_topic_label_bg);
                    holder.topicLabel.setCompoundDrawables(null, null, null, null);
                    // mutate() gives this view its own drawable state, so the per-tag stroke color
                    // does not spread to other rows using the same resource.
                    GradientDrawable myGrad = (GradientDrawable) holder.topicLabel.getBackground().mutate();
                    myGrad.setStroke(ViewHelper.dp2px(getContext(), 0.5f), ChatRoomHelper.parseColorSafe(NaTagInfo.getTagColour()));
                    holder.topicLabel.setVisibility(View.VISIBLE);
                    holder.topicLabel.setText(NaTagInfo.getTagName());
                    holder.topicLabel.setTextColor(ChatRoomHelper.parseColorSafe(NaTagInfo.getTagColour()));
                }
            } else {
                holder.topicLabel.setVisibility(View.GONE);
            }
        } else {
            holder.topicLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Limit types 1 to 4 each show their own icon; 0 and any other value hide it.
     */
    private void bindLockIcon(ViewHolder holder, int limitType) {
        switch (limitType) {
            case 0:
                holder.lockIcon.setVisibility(View.GONE);
                break;
            case 1:
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.lockIcon.setImageResource(R.drawable.icon_chat_room_lock_drakblue);
                break;
            case 2:
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.lockIcon.setImageResource(R.drawable.icon_chat_room_member_drakblue);
                break;
            case 3:
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.lockIcon.setImageResource(R.drawable.icon_chat_room_friend_drakblue);
                break;
            case 4:
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.lockIcon.setImageResource(R.drawable.icon_chat_room_invite_drakblue);
                break;
            default:
                holder.lockIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The music name row is shown only when a name is present.
     */
    private void bindMusicName(ViewHolder holder, RoomInfo2 roomInfo) {
        if (TextUtils.isEmpty(roomInfo.getMusicName())) {
            holder.musicNameLayout.setVisibility(View.GONE);
        } else {
            holder.musicNameLayout.setVisibility(View.VISIBLE);
            holder.musicNameText.setText(roomInfo.getMusicName());
        }
    }

    /**
     * The current user's own room always gets the self tag, whatever its room icon. Otherwise
     * icons 1, 2, 3, 4 and 6 map to their tags, and 5 or any other value hides the icon.
     */
    private void bindTagIcon(ViewHolder holder, RoomInfo2 roomInfo) {
        if (roomInfo.getOwnerId() == MasterManager.getMasterId()) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.drawable.icon_room_tag_self);
        } else if (roomInfo.getRoomIcon() == 1) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.drawable.icon_room_tag_offical);
        } else if (roomInfo.getRoomIcon() == 2) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.drawable.icon_room_tag_recommend);
        } else if (roomInfo.getRoomIcon() == 3) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.drawable.icon_room_tag_activity);
        } else if (roomInfo.getRoomIcon() == 4) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.drawable.icon_room_tag_friend);
        } else if (roomInfo.getRoomIcon() == 6) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.drawable.icon_room_tag_favorite);
        } else {
            holder.tagIcon.setVisibility(View.GONE);
        }
    }
}
