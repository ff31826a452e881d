/*
 * Binds room search results into list rows and starts RoomOfflineInfoUI for a tapped room.
 * bindRoomView reuses each row's RoomItemHolder through the view tag. It fills the name, avatar,
 * location, description and topic label from the RoomInfo2 straight away. In view mode 1 it also
 * requests online properties asynchronously, and applies the lock icon and member count on the UI
 * thread only if the row is still bound to the same room id. The SearchParams given to
 * setSearchParams supply the keyword that highlights names and tag tips, and the filter state read
 * while styling the topic label.
 */
package search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.model.RoomTagModel;
import chatroom.roomlist.manage.RoomListManager;
import search.model.SearchParams;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.ui.BaseListAdapter;
import renlalia.manager.RenlaliaManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Serves as both the list adapter and the item click listener, so the list must register it for
 * both roles; refresh from Refreshable simply calls notifyDataSetChanged.
 */
public class RoomSearchAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener, Refreshable {

    /**
     * Null until setSearchParams is called; every reader here treats null as no keyword and no
     * filter.
     */
    private SearchParams searchParams;
    /**
     * Only the value 1 turns on tag tips in the description, the lock icon and the online count;
     * any other value keeps the lock and count views hidden.
     */
    private int viewMode;
    /**
     * Built once in the constructor and shared by every avatar load of this adapter.
     */
    private ImageOptions avatarOptions;
    /**
     * These three pixel sizes are converted from dp once in the constructor: 2dp and 5dp paddings
     * and a 0.5dp label stroke.
     */
    private int smallPadding;
    private int largePadding;
    private int strokeWidth;

    /**
     * Starts from an empty list; the viewMode given here is kept for the adapter's whole life,
     * since nothing here changes it.
     */
    public RoomSearchAdapter(Context context, int viewMode) {
        super(context, new ArrayList<>());
        this.viewMode = viewMode;
        // Avatars get 2dp rounded corners, the same placeholder while loading and on failure, and
        // asynchronous image processing.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        final int radian = ViewHelper.dp2px(getContext(), 2);
        builder.RoundedRadius(radian);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isProcessAsync(true);
        avatarOptions = builder.build();

        smallPadding = ViewHelper.dp2px(getContext(), 2);
        largePadding = ViewHelper.dp2px(getContext(), 5);
        strokeWidth = ViewHelper.dp2px(getContext(), 0.5f);
    }

