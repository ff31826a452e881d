/*
 * Shows user search results with avatar, highlighted name, gender and age, area, signature, an
 * optional filter label and a room entry. Each getView call rebinds the user details, filter label
 * and room entry from the item and the current SearchParams. Tapping a row opens the friend home
 * screen, and tapping the room entry joins that user's room through RoomJoinManager. Both paths
 * cast the context to Activity, so the adapter must be built with an Activity.
 */
package search.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import friend.FriendHomeUI;

import java.util.ArrayList;

import search.SearchUI;
import search.model.SearchParams;
import renlalia.model.Renlalia;

public class UserSearchAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener, Refreshable {

    /**
     * Set by setSearchInfo; drives both keyword highlighting and whether the filter label is
     * shown.
     */
    private SearchParams searchInfo;
    private ImageOptions imageOptions;

    public UserSearchAdapter(Context context) {
        super(context, new ArrayList<Renlalia>());

        // Avatars are rounded and show default_avatar_failed while loading and on failure; unlike
        // the group list, no corner type or radius is set.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    public View getUserView(Renlalia renlalia, int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_search_user_list, null);
            holder = new UserViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }
        bindUserInfo(renlalia, holder);
        // The filter label depends only on the search parameters, so it is the same for every row.
        bindLabel(holder);
        bindRoomEntry(holder, renlalia);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the parent's adapter so the position matches the adapter the list view
        // holds; 16, 2 and the search screen's simple class name go to FriendHomeUI as given.
        Renlalia user = (Renlalia) parent.getAdapter().getItem(position);
        if (user != null) {
            FriendHomeUI.start((Activity) getContext(), user.getUserId(), 16, 2, SearchUI.class.getSimpleName());
        }
    }

    private void bindUserInfo(Renlalia renlalia, UserViewHolder holder) {
        if (renlalia != null) {
            AvatarOrnamentHelper.loadAvatar(renlalia.getUserId(), holder.avatarView, imageOptions);
            // With no card passed, the helper's result is used unless it is the empty string, in
            // which case the raw user name is shown.
            String showName = UserViewHelper.getDisplayName(renlalia.getUserId(), (UserCard) null);
            showName = "".equals(showName) ? renlalia.getUserName() : showName;
            // The name is highlighted with the current keyword and then handed to setEllipsize.
            SpannableStringBuilder ssb = ParseIOSEmoji.getContainFaceColorString(getContext(), showName, getKeyword(),
                    ParseIOSEmoji.EmojiType.SMALL);

            ViewHelper.setEllipsize(holder.nameView, ssb, 200);

            // A birthday that is not numeric hides the age.
            try {
                UserViewHelper.setGenderAgeColor(holder.sexAgeView, renlalia.getGender(), Integer.valueOf(renlalia.getBirthday()));
            } catch (NumberFormatException e) {
                holder.sexAgeView.setVisibility(View.GONE);
            }

            // An empty area removes the location view (GONE), while an empty signature below only
            // hides it (INVISIBLE) and keeps its space.
            if (TextUtils.isEmpty(renlalia.getArea())) {
                holder.locationView.setVisibility(View.GONE);
            } else {
                holder.locationView.setVisibility(View.VISIBLE);
                holder.locationView.setText(renlalia.getArea());
            }

            // The signature gets emoji parsing but no keyword highlighting, and emptiness is
            // judged on the parsed result.
            ssb = ParseIOSEmoji.getContainFaceString(getContext(), renlalia.getSignature(), ParseIOSEmoji.EmojiType.SMALL);
            if (TextUtils.isEmpty(ssb)) {
                holder.signatureView.setVisibility(View.INVISIBLE);
            } else {
                holder.signatureView.setVisibility(View.VISIBLE);
                ViewHelper.setEllipsize(holder.signatureView, ssb, 226.7f);
            }

        }
    }

    private void bindLabel(UserViewHolder holder) {
        // Shown only for filtered searches: the text comes from getLabel, and the int from
        // getSortType serves as both text color and 0.5dp border color. The background must be a
        // GradientDrawable.
        if (searchInfo != null && searchInfo.getFiltered()) {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(searchInfo.getLabel());
            holder.labelView.setTextColor(searchInfo.getSortType());
            (((GradientDrawable) holder.labelView.getBackground())).setStroke(ViewHelper.dp2px(getContext(), 0.5f),
                    searchInfo.getSortType());
        } else {
            holder.labelView.setVisibility(View.GONE);
        }
    }

    private void bindRoomEntry(UserViewHolder holder, Renlalia renlalia) {
        // A positive level shows the room entry; zero or less hides it.
        if (renlalia.getLevel() > 0) {
            holder.inRoomView.setVisibility(View.VISIBLE);
        } else {
            holder.inRoomView.setVisibility(View.GONE);
        }
        // The listener is attached even when the entry is hidden; it builds a JoinRoom from the
        // user's level, the value 41, the id and the name.
        holder.inRoomView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                JoinRoom joinRoom = new JoinRoom(renlalia.getLevel(), 41, renlalia.getUserId(), renlalia.getUserName());
                RoomJoinManager.checkAndJoinRoom((Activity) UserSearchAdapter.this.getContext(), joinRoom);
            }
        });
    }

    public void setSearchInfo(SearchParams searchInfo) {
        this.searchInfo = searchInfo;
    }

    public String getKeyword() {
        return searchInfo != null ? (searchInfo.getKeyword() == null ? "" : searchInfo.getKeyword()) : "";
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getUserView((Renlalia) item, position, convertView, parent);
    }

    /**
     * Caches a row's views, looked up once when the row is inflated.
     */
    private static class UserViewHolder {
        private RecyclingImageView avatarView;
        private TextView nameView;
        private TextView labelView;
        private TextView locationView;
        private TextView sexAgeView;
        private TextView signatureView;
        private TextView inRoomView;

        public UserViewHolder(View view) {
            avatarView = (RecyclingImageView) view.findViewById(R.id.user_avatar);
            nameView = (TextView) view.findViewById(R.id.user_name);
            labelView = (TextView) view.findViewById(R.id.user_label);
            locationView = (TextView) view.findViewById(R.id.user_location);
            sexAgeView = (TextView) view.findViewById(R.id.user_sex_and_age);
            signatureView = (TextView) view.findViewById(R.id.user_signature);
            inRoomView = (TextView) view.findViewById(R.id.user_in_room_text);
        }
    }

    @Override
    public <T> void refresh(T object) {
        // The argument is ignored; all rows are redrawn.
        this.notifyDataSetChanged();
    }
}
