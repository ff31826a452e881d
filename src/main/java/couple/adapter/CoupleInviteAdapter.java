/*
 * Builds a RecyclerView list for choosing a friend to invite, with three kinds of rows in one
 * list: a single tips row, section title rows and friend rows. Callers fill it through addFriends,
 * which appends rows to the shared items list in call order, and empty it with clear. Neither
 * method notifies the RecyclerView, so the caller must do that after changing the data.
 * onBindViewHolder shows one of three regions of the same inflated layout according to the item's
 * itemType, loads the friend's avatar and asks UserCardManager for the friend's card. The card is
 * applied on the UI thread only if the holder still shows that friend, and a tap on the invite
 * view hands the friend's user id to the registered InviteClickListener.
 */
package couple.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.pengpeng.databinding.ItemCoupleInviteBinding;

import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;

import friend.manager.FriendManager2;
import friend.adapter.FriendSelectorAdapter;

import java.util.ArrayList;
import java.util.List;

public class CoupleInviteAdapter extends RecyclerView.Adapter<CoupleInviteAdapter.InviteViewHolder> {
    private List<FriendSelectorAdapter.FriendListItem> items;
    private ImageOptions roundedOptions;
    private ImageOptions grayscaleOptions;
    /**
     * Set when the tips row is appended, so it appears only once per fill; clear resets it.
     */
    private boolean tipsAdded = false;
    private Context context;
    private InviteClickListener inviteListener;

