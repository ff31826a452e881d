/*
 * Feeds a list view with CpBindRecord entries, one row per record showing an avatar, a formatted
 * time and the user's name and gender. createView reuses a row's PraiseViewHolder through the view
 * tag, and bindPraise fills it. The name and gender arrive later in the holder's onGetUserCard,
 * after UserViewHelper.queryUserInfo is given a WeakUserInfoCallback wrapping the holder. Tapping
 * a row opens that record user's profile screen.
 */
package couple.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.DateUtil;

import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import couple.model.CpBindRecord;

import friend.FriendHomeUI;

import java.util.Date;
import java.util.List;

import moment.data.MomentUtils;

public class CouplePraiseAdapter extends BaseListAdapter {
    private ImageOptions avatarOptions;

    public CouplePraiseAdapter(Context context) {
        super(context);
    }

    /**
     * Avatars are fully rounded, with the failure drawable used as both the loading and the
     * failure placeholder.
     */
    public CouplePraiseAdapter(Context context, List items) {
        super(context, items);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View view, ViewGroup parent) {
        return createView((CpBindRecord) item, position, view, parent);
    }

    public View createView(CpBindRecord item, int position, View view, ViewGroup parent) {
        PraiseViewHolder holder;
        // A fresh row stores its holder in the tag so later reuse skips the findViewById lookups.
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.item_profile_praise, null);
            holder = new PraiseViewHolder(view);
            view.setTag(holder);
        } else
            holder = (PraiseViewHolder) view.getTag();

        bindPraise(holder, item);

        return view;
    }

    private void bindPraise(PraiseViewHolder holder, CpBindRecord praise) {
        // A null record returns without changing the row, so a reused view keeps the previous
        // record's content.
        if (praise == null)
            return;

        AvatarOrnamentHelper.loadAvatar(praise.getUserId(), holder.avatarView, avatarOptions);

        // The insert time must match the pattern yyyy-MM-dd HH:mm:ss before MomentUtils.formatTime
        // turns its milliseconds into display text.
        Date date = DateUtil.parseDate(praise.getInsertTime(), "yyyy-MM-dd HH:mm:ss");
        holder.dateView.setText(MomentUtils.formatTime(getContext(), date.getTime(), false));

        // Stored before querying so getUserID reports the user this row currently shows.
        holder.userId = praise.getUserId();
        UserViewHelper.queryUserInfo(praise.getUserId(), new WeakUserInfoCallback(holder));
        holder.layout.setOnClickListener(v -> {
            openProfile(praise, v);
        });
    }

    private void openProfile(CpBindRecord praise, View v) {
        FriendHomeUI.start(getContext(), praise.getUserId(), 0, 2);
    }

    static class PraiseViewHolder implements UserCardListener {
        private RelativeLayout layout;
        private RecyclingImageView avatarView;
        private TextView nameView;
        private ImageView genderIcon;
        private TextView dateView;
        private int userId;

        public PraiseViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.profile_praise_user_info_layout);
            avatarView = (RecyclingImageView) view.findViewById(R.id.profile_praise_avatar);
            nameView = (TextView) view.findViewById(R.id.profile_praise_user_name);
            genderIcon = (ImageView) view.findViewById(R.id.profile_praise_gender);
            dateView = (TextView) view.findViewById(R.id.profile_praise_date);
        }

        @Override
        public int getUserID() {
            return userId;
        }

        /**
         * Gender type 1 shows the male icon; every other value shows the female icon.
         */
        @Override
        public void onGetUserCard(UserCard userCard) {
            nameView.setText(userCard.getUserName());
            if (userCard.getGenderType() == 1)
                genderIcon.setImageResource(R.drawable.friend_gender_male);
            else
                genderIcon.setImageResource(R.drawable.friend_gender_female);
        }
    }
}
