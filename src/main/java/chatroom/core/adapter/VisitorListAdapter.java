/*
 * Shows visitor rows, each bound from a VisitorInfo. The avatar is loaded at once, while the name,
 * area, gender-age text and badges are filled in later, when the user data arrives. The row's
 * VisitorViewHolder stores the visitor's user id and is passed to UserViewHelper.queryUserInfo
 * inside a WeakUserInfoCallback. As a UserCardListener and UserHonorListener it writes the card
 * and honor data into its own views. It reports the id it currently shows through getUserID.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.model.VisitorInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import java.util.List;

/**
 * 访客列表中单个item的适配器
 */
public class VisitorListAdapter extends BaseListAdapter {
    /**
     * Rounded avatars that show the same failure drawable while loading and on error; built once
     * and reused for every row.
     */
    private ImageOptions avatarOptions;


    public VisitorListAdapter(Context context, List list) {
        super(context, list);
        ImageOptions.Builder avatarOptionsBuilder = new ImageOptions.Builder();
        avatarOptionsBuilder.isRounded(true);
        avatarOptionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = avatarOptionsBuilder.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // Items must be VisitorInfo; any other type fails the cast.
        VisitorInfo visitorInfo = (VisitorInfo) item;
        return createItemView(visitorInfo, position, convertView, parent);
    }

    public View createItemView(VisitorInfo item, int position, View convertView, ViewGroup parent) {
        VisitorViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the size attributes on the layout root are not
            // applied.
            convertView = getLayoutInflater().inflate(R.layout.item_visitor, null);
            holder = new VisitorViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VisitorViewHolder) convertView.getTag();
        }

        bindVisitor(holder, item);
        return convertView;
    }

    private void bindVisitor(final VisitorViewHolder holder, VisitorInfo visitorInfo) {
        AvatarOrnamentHelper.loadAvatar(visitorInfo.getUserId(), holder.avatar, avatarOptions);
        // The visit date is always hidden in this list.
        holder.visitDate.setVisibility(View.GONE);
        // Set before the query so that getUserID reports the visitor this row now shows; a
        // recycled holder takes the new id.
        holder.userId = visitorInfo.getUserId();
        UserViewHelper.queryUserInfo(visitorInfo.getUserId(), new WeakUserInfoCallback(holder));
    }

    private static class VisitorViewHolder implements UserCardListener, UserHonorListener {
        TextView visitDate;
        RecyclingImageView avatar;
        TextView friendName;
        ImageView lastOnline;//在线时长
        ImageView lastWealth;//财富等级
        ImageView lastCharm;//魅力等级

        TextView genderAndAge;
        TextView location;
        ImageView superAccountIcon;

        /**
         * The user whose data this holder currently shows, read back through getUserID.
         */
        private int userId;

        public VisitorViewHolder(View convertView) {
            avatar = (RecyclingImageView) convertView.findViewById(R.id.avatar);
            friendName = (TextView) convertView.findViewById(R.id.friend_name);
            lastOnline = (ImageView) convertView.findViewById(R.id.friend_last_online);
            lastWealth = (ImageView) convertView.findViewById(R.id.friend_last_wealth);
            lastCharm = (ImageView) convertView.findViewById(R.id.friend_last_charm);

            genderAndAge = (TextView) convertView.findViewById(R.id.friend_gender_and_age);
            superAccountIcon = (ImageView) convertView.findViewById(R.id.friend_user_super_account_icon);
            location = (TextView) convertView.findViewById(R.id.friend_location);
            visitDate = (TextView) convertView.findViewById(R.id.visit_date);
        }

        @Override
        public void onGetUserCard(UserCard userCard) {
            UserViewHelper.setDisplayName(friendName, userCard.getUserId(), userCard, AppUtils.getContext());
            if (TextUtils.isEmpty(userCard.getArea())) {
                location.setVisibility(View.GONE);
            } else {
                location.setVisibility(View.VISIBLE);
                location.setText(userCard.getArea());
            }
            UserViewHelper.setGenderAgeColor(genderAndAge, userCard.getGenderType(), userCard.getBirthday());
        }

        @Override
        public void onGetUserHonor(UserHonor userHonor) {
            // Each badge is shown only when the helper actually set a drawable, so a null drawable
            // leaves no gap. A nonzero super-account flag shows its icon; otherwise the icon
            // becomes INVISIBLE and keeps its space.
            UserViewHelper.setLevelBadge(lastOnline, userHonor.getOnlineMinutes());
            UserViewHelper.setUserBadge(lastWealth, userHonor.getWealth());
            UserViewHelper.setUserTag(lastCharm, userHonor.getCharm(), userHonor.getGender());
            lastOnline.setVisibility(lastOnline.getDrawable() != null ? View.VISIBLE : View.GONE);
            lastWealth.setVisibility(lastWealth.getDrawable() != null ? View.VISIBLE : View.GONE);
            lastCharm.setVisibility(lastCharm.getDrawable() != null ? View.VISIBLE : View.GONE);
            if (userHonor.getSuperAccount() != 0) {
                superAccountIcon.setVisibility(View.VISIBLE);
            } else {
                superAccountIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getUserID() {
            return userId;
        }
    }
}
