/*
 * Binds list rows for Renlalia users. getView casts each item to Renlalia and passes it to
 * getItemView, which inflates the row once and caches its views in a ListViewHolder stored as the
 * tag. It then records the user id and calls bindData, which loads the avatar, sets the gender and
 * age text and the display name, and runs the in-room entry, location, badge and network-type
 * steps in that order. The sourceType from construction is compared with the nearby cache's loader
 * id to choose between distance (no icon) and area (location icon). The network icon comes from
 * FriendManager2's cached user state for the row's user.
 */
package renlalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserState;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import friend.manager.FriendManager2;

import java.util.List;

import renlalia.manager.RenlaliaStatus;
import renlalia.list.NearbyRenlaliaCache;
import renlalia.model.Renlalia;

/**
 * 附近的人展示列表Adapter
 */
public class RenlaliaListAdapter extends BaseListAdapter {

    /**
     * Rounded avatar options without a corner type or radius, built once in the constructor.
     */
    private ImageOptions maleOptions;
    private ImageOptions femaleOptions;
    /**
     * Matched against the nearby loader id in bindLocation to choose between distance and area.
     */
    private int sourceType;

    private static class ListViewHolder {
        RecyclingImageView avatarView;
        TextView nicknameView;
        TextView locationView;
        TextView sexAndAgeView;
        ImageView wealthGradeView;
        ImageView charmImageView;
        ImageView networkTypeView;
        ImageView lastOnlineImageView;
        TextView inRoomTextView;
        /**
         * Set from the bound user on every non-null bind, so it always names the user the row
         * currently shows.
         */
        int userId;
    }

    public RenlaliaListAdapter(Context context, List<Renlalia> dataList, int sourceType) {
        super(context, dataList);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        maleOptions = builder.build();

        builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        femaleOptions = builder.build();

        this.sourceType = sourceType;
    }

    public View getItemView(Renlalia data, int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;
        {
            // 初始化View和holder
            if (convertView == null) {
                // Inflated with no parent, so layout params on the layout's root element are not
                // applied.
                convertView = getLayoutInflater().inflate(R.layout.item_renlalia_list, null);
                holder = new ListViewHolder();
                holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
                holder.sexAndAgeView = (TextView) convertView.findViewById(R.id.sex_and_age);
                holder.locationView = (TextView) convertView.findViewById(R.id.location);
                holder.wealthGradeView = (ImageView) convertView.findViewById(R.id.wealth_grade);
                holder.lastOnlineImageView = (ImageView) convertView.findViewById(R.id.last_online_image);
                holder.charmImageView = (ImageView) convertView.findViewById(R.id.charm_image);
                holder.networkTypeView = (ImageView) convertView.findViewById(R.id.network_type);
                holder.inRoomTextView = (TextView) convertView.findViewById(R.id.renlalia_in_room_text);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }
        }
        // Null data leaves the view and holder.userId as they were from the previous bind.
        if (data != null) {
            holder.userId = data.getUserId();
            bindData(holder, data);
        }
        return convertView;
    }

    private void bindData(ListViewHolder holder, Renlalia data) {
        // Gender 1 uses maleOptions; every other value uses femaleOptions.
        if (data.getGender() == 1) {
            AvatarOrnamentHelper.loadAvatar(data.getUserId(), holder.avatarView, maleOptions);
        } else {
            AvatarOrnamentHelper.loadAvatar(data.getUserId(), holder.avatarView, femaleOptions);
        }
        // A birthday string that is not a number hides the age.
        try {
            // Integer.valueOf throws NumberFormatException for a null, empty or non-numeric
            // birthday, and the age view is then hidden.
            UserViewHelper.setGenderAgeColor(holder.sexAndAgeView, data.getGender(), Integer.valueOf(data.getBirthday()));
        } catch (NumberFormatException e) {
            holder.sexAndAgeView.setVisibility(View.GONE);
        }
        // The display name is resolved for the user id, with the user name from the data passed as
        // the fallback text.
        UserViewHelper.setDisplayNameWithFallback(holder.nicknameView, data.getUserId(), null, getContext(), data.getUserName());
        bindInRoomEntry(holder, data);
        bindLocation(holder, data);
        bindBadges(holder, data);
        bindNetworkType(holder, data);
    }

