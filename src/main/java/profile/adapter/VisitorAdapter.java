/*
 * Shows a list of profile visitors, with one reusable VisitorHolder per row. Each bind loads the
 * avatar, fills the text from the VisitorInfo and hides every badge and detail view. It then
 * queries UserViewHelper with the holder itself as listener, and the card and honor replies later
 * fill in name, location, gender-age and badges. In name mode the visitor's name goes in the date
 * view and the card reply skips location and gender-age; when the adapter's type is 1 an extra
 * duration line is shown.
 */
package profile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import chatroom.core.manager.ChatRoomHelper;
import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.time.TimeFormatter;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import java.util.List;

import profile.label2.VisitorInfo;

public class VisitorAdapter extends BaseListAdapter {

    /**
     * Fixed at construction; only the value 1 turns on the duration line.
     */
    private int visitType;
    /**
     * Read at bind time, so a change takes effect only on rows bound afterwards.
     */
    private boolean nameMode = false;
    private ImageOptions avatarOptions;

    public VisitorAdapter(Context context, int type, List<VisitorInfo> objects) {
        super(context, objects);
        visitType = type;

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    public void setNameMode(boolean nameMode) {
        this.nameMode = nameMode;
    }

    @Override
    public View getView(Object object, int position, View view, ViewGroup parent) {
        return createView((VisitorInfo) object, position, view, parent);
    }

    public View createView(VisitorInfo data, int position, View convertView, ViewGroup parent) {
        VisitorHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_visitor, null);
            holder = new VisitorHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VisitorHolder) convertView.getTag();
        }

        bindVisitor(holder, data);
        return convertView;
    }

    private void bindVisitor(VisitorHolder holder, VisitorInfo data) {
        AvatarOrnamentHelper.loadAvatar(data.getPeerId(), holder.avatarView, avatarOptions);
        holder.userId = data.getPeerId();

        // Assignment, not comparison: the holder records the adapter's current mode, which
        // onGetUserCard reads later, and the branch follows that value.
        if (holder.nameOnly = nameMode) {
            holder.visitDateView.setText(data.getVisitorName());
        } else {
            // The name view shows the numeric peer id until onGetUserCard replaces it with the
            // display name.
            holder.nameView.setText(String.valueOf(data.getPeerId()));
            holder.visitDateView.setText(TimeFormatter.fullFormatter().formatTime(data.getVisitTime()));
        }

        // Every optional view starts hidden so a reused row shows nothing of its previous visitor;
        // the reply callbacks reveal what applies.
        holder.superIcon.setVisibility(View.GONE);
        holder.onlineIcon.setVisibility(View.GONE);
        holder.wealthIcon.setVisibility(View.GONE);
        holder.charmIcon.setVisibility(View.GONE);
        holder.locationView.setVisibility(View.GONE);
        holder.genderAgeView.setVisibility(View.GONE);

        if (visitType == 1) {
            holder.durationView.setVisibility(View.VISIBLE);
            // Shown only for type 1, built from the visitor's visit count through
            // ChatRoomHelper.formatDurationSince.
            holder.durationView.setText(ChatRoomHelper.formatDurationSince(data.getVisitCount()));
        } else {
            holder.durationView.setVisibility(View.GONE);
        }

        // The holder is both UserCardListener and UserHonorListener, and userId was updated above,
        // so getUserID reports this row's current visitor.
        WeakUserInfoCallback callback = new WeakUserInfoCallback(holder);
        UserViewHelper.queryUserInfo(holder.userId, callback);
    }

    /**
     * Caches the row's views and receives the user info replies for the visitor that its row
     * shows.
     */
    private static class VisitorHolder implements UserCardListener, UserHonorListener {
        RecyclingImageView avatarView;
        TextView nameView;
        ImageView onlineIcon;
        ImageView wealthIcon;
        ImageView charmIcon;
        TextView genderAgeView;
        ImageView superIcon;
        TextView locationView;
        TextView visitDateView;
        TextView durationView;

        int userId;

        /**
         * Copy of the adapter's name mode taken at the last bind.
         */
        boolean nameOnly = false;

        public VisitorHolder(View convertView) {
            avatarView = (RecyclingImageView) convertView.findViewById(R.id.avatar);
            nameView = (TextView) convertView.findViewById(R.id.friend_name);
            onlineIcon = (ImageView) convertView.findViewById(R.id.friend_last_online);
            wealthIcon = (ImageView) convertView.findViewById(R.id.friend_last_wealth);
            charmIcon = (ImageView) convertView.findViewById(R.id.friend_last_charm);
            genderAgeView = (TextView) convertView.findViewById(R.id.friend_gender_and_age);
            superIcon = (ImageView) convertView.findViewById(R.id.friend_user_super_account_icon);
            locationView = (TextView) convertView.findViewById(R.id.friend_location);
            visitDateView = (TextView) convertView.findViewById(R.id.visit_date);
            durationView = (TextView) convertView.findViewById(R.id.duration);
        }

        @Override
        public int getUserID() {
            return userId;
        }

        @Override
        public void onGetUserCard(UserCard userCard) {
            // Outside name mode, the location shows only for a non-empty area, and the gender-age
            // colour comes from gender type and birthday; the display name is set in both modes.
            if (!nameOnly) {
                if (TextUtils.isEmpty(userCard.getArea())) {
                    locationView.setVisibility(View.GONE);
                } else {
                    locationView.setVisibility(View.VISIBLE);
                    locationView.setText(userCard.getArea());
                }
                UserViewHelper.setGenderAgeColor(genderAgeView, userCard.getGenderType(), userCard.getBirthday());
            }

            UserViewHelper.setDisplayName(nameView, userCard.getUserId(), userCard, AppUtils.getContext());
        }

        @Override
        public void onGetUserHonor(UserHonor userHonor) {
            UserViewHelper.setUserBadge(onlineIcon, userHonor.getOnlineMinutes());
            UserViewHelper.setUserBadge(wealthIcon, userHonor.getWealth());
            UserViewHelper.setUserTag(charmIcon, userHonor.getCharm(), userHonor.getGender());

            // Each badge is visible only if the helper calls above gave it a drawable.
            onlineIcon.setVisibility(onlineIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
            wealthIcon.setVisibility(wealthIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
            charmIcon.setVisibility(charmIcon.getDrawable() != null ? View.VISIBLE : View.GONE);

            // Any nonzero super-account value shows the icon; zero makes it INVISIBLE, which keeps
            // its space, unlike the GONE set at bind.
            if (userHonor.getSuperAccount() != 0) {
                superIcon.setVisibility(View.VISIBLE);
            } else {
                superIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
