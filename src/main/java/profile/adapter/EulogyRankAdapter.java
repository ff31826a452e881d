/*
 * Renders rows of a praise rank list. Each item is a ColorGroup.ColorValue whose red value is a
 * user id, green value the rank shown in the rank column and blue value the praise count. getView
 * reuses a ViewHolder kept in the row's tag and calls bindRankItem. bindRankItem fills the rank,
 * avatar and count at once, then starts a user-info query whose answers arrive later through the
 * holder's onGetUserCard and onGetUserHonor callbacks. Clicking a row opens that user's home
 * screen.
 */
package profile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import friend.FriendHomeUI;

import java.util.List;

import profile.label2.ColorGroup;

public class EulogyRankAdapter<T> extends BaseListAdapter<T> {
    /**
     * Built once per adapter by initImageOptions and shared by every avatar load.
     */
    protected ImageOptions imageOptions;

    public EulogyRankAdapter(Context context) {
        super(context);
        initImageOptions();
    }

    public EulogyRankAdapter(Context context, List<T> items) {
        super(context, items);
        initImageOptions();
    }

    @Override
    public View getView(T item, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null root, so the layout's root layout attributes are not applied
            // from the parent; the holder is stored in the tag so recycled rows skip the view
            // lookups.
            convertView = getLayoutInflater().inflate(R.layout.item_renlalia_rank, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every item is cast to ColorGroup.ColorValue whatever T is, so the list may hold only
        // those values or the cast throws ClassCastException.
        bindRankItem(holder, (ColorGroup.ColorValue) item);
        return convertView;
    }

    protected void initImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // Avatars are drawn rounded, and the same placeholder drawable is shown both while loading
        // and when loading fails.
        builder.isRounded(true);
        /**
         * 为需要在ImageView内加载默认头像的需求设定图片
         */
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);