    /**
     * Reuses convertView when one is given, otherwise inflates a row and caches its child views in
     * a RoomItemHolder stored as the view's tag. It then binds every field it can fill
     * synchronously and, in view mode 1, starts the asynchronous online-property load. It returns
     * the bound row.
     */
    public View bindRoomView(RoomInfo2 roomInfo2, int pos, View view, ViewGroup viewGroup) {
        RoomItemHolder holder;
        if (view == null) {
            // Inflated with no parent, so no layout params come from the XML root; the next lines
            // give the row full width and a fixed 70dp height.
            view = getLayoutInflater().inflate(R.layout.item_search_room_list, null, false);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 70));
            view.setLayoutParams(params);
            holder = new RoomItemHolder();
            holder.withoutInfoLayout = (ViewGroup) view.findViewById(R.id.room_search_item_without_info_layout);
            holder.firstLine = (ViewGroup) view.findViewById(R.id.room_search_item_first_line);
            holder.secondLine = (ViewGroup) view.findViewById(R.id.room_search_item_second_line);
            holder.avatar = (RecyclingImageView) view.findViewById(R.id.room_search_item_avatar);
            holder.lockIcon = (ImageView) view.findViewById(R.id.room_search_item_lock_icon);
            holder.nameText = (TextView) view.findViewById(R.id.room_search_item_name);
            holder.locationText = (TextView) view.findViewById(R.id.room_search_item_location);
            holder.onlineText = (TextView) view.findViewById(R.id.room_search_item_online_number);
            holder.descriptionText = (TextView) view.findViewById(R.id.room_search_item_description);
            holder.groupModeText = (TextView) view.findViewById(R.id.room_search_item_group_mode);
            holder.createTimeText = (TextView) view.findViewById(R.id.room_search_item_create_dt);
            holder.topicLabel = (TextView) view.findViewById(R.id.chat_room_list_item_topic_label);
            view.setTag(holder);
        } else {
            holder = (RoomItemHolder) view.getTag();
        }
        // Recorded on every bind, reused rows included, so an online-property result that arrives
        // after the row has been rebound can be recognised and dropped.
        holder.boundRoomId = roomInfo2.getRoomId();

        /* 房间信息未获取的情况 */
        if (roomInfo2.getName() == null || roomInfo2.getName().trim().length() == 0) {
            // A null, empty or whitespace-only name, for example "  ", shows the without-info
            // layout; any other name hides it.
            holder.withoutInfoLayout.setVisibility(View.VISIBLE);
        } else {
            holder.withoutInfoLayout.setVisibility(View.GONE);

        }

        bindAvatar(holder, roomInfo2);

        bindRoomName(holder, roomInfo2);
        // 用于显示房间地理位置的控件
        bindLocation(holder, roomInfo2);
        // 用于显示房间简介的控件
        bindDescription(holder, roomInfo2);
        bindTopicLabel(holder, roomInfo2);
        // 房间存在时间
        hideCreateTime(holder);

        // Both indicators are hidden before the request, so a reused row does not show the
        // previous room's lock or count while the load is pending.
        if (viewMode == 1) {
            // Captured before the asynchronous call and compared with holder.boundRoomId when the
            // result is applied.
            final long requestedRoomId = roomInfo2.getRoomId();
            holder.onlineText.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.GONE);
            // The callback reaches the row only through ViewTagCallback's weak reference and reads
            // the holder from the row's tag when the result arrives.
            RoomListManager.loadRoomProperty(roomInfo2.getRoomId(), false, new ViewTagCallback(view) {
                @Override
                public void onCallback(boolean success, RoomOnlineInfo info) {
                    handleRoomInfo(success, info);
                }

                // Drops failed loads and rows whose view is gone. Otherwise it reads the row's
                // current holder from the view tag and posts the update with
                // Dispatcher.runOnUiThread, because Android views may only be changed on the UI
                // thread.
                public void handleRoomInfo(final boolean success, final RoomOnlineInfo info) {
                    if (success && !isViewRecycled()) {
                        final RoomItemHolder holder = (RoomItemHolder) getBoundView().getTag();
                        if (holder != null) {
                            Dispatcher.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The row may now be bound to another room.
                                    if (holder.boundRoomId != requestedRoomId) {
                                        return;
                                    }
                                    /* 显示锁标志 */
                                    bindLockIcon(holder, info.getLimitType());

                                    // 在线人数
                                    bindOnlineNumber(holder, info.getMemberCount());
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // Outside view mode 1 no properties are requested, so both indicators stay hidden.
            holder.onlineText.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Runs the name through ParseIOSEmoji for small emoji, then passes the result together with
     * getKeyword to RenlaliaManager.highlightMatch; with no search set, the keyword is "".
     */
    private void bindRoomName(RoomItemHolder holder, RoomInfo2 info) {
        SpannableStringBuilder builder = ParseIOSEmoji.getContainFaceString(getContext(), info.getName(), ParseIOSEmoji.EmojiType.SMALL);
        holder.nameText.setText(RenlaliaManager.highlightMatch(builder, getKeyword()));
    }

    /**
     * 加载房间头像
     */
    private void bindAvatar(RoomItemHolder holder, RoomInfo2 info) {
        RoomAvatarLoader.showAvatar((int) info.getRoomId(), holder.avatar, avatarOptions);
    }

    /**
     * 显示房间的地理位置
     */
    private void bindLocation(RoomItemHolder holder, RoomInfo2 info) {
        // A null or empty area hides the location view; the text is still set, so a reused row
        // never keeps the old room's area.
        String locationStr = info.getArea();
        holder.locationText.setVisibility(TextUtils.isEmpty(locationStr) ? View.GONE : View.VISIBLE);
        holder.locationText.setText(locationStr);
    }

    /**
     * 房间简介显示
     */
    private void bindDescription(RoomItemHolder holder, RoomInfo2 info) {
        // Tag tips are used only in view mode 1, only when the room has a tag, and only when the
        // tips are not null or "". They get emoji parsing and keyword highlighting. Otherwise the
        // room intro is shown as plain text, blank when it is null, empty or exactly "0". For
        // example, intro "0" shows "" and intro "Hi" shows "Hi".
        RoomTagModel label = info.getRoomTagInfo();
        if (viewMode == 1 && label != null) {
            String descriptionStr = label.getTips();
            if (descriptionStr == null || descriptionStr.equals("")) {
                descriptionStr = info.getIntro();
                holder.descriptionText.setText(TextUtils.isEmpty(descriptionStr) || descriptionStr.equals("0") ? "" : descriptionStr);
            } else {
                SpannableStringBuilder builder = ParseIOSEmoji.getContainFaceString(getContext(), descriptionStr, ParseIOSEmoji.EmojiType.SMALL);
                holder.descriptionText.setText(RenlaliaManager.highlightMatch(builder, getKeyword()));
            }
        } else {
            String descriptionStr = info.getIntro();
            holder.descriptionText.setText(TextUtils.isEmpty(descriptionStr) || descriptionStr.equals("0") ? "" : descriptionStr);
        }
    }

    /**
     * Returns "" when no SearchParams is set or its keyword is null, so callers never receive
     * null.
     */
    public String getKeyword() {
        return searchParams != null ? searchParams.getKeyword() == null ? "" : searchParams.getKeyword() : "";
    }

    /**
     * Calls notifyDataSetChanged, so visible rows rebind with the SearchParams currently stored.
     */
    @Override
    public <T> void refresh(T searchParams) {
        notifyDataSetChanged();
    }

    /**
     * Shown only in view mode 1 with a positive count, as the count followed by the
     * chat_room_person_suffix string; for example, 12 gives "12" plus that suffix. Zero, a
     * negative count or another mode hides it.
     */
    private void bindOnlineNumber(RoomItemHolder holder, int onlineNumber) {
        if (viewMode == 1) {
            if (onlineNumber > 0) {
                holder.onlineText.setVisibility(View.VISIBLE);
                holder.onlineText.setText(onlineNumber + getContext().getString(R.string.chat_room_person_suffix));
            } else {
                holder.onlineText.setVisibility(View.GONE);
            }
        } else {
            holder.onlineText.setVisibility(View.GONE);
        }
    }

    /**
     * BaseListAdapter hands over the row item; each item must be a RoomInfo2, or the cast throws.
     */
    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindRoomView((RoomInfo2) item, position, convertView, parent);
    }

    /**
     * In view mode 1, limit types 1 to 4 each show their own drawable, for example 3 shows
     * icon_chat_room_friend. A value of 0, any other value, and any other view mode hide the icon.
     */
    private void bindLockIcon(RoomItemHolder holder, int limitType) {
        if (viewMode == 1) {
            switch (limitType) {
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
            }
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }
    }

    private void bindTopicLabel(RoomItemHolder holder, RoomInfo2 info) {
        RoomTagModel label = info.getRoomTagInfo();

        int labelbg = 0;
        String labelStr = "";
        // Filter styling needs SearchParams to be set, getFiltered to be true and the room to have
        // a tag. Tag types 1 and 2 use fixed backgrounds with white text; other types take the tag
        // colour through parseColorSafe.
        if (searchParams != null && searchParams.getFiltered() && label != null) {
            labelStr = label.getTagName();
            if (label.getTagType() == 1) {
                holder.topicLabel.setPadding(smallPadding, smallPadding, largePadding, smallPadding);
                holder.topicLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                holder.topicLabel.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);
                labelbg = Color.WHITE;
            } else if (label.getTagType() == 2) {
                holder.topicLabel.setPadding(smallPadding, smallPadding, largePadding, smallPadding);
                holder.topicLabel.setCompoundDrawables(null, null, null, null);
                holder.topicLabel.setBackgroundResource(R.drawable.room_topic_edit_custom_label_bg_selected);
                labelbg = Color.WHITE;
            } else {
                labelbg = ChatRoomHelper.parseColorSafe((label.getTagColour()));
                holder.topicLabel.setPadding(largePadding, smallPadding, largePadding, smallPadding);
                holder.topicLabel.setCompoundDrawables(null, null, null, null);
                holder.topicLabel.setBackgroundResource(R.drawable.chat_room_list_topic_custom_label_bg);
            }
            // A tag with no name falls back to the label stored in SearchParams.
            if (TextUtils.isEmpty(labelStr)) {
                labelStr = searchParams.getLabel();
            }
            if (labelbg == 0 && searchParams.getSortType() != 0) {
                labelbg = searchParams.getSortType();
            } else if (labelbg == 0) {
                labelbg = Color.WHITE;
            }

        }

        if (!TextUtils.isEmpty(labelStr)) {
            holder.topicLabel.setVisibility(View.VISIBLE);
            holder.topicLabel.setText(labelStr);
            holder.topicLabel.setTextColor(labelbg);
            // Only a colour other than 0 and white adds a stroke. It is drawn on a mutated
            // background, so other views sharing that drawable keep their own stroke.
            if (labelbg != 0 && labelbg != Color.WHITE) {
                GradientDrawable labelDeawble = (GradientDrawable) holder.topicLabel.getBackground().mutate();
                labelDeawble.setStroke(strokeWidth, labelbg);
            }
        } else {
            holder.topicLabel.setVisibility(View.GONE);
        }


        // Tag type 1 gets the official icon and background with white text. Type 2 gets the custom
        // background with no icon and white text. Any other type uses the tag's parsed colour for
        // the text and a 0.5dp stroke, with 5dp left padding instead of 2dp. A room without a tag
        // hides the label.
        if (label != null) {
            if (label.getTagType() == 1) {
                holder.topicLabel.setVisibility(View.VISIBLE);
                holder.topicLabel.setText(label.getTagName());
                holder.topicLabel.setTextColor(Color.WHITE);
                holder.topicLabel.setPadding(ViewHelper.dp2px(getContext(), 2), ViewHelper.dp2px(getContext(), 2), ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2));
                holder.topicLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                holder.topicLabel.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);
            } else if (label.getTagType() == 2) {
                holder.topicLabel.setVisibility(View.VISIBLE);
                holder.topicLabel.setText(label.getTagName());
                holder.topicLabel.setTextColor(Color.WHITE);
                holder.topicLabel.setPadding(ViewHelper.dp2px(getContext(), 2), ViewHelper.dp2px(getContext(), 2), ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2));
                holder.topicLabel.setCompoundDrawables(null, null, null, null);
                holder.topicLabel.setBackgroundResource(R.drawable.room_topic_edit_custom_label_bg_selected);
            } else {
                /* 显示房间标签 */
                holder.topicLabel.setVisibility(View.VISIBLE);
                holder.topicLabel.setText(label.getTagName());
                holder.topicLabel.setTextColor(ChatRoomHelper.parseColorSafe((label.getTagColour())));
                holder.topicLabel.setPadding(ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2), ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2));
                holder.topicLabel.setCompoundDrawables(null, null, null, null);
                holder.topicLabel.setBackgroundResource(R.drawable.chat_room_list_topic_custom_label_bg);
                // mutate keeps this stroke colour from reaching other rows that load the same
                // background resource.
                GradientDrawable labelDeawble = (GradientDrawable) holder.topicLabel.getBackground().mutate();
                labelDeawble.setStroke(ViewHelper.dp2px(getContext(), 0.5f), ChatRoomHelper.parseColorSafe((label.getTagColour())));
            }
        } else {
            holder.topicLabel.setVisibility(View.GONE);
        }
    }

    /**
     * This is the only place this adapter uses the create-time view, so it stays hidden for every
     * row.
     */
    private void hideCreateTime(RoomItemHolder holder) {
        holder.createTimeText.setVisibility(View.GONE);
    }

    /**
     * Looks the item up through the list's own adapter, so the position is resolved against
     * whatever adapter the AdapterView holds. A null item is logged and ignored. The room id is
     * narrowed to int for RoomOfflineInfoUI.start.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RoomInfo2 roomInfo2 = (RoomInfo2) parent.getAdapter().getItem(position);
        if (roomInfo2 == null) {
            AppLogger.d("RoomSearchAdapter onItemClick room is null ");
            return;
        }
        RoomOfflineInfoUI.start(getContext(), (int) roomInfo2.getRoomId());
    }

    /**
     * Caches a row's child views so reused rows skip findViewById; one instance lives in each row
     * view's tag.
     */
    private static class RoomItemHolder {
        ViewGroup withoutInfoLayout;
        ViewGroup firstLine;
        ViewGroup secondLine;
        RecyclingImageView avatar;
        ImageView lockIcon;
        TextView nameText;
        TextView locationText;
        TextView onlineText;
        TextView descriptionText;
        TextView groupModeText;
        TextView createTimeText;
        TextView topicLabel;
        /**
         * Room id of the last bind to this row, checked before an asynchronous online-property
         * result is applied.
         */
        long boundRoomId;
    }


    /**
     * Only stored here; rows pick the new keyword and filter state up the next time they are
     * bound, for example after refresh.
     */
    public void setSearchParams(SearchParams searchParams) {
        this.searchParams = searchParams;
    }

    /**
     * 绑定到列表项视图的回调，视图被回收后不再处理
     */
    private abstract static class ViewTagCallback implements CallbackCache.Callback<RoomOnlineInfo> {
        /**
         * Hash code of the view at construction; together with the weak reference it lets
         * isViewRecycled tell whether the original view is still there.
         */
        private int viewHash;
        private WeakReference<View> viewRef;

        public ViewTagCallback(View view) {
            this.viewHash = view.hashCode();
            this.viewRef = new WeakReference<View>(view);
        }

        /**
         * True when the view has been garbage collected or now reports a different hash code. A
         * reused row is still the same view object, so callers also compare room ids.
         */
        protected boolean isViewRecycled() {
            View view = viewRef.get();
            return view == null || view.hashCode() != viewHash;
        }

        /**
         * Returns null once the view has been collected; handleRoomInfo calls it right after
         * isViewRecycled.
         */
        protected View getBoundView() {
            return viewRef.get();
        }
    }
}