    public CoupleInviteAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        initImageOptions();
    }

    /**
     * The grayscale options come from the same builder after the rounded and placeholder calls, so
     * they differ from roundedOptions only by the grayscale flag.
     */
    private void initImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        roundedOptions = builder.build();

        builder.isGrayscale(true);
        grayscaleOptions = builder.build();
    }

    @Override
    public CoupleInviteAdapter.InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_couple_invite, parent, false);
        return new InviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CoupleInviteAdapter.InviteViewHolder holder, int position) {
        FriendSelectorAdapter.FriendListItem item = items.get(position);
        // item types: 0 = index title, 2 = invite tips, otherwise a friend
        if (item.itemType == 0) {
            // Every branch sets the visibility of all three regions because holders are recycled
            // between rows of different types; skipping one would leave a region from the previous
            // item visible.
            holder.binding.layoutItem.setVisibility(View.GONE);
            holder.binding.tvTips.setVisibility(View.GONE);
            holder.binding.alpha.setVisibility(View.VISIBLE);
            holder.binding.alpha.setText(item.sectionTitle);
        } else if (item.itemType == 2) {
            holder.binding.tvTips.setVisibility(View.VISIBLE);
            holder.binding.layoutItem.setVisibility(View.GONE);
            holder.binding.alpha.setVisibility(View.GONE);
            holder.binding.tvTips.setText(item.styledName);
            // LinkMovementMethod is needed for any clickable spans in the tips text to react to
            // taps.
            holder.binding.tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.binding.alpha.setVisibility(View.GONE);
            holder.binding.tvTips.setVisibility(View.GONE);
            holder.binding.layoutItem.setVisibility(View.VISIBLE);
            // Friends for whom UserCardManager reports a network get the rounded avatar; others
            // get the same options with grayscale.
            if (UserCardManager.hasNetwork(item.friend.getUserId()))
                AvatarOrnamentHelper.loadAvatar(item.friend.getUserId(), holder.binding.iconAvatar, roundedOptions);
            else AvatarOrnamentHelper.loadAvatar(item.friend.getUserId(), holder.binding.iconAvatar, grayscaleOptions);
            // Recorded before the asynchronous card request so the callback can tell whether this
            // holder has since been rebound to another friend.
            holder.userId = item.friend.getUserId();
            UserCardManager.requestCardWithOptions(item.friend.getUserId(), new Callback() {
                @Override
                public void onCallback(int arg, int result, Object card) {
                    handleCard(arg, result, (UserCard) card);
                }

                void handleCard(int arg, final int result, final UserCard card) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A card for a previous occupant of a recycled holder is dropped here.
                            // A result of -1 means no usable card, so only the numeric user id is
                            // shown as the nickname.
                            if (holder.userId == card.getUserId()) {
                                if (result != -1) {
                                    bindUserCard(holder, card);
                                } else
                                    bindUserId(holder, card.getUserId());
                            }
                        }
                    });
                }

                @Override
                public void onTimeout(int arg) {
                }
            }, false, false);

            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            holder.binding.tvInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inviteListener != null) {
                        inviteListener.onInviteClick(item.friend.getUserId());
                    }
                }
            });
        }
    }

    private void bindUserCard(InviteViewHolder holder, UserCard userCard) {
        setEllipsizedText(holder.binding.textNickname, FriendManager2.getUserName(userCard.getUserId()));
        // Gender type 1 selects the male icon and blue text; any other value selects the female
        // icon and pink text.
        Drawable drawable = context.getResources().getDrawable(userCard.getGenderType() == 1 ? R.drawable.friend_gender_male : R.drawable.friend_gender_female);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        int normalColor = userCard.getGenderType() == 1 ? 0xFF00ACEE : 0xFFFF9BD1;
        holder.binding.myGenderAndAge.setTextColor(normalColor);
        holder.binding.myGenderAndAge.setCompoundDrawables(drawable, null, null, null);
        // The birthday must be a numeric string, otherwise Integer.valueOf throws
        // NumberFormatException.
        int age = DateUtil.birthdayToAge(Integer.valueOf(userCard.getBirthday()));
        holder.binding.myGenderAndAge.setText(age <= 1 ? "1" : age + "");//最小显示1岁
        if (TextUtils.isEmpty(userCard.getArea())) {
            holder.binding.myTorvedorLocation.setVisibility(View.GONE);
        } else {
            holder.binding.myTorvedorLocation.setVisibility(View.VISIBLE);
            holder.binding.myTorvedorLocation.setText(userCard.getArea());
        }
        // Network type 0 hides the icon, 1 shows the 4G icon and any other value shows the wifi
        // icon.
        if (userCard.getNetworkType() == 0) {
            holder.binding.iconNetworkType.setVisibility(View.GONE);
        } else {
            holder.binding.iconNetworkType.setVisibility(View.VISIBLE);
            if (userCard.getNetworkType() == 1) holder.binding.iconNetworkType.setImageResource(R.drawable.profile_4g_state_icon);
            else holder.binding.iconNetworkType.setImageResource(R.drawable.profile_wifi_state_icon);
        }
    }

    private void bindUserId(InviteViewHolder holder, int userId) {
        holder.binding.textNickname.setText(userId + "");
    }

    private void setEllipsizedText(TextView textView, String text) {
        // The name is first converted so emoji become displayable, then ViewHelper shortens it to
        // fit the fixed maximum width of 180.
        CharSequence string = ParseIOSEmoji.getContainFaceString(context, text, ParseIOSEmoji.EmojiType.SMALL);
        float maxWidth = 180;
        ViewHelper.setEllipsize(textView, string, maxWidth);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A null or empty list adds nothing, not even its title. For example, addFriends([f1, f2],
     * "A") on a fresh adapter appends tips, title A, f1 and f2 (four rows); a following
     * addFriends([f3], "B") appends only title B and f3.
     */
    public void addFriends(List<Friend> friendList, String index) {
        if (friendList != null && !friendList.isEmpty()) {
            if (!tipsAdded) addInviteTips();
            addTitle(index);
            for (Friend friend : friendList) addFriend(friend);
        }
    }

    /**
     * Resetting tipsAdded makes the next addFriends call put the tips row at the top again.
     */
    public void clear() {
        items.clear();
        tipsAdded = false;
    }

    private void addInviteTips() {
        tipsAdded = true;
        FriendSelectorAdapter.FriendListItem item = new FriendSelectorAdapter.FriendListItem();
        item.itemType = 2;
        item.styledName = new SpannableStringBuilder(context.getString(R.string.cp_invite_tips));
        items.add(item);
    }

    /**
     * An empty index yields no title row, so the friends simply follow the previous section. An
     * index equal to the circle_xing_icon string is shown as the circle_xing_string text instead.
     */
    private void addTitle(String index) {
        if (TextUtils.isEmpty(index)) {
            return;
        }
        if (index.equals(context.getString(R.string.circle_xing_icon))) {
            index = context.getString(R.string.circle_xing_string);
        }
        FriendSelectorAdapter.FriendListItem item = new FriendSelectorAdapter.FriendListItem();
        item.itemType = 0;
        item.sectionTitle = index;
        items.add(item);
    }

    /**
     * Friend rows use itemType 1, which onBindViewHolder handles in its default branch.
     */
    private void addFriend(Friend friend) {
        FriendSelectorAdapter.FriendListItem item = new FriendSelectorAdapter.FriendListItem();
        item.itemType = 1;
        item.friend = friend;
        items.add(item);
    }

    public void setInviteListener(InviteClickListener listener) {
        this.inviteListener = listener;
    }

    /**
     * userId is public so the card callback in onBindViewHolder can compare it with the returned
     * card.
     */
    static class InviteViewHolder extends RecyclerView.ViewHolder {
        private ItemCoupleInviteBinding binding;
        public int userId;

        public InviteViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is decided only by position, not by item.itemType. Binding still reads
        // item.itemType, and every row inflates the same layout.
        if (position == 0) return 1;
        return 0;
    }

    /**
     * Receives the user id of the friend whose invite view was tapped.
     */
    public interface InviteClickListener {
        void onInviteClick(int userId);
    }
}