        imageOptions = builder.build();
    }

    protected void setRankText(TextView rankView, int zan) {
        // The count is turned into a string before formatting, so a count of 5 puts the text "5"
        // into the placeholder of the zan_number resource.
        String valueNum = String.format(getContext().getString(R.string.zan_number), String.valueOf(zan));
        rankView.setTextColor(getResources().getColor(R.color.rank_color));
        rankView.setText(valueNum);
    }

    /**
     * 绑定数据到UI
     */
    protected void bindRankItem(ViewHolder viewHolder, ColorGroup.ColorValue colorValue) {

        // Green holds the rank position, shown as plain digits, so a green value of 3 shows "3".
        viewHolder.rankView.setText(String.valueOf(colorValue.getGreen()));
        viewHolder.rankView.setTextColor(getResources().getColor(R.color.rank_color));
        /**
         * 设置头像
         */
        AvatarOrnamentHelper.loadAvatar(colorValue.getRed(), viewHolder.avatarView, imageOptions);

        /**
         * 初始化称号，等级图标
         */
        viewHolder.userId = colorValue.getRed();
        // The holder records the user id before the query so getUserID reports the user this row
        // is bound to now; a recycled row gets the new id. The holder is passed as the listener,
        // wrapped in WeakUserInfoCallback, and receives the card and honor results later.
        UserViewHelper.queryUserInfo(colorValue.getRed(), new WeakUserInfoCallback(viewHolder));

        // Blue holds the praise count, shown in the value column through the formatted string.
        setRankText(viewHolder.valueView, colorValue.getBlue());

        // The listener is replaced on every bind, so a recycled row opens the user it now shows
        // and not the one bound before.
        viewHolder.itemView.setOnClickListener(v -> EulogyRankAdapter.this.onItemClick(colorValue, v));
    }

    /**
     * 排行榜点击事件
     */
    private void onItemClick(ColorGroup.ColorValue colorValue, View v) {
        // Opens the home screen of the user in the red value, passing fixed codes and the calling
        // context's simple class name.
        FriendHomeUI.start(getContext(), colorValue.getRed(), 23, 2,
                getContext().getClass().getSimpleName(), 423);
    }

    /**
     * Holds the row's views and the id of the user it shows. As the card and honor listener, it
     * fills in name, gender, age, location and badges once the user data arrives.
     */
    protected static class ViewHolder implements UserCardListener, UserHonorListener {
        public View itemView;
        public TextView rankView;
        public RecyclingImageView avatarView;
        public TextView nameView;
        public ImageView gradeView;
        public ImageView wealthView;
        public ImageView charmView;
        public TextView genderAgeView;
        public TextView locationView;
        public TextView valueView;
        private LinearLayout ageContainer;
        private ImageView genderView;
        private TextView ageView;

        private int userId;

        ViewHolder(View view) {
            itemView = view;
            rankView = view.findViewById(R.id.rank);
            avatarView = view.findViewById(R.id.avatar);
            nameView = view.findViewById(R.id.user_name);
            gradeView = view.findViewById(R.id.grade_image);
            wealthView = view.findViewById(R.id.wealth_image);
            charmView = view.findViewById(R.id.charm_image);
            genderAgeView = view.findViewById(R.id.gender_and_age);
            locationView = view.findViewById(R.id.location);
            valueView = view.findViewById(R.id.value_num);
            ageContainer = view.findViewById(R.id.ll_gender_and_age_v38);
            genderView = view.findViewById(R.id.iv_gender_v38);
            ageView = view.findViewById(R.id.tv_age_v38);
        }

        @Override
        public void onGetUserCard(UserCard userCard) {
            // These views are made visible first because a reused row may have had them hidden by
            // an earlier bind.
            genderAgeView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.VISIBLE);
            // The display name is ellipsized by the helper, with 128.0F passed as its width limit.
            UserViewHelper.setDisplayNameEllipsize(nameView, userCard.getUserId(), userCard, AppUtils.getContext(), 128.0F);
            UserViewHelper.setGenderAgeColor(genderAgeView, userCard.getGenderType(), userCard.getBirthday());
            // An empty or null area hides the location line; otherwise the line shows the area
            // text.
            if (TextUtils.isEmpty(userCard.getArea())) {
                locationView.setVisibility(View.GONE);
            } else {
                locationView.setText(userCard.getArea());
                locationView.setVisibility(View.VISIBLE);
            }

            // The combined gender-age text is hidden again, and the separate container with gender
            // icon and age text is shown instead, with the age text at 11sp.
            genderAgeView.setVisibility(View.GONE);
            ageContainer.setVisibility(View.VISIBLE);
            UserViewHelper.setGenderLabel(userCard.getGenderType(), userCard.getBirthday(), ageContainer, genderView, ageView);
            ageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            //定位信息的设置
            locationView.setTextColor(AppUtils.getContext().getResources().getColor(R.color.rank_location));
            locationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // The location icon gets explicit bounds from its minimum size because
            // setCompoundDrawables does not size drawables itself.
            Drawable drawable = AppUtils.getContext().getResources().getDrawable(R.drawable.rank_location);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            locationView.setCompoundDrawables(drawable, null, null, null);
        }

        @Override
        public void onGetUserHonor(UserHonor userHonor) {
            UserViewHelper.setLevelBadge(gradeView, userHonor.getOnlineMinutes());
            UserViewHelper.setUserBadge(wealthView, userHonor.getWealth());
            UserViewHelper.setUserTag(charmView, userHonor.getCharm(), userHonor.getGender());
            // Each badge is hidden when the helper left it with no drawable, so a row without a
            // level, wealth or charm badge takes no space for it.
            gradeView.setVisibility(gradeView.getDrawable() == null ? View.GONE : View.VISIBLE);
            wealthView.setVisibility(wealthView.getDrawable() == null ? View.GONE : View.VISIBLE);
            charmView.setVisibility(charmView.getDrawable() == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getUserID() {
            // The id last set in bindRankItem, or 0 before the first bind.
            return userId;
        }
    }
}
