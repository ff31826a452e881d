/*
 * Fills a group member list, one row per member, with avatar, nickname, gender and age, area,
 * signature, honor badges, a role tag and, for some viewers, a last-login time. getView binds each
 * row at once from UserCardManager's cached card, then loadUserCard may request a fresh card whose
 * result is posted to the UI thread. Because rows are reused, each async result is compared with
 * the holder's userId and dropped when the row now shows someone else. The role tag depends on the
 * owner id given to the constructor, the ids passed to setManagerIds and the current user from
 * MasterManager.
 */
package group.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.util.UserHonorCache;
import group.model.GroupMember;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class GroupMemberListAdapter extends BaseListAdapter<GroupMember> {
    /**
     * Ids of the group's managers; null until setManagerIds is called, and each use checks for
     * null first. A member id is boxed to Integer for contains, so matching goes by value.
     */
    private List<Integer> managerIds;
    /**
     * Text for the owner tag; the tag's text and background are replaced only when this is
     * non-empty.
     */
    private String ownerLabel;
    /**
     * Held as a long and compared with int user ids, which widen to long for the comparison.
     */
    private long ownerId;
    private ImageOptions avatarOptions;

    public void setOwnerLabel(String ownerLabel) {
        this.ownerLabel = ownerLabel;
    }

    public GroupMemberListAdapter(Context context, List<GroupMember> entities, long ownerId) {
        super(context, entities);
        // Avatars are drawn rounded, with the same failure drawable shown both while loading and
        // on error.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        this.ownerId = ownerId;
    }

    public void setManagerIds(List<Integer> managerIds) {
        this.managerIds = managerIds;
    }

    @Override
    public View getView(GroupMember entity, int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the holder is stored as the view's tag so reused views
            // skip the lookups.
            convertView = getLayoutInflater().inflate(R.layout.item_member_list, null);
            holder = new MemberViewHolder();

            holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.member_icon_avatar);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.member_nickname);
            holder.sexAgeView = (TextView) convertView.findViewById(R.id.member_sex_and_age);
            holder.signatureView = (TextView) convertView.findViewById(R.id.member_signature);
            holder.locationView = (TextView) convertView.findViewById(R.id.member_location);
            holder.ownerTagView = (TextView) convertView.findViewById(R.id.member_owner_tag);
            holder.mineTagView = (TextView) convertView.findViewById(R.id.member_mine_tag);


            holder.wealthView = (ImageView) convertView.findViewById(R.id.member_wealth);
            holder.onlineView = (ImageView) convertView.findViewById(R.id.member_online);
            holder.charmView = (ImageView) convertView.findViewById(R.id.member_charm);
            holder.superAccountIconView = (ImageView) convertView.findViewById(R.id.member_icon_super_account_icon);
            holder.lastLoginView = (TextView) convertView.findViewById(R.id.member_last_login_dt);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // Recorded before any async load starts, so the callbacks can tell whether this row still
        // shows the same member.
        holder.userId = entity.getUserId();

        AvatarOrnamentHelper.loadAvatar(entity.getUserId(), holder.avatarView, avatarOptions);
        // First pass uses whatever card is cached, with no callback, so the row shows data at
        // once; loadUserCard below may replace it.
        bindBasicInfo(holder, entity, UserCardManager.requestCard(entity.getUserId(), null));
        // Order matters: the owner check comes first, so an owner who is also listed as a manager
        // gets the owner tag, and managers are checked before the current user, so a manager sees
        // the manager tag on their own row rather than the mine tag.
        if (entity.getUserId() == ownerId){
            holder.ownerTagView.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(ownerLabel)) {
                holder.ownerTagView.setText(ownerLabel);
                holder.ownerTagView.setBackgroundResource(R.drawable.chat_room_user_list_owner_bg);
            }
            holder.mineTagView.setVisibility(View.GONE);
        } else if (managerIds != null && managerIds.contains(entity.getUserId())) {
            holder.ownerTagView.setVisibility(View.VISIBLE);
            holder.ownerTagView.setText(getString(R.string.chat_room_daodao_room_manager));
            holder.ownerTagView.setBackgroundResource(R.drawable.chat_room_user_list_manager_bg);
            holder.mineTagView.setVisibility(View.GONE);
        } else if (entity.getUserId() == MasterManager.getMasterId()){
            holder.ownerTagView.setVisibility(View.GONE);
            holder.mineTagView.setVisibility(View.VISIBLE);
        } else {
            holder.ownerTagView.setVisibility(View.GONE);
            holder.mineTagView.setVisibility(View.GONE);
        }
        loadUserCard(entity, holder);
        return convertView;
    }

    private void loadUserCard(final GroupMember entity, final MemberViewHolder holder) {
        UserCard card = UserCardManager.requestCard(entity.getUserId(), null);
        // Milliseconds since the cached card was last refreshed; a card refreshed 45,000 ms ago
        // gives 45000, which is over the 30000 limit below.
        long lastUpdate = System.currentTimeMillis() - card.getLastRefreshDT();
        // the owner refreshes other members' cards once they are older than 30 seconds
        boolean checkCache = lastUpdate > 30000 && ownerId == MasterManager.getMasterId() && entity.getUserId() != MasterManager.getMasterId();
        // A request goes out when the card type is non-zero or the stale-card rule holds;
        // otherwise the cached values bound in getView stay. In the 45,000 ms example, with the
        // viewer as owner and the row showing another member, checkCache is true and the card is
        // requested.
        if (card.getCardType() != 0 || checkCache) {
            UserCardManager.requestCardWithOptions(entity.getUserId(), new Callback<UserCard>() {
                @Override
                public void onCallback(int key, final int errCode, final UserCard card) {
                    onCardReceived(key, errCode, card);
                }

                @Override
                public void onTimeout(int key) {
                    // On timeout the row falls back to the nickname only, provided it still shows
                    // this member.
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.userId == entity.getUserId()) {
                                clearInfo(holder, entity, entity.getUserId());
                            }
                        }
                    });
                }

                // All view work is posted to the UI thread, and the row checks are made there.
                public void onCardReceived(int key, final int errCode, final UserCard card) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An error code of -1 or a card for a different user clears the row
                            // instead of binding it.
                            // A result for a row that now shows another member is ignored.
                            if (holder.userId != entity.getUserId()) {
                                return;
                            }
                            if (errCode == -1 || holder.userId != card.getUserId()) {
                                clearInfo(holder, entity, entity.getUserId());
                                return;
                            }
                            bindBasicInfo(holder, entity, card);
                        }
                    });
                }

            }, true, false);
        }
    }

    private void bindBasicInfo(MemberViewHolder viewHolder, GroupMember entity, UserCard card) {
        setNickname(viewHolder.nicknameView, entity.getUserId(), entity.getNickName());
        UserViewHelper.setGenderAgeColor(viewHolder.sexAgeView, card.getGenderType(), card.getBirthday());

        // INVISIBLE rather than GONE keeps the area's space in the row layout.
        if (card.getArea() == null || TextUtils.isEmpty(card.getArea())){
            viewHolder.locationView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.locationView.setVisibility(View.VISIBLE);
            viewHolder.locationView.setText(card.getArea());
        }

        // The signature is turned into a span with small emoji images.
        viewHolder.signatureView.setText(ParseIOSEmoji.getContainFaceString(getContext(),card.getSignature(), ParseIOSEmoji.EmojiType.SMALL));
        // only the owner and managers see other members' last login time
        if((ownerId == MasterManager.getMasterId() || (managerIds != null && managerIds.contains(MasterManager.getMasterId())))
                && entity.getUserId() != MasterManager.getMasterId()) {
            // The member's avatar field is parsed as a "yyyy-MM-dd HH:mm:ss" timestamp in the
            // device time zone; when it is empty, no last-login time is shown.
            if (!TextUtils.isEmpty(entity.getAvatar())) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Epoch milliseconds divided by 1000 give seconds, narrowed to int.
                    int lastLogin = (int) (format.parse(entity.getAvatar()).getTime() / 1000);
                    int userCardLastLogin = card.getLastLoginDT();
                    // The later of the two values is shown; for example 1,000 from the member
                    // field and 1,200 from the card shows 1,200.
                    UserCardManager.showOnlineTime(viewHolder.lastLoginView, Math.max(lastLogin, userCardLastLogin), false);
                } catch (ParseException e) {
                    // On a parse failure the stack trace is printed and the last-login view keeps
                    // whatever state it had.
                    e.printStackTrace();
                }
            } else {
                viewHolder.lastLoginView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.lastLoginView.setVisibility(View.GONE);
        }
        // Honor data comes from UserHonorCache rather than the card; bindHonor reads it directly.
        UserHonor honor = UserHonorCache.getHonor(entity.getUserId());
        bindHonor(viewHolder, card, honor);
    }

    /**
     * Sets the level, wealth and charm badges through UserViewHelper, the charm badge also taking
     * the card's gender. The super account icon uses INVISIBLE when the flag is zero, so the row
     * layout does not shift.
     */
    private void bindHonor(MemberViewHolder viewHolder, UserCard card, UserHonor honor) {
        UserViewHelper.setLevelBadge(viewHolder.onlineView, honor.getOnlineMinutes());
        UserViewHelper.setUserBadge(viewHolder.wealthView, honor.getWealth());
        UserViewHelper.setUserTag(viewHolder.charmView, honor.getCharm(), card.getGenderType());
        if (honor.getSuperAccount() != 0) {
            viewHolder.superAccountIconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.superAccountIconView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fallback when no fresh card is available: keeps the nickname, blanks the text fields and
     * hides all four badge icons. The visibility of the location and last-login views is left as
     * it was.
     */
    private void clearInfo(MemberViewHolder viewHolder, GroupMember entity, int accid) {
        setNickname(viewHolder.nicknameView, entity.getUserId(), entity.getNickName());
        viewHolder.sexAgeView.setText("");
        viewHolder.locationView.setText("");
        viewHolder.signatureView.setText("");
        viewHolder.onlineView.setVisibility(View.INVISIBLE);
        viewHolder.wealthView.setVisibility(View.INVISIBLE);
        viewHolder.charmView.setVisibility(View.INVISIBLE);
        viewHolder.superAccountIconView.setVisibility(View.INVISIBLE);
    }

    /**
     * The nickname goes through emoji parsing and is then ellipsized by ViewHelper with the 180f
     * value.
     */
    private void setNickname(TextView textView, int accid, String nickname) {
        ViewHelper.setEllipsize(textView, ParseIOSEmoji.getContainFaceString(getContext(), getDisplayName(accid, nickname), ParseIOSEmoji.EmojiType.SMALL), 180f);
    }

    /**
     * Picks a name in order: the member's own nickname, then the cached card's user name, then the
     * id as text. For example, an empty nickname with no cached card for id 42 gives "42".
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

    /**
     * Per-row view cache kept in the row's tag; userId names the member the row currently shows.
     */
    private class MemberViewHolder {
        TextView nicknameView;
        TextView locationView;
        TextView sexAgeView;
        TextView signatureView;
        RecyclingImageView avatarView;
        TextView ownerTagView;
        TextView mineTagView;
        ImageView wealthView;
        ImageView onlineView;
        ImageView charmView;
        ImageView superAccountIconView;
        TextView lastLoginView;
        int userId;
    }

}
