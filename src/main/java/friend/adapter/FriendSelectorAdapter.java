/*
 * Shows friends in a list, optionally grouped under pinned section headers, and tracks which of
 * them the user ticks. Rows are FriendListItem objects of two view types, section headers (0) and
 * friends (1). setFriends and appendFriends build the rows and mark friends as selected when their
 * ids are in selectedUserIds, so setSelectedUserIds has to be called before them for preselection
 * to work. Binding fetches user cards asynchronously and binds a card only while the row still
 * shows that user. onItemClick updates selectedMap, selectedFriends and selectedUserIds together
 * in single or multi mode, then hands the selected list to the FriendListCallback.
 */
package friend.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.PinnedSectionListView;

import common.config2.ConfigKey;
import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.util.UserCardManager;

import friend.manager.FriendManager2;
import friend.model.FriendListCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint hint about Integer-keyed maps is silenced because selectedMap is a plain HashMap.
 */
@SuppressLint("UseSparseArrays")
public class FriendSelectorAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener,
        PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * avatarOptions is used for users that UserCardManager.hasNetwork reports as online.
     * selectedAvatarOptions, which adds a white overlay, is used for everyone else.
     */
    private ImageOptions avatarOptions, selectedAvatarOptions;
    /**
     * Holds the Friend objects currently ticked, and its size is checked against both selection
     * caps. List.remove(Object) relies on Friend equality to drop entries.
     */
    private List<Friend> selectedFriends;
    /**
     * Applies only in multi mode. Once selectedFriends.size() reaches this value, clicks can only
     * deselect. A value of 0 or less turns this cap off, leaving only the config cap.
     */
    private int maxSelectCount = 1;
    /**
     * Receives selectedFriends after each handled click, except when the config cap rejects a new
     * pick.
     */
    private FriendListCallback listener;
    //是否显示checkbox
    private boolean showCheckbox = true;
    //不能选择的用户id
    private List<Integer> disabledUserIds = new ArrayList<>();
    //已经选择的用户id
    private List<Integer> selectedUserIds;
    /**
     * When false, the network icon is hidden whatever the card reports.
     */
    private boolean showNetworkType = true;
    //第一项是否不可选
    private boolean firstItemDisabled;
    //已经选择的人数
    private int selectedCount = 0;
    /**
     * Passed to the nickname formatter on each bind. Null is read as an empty string.
     */
    private String searchKeyword;
    //记录是否选择
    private Map<Integer, Boolean> selectedMap = new HashMap<>();
    //单选
    private boolean singleSelect;

    /**
     * Both option sets come from one builder, so the second keeps the rounding and placeholders of
     * the first and adds the grayscale and overlay settings.
     */
    public FriendSelectorAdapter(Context context, boolean showCheckbox) {
        super(context, new ArrayList<FriendListItem>());
        selectedFriends = new ArrayList<>();
        selectedUserIds = new ArrayList<>();
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        builder.isGrayscale(false);
        builder.setOverlayColor(R.color.white50);
        selectedAvatarOptions = builder.build();
        this.showCheckbox = showCheckbox;
    }

    /**
     * Shows checkboxes by default.
     */
    public FriendSelectorAdapter(Context context) {
        this(context, true);
    }

    @Override
    public int getItemViewType(int position) {
        // A null item is treated as a friend row (1). Otherwise the item's own type is returned,
        // which matches the two types from getViewTypeCount and the pinning in
        // isItemViewTypePinned.
        return getItem(position) == null ? 1 : ((FriendListItem) getItem(position)).itemType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The first loop appends one friend row per friend without clearing the existing rows. It also
     * takes matching ids out of selectedUserIds and records each friend as selected or not in
     * selectedMap. With needSection, those rows are thrown away and rebuilt with headers.
     */
    public void setFriends(List<Friend> friends, boolean needSection) {
        selectedFriends.clear();
        for (int i = 0; i < friends.size(); i++) {
            Friend friend = friends.get(i);
            addFriendItem(friend);
            Integer userId = friend.getUserId();
            if (selectedUserIds.contains(userId)) {
                // userId is a boxed Integer, so remove(Object) runs and deletes the value, not the
                // element at that index. A consumed id is not reselected by a later setFriends
                // unless setSelectedUserIds is called again.
                selectedUserIds.remove(userId);
                selectedMap.put(friends.get(i).getUserId(), true);
                selectedFriends.add(friends.get(i));
            } else {
                selectedMap.put(friends.get(i).getUserId(), false);
            }
        }
        if (!needSection) {
            return;
        }
        // Drops every row, including ones added before this call, so that the sectioned list
        // starts empty.
        getItems().clear();
        Friend previous = null;
        for (Friend friend : friends) {
            // A new header starts whenever the sort-index character changes from the previous
            // friend. For characters A, B, B, C this gives rows A, f1, B, f2, f3, C, f4. The input
            // must already be ordered by that character, or a letter gets more than one header.
            if (previous != null && FriendManager2.getSortIndexChar(previous.getSortKey()) == FriendManager2.getSortIndexChar(friend.getSortKey())) {
                addFriendItem(friend);
            } else {
                addSectionHeader(String.valueOf(FriendManager2.getSortIndexChar(friend.getSortKey())));
                addFriendItem(friend);
            }
            previous = friend;
        }
    }

    /**
     * Unlike setFriends, matched ids stay in selectedUserIds and a friend is added to
     * selectedFriends only once. The whole batch goes under a single header built from tag.
     */
    public void appendFriends(List<Friend> friends, String tag) {
        for (int i = 0; i < friends.size(); i++) {
            Integer userId = friends.get(i).getUserId();
            if (selectedUserIds.contains(userId)) {
                selectedMap.put(userId, true);
                if (!selectedFriends.contains(friends.get(i))) {
                    selectedFriends.add(friends.get(i));
                }
            } else {
                selectedMap.put(userId, false);
            }
        }
        // An empty batch adds neither a header nor rows.
        if (friends == null || friends.isEmpty()) {
            return;
        }
        addSectionHeader(tag);
        for (Friend friend : friends) {
            addFriendItem(friend);
        }
    }

    /**
     * The adapter is not refreshed here, so the caller must trigger a redraw before the new
     * keyword shows up in nicknames.
     */
    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

    public String getSearchKeyword() {
        return searchKeyword == null ? "" : searchKeyword;
    }

    /**
     * A null or empty tag adds no header, so its rows run on under the previous section. A tag
     * equal to the circle_xing_icon string is shown as circle_xing_string instead.
     */
    private void addSectionHeader(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (tag.equals(getString(R.string.circle_xing_icon))) {
            tag = getString(R.string.circle_xing_string);
        }
        FriendListItem item = new FriendListItem();
        item.itemType = FriendListItem.SECTION_TYPE;
        item.sectionTitle = tag;
        getItems().add(item);
    }

    private void addFriendItem(Friend friend) {
        FriendListItem item = new FriendListItem();
        item.itemType = FriendListItem.FRIEND_TYPE;
        item.friend = friend;
        getItems().add(item);
    }

    /**
     * Only clicks at position 0 are ignored; how the checkbox is drawn stays the same.
     */
    public void setFirstItemDisabled(boolean disabled) {
        this.firstItemDisabled = disabled;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getItemView((FriendListItem) item, position, convertView, parent);
    }

    /**
     * Headers and friends share one layout, inflated with no parent and with its subviews cached
     * in a FriendViewHolder stored as the view's tag. bindItem then shows or hides parts of it per
     * row type.
     */
    @SuppressLint("InflateParams")
    public View getItemView(FriendListItem item, int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_friend_invite, null);
            holder = new FriendViewHolder();
            holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.text_nickname);
            holder.sectionLetterView = (TextView) convertView.findViewById(R.id.alpha);
            holder.layoutItem = convertView.findViewById(R.id.layout_item);
            holder.genderAgeView = (TextView) convertView.findViewById(R.id.my_gender_and_age);
            holder.locationView = (TextView) convertView.findViewById(R.id.my_torvedor_location);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.friend_invite_checkbox);
            holder.networkIconView = (ImageView) convertView.findViewById(R.id.icon_network_type);
            holder.markView = (TextView) convertView.findViewById(R.id.mark);

            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        bindItem(holder, item, position);
        return convertView;
    }

    /**
     * Section rows hide the friend layout and show only the title, then return before any card
     * request.
     */
    private void bindItem(final FriendViewHolder holder, final FriendListItem item, final int position) {
        if (item.itemType == FriendListItem.SECTION_TYPE) {
            holder.layoutItem.setVisibility(View.GONE);
            holder.sectionLetterView.setText(item.sectionTitle);
            holder.sectionLetterView.setVisibility(View.VISIBLE);
            return;
        }

        // A recycled view may last have been a header, so the title view is hidden again here.
        holder.sectionLetterView.setVisibility(View.GONE);

        if (UserCardManager.hasNetwork(item.friend.getUserId())) {
            AvatarOrnamentHelper.loadAvatar(item.friend.getUserId(), holder.avatarView, avatarOptions);
        } else {
            AvatarOrnamentHelper.loadAvatar(item.friend.getUserId(), holder.avatarView, selectedAvatarOptions);
        }

        // Records which user this recycled row now shows. The card callback compares this with the
        // card's user id and drops results that arrive after the row was rebound to someone else.
        holder.userId = item.friend.getUserId();
        // The callback may run off the UI thread, so onUserCardLoaded posts the view update to the
        // UI thread.
        UserCardManager.requestCardWithOptions(item.friend.getUserId(), new Callback() {

            @Override
            public void onCallback(int requestId, int error, Object data) {
                final UserCard card = (UserCard) data;
                onUserCardLoaded(requestId, error, card);
            }

            // A timeout changes nothing in the row.
            @Override
            public void onTimeout(int requestId) {
                Dispatcher.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            public void onUserCardLoaded(final int requestId, final int error, final UserCard card) {
                Dispatcher.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (holder.userId == card.getUserId()) {
                            // An error of -1 sets the nickname to the bare user id. Any other
                            // error value binds the full card.
                            if (error != -1) {
                                bindUserCard(holder, card);
                            } else {
                                setIndexText(holder, card.getUserId());
                            }
                        }
                    }
                });
            }

        }, false, false);
        // The checkbox is disabled for ids in disabledUserIds, and onItemClick ignores those users
        // as well.
        holder.checkbox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        holder.checkbox.setEnabled(!disabledUserIds.contains(item.friend.getUserId()));
        Integer userId = item.friend.getUserId();
        // Checked only when selectedMap holds true. Friends never passed through setFriends or
        // appendFriends have no entry, so they show unchecked until clicked.
        if (item.friend != null && selectedMap.containsKey(userId) && selectedMap.get(userId)) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }

        // Runs after the default binding, so an override can change anything set above.
        onFriendBound(item.friend, position, holder);
    }

    private void setIndexText(FriendViewHolder holder, int userId) {
        holder.nicknameView.setText(userId + "");
    }

    /**
     * Gender type 1 gets the male drawable and a blue colour; any other value gets the female
     * drawable and a pink colour. setBounds is needed because setCompoundDrawables draws using the
     * drawable's own bounds.
     */
    private void bindUserCard(FriendViewHolder holder, UserCard card) {
        setEllipsizedText(holder.nicknameView, FriendManager2.getUserName(card.getUserId()));
        Drawable genderDrawable = getContext().getResources().getDrawable(card.getGenderType() == 1 ? R.drawable.friend_gender_male : R.drawable.friend_gender_female);
        genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
        int textColor = card.getGenderType() == 1 ? 0xff83c5ff : 0xffff9bd1;
        holder.genderAgeView.setTextColor(textColor);
        holder.genderAgeView.setCompoundDrawables(genderDrawable, null, null, null);
        int age = DateUtil.birthdayToAge(Integer.valueOf(card.getBirthday()));
        // Ages of 1 or less are shown as "1", so an age of 0 reads "1".
        holder.genderAgeView.setText(age <= 1 ? "1" : age + "");
        if (TextUtils.isEmpty(card.getArea())) {
            holder.locationView.setVisibility(View.GONE);
        } else {
            holder.locationView.setVisibility(View.VISIBLE);
            String area = card.getArea();
            holder.locationView.setText(area);
        }

        // Network type 0 hides the icon, 1 shows the 4G icon, and any other value shows the wifi
        // icon.
        if (showNetworkType) {
            if (card.getNetworkType() == 0) {
                holder.networkIconView.setVisibility(View.GONE);
            } else {
                holder.networkIconView.setVisibility(View.VISIBLE);
                if (card.getNetworkType() == 1) {
                    holder.networkIconView.setImageResource(R.drawable.profile_4g_state_icon);
                } else {
                    holder.networkIconView.setImageResource(R.drawable.profile_wifi_state_icon);
                }
            }
        } else {
            holder.networkIconView.setVisibility(View.GONE);
        }

    }

    /**
     * The clicked view's holder is used to flip its checkbox directly. Header rows, which have no
     * friend, disabled users and, when configured, position 0 are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (firstItemDisabled && position == 0) {
            return;
        }
        final FriendViewHolder holder = (FriendViewHolder) view.getTag();
        Friend friend = ((FriendListItem) parent.getItemAtPosition(position)).friend;
        if (friend == null) {
            return;
        }
        if (disabledUserIds.contains(friend.getUserId())) {
            return;
        }
        Integer userId = friend.getUserId();
        // In single mode, clicking the selected friend clears the choice. Otherwise every friend
        // row is set false in selectedMap, and notifyDataSetChanged redraws the other visible
        // checkboxes. This mode leaves selectedUserIds and selectedCount unchanged.
        if (singleSelect) {
            if (selectedMap.get(userId) != null && selectedMap.get(userId)) {
                selectedFriends.remove(friend);
                selectedMap.put(userId, false);
                holder.checkbox.setChecked(false);
            } else {
                selectedFriends.clear();
                for (int i = 0; i < getItems().size(); i++) {
                    if (((FriendListItem) getItems().get(i)).friend != null) {
                        selectedMap.put(((FriendListItem) getItems().get(i)).friend.getUserId(), false);
                    }
                }
                selectedMap.put(userId, true);
                selectedFriends.add(friend);
                holder.checkbox.setChecked(true);
                notifyDataSetChanged();
            }
        } else {
            // At the cap, only deselection works. With maxSelectCount 3 and three friends ticked,
            // clicking a fourth changes nothing, but the listener is still called.
            if (maxSelectCount > 0 && selectedFriends.size() >= maxSelectCount) {
                if (selectedMap.get(userId) != null && selectedMap.get(userId)) {
                    selectedMap.put(userId, false);
                    selectedUserIds.remove(userId);
                    selectedFriends.remove(friend);
                    holder.checkbox.setChecked(false);
                }
            } else {
                if (selectedMap.get(userId) != null && selectedMap.get(userId)) {
                    selectedFriends.remove(friend);
                    selectedUserIds.remove(userId);
                    selectedMap.put(userId, false);
                    holder.checkbox.setChecked(false);
                } else {
                    // The friend is marked true before the config cap is checked and set back to
                    // false if that cap (default 100) is already full. The early return shows a
                    // toast and skips the listener.
                    selectedMap.put(userId, true);
                    if (!selectedFriends.contains(friend)) {
                        int maxCount = ConfigKey.getInt(ConfigKey.FRIEND_SELECT_MAX_COUNT, 100);
                        if (selectedFriends.size() >= maxCount) {
                            AppUtils.showToast(String.format(getContext().getString(R.string.friends_search_max), maxCount));
                            selectedMap.put(userId, false);
                            return;
                        }
                        selectedFriends.add(friend);
                    }
                    // Keeping selectedUserIds in step lets a later setFriends or appendFriends
                    // restore this pick.
                    if (!selectedUserIds.contains(userId)) {
                        selectedUserIds.add(userId);
                    }
                    holder.checkbox.setChecked(true);
                }
            }
            // Updated only in multi mode.
            selectedCount = selectedFriends.size();
        }
        // The listener gets the adapter's own list, which later clicks keep changing.
        if (listener != null) {
            listener.onFriendsLoaded(selectedFriends);
        }
    }

    public void setMaxSelectCount(int count) {
        this.maxSelectCount = count;
    }

    /**
     * Keeps the caller's list itself, so later changes to it take effect on the next bind or
     * click.
     */
    public void setDisabledUserIds(List<Integer> ids) {
        this.disabledUserIds = ids;
    }

    /**
     * Copies into the adapter's own list, and null just clears it. The ids are read by setFriends,
     * appendFriends and multi-mode clicks.
     */
    public void setSelectedUserIds(ArrayList<Integer> list) {
        selectedUserIds.clear();
        if (list != null) {
            selectedUserIds.addAll(list);
        }
    }

    public void setSelectionListener(FriendListCallback listener) {
        this.listener = listener;
    }

    /**
     * The nickname and the current search keyword go to ParseIOSEmoji.getContainFaceColorString,
     * and the result is passed with 180 to ViewHelper.setEllipsize.
     */
    private void setEllipsizedText(TextView textView, String text) {
        ViewHelper.setEllipsize(textView, ParseIOSEmoji.getContainFaceColorString(getContext(), text, getSearchKeyword(), ParseIOSEmoji.EmojiType.SMALL), 180);
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setShowNetworkType(boolean isShow) {
        this.showNetworkType = isShow;
    }

    /**
     * Hook for subclasses, called at the end of each friend row bind. This class does nothing
     * here.
     */
    public void onFriendBound(Friend friend, int position, FriendViewHolder holder) {

    }

    /**
     * Only section headers (type 0) are pinned.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    /**
     * One list row: a section header when itemType is SECTION_TYPE, using sectionTitle, or a
     * friend row when it is FRIEND_TYPE, using friend.
     */
    public static class FriendListItem {

        public static final int SECTION_TYPE = 0;
        public static final int FRIEND_TYPE = 1;

        public String sectionTitle;
        public int itemType;

        public SpannableStringBuilder styledName;

        public Friend friend;
    }

    public static class FriendViewHolder {
        /**
         * Set on each friend bind and compared in the card callback to drop stale results.
         */
        int userId;
        public RecyclingImageView avatarView;
        public TextView nicknameView, genderAgeView, locationView;
        public TextView sectionLetterView;
        public View layoutItem;
        public CheckBox checkbox;
        public ImageView networkIconView;
        public TextView markView;
    }
}
