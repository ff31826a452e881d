/*
 * Shows one RecyclerView row per user id: an avatar at once, and then the user's name, gender and
 * age, area and network icon once that user's card arrives. Each bind records the id in the
 * holder, and the card callback writes to the holder only if that id still matches, so a recycled
 * row keeps the data of its current user. Clicks on a row's layout go to an ItemClickListener
 * along with the adapter position. Each holder receives the listener when it is created, so
 * setClickListener has to be called before rows are created.
 */
package moment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;

import friend.manager.FriendManager2;

import java.util.List;

/**
 * 动态权限选择adapter
 */
public class PowerUserAdapter extends RecyclerView.Adapter<PowerUserAdapter.UserViewHolder> {

    private Context               context;
    private List<Integer>         userIds;
    private ItemClickListener     clickListener;
    /**
     * Round avatar options that show the failure image while loading as well.
     */
    private ImageOptions imageOptions;

    public PowerUserAdapter(Context context, List<Integer> userIds) {
        this.context = context;
        this.userIds = userIds;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
        builder.isGrayscale(false);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * The current clickListener is passed into the new holder, so a listener set later does not
     * reach holders that already exist.
     */
    public UserViewHolder createHolder(ViewGroup parent, int viewType) {
        UserViewHolder holder;
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_power_user, null, false);
        holder = new UserViewHolder(view, clickListener);
        return holder;
    }

    public void bindHolder(final UserViewHolder holder, int position) {
        final int  userId   = userIds.get(position);
        // Stored before the card request so the callback can tell whether the holder was rebound
        // to another user in the meantime.
        holder.userId = userId;
        AvatarOrnamentHelper.loadAvatar(userId, holder.avatar,imageOptions);

        // Both card results and timeouts are handled on the UI thread. A timeout changes nothing
        // and leaves the row as it was last bound.
        UserCardManager.requestCardWithOptions(userId, new Callback() {
            @Override
            public void onCallback(int type, int errCode, Object extra) {
                final UserCard userCard = (UserCard) extra;
                handleUserCard(type, errCode, userCard);
            }

            @Override
            public void onTimeout(int timeoutType) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 这里的意思是如果请求用户信息过卡不管它就行了
                    }
                });
            }

            public void handleUserCard(final int type, final int errCode, final UserCard userCard) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Skips rows whose holder now shows another user. An errCode of -1 writes
                        // the card's user id as the nickname text instead of binding the card.
                        if (holder.userId == userCard.getUserId()) {
                            if (errCode != -1) {
                                bindUserCard(holder, userCard);
                            } else {
                                setRankText(holder, userCard.getUserId());
                            }
                        }
                    }
                });
            }
        }, false, false);
    }

    private void setRankText(UserViewHolder holder, int rank) {
        holder.nickname.setText("" + rank);
    }

    @Override
    public int getItemCount() {
        // One row per id. The list is held by reference, so changes made to it show up in this
        // count.
        return userIds.size();
    }

    /**
     * 设置省略文本
     */
    private void setEllipsizedText(TextView textView, String nickname) {
        // Emoji faces are parsed first, and the result is ellipsized with 180.0F passed as the
        // width to ViewHelper.setEllipsize.
        ViewHelper.setEllipsize(textView, ParseIOSEmoji.getContainFaceString(getContext(), nickname, ParseIOSEmoji.EmojiType.SMALL), 180.0F);
    }

    private void bindUserCard(UserViewHolder itemHolder, UserCard userCard) {
        // 设置用户名(省略)
        setEllipsizedText(itemHolder.nickname, FriendManager2.getUserName(userCard.getUserId()));

        //性别图标
        Drawable genderDrawable = getContext().getResources().getDrawable(
                userCard.getGenderType() == 1 ? R.drawable.friend_gender_male :
                        R.drawable.friend_gender_female);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // here from the drawable's minimum size.
        genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());

        //文字颜色
        int textColor = userCard.getGenderType() == 1 ? -16732946 : -25647;

        itemHolder.genderAge.setTextColor(textColor);
        itemHolder.genderAge.setCompoundDrawables(genderDrawable, null, null, null);
        // The birthday string is parsed as an integer before the age is computed. Ages of 1 or
        // less show as 1, so a computed 0 displays as 1.
        int age = DateUtil.birthdayToAge(Integer.valueOf(userCard.getBirthday()));
        itemHolder.genderAge.setText(age <= 1 ? "1" : age + "");

        if (TextUtils.isEmpty(userCard.getArea())) {
            itemHolder.location.setVisibility(View.GONE);
        } else {
            itemHolder.location.setVisibility(View.VISIBLE);
            itemHolder.location.setText(userCard.getArea());
        }

        // Network type 0 hides the icon, 1 shows the 4G icon, and any other value shows the wifi
        // icon.
        if (userCard.getNetworkType() == 0) {
            itemHolder.networkIcon.setVisibility(View.GONE);
        } else {
            itemHolder.networkIcon.setVisibility(View.VISIBLE);
            if (userCard.getNetworkType() == 1) {
                itemHolder.networkIcon.setImageResource(R.drawable.profile_4g_state_icon);
            } else {
                itemHolder.networkIcon.setImageResource(R.drawable.profile_wifi_state_icon);
            }
        }
    }

    /**
     * Holds one row's views and the user id last bound to it. The layout view forwards its clicks
     * to the listener given at creation.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RecyclingImageView avatar;
        int                userId;
        View               layout;
        TextView           genderAge;// 性别年龄
        TextView           location;
        ImageView          networkIcon;
        TextView           nickname;
        ItemClickListener  listener;

        public UserViewHolder(View itemView, ItemClickListener clickListener) {
            super(itemView);
            listener = clickListener;
            avatar = (RecyclingImageView) itemView.findViewById(R.id.icon_avatar);
            nickname = (TextView) itemView.findViewById(R.id.text_nickname);
            layout = itemView.findViewById(R.id.layout_item);
            genderAge = (TextView) itemView.findViewById(R.id.my_gender_and_age);
            location = (TextView) itemView.findViewById(R.id.my_torvedor_location);
            networkIcon = (ImageView) itemView.findViewById(R.id.icon_network_type);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION when the holder has no current
            // adapter position, and that value is passed on as is.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Affects only holders created after this call.
     */
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