    private void bindInRoomEntry(ListViewHolder holder, Renlalia data) {
        // A level above 0 shows the entry, and the same level value is used as the room argument
        // when it is clicked.
        if (data.getLevel() > 0) {
            holder.inRoomTextView.setVisibility(View.VISIBLE);
        } else {
            holder.inRoomTextView.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind and captures this row's data, so a recycled row
        // joins the current user's room.
        holder.inRoomTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                JoinRoom joinRoom = new JoinRoom(data.getLevel(), 41, data.getUserId(), data.getUserName());
                // The adapter's context must be an Activity; any other Context throws
                // ClassCastException on click.
                RoomJoinManager.checkAndJoinRoom((Activity) RenlaliaListAdapter.this.getContext(), joinRoom);
            }
        });
    }

    private void bindLocation(ListViewHolder holder, Renlalia data) {
        // The row's existing LinearLayout params are changed in place and set back below, so the
        // location view's parent must be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.locationView.getLayoutParams();
        String area = "";
        Drawable drawable = null;
        // The nearby list shows the distance with no icon and a 10dp margin; other lists show the
        // area with a location icon and a 6dp margin.
        if (sourceType == NearbyRenlaliaCache.getInstance().getLoaderId()) {
            params.leftMargin = ViewHelper.dp2px(getContext(), 10);
            area = RenlaliaStatus.formatDistance((int) data.getCalleeRate());
        } else {
            drawable = getResources().getDrawable(R.drawable.moment_location);
            // The icon is given explicit bounds of 8dp by 10dp, because setCompoundDrawables draws
            // with the drawable's own bounds.
            drawable.setBounds(0, 0, ViewHelper.dp2px(getContext(), 8), ViewHelper.dp2px(getContext(), 10));
            params.leftMargin = ViewHelper.dp2px(getContext(), 6);
            area = data.getArea();
        }
        // In the nearby branch the drawable is null, which clears any icon left on a recycled row.
        holder.locationView.setCompoundDrawables(drawable, null, null, null);
        holder.locationView.setLayoutParams(params);
        // A null or empty area or distance string hides the view.
        if (TextUtils.isEmpty(area)) {
            holder.locationView.setVisibility(View.GONE);
        } else {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(area);
        }
    }

    /**
     * The badges are made visible first and then hidden below if they have no drawable, so a
     * recycled row never keeps an earlier hidden state.
     */
    private void bindBadges(ListViewHolder holder, Renlalia data) {
        holder.charmImageView.setVisibility(View.VISIBLE);
        holder.wealthGradeView.setVisibility(View.VISIBLE);
        holder.lastOnlineImageView.setVisibility(View.VISIBLE);
        // The last-online badge is driven by the user's online minutes, using the same helper as
        // the wealth badge.
        UserViewHelper.setUserBadge(holder.lastOnlineImageView, data.getOnlineMinutes());
        UserViewHelper.setUserBadge(holder.wealthGradeView, data.getWealth());
        UserViewHelper.setUserTag(holder.charmImageView, data.getCharm(), data.getGender());

        // Each badge's final visibility depends only on whether a drawable ended up on it.
        holder.lastOnlineImageView.setVisibility(holder.lastOnlineImageView.getDrawable() != null ? View.VISIBLE : View.GONE);
        holder.wealthGradeView.setVisibility(holder.wealthGradeView.getDrawable() != null ? View.VISIBLE : View.GONE);
        holder.charmImageView.setVisibility(holder.charmImageView.getDrawable() != null ? View.VISIBLE : View.GONE);
    }

    private void bindNetworkType(ListViewHolder holder, Renlalia data) {
        // If no cached state exists or its network type is 0 or less, the icon is hidden.
        UserState userState = FriendManager2.getUserState(data.getUserId());
        if (userState != null && userState.getNetworkType() > 0) {
            holder.networkTypeView.setVisibility(View.VISIBLE);
            // Type 1 gets the 4G icon; any other positive type gets the Wi-Fi icon, set as the
            // background.
            if (userState.getNetworkType() == 1) {
                holder.networkTypeView.setBackgroundResource(R.drawable.profile_4g_state_icon);
            } else {
                holder.networkTypeView.setBackgroundResource(R.drawable.profile_wifi_state_icon);
            }
        } else {
            holder.networkTypeView.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // Items must be Renlalia instances; anything else throws ClassCastException here.
        return getItemView((Renlalia) item, position, convertView, parent);
    }
}
