/*
 * Lists the users who praised a profile in a RecyclerView, taking the items from PraiseListCache
 * for the given user id. Each bind loads the avatar, shows the praise time, then asks
 * UserViewHelper for that user's card. The reply is written back into the PraiseInfo so later
 * binds can show it, and it updates the row only if the row still shows the same user. Tapping the
 * info area opens that user's FriendHomeUI.
 */
package profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.WeakUserInfoCallback;
import common.ui.UserViewHelper;

import friend.FriendHomeUI;

import java.util.List;

import moment.data.MomentUtils;
import profile.helper.PraiseListCache;
import profile.label2.PraiseInfo;

public class PraiseAdapter extends RecyclerView.Adapter<PraiseAdapter.PraiseHolder> {
    private Context context;
    private List<PraiseInfo> praises;
    private ImageOptions avatarOptions;

    public PraiseAdapter(Context context, int userId) {
        this.context = context;
        // The cached list itself is kept, so names and genders filled in by card replies stay in
        // the cache; a null list yields zero items.
        praises = PraiseListCache.getItems(userId);

        // 头像配置
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);//是否是圆角标志
        builder.RoundedType(ImageOptions.RoundedType.Full);
        // Avatars are fully rounded, with the failed-avatar drawable shown while loading and on
        // error.
        avatarOptions = builder.build();

        builder.isRounded(false);
        builder.isBlur(true);
        builder.blurRadius(6);//模糊化半径
    }

    @Override
    public PraiseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_profile_praise, parent, false);
        return new PraiseHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PraiseHolder holder, int position) {
        // Returns without binding when the list is absent or empty, or when the entry at this
        // position is null.
        if (praises == null || praises.size() == 0) {
            return;
        }

        final PraiseInfo praise = praises.get(position);
        if (praise == null) {
            return;
        }

        AvatarOrnamentHelper.loadAvatar(praise.getPraiseId(), holder.avatarView, avatarOptions);

        // Praise time is stored in seconds; multiplying by 1000L in long arithmetic avoids int
        // overflow, e.g. 1,600,000,000 s becomes 1,600,000,000,000 ms.
        holder.dateView.setText(MomentUtils.formatTime(context, praise.getPraiseTime() * 1000L, true));
        // The tag records which user this row currently shows, so a late card reply for a recycled
        // row can be recognised and ignored.
        holder.nameView.setTag(praise.getPraiseId());

        // Until a card has filled it in, the name stays blank; gender 1 shows the male icon and
        // any other value, including the initial 0, the female one.
        if (TextUtils.isEmpty(praise.getPraiseName()) || praise.getPraiseGender() == 0) {
            holder.nameView.setText("");
            holder.genderView.setImageResource(praise.getPraiseGender() == 1 ? R.drawable.icon_profile_praise_male : R.drawable.icon_profile_praise_female);
        } else {
            holder.nameView.setText(praise.getPraiseName());
            holder.genderView.setImageResource(praise.getPraiseGender() == 1 ? R.drawable.icon_profile_praise_male : R.drawable.icon_profile_praise_female);
        }

        final int userId = praise.getPraiseId();

        // Kept on the holder so the row holds a reference to the listener while the query is
        // pending. A query result other than 0 clears the name and keeps the gender; success
        // copies both name and gender into the PraiseInfo.
        holder.callback = new UserCardListener() {
            @Override
            public void onGetUserCard(UserCard userCard) {
                if (userCard.getQueryResult() != 0) {
                    praise.setPraiseName("");
                } else {
                    praise.setPraiseName(userCard.getUserName());
                    praise.setPraiseGender(userCard.getGenderType());
                }
                // The data is stored first, but the views are touched only if the tag still equals
                // this user id.
                if (!Integer.valueOf(userId).equals(holder.nameView.getTag())) {
                    return;
                }
                holder.nameView.setText(praise.getPraiseName());
                if (praise.getPraiseGender() == 1) {
                    holder.genderView.setImageResource(R.drawable.icon_profile_praise_male);
                } else {
                    holder.genderView.setImageResource(R.drawable.icon_profile_praise_female);
                }
            }

            @Override
            public int getUserID() {
                return userId;
            }
        };
        UserViewHelper.queryUserInfo(userId, new WeakUserInfoCallback(holder.callback));

        holder.infoLayout.setOnClickListener(view -> openFriendHome(userId, view));
    }

    private void openFriendHome(int userId, View view) {
        FriendHomeUI.start(context, userId, 0, 2, context.getClass().getSimpleName());
    }

    @Override
    public int getItemCount() {
        if (praises != null) {
            return praises.size();
        }
        return 0;
    }

    public class PraiseHolder extends RecyclerView.ViewHolder {
        private RelativeLayout infoLayout;
        private RecyclingImageView avatarView;
        private TextView nameView;
        private ImageView genderView;
        private TextView dateView;

        UserCardListener callback;

        public PraiseHolder(View itemView) {
            super(itemView);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.profile_praise_user_info_layout);
            avatarView = (RecyclingImageView) itemView.findViewById(R.id.profile_praise_avatar);
            nameView = (TextView) itemView.findViewById(R.id.profile_praise_user_name);
            genderView = (ImageView) itemView.findViewById(R.id.profile_praise_gender);
            dateView = (TextView) itemView.findViewById(R.id.profile_praise_date);
        }
    }
}
