/*
 * List adapter that renders friend search results and opens the tapped friend's page. bindItemView
 * recycles rows through a FriendViewHolder kept in the view tag and clears the honor badges, then
 * takes one of two paths. User id 10002 gets fixed resources and a fixed nickname and age, while
 * every other user is filled from the cached UserCard and UserHonor through the bind helpers. The
 * current keyword, held in a SearchParams, is coloured inside the shown name.
 */
package search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewExtension;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import booter.config.NetworkTypeUtils;
import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.util.UserHonorCache;

import friend.manager.FriendManager2;
import friend.model.FriendUpdateInfo;
import friend.FriendHomeUI;

import java.util.ArrayList;

import message.OfficialChatUI;

import search.SearchUI;
import search.model.SearchParams;

public class FriendSearchAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener, Refreshable {

    /**
     * Built once in the constructor and shared by every row. Avatars are rounded, and the failure
     * drawable also serves as the loading placeholder.
     */
    private ImageOptions avatarOptions;
    /**
     * Only its keyword is used here. It stays null until setSearchKeyword is first called, and
     * getSearchKeyword treats null as an empty keyword.
     */
    private SearchParams searchInfo;

    public FriendSearchAdapter(Context context) {
        super(context, new ArrayList<Friend>());
        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isRounded(true);
        optionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        optionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = optionsBuilder.build();
    }

    @Override
    public View getView(Object data, int position, View convertView, ViewGroup parent) {
        return bindItemView((Friend) data, position, convertView, parent);
    }

    /**
     * A row is inflated once and keeps its holder in the view tag, and a recycled convertView
     * reuses that holder. Every view touched for one user must therefore be set again for the next
     * one, or stale content shows through.
     */
    public View bindItemView(Friend friend, int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_search_friend_list, null);
            holder = new FriendViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        // The three badge images are cleared and hidden first because a recycled row may still
        // show the previous user's badges. bindHonor re-shows only those that receive a drawable,
        // and the 10002 branch leaves all three hidden.
        holder.lastCharm.setImageDrawable(null);
        holder.lastWealth.setImageDrawable(null);
        holder.onlineState.setImageDrawable(null);

        holder.lastCharm.setVisibility(View.GONE);
        holder.lastWealth.setVisibility(View.GONE);
        holder.onlineState.setVisibility(View.GONE);
        // User 10002 skips the card and honor lookups entirely. The nickname comes from a string
        // resource, the avatar from a local drawable, and gender and age from bindGender.
        if (friend.getUserId() == 10002) {
            String nickname = getResources().getString(R.string.friends_torvedor_official);
            // getColorString colours occurrences of the search keyword in 0xfff23a4b, and
            // replaceFacename then turns emoji codes into small emoji spans. The result goes into
            // the nickname view through ViewHelper.setEllipsize.
            SpannableStringBuilder builder = ParseIOSEmoji.getInstance(getContext()).replaceFacename(getContext(), ParseIOSEmoji.getColorString(nickname, getSearchKeyword(), 0xfff23a4b), ParseIOSEmoji.EmojiType.SMALL);
            ViewHelper.setEllipsize(holder.nickname, builder, 200);
            ViewExtension.setImageResource(holder.avatar, R.drawable.torvedor_official_avatar_small);
            bindGender(holder);
            holder.location.setVisibility(View.GONE);
            holder.networkType.setVisibility(View.GONE);
            holder.torvedorOfficialIcon.setVisibility(View.VISIBLE);
            holder.newMomentMark.setVisibility(View.GONE);
            holder.superAccountIcon.setVisibility(View.INVISIBLE);
            holder.lastLoginTime.setVisibility(View.GONE);
        } else {
            // The official icon is hidden explicitly here because this row may have been recycled
            // from a 10002 row that showed it.
            holder.torvedorOfficialIcon.setVisibility(View.GONE);
            AvatarOrnamentHelper.loadAvatar(friend.getUserId(), holder.avatar, avatarOptions);
            // The card is requested on every bind and dereferenced without a null check, so the
            // helpers below rely on requestCard returning a card object.
            UserCard userCard = UserCardManager.requestCard(friend.getUserId(), null);
            UserViewHelper.setGenderAgeColor(holder.sexAndAge, userCard.getGenderType(), userCard.getBirthday());
            bindName(friend, holder, userCard);
            bindNetworkState(holder, userCard);
            bindArea(holder, userCard);
            bindHonor(holder, userCard, UserHonorCache.getHonor(friend.getUserId()));
        }

        // Runs on both paths, so a pending FriendManager2 update is shown for user 10002 as well.
        bindRemark(friend, holder);

