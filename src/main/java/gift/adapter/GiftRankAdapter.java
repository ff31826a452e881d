/*
 * Builds each row of a gift ranking list from GiftBucket items, using getMinValue as the ranked id
 * and getMaxValue as the coin amount shown. getView casts the item and hands it to bindRankView,
 * which reuses a RankViewHolder kept on the row view's tag. The name and avatar come from one of
 * three sources, tried in order: a MockProperty entry from the config table, pet resources, or an
 * asynchronous user card request. The card path posts its result to the UI thread and drops it if
 * holder.userId has moved on. The holder also receives honor data and sets the badge images.
 */
package gift.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.model2.MockProperty;
import common.config.MockPropertyConfig;
import common.image.AvatarOrnamentHelper;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.config.table.ConfigTableManager;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.FriendHomeUI;

import gift.image.GiftImageLoader;
import gift.model.GiftBucket;

import java.util.ArrayList;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;

import shop.wallet.ShopGoodsManager;

/**
 * 礼物排行榜适配器
 */

public class GiftRankAdapter extends BaseListAdapter {

    /**
     * Rounded avatar options built once in the constructor. The loading and failure states use the
     * same drawable, and every pet and user row in this adapter shares these options.
     */
    private ImageOptions avatarOptions;
    /**
     * Config table read once when the adapter is created. A non-null getProperty result for a
     * ranked id makes the row take its name and icon from this table instead of from pet or user
     * lookups.
     */
    private MockPropertyConfig userManager = ConfigTableManager.getTable(MockPropertyConfig.class);

