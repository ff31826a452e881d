/*
 * Lists ViewerInfo entries, one row per viewer, showing avatar, view time, name and gender/age.
 * Rows are reused through a tag-stored holder. The avatar and time are set as soon as the row is
 * bound, while the name and gender/age come from an asynchronous user-card request. That request's
 * result is applied on the UI thread only if the name view's tag still holds the card's user id.
 */
package moment.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.manager.FriendManager2;

import java.util.List;

import moment.data.MomentUtils;
import moment.model.ViewerInfo;

public class TrackUserAdapter extends BaseListAdapter {
    /**
     * Rounded avatars with the default image shown both while loading and on failure.
     */
    private final ImageOptions avatarOptions;

    public TrackUserAdapter(Context context, List list) {
        super(context, list);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    public View getView(Object data, int position, View convertView, ViewGroup parent) {
        return createItemView((ViewerInfo) data, position, convertView, parent);
    }

    public View createItemView(ViewerInfo user, int position, View convertView, ViewGroup parent){
        TrackUserViewHolder holder;
        if(convertView == null){
            // Inflated with no parent, so the list supplies the row's layout params.
            convertView = getLayoutInflater().inflate(R.layout.item_track_user, null);
            holder = new TrackUserViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (TrackUserViewHolder) convertView.getTag();
        }
        bindUser(holder, user);
        return convertView;
    }

    private void bindUser(TrackUserViewHolder holder, ViewerInfo user){
        AvatarOrnamentHelper.loadAvatar(user.getUserId(), holder.avatar, avatarOptions);

        // Passes false as formatTime's third argument, unlike the other formatting calls in this
        // package, which pass two flags.
        holder.lastLoginText.setText(MomentUtils.formatTime(getContext(), user.getViewTime(), false));
        // The user id is boxed into the tag here and unboxed in the callback. It marks which user
        // this row currently belongs to.
        holder.nameText.setTag(user.getUserId());
        // Location is hidden on every bind, and nothing in this adapter shows it.
        holder.locationText.setVisibility(View.GONE);

        // Unlike RecommendUserAdapter, the result type is not checked, so every callback schedules
        // the UI update.
        UserCardManager.requestCardWithOptions(user.getUserId(), new Callback() {
            @Override
            public void onCallback(int requestId, int type, Object data) {
                onCardLoaded(requestId, type, (UserCard) data);
            }

            @Override
            public void onTimeout(int requestId) {

            }

            public void onCardLoaded(int requestId, int type, UserCard card){
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Staleness check: if the row was rebound for user 8 while a card for user
                        // 5 was in flight, 5 != 8 and the card is ignored.
                        int tag = (int) holder.nameText.getTag();
                        if (tag != card.getUserId()) {
                            return;
                        }
                        // The name comes from FriendManager2.getUserName. When that is empty, the
                        // row shows the user id as digits, for example 1024 becomes "1024".
                        // Otherwise the name is emoji-parsed and ellipsized to a width of 150.
                        String friendName = FriendManager2.getUserName(card.getUserId());
                        if (TextUtils.isEmpty(friendName)) {
                            String userIdStr = String.valueOf(tag);
                            holder.nameText.setText(userIdStr);
                        }else {
                            SpannableStringBuilder name = ParseIOSEmoji.getContainFaceString(getContext(), friendName, ParseIOSEmoji.EmojiType.SMALL);
                            ViewHelper.setEllipsize(holder.nameText, name, 150.0F);
                        }

                        UserViewHelper.setGenderAgeColor(holder.genderAgeText, card.getGenderType(), card.getBirthday());
                    }
                });
            }
        }, false, false);
    }

    private static class TrackUserViewHolder{
        RecyclingImageView avatar;
        TextView lastLoginText;
        private TextView nameText;
        private TextView genderAgeText;
        private TextView locationText;

        public TrackUserViewHolder(View view){
            avatar = view.findViewById(R.id.friend_avatar);
            lastLoginText = view.findViewById(R.id.friend_last_login_time);
            nameText = view.findViewById(R.id.friend_name);
            genderAgeText = view.findViewById(R.id.friend_gender_and_age);
            locationText = view.findViewById(R.id.friend_location);
        }

    }
}