        return convertView;
    }

    /**
     * Shows a friend's latest update under the name. Type 1 shows the value as text, and type 2
     * maps the value "1" to the picture string and "2" to the voice string. Any other type or
     * value keeps the line visible with its text unchanged. With no update the line becomes
     * INVISIBLE, which keeps its layout space.
     */
    private void bindRemark(Friend friend, FriendViewHolder holder) {
        FriendUpdateInfo update = FriendManager2.getApply(friend.getUserId());
        if (update != null) {
            holder.signature.setVisibility(View.VISIBLE);
            switch (update.getType()) {
                case 1://新签名
                    holder.signature.setText(update.getValue());
                    break;
                case 2://新朋友圈动态
                    if (update.getValue().equals("1")) {//新图片
                        holder.signature.setText(R.string.circle_moment_update_picture);
                    }
                    if (update.getValue().equals("2")) {//新语音
                        holder.signature.setText(R.string.circle_moment_update_record);
                    }
                    break;
            }
        } else {
            holder.signature.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The honor object is used without a null check, so UserHonorCache.getHonor must return one.
     * Each badge helper may leave its ImageView without a drawable.
     */
    private void bindHonor(FriendViewHolder holder, UserCard userCard, UserHonor userHonor) {
        UserViewHelper.setLevelBadge(holder.onlineState, userHonor.getOnlineMinutes());

        UserViewHelper.setUserBadge(holder.lastWealth, userHonor.getWealth());
        UserViewHelper.setUserTag(holder.lastCharm, userHonor.getCharm(), userCard.getGenderType());

        // Visibility is derived from whether a helper set a drawable, so a user with no badge at
        // some level gets GONE for that slot.
        holder.onlineState.setVisibility(holder.onlineState.getDrawable() != null ? View.VISIBLE : View.GONE);
        holder.lastWealth.setVisibility(holder.lastWealth.getDrawable() != null ? View.VISIBLE : View.GONE);
        holder.lastCharm.setVisibility(holder.lastCharm.getDrawable() != null ? View.VISIBLE : View.GONE);
        //超级护花使者标识
        if (userHonor.getSuperAccount() != 0) {
            holder.superAccountIcon.setVisibility(View.VISIBLE);
        } else {
            holder.superAccountIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void bindArea(FriendViewHolder holder, UserCard userCard) {
        if (TextUtils.isEmpty(userCard.getArea())) {
            holder.location.setVisibility(View.INVISIBLE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(userCard.getArea());
        }
    }

    /**
     * The signed-in user, matched against MasterManager.getMasterId, gets the device's freshly
     * refreshed network type, while other users get the type stored on their card. A type of 0
     * hides the icon in both paths.
     */
    private void bindNetworkState(FriendViewHolder holder, UserCard userCard) {
        if (userCard.getUserId() == MasterManager.getMasterId()) {
            NetworkTypeUtils.refreshNetworkStatus();
            // In the device path, 2 selects the 4G icon and any other non-zero value selects the
            // Wi-Fi icon.
            if (NetworkTypeUtils.getNetworkType() == 0) {
                holder.networkType.setVisibility(View.GONE);
            } else {
                if (NetworkTypeUtils.getNetworkType() == 2) {
                    holder.networkType.setVisibility(View.VISIBLE);
                    holder.networkType.setImageResource(R.drawable.profile_4g_state_icon);
                } else {
                    holder.networkType.setVisibility(View.VISIBLE);
                    holder.networkType.setImageResource(R.drawable.profile_wifi_state_icon);
                }
            }
        } else {
            if (userCard.getNetworkType() == 0) {
                holder.networkType.setVisibility(View.GONE);
                UserCardManager.showOnlineTime(holder.lastLoginTime, userCard.getLastLoginDT(), true);
                holder.lastLoginTime.setVisibility(View.GONE);
            } else {
                holder.networkType.setVisibility(View.VISIBLE);
                holder.lastLoginTime.setVisibility(View.GONE);
                // In the card path the codes differ: 1 selects the 4G icon and any other non-zero
                // value selects the Wi-Fi icon.
                if (userCard.getNetworkType() == 1) {
                    holder.networkType.setImageResource(R.drawable.profile_4g_state_icon);
                } else {
                    holder.networkType.setImageResource(R.drawable.profile_wifi_state_icon);
                }
            }
        }
    }

    /**
     * Builds the shown name from the friend entry and the card. With both names present the result
     * is the friend name followed by the card name in full-width brackets, so "x" and "y" give
     * "x（y）". Otherwise it uses whichever name is non-empty, and with neither it falls back to the
     * numeric user id.
     */
    private void bindName(Friend friend, FriendViewHolder holder, UserCard userCard) {

        userCard.getUserName();
        String userName;
        if (!TextUtils.isEmpty(friend.getUserName()) && !TextUtils.isEmpty(userCard.getUserName())) {
            userName = friend.getUserName() + "（" + userCard.getUserName() + "）";
        } else if (!TextUtils.isEmpty(friend.getUserName())) {
            userName = friend.getUserName();
        } else if (!TextUtils.isEmpty(userCard.getUserName())) {
            userName = userCard.getUserName();
        } else {
            userName = String.valueOf(friend.getUserId());
        }
        SpannableStringBuilder builder = ParseIOSEmoji.getInstance(getContext()).replaceFacename(getContext(), ParseIOSEmoji.getColorString(userName, getSearchKeyword(), 0xfff23a4b), ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(holder.nickname, builder, 200);
        if (FriendManager2.getFriendIdSet().contains(userCard.getUserId())) {
            holder.newMomentMark.setVisibility(View.GONE);
        } else {
            holder.newMomentMark.setVisibility(View.GONE);
        }
    }

    /**
     * Fixed gender and age for user 10002. The female icon is shown with pink text 0xffff9bd1, and
     * the age comes from a birth date stored as a string resource. That resource must parse as an
     * int, or parseInt throws while binding the row. An age below 1 is shown as "1".
     */
    private void bindGender(FriendViewHolder holder) {
        // 性别
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.friend_gender_female);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
        // would have zero size. Here the bounds are its minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.sexAndAge.setTextColor(0xffff9bd1);
        holder.sexAndAge.setCompoundDrawables(drawable, null, null, null);
        // Age
        int age = DateUtil.birthdayToAge(Integer.parseInt(getString(R.string.friends_torvedor_official_birth)));
        holder.sexAndAge.setVisibility(View.VISIBLE);
        holder.sexAndAge.setText(age < 1 ? "1" : String.valueOf(age));
    }

    /**
     * Creates the SearchParams on the first call and updates its keyword afterwards. The new
     * highlight shows only in rows bound after this call, for example after refresh.
     */
    public void setSearchKeyword(String keyword) {
        if (searchInfo == null) {
            searchInfo = new SearchParams(keyword);
        } else {
            searchInfo.setKeyword(keyword);
        }
    }

    /**
     * Never returns null: both a missing SearchParams and a missing keyword give "", so the
     * highlight call always receives a string.
     */
    public String getSearchKeyword() {
        return searchInfo != null ? (searchInfo.getKeyword() == null ? "" : searchInfo.getKeyword()) : "";
    }

    /**
     * Caches a row's child views once per inflated row, so rebinding a recycled row needs no
     * further findViewById lookups.
     */
    public static class FriendViewHolder {
        public RecyclingImageView avatar;
        public TextView nickname;
        public TextView sexAndAge;
        public ImageView networkType;
        public ImageView onlineState;
        public ImageView lastCharm;
        public TextView signature;
        public TextView location;
        public ImageView lastWealth;
        public ImageView superAccountIcon;
        public TextView lastLoginTime;
        public ImageView newMomentMark;
        public TextView torvedorOfficialIcon;

        public FriendViewHolder(View convertView) {
            avatar = convertView.findViewById(R.id.avatar);
            nickname = convertView.findViewById(R.id.nickname);
            sexAndAge = convertView.findViewById(R.id.sex_and_age);
            networkType = convertView.findViewById(R.id.network_type);
            onlineState = convertView.findViewById(R.id.online_state);
            lastCharm = convertView.findViewById(R.id.friend_last_charm);
            signature = convertView.findViewById(R.id.signature);
            location = convertView.findViewById(R.id.location);
            lastWealth = convertView.findViewById(R.id.friend_last_wealth);
            superAccountIcon = convertView.findViewById(R.id.friend_user_super_account_icon);
            lastLoginTime = convertView.findViewById(R.id.friend_last_login_time);
            newMomentMark = convertView.findViewById(R.id.new_moment_mark);
            torvedorOfficialIcon = convertView.findViewById(R.id.torvedor_official_icon);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through parent.getAdapter() rather than this adapter, so a wrapping
        // adapter, such as one that adds list header rows, resolves the position. A null item is
        // ignored.
        Friend friend = (Friend) parent.getAdapter().getItem(position);
        if (friend != null) {
            if (friend.getUserId() == 10002) {//官方账号
                OfficialChatUI.start(getContext());
            } else {
                FriendHomeUI.start(getContext(), friend.getUserId(), 16, 2, SearchUI.class.getSimpleName());
            }
        }
    }

    /**
     * The data argument is ignored. The adapter just redraws its current rows, which also repaints
     * the keyword highlight.
     */
    @Override
    public <T> void refresh(T data) {
        notifyDataSetChanged();
    }

}
