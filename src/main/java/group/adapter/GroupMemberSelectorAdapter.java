/*
 * Lets the user pick group members up to a limit read from the hosting GroupMemberSelectorUI,
 * which must be the context passed in, because onItemClick casts it. Selection is kept as a per-id
 * flag in checkedStates and as the selectedMembers list, with selectedCount refreshed from the
 * list. The adapter is also the item-click listener and hands the whole list to the selection
 * listener after each click. Each getView starts two async loads, a user card and a group stat,
 * and each rebinds the row only if it still shows the same user. bindStatus redraws the avatar,
 * network icon and check box.
 */
package group.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserState;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.manager.FriendManager2;
import group.GroupListCallback;
import group.GroupMemberSelectorUI;
import group.chat.GroupMemberCache;
import group.model.GroupMember;
import group.model.GroupStat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class GroupMemberSelectorAdapter extends BaseListAdapter<GroupMember> implements AdapterView.OnItemClickListener {
    /**
     * Members in the order they were picked; removal uses List.remove(Object), so it relies on
     * GroupMember equality.
     */
    private List<GroupMember> selectedMembers = new ArrayList<>();

    /**
     * Set to selectedMembers.size() after each change and compared with the maximum in
     * onItemClick.
     */
    private int selectedCount = 0;

    private GroupListCallback listener;

    /**
     * Check state per user id; an id that was never stored reads as false.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    /**
     * Kept so onItemClick can cast it to GroupMemberSelectorUI for the maximum count.
     */
    private Context context;

    /**
     * Ids that already got an invite; while null, bindInviteMark leaves the mark view untouched.
     */
    private Set<Integer> invitedIds;

    private ImageOptions onlineOptions;
    private ImageOptions offlineOptions;
    private boolean showInviteMark;

    public GroupMemberSelectorAdapter(Context context, List<GroupMember> entities) {
        super(context, entities);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        // Online options give rounded avatars with the failure drawable shown while loading and on
        // error.
        onlineOptions = builder.build();
        // Offline options come from the same builder after a white50 overlay colour is added, so
        // offline avatars are drawn with the overlay.
        builder.setOverlayColor(R.color.white50);
        offlineOptions = builder.build();
        this.context = context;
    }

    @Override
    public View getView(GroupMember entity, int position, View convertView, ViewGroup parent) {
        SelectorViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_group_member_selector, null);
            holder = new SelectorViewHolder();
            holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.text_nickname);
            holder.networkView = (ImageView) convertView.findViewById(R.id.icon_network_type);
            holder.genderAgeView = (TextView) convertView.findViewById(R.id.my_gender_and_age);
            holder.locationView = (TextView) convertView.findViewById(R.id.my_torvedor_location);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.friend_invite_checkbox);
            holder.inviteMarkView = (TextView) convertView.findViewById(R.id.mark);
            convertView.setTag(holder);
        } else {
            holder = (SelectorViewHolder) convertView.getTag();
        }

        // Set before the async requests so their callbacks can check that the row still shows this
        // member.
        holder.userId = entity.getUserId();

        // First avatar pass picks the options by the member's VIP flag; bindStatus later reloads
        // the avatar using the card's online state.
        if (entity.isVip()) {
            AvatarOrnamentHelper.loadAvatar(entity.getUserId(), holder.avatarView, onlineOptions);
        } else {
            AvatarOrnamentHelper.loadAvatar(entity.getUserId(), holder.avatarView, offlineOptions);
        }
        // A final copy of the holder for use inside the anonymous callback.
        final SelectorViewHolder boundHolder = holder;

        UserCardManager.requestCardWithOptions(entity.getUserId(), new Callback<UserCard>() {

            @Override
            public void onTimeout(int reqId) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (boundHolder.userId == entity.getUserId()) {
                            clearCard(boundHolder, entity, entity.getUserId());
                        }
                    }
                });
            }

            @Override
            public void onCallback(int reqId, final int result, final UserCard card) {
                onCardReceived(reqId, result, card);
            }

            // All view work is posted to the UI thread, and the row checks are made there.
            public void onCardReceived(int reqId, final int result, final UserCard card) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows now showing another member are left alone; a failed request (-1)
                        // or a card for another user clears the row instead.
                        if (boundHolder.userId != entity.getUserId()) {
                            return;
                        }
                        if (result == -1 || card.getUserId() != boundHolder.userId) {
                            clearCard(boundHolder, entity, entity.getUserId());
                            return;
                        }
                        bindCard(boundHolder, entity, card);
                    }
                });
            }
        }, false, false);
        // This callback is tied to the view instance and the user id it was made for, so it checks
        // that the view still exists and still shows that user.
        GroupMemberCache.requestGroupInfo(entity.getUserId(), false, new ViewBoundCallback(convertView) {

            @Override
            public void onCallback(boolean result, final GroupStat stat) {
                onStatReceived(result, stat);
            }

            // The recycle and null checks run on the calling thread; only the redraw is posted to
            // the UI thread, where it reads the holder's current userId.
            public void onStatReceived(boolean result, final GroupStat stat) {
                if (isViewRecycled() || stat == null) {
                    return;
                }
                // The holder is read from the view's tag rather than captured, so it is the one
                // attached to the view now.
                SelectorViewHolder holder = (SelectorViewHolder) getBoundView().getTag();
                if (holder == null) {
                    return;
                }
                Dispatcher.runOnUiThread(() -> updateStatus(holder, stat));
            }

            private void updateStatus(SelectorViewHolder tag, GroupStat stat) {
                // The row's current user id is passed to bindStatus.
                bindStatus(tag, tag.userId);
            }
        });
        // With the mark turned off, the mark view keeps whatever state the layout or an earlier
        // bind left.
        if(showInviteMark) {
            bindInviteMark(entity, position, holder);
        }
        return convertView;
    }

    /**
     * Shows the invited text when the member's id is in invitedIds and hides the mark otherwise;
     * nothing changes while invitedIds is null.
     */
    public void bindInviteMark(GroupMember entity, int position, SelectorViewHolder holder) {
        if(invitedIds != null) {
            if (invitedIds.contains(entity.getUserId())) {
                holder.inviteMarkView.setVisibility(View.VISIBLE);
                holder.inviteMarkView.setText(R.string.chat_room_friend_invited);
            } else {
                holder.inviteMarkView.setVisibility(View.GONE);
            }

        }

    }

    public void setInvitedIds(Set<Integer> invitedIds) {
        this.invitedIds = invitedIds;
    }

    /**
     * Rebuilds selectedMembers from members, keeping those whose id is checked and storing an
     * explicit false for the rest. Ids checked earlier but absent from members stay true in
     * checkedStates, yet drop out of the list. For example, with ids 1 and 2 checked and members
     * holding ids 2 and 3, the list becomes just member 2, selectedCount becomes 1 and id 3 is
     * stored as false.
     */
    public void restoreSelection(List<GroupMember> members) {
        selectedMembers.clear();
        for (int i = 0; i < members.size(); i++) {
            if (checkedStates.get(members.get(i).getUserId())) {
                checkedStates.put(members.get(i).getUserId(), true);
                selectedMembers.add(members.get(i));
            } else {
                checkedStates.put(members.get(i).getUserId(), false);
            }
        }
        selectedCount = selectedMembers.size();
    }

    /**
     * Binds nickname, gender, age and area from the fresh card, then calls bindStatus for the
     * avatar, network icon and check box.
     */
    private void bindCard(SelectorViewHolder viewHolder, GroupMember entity, UserCard card) {
        setNickname(viewHolder.nicknameView, entity.getUserId(), entity.getNickName());
        UserViewHelper.setGenderAgeColor(viewHolder.genderAgeView, card.getGenderType(), card.getBirthday());

        // INVISIBLE keeps the area's space in the row.
        if (card.getArea() == null || TextUtils.isEmpty(card.getArea())) {
            viewHolder.locationView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.locationView.setVisibility(View.VISIBLE);
            viewHolder.locationView.setText(card.getArea());
        }
        bindStatus(viewHolder, entity.getUserId());
    }

    /**
     * Fallback on failure: keeps the nickname and blanks the gender, age and area text; the
     * avatar, network icon and check box keep their state.
     */
    private void clearCard(SelectorViewHolder viewHolder, GroupMember entity, int accid) {
        setNickname(viewHolder.nicknameView, entity.getUserId(), entity.getNickName());
        viewHolder.genderAgeView.setText("");
        viewHolder.locationView.setText("");
    }

    private void setNickname(TextView textView, int accid, String nickname) {
        ViewHelper.setEllipsize(textView, ParseIOSEmoji.getContainFaceString(getContext(), getDisplayName(accid, nickname), ParseIOSEmoji.EmojiType.SMALL), 180f);
    }

    /**
     * Name order: the member's nickname, then the cached card's user name, then the id as text,
     * e.g. "42" for id 42 when neither exists.
     */
    public String getDisplayName(int accid, String nickname) {
        if (nickname != null && !TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        UserCard card = UserCardManager.requestCard(accid, null);
        if (card != null) {
            return card.getUserName();
        } else {
            return "" + accid;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The holder comes from the clicked view's tag, so the check box toggled is the one on
        // screen.
        SelectorViewHolder holder = (SelectorViewHolder) view.getTag();
        GroupMember member = (GroupMember) parent.getAdapter().getItem(position);
        if (member == null) return;

        // once the limit is reached, members can only be deselected
        if (selectedCount < ((GroupMemberSelectorUI) context).getMaxCount()) {
            if (checkedStates.get(member.getUserId())) {
                selectedMembers.remove(member);
                checkedStates.put(member.getUserId(), false);
                holder.checkBox.setChecked(false);
            } else {
                checkedStates.put(member.getUserId(), true);
                selectedMembers.add(member);
                holder.checkBox.setChecked(true);
            }
        } else if (checkedStates.get(member.getUserId())) {
            checkedStates.put(member.getUserId(), false);
            selectedMembers.remove(member);
            holder.checkBox.setChecked(false);
        }

        // Recomputed from the list so the count matches the list after every click.
        selectedCount = selectedMembers.size();

        if (listener != null) {
            // The listener receives the adapter's own list object, so later clicks change what it
            // holds.
            listener.onGroupsReceived(selectedMembers);
        }

    }

    /**
     * Reads the cached card for userId without waiting for a request.
     */
    private void bindStatus(SelectorViewHolder viewHolder, int userId) {
        UserCard card = UserCardManager.requestCard(userId, null);
        if (card.isOnline()) {
            AvatarOrnamentHelper.loadAvatar(userId, viewHolder.avatarView, onlineOptions);
        } else {
            AvatarOrnamentHelper.loadAvatar(userId, viewHolder.avatarView, offlineOptions);
        }

        UserState state = FriendManager2.getUserState(card.getUserId());
        // Network type 1 shows the 4G icon, any other positive value the wifi icon, and zero,
        // negative values or a missing state hide it.
        if (state != null && state.getNetworkType() > 0) {
            viewHolder.networkView.setVisibility(View.VISIBLE);
            if (state.getNetworkType() == 1) {
                viewHolder.networkView.setBackgroundResource(R.drawable.profile_4g_state_icon);
            } else {
                viewHolder.networkView.setBackgroundResource(R.drawable.profile_wifi_state_icon);
            }
        } else {
            viewHolder.networkView.setVisibility(View.GONE);
        }
        // The check is restored from checkedStates each time, since a reused row would otherwise
        // show the previous member's check.
        if (checkedStates.get(userId)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        // The check box is re-enabled on every status bind.
        viewHolder.checkBox.setEnabled(true);
    }

    public void setSelectionListener(GroupListCallback listener) {
        this.listener = listener;
    }

    public void setShowInviteMark(boolean showInviteMark) {
        this.showInviteMark = showInviteMark;
    }

    /**
     * Per-row view cache stored in the row's tag; userId is the member the row shows now.
     */
    private class SelectorViewHolder {
        CheckBox checkBox;
        RecyclingImageView avatarView;
        TextView nicknameView;
        ImageView networkView;
        TextView genderAgeView;
        TextView locationView;
        int userId;
        TextView inviteMarkView;
    }

    /**
     * Ties a group-stat callback to one row view and the user it showed when created, holding the
     * view weakly so a pending request does not keep it alive.
     */
    private static abstract class ViewBoundCallback implements CallbackCache.Callback<GroupStat> {
        private int viewHash;
        private WeakReference<View> viewRef;
        private int boundUserId;

        public ViewBoundCallback(View view) {
            viewHash = view.hashCode();
            viewRef = new WeakReference<View>(view);
            // Captured after getView has set the holder's userId, so it records the member the row
            // was bound to.
            boundUserId = boundUserIdOf(view);
        }

        private static int boundUserIdOf(View view) {
            Object tag = view.getTag();
            // Views without a SelectorViewHolder tag give 0.
            return tag instanceof SelectorViewHolder ? ((SelectorViewHolder) tag).userId : 0;
        }

        // true when the view has been collected or is no longer the one this callback was made for
        protected boolean isViewRecycled() {
            View view = viewRef.get();
            // For example, a callback made while the row showed user 7 reads 9 after the row is
            // reused for user 9, and reports the view as recycled.
            return view == null || view.hashCode() != viewHash || boundUserIdOf(view) != boundUserId;
        }

        protected View getBoundView() {
            // Returns null once the view has been collected.
            return viewRef.get();
        }
    }

}
