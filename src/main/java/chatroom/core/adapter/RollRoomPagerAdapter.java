/*
 * Shows a list of rooms as pager pages, each with room details and a circular countdown from 5
 * that runs only on the selected page. Page views are built once per position and cached in a map,
 * so instantiateItem either rebinds a cached holder or inflates and fully binds a new one.
 * selectPage ties one shared timer to the current holder; each tick advances the ring and digit,
 * and reaching the limit hides the ring and calls the listener. The countdown runs only after
 * selectPage is called, and preloadAdjacent resets the rings of neighbouring pages.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomTagModel;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import call.model.CallTimer;

import common.config.LevelConfig;
import common.config2.ConfigKey;
import common.config.table.ConfigTableManager;
import common.util.UserCardManager;
import common.widget.CircleProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RollRoomPagerAdapter extends PagerAdapter {

    /**
     * Rooms backing the pages; getCount and instantiateItem index into this list by page position.
     */
    private List<RoomInfo2> rooms;
    /**
     * Holders keyed by page position; destroyItem only detaches the view, so the entry stays and a
     * later instantiateItem for the same position reattaches it instead of inflating again.
     */
    private Map<Integer, ViewHolder> viewHolders;
    private Context context;
    private LayoutInflater inflater;
    private PagerListener listener;
    /**
     * Level table used to turn owner online minutes into a level for the rookie badge; when it is
     * null the badge is hidden for every room.
     */
    private LevelConfig roomService;
    /**
     * Holder whose countdown is running; timer ticks read this field when they fire, so switching
     * pages redirects the single timer to the new page.
     */
    private ViewHolder currentHolder;
    /**
     * Last position passed to selectPage, or -1 before any selection; instantiateItem uses it to
     * start the countdown for a page that was selected before its view existed.
     */
    private int currentPosition;
    /**
     * Created on the first startCountdown and reused for every later page.
     */
    private CallTimer countdownTimer;
    private ImageOptions imageOptions;

    /**
     * Callbacks to the host: onCountdownFinished runs on the UI thread when the current page's
     * count reaches its limit, and onRoomClick fires when a named room's page is tapped.
     */
    public interface PagerListener {
        void onCountdownFinished();

        void onRoomClick(RoomInfo2 room);
    }

    /**
     * Child views of one inflated page, looked up once so rebinding does not search the layout
     * again.
     */
    public static class ViewHolder {
        public View rootView;
        public View progressView;
        public RecyclingImageView avatarView;
        public TextView rookieView;
        public ImageView lockIcon;
        public ImageView gamingIcon;
        public ImageView videoIcon;
        public TextView nameView;
        public TextView locationView;
        public TextView topicLabelView;
        public TextView descriptionView;
        public TextView tagView;
        public CircleProgressBar circleProgressBar;
        public TextView numberView;
        public TextView onlineNumberView;
        public TextView maleNumberView;
        public TextView femaleNumberView;

        public ViewHolder(View view) {
            rootView = view;
            progressView = view.findViewById(R.id.chat_room_list_item_progressview);
            avatarView = (RecyclingImageView) view.findViewById(R.id.chat_room_list_item_avatar);
            rookieView = (TextView) view.findViewById(R.id.chat_room_list_item_rookie);
            lockIcon = (ImageView) view.findViewById(R.id.chat_room_list_item_lock_icon);
            gamingIcon = (ImageView) view.findViewById(R.id.chat_room_list_item_gaming_icon);
            videoIcon = (ImageView) view.findViewById(R.id.chat_room_list_item_video_icon);
            nameView = (TextView) view.findViewById(R.id.chat_room_list_item_name);
            locationView = (TextView) view.findViewById(R.id.chat_room_list_item_location);
            topicLabelView = (TextView) view.findViewById(R.id.chat_room_list_item_topic_label);
            descriptionView = (TextView) view.findViewById(R.id.chat_room_list_item_description);
            tagView = (TextView) view.findViewById(R.id.chat_room_list_item_tag);
            circleProgressBar = (CircleProgressBar) view.findViewById(R.id.chat_room_list_item_bar_circle);
            numberView = (TextView) view.findViewById(R.id.chat_room_list_item_number);
            onlineNumberView = (TextView) view.findViewById(R.id.chat_room_list_item_online_number);
            maleNumberView = (TextView) view.findViewById(R.id.chat_room_list_item_num_male);
            femaleNumberView = (TextView) view.findViewById(R.id.chat_room_list_item_num_female);
        }
    }

    public RollRoomPagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rooms = new ArrayList<>();
        this.viewHolders = new HashMap<>();

        // Avatar options: corners rounded by 2dp, with the default avatar drawable shown both
        // while loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(this.context, 2.0f));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        this.imageOptions = builder.build();

        this.roomService = ConfigTableManager.getTable(LevelConfig.class);
        // -1 means no page has been selected yet, so no real position can match it in
        // instantiateItem.
        currentPosition = -1;
    }

    /**
     * Resets the ring on the pages directly before and after position, if their holders exist, so
     * a neighbour swiped into view starts at a full 5 rather than where an earlier count stopped.
     * Missing neighbours, such as position - 1 on the first page, are skipped.
     */
    public void preloadAdjacent(int position) {
        ViewHolder holder = viewHolders.get(position + 1);
        if (holder != null) {
            resetProgress(holder);
        }
        holder = viewHolders.get(position - 1);
        if (holder != null) {
            resetProgress(holder);
        }
    }

    /**
     * Stops the count on the previous page, then restarts from zero on the page at position. When
     * no holder exists there yet only currentPosition is stored, and instantiateItem calls back
     * here once that page is built.
     */
    public void selectPage(int position) {
        stopCountdown();

        currentHolder = viewHolders.get(position);
        if (currentHolder != null) {
            resetProgress(currentHolder);
            startCountdown();
        }

        currentPosition = position;
    }

    /**
     * Ticks are scaled by 50 toward the 5000 maximum set in resetProgress: tick 30 gives progress
     * 1500 and a digit of 5 - 1 = 4, and tick 100 gives 5000 and digit 0, which stops the timer
     * and ends the count.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new CallTimer(50);
            countdownTimer.setListener(new CallTimer.TimerListener() {
                @Override
                public void onTick(String timerId, int timerCount) {
                    if (currentHolder != null) {
                        final int progress = timerCount * 50;
                        if (progress >= 5000) {
                            stopCountdown();
                        }
                        // View updates are posted to the UI thread because onTick may arrive on
                        // another thread; progress is captured as a final value, while
                        // currentHolder is read again when the runnable runs.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentHolder.circleProgressBar.setProgress(progress);
                                currentHolder.numberView.setText(String.valueOf(5 - progress / 1000));

                                if (progress >= 5000) {
                                    currentHolder.progressView.setVisibility(View.INVISIBLE);
                                    if (listener != null) listener.onCountdownFinished();
                                }
                            }
                        });
                    }
                }
            });
        }

        // The same timer and listener serve every page; only currentHolder decides which page's
        // ring moves.
        countdownTimer.start();
    }

    /**
     * Stops and resets the shared timer; does nothing if no countdown has ever started.
     */
    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer.reset();
        }
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the holder stays cached for reuse by a later instantiateItem.
        if (viewHolders.get(position) != null) {
            container.removeView(viewHolders.get(position).rootView);
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page's root view as the key object, so a page matches only
        // its own root view.
        return arg0.equals(arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no rooms there is nothing to show, so no page is created.
        if (rooms != null && rooms.size() == 0) {
            return null;
        }

        final RoomInfo2 room = rooms.get(position);
        ViewHolder viewHolder = viewHolders.get(position);

        // A cached holder keeps its earlier binding; only the ring is reset and the avatar loaded
        // again before it is reattached.
        if (viewHolder != null) {
            resetProgress(viewHolder);
            bindAvatar(viewHolder, room);
            container.addView(viewHolder.rootView);
            return viewHolder.rootView;
        } else {
            // Inflated without attaching so the view is added to the container only after binding
            // is done.
            View view = inflater.inflate(R.layout.item_room_recommend_page, container, false);
            ViewHolder holder = new ViewHolder(view);
            viewHolders.put(position, holder);

            // A room with no name gets a page with the video, gaming and topic markers hidden, no
            // click handling and no other binding.
            if (TextUtils.isEmpty(room.getName())) {
                holder.videoIcon.setVisibility(View.GONE);
                holder.gamingIcon.setVisibility(View.GONE);
                holder.topicLabelView.setVisibility(View.GONE);
            } else {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRoomClick(room);
                        }
                    }
                });

                // Topic label and description are bound before the online count because
                // bindOnlineCount picks its padding from their visibility.
                resetProgress(holder);
                bindTopicLabel(holder, room);
                bindDescription(holder, room);
                bindOnlineCount(holder, room.getOnlineNum());
                bindName(holder, room);
                bindAvatar(holder, room);
                bindRookieBadge(holder, room);
                bindTag(holder, room);
                bindLockIcon(holder, room.getLimitType());
                bindGamingIcon(holder, room.getState());
                bindVideoIcon(holder, room.hasVideo());
                bindLocation(holder, room);
                bindGenderCounts(holder, room);
            }

            container.addView(view);

            // Starts the countdown for a page selected before its view existed; skipped when a
            // holder is already current, so a running count is not restarted.
            if (currentPosition == position && currentHolder == null) {
                selectPage(position);
            }

            return view;
        }
    }

    /**
     * Returns a page to the start of its count: ring visible, maximum 5000, progress 0 and digit
     * 5, matching the scale used in startCountdown.
     */
    private void resetProgress(ViewHolder holder) {
        holder.progressView.setVisibility(View.VISIBLE);
        holder.circleProgressBar.setMaxProgress(5000);
        holder.circleProgressBar.setProgress(0);
        holder.numberView.setText("5");
    }

    private void bindName(ViewHolder viewHolder, RoomInfo2 model) {
        String name = model.getName();
        // Leading and trailing spaces are removed before emoji codes are turned into small images.
        if (name != null) {
            name = name.trim();
        }
        SpannableStringBuilder spannable = ParseIOSEmoji.getContainFaceString(context, name, ParseIOSEmoji.EmojiType.SMALL);
        viewHolder.nameView.setText(spannable);
    }

    private void bindTopicLabel(ViewHolder viewHolder, RoomInfo2 model) {
        RoomTagModel roomTag = model.getRoomTagInfo();
        if (roomTag != null) {
            viewHolder.topicLabelView.setVisibility(View.VISIBLE);
            viewHolder.topicLabelView.setText(roomTag.getTips());
            // Text color and the 0.5dp border both take the tag's color; the background is mutated
            // first so changing its stroke does not change other views sharing that drawable.
            viewHolder.topicLabelView.setTextColor(ChatRoomHelper.parseColorSafe(roomTag.getTagColour()));
            ((GradientDrawable) viewHolder.topicLabelView.getBackground().mutate()).setStroke(ViewHelper.dp2px(context, 0.5f), ChatRoomHelper.parseColorSafe(roomTag.getTagColour()));
        } else {
            viewHolder.topicLabelView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the tag's tips text, or, when it is empty, a random topic stored on the model so the
     * same text returns on later binds. Without a tag the method returns early and leaves the view
     * as inflated.
     */
    private void bindDescription(ViewHolder viewHolder, RoomInfo2 model) {

        RoomTagModel roomTag = model.getRoomTagInfo();
        if (roomTag == null) return;
        String description = roomTag.getTips();

        if (!TextUtils.isEmpty(description)) {
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
            SpannableStringBuilder spannable = ParseIOSEmoji.getContainFaceString(context, description.trim(), ParseIOSEmoji.EmojiType.SMALL);
            viewHolder.descriptionView.setText(spannable);
        } else {
            if (TextUtils.isEmpty(model.getFakeDiscussTopic())) {
                model.setFakeDiscussTopic(ChatRoomHelper.getRandomDescription(context));
            }
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
            viewHolder.descriptionView.setText(model.getFakeDiscussTopic());
        }
    }

    /**
     * Shows the count with a 人 suffix only when it is positive; a 5dp left gap separates it from a
     * visible description or topic label, otherwise padding is 0. Example: 12 online with a
     * description shown gives 12人 after a 5dp gap.
     */
    private void bindOnlineCount(ViewHolder viewHolder, int onlineNum) {
        if (onlineNum > 0) {
            viewHolder.onlineNumberView.setVisibility(View.VISIBLE);
            viewHolder.onlineNumberView.setText(onlineNum + "人");

            if ((viewHolder.descriptionView.getVisibility() == View.VISIBLE)
                    || (viewHolder.topicLabelView.getVisibility() == View.VISIBLE)) {
                viewHolder.onlineNumberView.setPadding(ViewHelper.dp2px(context, 5.0f), 0, 0, 0);
            } else {
                viewHolder.onlineNumberView.setPadding(ViewHelper.dp2px(context, 0.0f), 0, 0, 0);
            }
        } else {
            viewHolder.onlineNumberView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the avatar by room id and makes a tap open the room's offline info screen; each call
     * replaces the earlier click listener.
     */
    private void bindAvatar(ViewHolder viewHolder, final RoomInfo2 roomInfo) {
        RoomAvatarLoader.showAvatar((int) roomInfo.getRoomId(), viewHolder.avatarView, imageOptions);
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomOfflineInfoUI.start(context, (int) roomInfo.getRoomId());
            }
        });
    }

    /**
     * The rookie badge shows only for rooms with icon 0 whose owner level is below the configured
     * rookie level, default 5. Example: minutes that map to level 3 show the badge, level 5 hides
     * it. Owner minutes of -1 or a missing level table hide it too.
     */
    private void bindRookieBadge(ViewHolder viewHolder, RoomInfo2 roomInfo2) {
        if (roomInfo2.getOwnerOnlineMinutes() == -1 || roomService == null) {
            viewHolder.rookieView.setVisibility(View.GONE);
        } else if (roomInfo2.getRoomIcon() == 0) {
            int level = roomService.getLevelForExp(roomInfo2.getOwnerOnlineMinutes());
            int rookieLevel = ConfigKey.getInt(ConfigKey.ROOKIE_LEVEL, 5);
            viewHolder.rookieView.setVisibility(level < rookieLevel ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.rookieView.setVisibility(View.GONE);
        }
    }

    private void bindLocation(ViewHolder viewHolder, RoomInfo2 room) {
        if (TextUtils.isEmpty(room.getArea())) {
            viewHolder.locationView.setVisibility(View.GONE);
        } else {
            viewHolder.locationView.setVisibility(View.VISIBLE);
            viewHolder.locationView.setText(room.getArea());
        }
    }

    /**
     * Limit types 1 to 4 each select their own icon; 0 and any other value hide it.
     */
    private void bindLockIcon(ViewHolder viewHolder, int roomLimitType) {
        switch (roomLimitType) {
            case 0:
                viewHolder.lockIcon.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
                viewHolder.lockIcon.setImageResource(R.drawable.icon_chat_room_lock_drakblue);
                break;
            case 2:
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
                viewHolder.lockIcon.setImageResource(R.drawable.icon_chat_room_member_drakblue);
                break;
            case 3:
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
                viewHolder.lockIcon.setImageResource(R.drawable.icon_chat_room_friend_drakblue);
                break;
            case 4:
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
                viewHolder.lockIcon.setImageResource(R.drawable.icon_chat_room_invite_drakblue);
                break;
            default:
                viewHolder.lockIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only state 1 shows the gaming icon.
     */
    private void bindGamingIcon(ViewHolder viewHolder, int state) {
        viewHolder.gamingIcon.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    private void bindVideoIcon(ViewHolder viewHolder, boolean hasVideo) {
        viewHolder.videoIcon.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
    }

    /**
     * Icon values 1 to 6 map to the official, recommend, activity, friend, member and favorite
     * labels; any other value hides the tag.
     */
    private void bindTag(ViewHolder viewHolder, final RoomInfo2 room) {
        if (room.getRoomIcon() == 1) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            viewHolder.tagView.setText(R.string.chat_room_tag_official);
        } else if (room.getRoomIcon() == 2) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            viewHolder.tagView.setText(R.string.chat_room_tag_recommend);
        } else if (room.getRoomIcon() == 3) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            viewHolder.tagView.setText(R.string.chat_room_tag_activity);
        } else if (room.getRoomIcon() == 4) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            viewHolder.tagView.setText(R.string.chat_room_tag_friend);
        } else if (room.getRoomIcon() == 5) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            viewHolder.tagView.setText(R.string.chat_room_tag_member);
        } else if (room.getRoomIcon() == 6) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            viewHolder.tagView.setText(R.string.chat_room_tag_favorite);
        } else {
            viewHolder.tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Gender counts are shown only for rooms with limit type 0; every other limit type hides both
     * views.
     */
    private void bindGenderCounts(final ViewHolder viewHolder, final RoomInfo2 room) {
        if (room.getLimitType() == 0) {
            if (room.getOnlineNum() <= 1) {
                // With at most one person present, derive the counts from the owner's gender
                UserCardManager.requestCard((int) room.getRoomId(), new Callback() {
                    public void onCallback(int token, int reason, Object args) {
                        handleCard(token, reason, (UserCard) args);
                    }

                    public void onTimeout(int token) {
                    }

                    public void handleCard(int token, int reason, final UserCard userCard) {
                        // A reason of -1 or a null card leaves both views unchanged, as does a
                        // timeout.
                        if (-1 != reason && userCard != null) {
                            Dispatcher.runOnUiThread(new Runnable() {
                                public void run() {
                                    int boyCount;
                                    int girlCount;

                                    // Gender type 2 counts as one female; any other value counts
                                    // as one male, and the side with zero is hidden.
                                    if (2 != userCard.getGenderType()) {
                                        girlCount = 0;
                                        boyCount = 1;
                                    } else {
                                        girlCount = 1;
                                        boyCount = 0;
                                    }

                                    viewHolder.maleNumberView.setVisibility(boyCount == 0 ? View.GONE : View.VISIBLE);
                                    viewHolder.femaleNumberView.setVisibility(girlCount == 0 ? View.GONE : View.VISIBLE);

                                    viewHolder.maleNumberView.setText(String.format("%d", boyCount));
                                    viewHolder.femaleNumberView.setText(String.format("%d", girlCount));
                                }
                            });
                        }
                    }
                });
            } else {
                // With two or more online, both counts come from the room and both stay visible
                // even when one of them is 0.
                viewHolder.maleNumberView.setVisibility(View.VISIBLE);
                viewHolder.femaleNumberView.setVisibility(View.VISIBLE);

                viewHolder.maleNumberView.setText(String.format("%d", room.getNumMale()));
                viewHolder.femaleNumberView.setText(String.format("%d", room.getNumFemale()));
            }
        } else {
            viewHolder.maleNumberView.setVisibility(View.GONE);
            viewHolder.femaleNumberView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE makes the pager drop and re-instantiate every page on
        // notifyDataSetChanged; rebuilt pages reuse the holders cached by position.
        return POSITION_NONE;
    }
}