    public GiftRankAdapter(Context context) {
        // The base adapter starts with an empty list typed for GiftBucket, which matches the cast
        // in getView.
        super(context, new ArrayList<GiftBucket>());

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    public View getView(Object t, int position, View convertView, ViewGroup parent) {
        // Items must be GiftBucket, because any other type fails this cast with a
        // ClassCastException.
        return bindRankView((GiftBucket) t, position, convertView, parent);
    }


    /**
     * Fills one ranking row. The rank number, id source, coin text and top-three styling are each
     * set on every call, so a recycled view does not keep values from the row it showed before.
     */
    public View bindRankView(final GiftBucket item, final int position, View convertView, ViewGroup parent) {
        if (item == null) {
            return null;
        }
        RankViewHolder holder = null;
        if (convertView == null) {
            // Lookups are done only when a new view is inflated. The holder is then stored as the
            // view's tag so recycled views skip findViewById.
            convertView = getLayoutInflater().inflate(R.layout.item_gift_ranking, null);
            holder = new RankViewHolder();
            holder.rankNumber = (TextView) convertView.findViewById(R.id.gift_ranking_number);
            holder.avatarIcon = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
            holder.nicknameText = (TextView) convertView.findViewById(R.id.text_nickname);
            holder.genderAgeText = (TextView) convertView.findViewById(R.id.my_gender_and_age);
            holder.locationText = (TextView) convertView.findViewById(R.id.tv_location);
            holder.costBeansText = (TextView) convertView.findViewById(R.id.text_cost_beans);
            holder.avatarBackground = convertView.findViewById(R.id.avatar_bg);
            holder.avatarDecoration = (RecyclingImageView) convertView.findViewById(R.id.avatar_decoration);
            holder.gradeImage = (ImageView) convertView.findViewById(R.id.grade_image);
            holder.wealthImage = (ImageView) convertView.findViewById(R.id.wealth_image);
            holder.charmImage = (ImageView) convertView.findViewById(R.id.charm_image);
            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }
        bindRankNumber(position, holder);
        // userId is assigned before any asynchronous load starts. The card callback compares
        // against it, and getUserID returns it for honor lookups.
        holder.userId = item.getMinValue();
        MockProperty mockProperty = userManager.getProperty(item.getMinValue());
        // Config-defined entries take their name and a local drawable named by the config. The
        // click listener is cleared because a recycled view may still carry one from a user or pet
        // row.
        if(mockProperty != null){
            holder.nicknameText.setText(mockProperty.getName());
            holder.avatarIcon.setImageBitmap(GiftImageLoader.loadResourceBitmap(ViewHelper.getDrawableIdWithName(getContext(), mockProperty.getIconName())));
            holder.avatarIcon.setOnClickListener(null);
        }else {
            // Only the pet and user branches make the avatar clickable. onRankAvatarClick then
            // picks the pet prompt or the friend page.
            holder.avatarIcon.setTag(item);
            holder.avatarIcon.setOnClickListener(view -> onRankAvatarClick(item, view));
            if (PetInfoCache.isPetId(item.getMinValue())) {
                // INVISIBLE rather than GONE, so the gender and age slot keeps its space in pet
                // rows.
                holder.genderAgeText.setVisibility(View.INVISIBLE);
                PetResManager.showPetImage(item.getMinValue(), holder.nicknameText, holder.avatarIcon, avatarOptions);
            } else {
                // The card request is asynchronous. If the view is recycled before it returns, the
                // answer is dropped because the holder's userId no longer matches.
                loadUserInfo(item.getMinValue(), holder.nicknameText, holder.genderAgeText, holder.locationText, holder);
                AvatarOrnamentHelper.loadAvatar(item.getMinValue(), holder.avatarIcon, avatarOptions);
                // The view is shown again here because a recycled view may have been hidden
                // earlier by a pet row.
                holder.genderAgeText.setVisibility(View.VISIBLE);
            }
        }

        // The amount is formatted by formatThousands and then inserted into the gift_rank_coin
        // string resource.
        holder.costBeansText.setText(getContext().getString(R.string.gift_rank_coin, String.valueOf(ShopGoodsManager.formatThousands(item.getMaxValue()))));
        // Positions 0, 1 and 2 get their own avatar background and decoration. Every other
        // position resets both to transparent and null, so styling does not leak from a recycled
        // top-three row.
        switch (position) {
            case 0:
                holder.avatarBackground.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_item_renlalia_rank_avatar_one));
                holder.avatarDecoration.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_renlalia_rank_one));
                break;
            case 1:
                holder.avatarBackground.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_item_renlalia_rank_avatar_two));
                holder.avatarDecoration.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_renlalia_rank_two));
                break;
            case 2:
                holder.avatarBackground.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_item_renlalia_rank_avatar_three));
                holder.avatarDecoration.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_renlalia_rank_three));
                break;
            default:
                holder.avatarBackground.setBackgroundColor(Color.TRANSPARENT);
                holder.avatarDecoration.setImageDrawable(null);
                break;
        }
        return convertView;
    }

    /**
     * Pet ids open the pet prompt and all other ids open the friend home page. The hosting
     * context's simple class name is passed as the last argument.
     */
    private void onRankAvatarClick(GiftBucket item, View view) {
        if (PetInfoCache.isPetId(item.getMinValue())) {
            PetUiHelper.showPetPrompt(getContext(), item.getMinValue(), -1, 1003);
        } else {
            FriendHomeUI.start(getContext(), item.getMinValue(), 11, 2, getContext().getClass().getSimpleName());
        }
    }

    /**
     * The displayed rank is one-based: position 0 shows "1" and position 9 shows "10". Any
     * background drawable on the number is removed.
     */
    private void bindRankNumber(int index, RankViewHolder holder) {
        holder.rankNumber.setText(String.valueOf(index + 1));
        holder.rankNumber.setBackgroundDrawable(null);
    }

    /**
     * Requests the user card for the row. The callback may arrive off the UI thread, so all view
     * updates are posted through Dispatcher.runOnUiThread. A result of -1, a null card or a
     * timeout leaves the row's texts as they were.
     */
    private void loadUserInfo(final int userID, final TextView nickNameText, final TextView genderAgeText, final TextView locText, final RankViewHolder holder) {
        UserCardManager.requestCard(userID, new Callback<UserCard>() {
            @Override
            public void onCallback(int musicId, int result, UserCard card) {
                if (result != -1 && card != null) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: the row is bound to user 100, then recycled for user 200
                            // before the card arrives. holder.userId is now 200, so user 100's
                            // card is ignored.
                            if (holder.userId != userID) {
                                return;
                            }
                            // The display name is passed through the emoji parser so that emoji
                            // render as small inline images.
                            SpannableStringBuilder nickName = ParseIOSEmoji.getContainFaceString(
                                    getContext(), UserViewHelper.getDisplayName(userID, card), ParseIOSEmoji.EmojiType.SMALL);
                            nickNameText.setText(nickName);
                            UserViewHelper.setGenderAgeColor(genderAgeText, card.getGenderType(), card.getBirthday());
                            // An empty or null area hides the location entirely (GONE). Otherwise
                            // the area is shown and the view is made visible again.
                            if (TextUtils.isEmpty(card.getArea())) {
                                locText.setVisibility(View.GONE);
                            } else {
                                locText.setText(card.getArea());
                                locText.setVisibility(View.VISIBLE);
                            }
                            // Honor data is requested with the holder wrapped as the listener, and
                            // the result arrives in onGetUserHonor.
                            UserViewHelper.queryUserInfo(card.getUserId(), new WeakUserInfoCallback(holder));
                        }
                    });
                }
            }

            @Override
            public void onTimeout(int musicId) {
            }
        });
    }

    /**
     * Holder and honor listener together. getUserID returns userId, which is set to the id of the
     * row currently bound.
     */
    private static class RankViewHolder implements UserHonorListener {
        TextView rankNumber;
        RecyclingImageView avatarIcon;
        TextView nicknameText;
        TextView genderAgeText;
        TextView locationText;
        TextView costBeansText;

        View avatarBackground;
        RecyclingImageView avatarDecoration;
        //honer
        ImageView gradeImage;//等级
        ImageView wealthImage;//财富等级
        ImageView charmImage;//魅力等级
        int userId;

        @Override
        public int getUserID() {
            return userId;
        }

        @Override
        public void onGetUserHonor(UserHonor userHonor) {
            // The level badge is derived from online minutes and the wealth badge from wealth
            // truncated to int. The charm tag uses both charm and gender. Each image is then shown
            // only if the helper actually set a drawable, and hidden with GONE otherwise.
            UserViewHelper.setLevelBadge(gradeImage, userHonor.getOnlineMinutes());
            UserViewHelper.setLevelBadge(wealthImage, (int) userHonor.getWealth());
            UserViewHelper.setUserTag(charmImage, userHonor.getCharm(),userHonor.getGender());
            gradeImage.setVisibility(null != gradeImage.getDrawable() ? View.VISIBLE : View.GONE);
            wealthImage.setVisibility(null != wealthImage.getDrawable() ? View.VISIBLE : View.GONE);
            charmImage.setVisibility(null != charmImage.getDrawable() ? View.VISIBLE : View.GONE);
        }
    }
}
