/*
 * Renders the GiftRecord rows of a rose detail list. Each row shows a gift icon, a count, a time
 * text, a name or reason, an avatar and optionally value changes and a source label. bindView
 * first clears the reused holder and then chooses a binder by the record's getBonus code.
 * bindGiveModule runs last on every row. getCount is treated as an id: it is first looked up in
 * the supplied MockProperty list, and otherwise ids of at least 1000000 get a loaded avatar that
 * can be clicked. Avatar clicks reach this adapter's onClick, which reads the id back from the
 * avatar's Integer tag.
 */
package gift.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.model2.MockProperty;
import common.config.TradeReasonConfig;
import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.FriendHomeUI;

import gift.image.GiftImageLoader;
import gift.model.GiftConstants;
import gift.model.GiftRecord;

import java.util.List;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;

/**
 * 蔷薇详情列表适配器
 */
public class RoseDetailAdapter extends BaseListAdapter implements View.OnClickListener {

    /**
     * Only the value 1 enables the source label in bindGiveModule.
     */
    private int type;
    /**
     * Maps a record's bonus code to the reason text shown in the nickname view.
     */
    private TradeReasonConfig reasonConfig;
    /**
     * Searched by findProperty while holding the list's own lock.
     */
    private List<MockProperty> propertyList;
    private ImageOptions avatarOptions;

    /**
     * The records list is given straight to the base adapter. The property list and config are
     * kept for use in the binders.
     */
    public RoseDetailAdapter(Context context, int type, List<GiftRecord> records, List<MockProperty> propertyList, TradeReasonConfig config) {
        super(context, records);
        this.propertyList = propertyList;
        this.reasonConfig = config;
        this.type = type;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    public View getView(Object t, int position, View convertView, ViewGroup parent) {
        return bindView((GiftRecord) t, position, convertView, parent);
    }

    public View bindView(GiftRecord item, int position, View convertView, ViewGroup parent) {
        RoseDetailHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_rose_detail, null);
            holder = new RoseDetailHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RoseDetailHolder) convertView.getTag();
        }

        // Clearing the nickname tag makes any pending showUserName callback from the view's
        // previous row fail its tag check, so an old name cannot overwrite this row.
        clearViews(holder);

        GiftImageLoader.loadGiftIcon(item.getCharm(),holder.roseImage);
        // Example: a level of 3 is shown as "X3".
        holder.roseCount.setText(String.format("X%d", item.getLevel()));
        // The first five characters of the name are dropped, so a ten-character name shows its
        // last five. A name shorter than five characters makes substring throw.
        holder.datetime.setText(item.getName().substring(5));
        // These defaults make rows non-clickable and hide value changes. Only binders that need
        // them turn them back on.
        holder.valueChange.setVisibility(View.GONE);
        holder.avatar.setOnClickListener(null);
        holder.avatar.setTag(null);

        // The bonus code selects the binder. Code 522 shows coin values and codes 502 to 505 and
        // 508 show heat and power values, each followed by the reason and avatar. Unknown codes
        // show only the reason and avatar.
        switch (item.getBonus()) {
            case 501:
                bindGiveBack(holder, item);
                break;
            case 507:
                bindLargeGift(holder, item);
                break;
            case 521:
                bindPetGift(holder,item);
                break;
            case 522:
                showValues(holder, item, true);
                bindReasonAndAvatar(holder, item);
                break;
            case 523:
                bindRewardCoin(holder, item);
                break;
            case 506:
                bindCharmGift(holder, item);
                break;
            case 502:
            case 503:
            case 505:
            case 508:
                showValues(holder, item, false);
                bindReasonAndAvatar(holder, item);
                break;
            case 504:
                showValues(holder, item, false);
                bindReasonAndAvatar(holder, item);
                break;
            case 524:
                bindRewardGift(holder, item);
                break;
            default:
                bindReasonAndAvatar(holder, item);
                break;
        }
        bindGiveModule(holder, item);
        return convertView;
    }

    private void clearViews(RoseDetailHolder holder) {
        holder.valueChange.setText("");
        holder.datetime.setText("");
        holder.roseCount.setText("");
        holder.nickname.setText("");
        holder.nickname.setTag(null);
    }

    /**
     * Property ids take priority: a matching MockProperty supplies a local icon and no click
     * handler. Otherwise an id of at least 1000000 loads a user avatar and becomes clickable. If
     * neither applies, the avatar image is not set here.
     */
    private void bindReasonAndAvatar(RoseDetailHolder holder, GiftRecord item) {
        holder.nickname.setText(reasonConfig.getReason(item.getBonus()));

        MockProperty property = findProperty(item.getCount());
        if (property != null) {
            holder.avatar.setImageBitmap(GiftImageLoader.loadResourceBitmap(ViewHelper.getDrawableIdWithName(getContext(), property.getIconName())));
        } else if (item.getCount() >= 1000000) {
            AvatarOrnamentHelper.loadAvatar(item.getCount(), holder.avatar, avatarOptions);
            holder.avatar.setOnClickListener(this);
            holder.avatar.setTag(item.getCount());
        }
    }



    // 回赠
    private void bindGiveBack(RoseDetailHolder holder, GiftRecord item) {
        // For ids of at least 1000000, pet ids show the pet's name with the gift_give_return text
        // and the pet image. Other ids load the avatar, fetch the name asynchronously and show
        // heat and power. Both cases make the avatar clickable, and smaller ids fall back to the
        // reason layout.
        if (item.getCount() >= 1000000) {
            if (PetInfoCache.isPetId(item.getCount())) {
                String anchor = AppUtils.getContext().getString(R.string.gift_give_return);
                PetResManager.showPetNameAndImage(item.getCount(), anchor, holder.nickname, holder.avatar, avatarOptions);
            } else {
                AvatarOrnamentHelper.loadAvatar(item.getCount(), holder.avatar, avatarOptions);
                showUserName(item.getCount(), holder.nickname);
                showValues(holder, item, false);
            }
            holder.avatar.setTag(item.getCount());
            holder.avatar.setOnClickListener(this);
        } else {
            bindReasonAndAvatar(holder, item);
        }
    }

    /**
     * Each bind hides the label and re-enables the avatar first. When type is 1, the record's
     * getCost is compared against the GiftSource codes in order and the first match shows its
     * label. Two pairs of sources share a label each.
     */
    private void bindGiveModule(RoseDetailHolder holder, GiftRecord item) {
        holder.giveModule.setVisibility(View.GONE);
        holder.avatar.setEnabled(true);
        if (type == 1) {
            if (item.getCost() == GiftConstants.GiftSource.FROM_PET.getCode()) {
                holder.giveModule.setText(R.string.gift_from_pet);
                holder.giveModule.setVisibility(View.VISIBLE);
            } else if (item.getCost() == GiftConstants.GiftSource.FROM_THUMB_UP_FLOWER.getCode()) {
                holder.giveModule.setText(R.string.gift_from_thumb_up_flower);
                holder.giveModule.setVisibility(View.VISIBLE);
            } else if (item.getCost() == GiftConstants.GiftSource.FROM_RECOMMEND_PEOPLE.getCode()
                    || item.getCost() == GiftConstants.GiftSource.FROM_RECOMMEND_PEOPLE_RETURN.getCode()) {
                holder.giveModule.setText(R.string.gift_from_recommend_for_rookie);
                holder.giveModule.setVisibility(View.VISIBLE);
            } else if (item.getCost() == GiftConstants.GiftSource.FROM_CHAT_APPRENTICE.getCode()
                    || item.getCost() == GiftConstants.GiftSource.FROM_TUTOR.getCode()) {
                holder.giveModule.setText(R.string.gift_from_apprentice);
                holder.giveModule.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Works like bindGiveBack, but pets are shown through showPetImage, and non-pet users see the
     * coin value rather than heat and power.
     */
    private void bindPetGift(RoseDetailHolder holder, GiftRecord item) {
        if (item.getCount() >= 1000000) {
            if (PetInfoCache.isPetId(item.getCount())) {
                PetResManager.showPetImage(item.getCount(), holder.nickname, holder.avatar, avatarOptions);
            } else {
                AvatarOrnamentHelper.loadAvatar(item.getCount(), holder.avatar, avatarOptions);
                showUserName(item.getCount(), holder.nickname);
                showValues(holder, item, true);
            }
            holder.avatar.setTag(item.getCount());
            holder.avatar.setOnClickListener(this);
        } else {
            bindReasonAndAvatar(holder, item);
        }
    }

    /**
     * For ids of at least 1000000, the reason text is shown next to the clickable avatar, with
     * heat and power values. Smaller ids fall back to bindReasonAndAvatar.
     */
    private void bindLargeGift(RoseDetailHolder holder, GiftRecord item) {
        if (item.getCount() >= 1000000) {
            AvatarOrnamentHelper.loadAvatar(item.getCount(), holder.avatar, avatarOptions);
            holder.avatar.setOnClickListener(this);
            holder.avatar.setTag(item.getCount());
            holder.nickname.setText(reasonConfig.getReason(item.getBonus()));
            showValues(holder, item,false);
        } else {
            bindReasonAndAvatar(holder, item);
        }
    }

    /**
     * Same layout as bindLargeGift, but the value line shows coins instead of heat and power.
     */
    private void bindRewardGift(RoseDetailHolder holder, GiftRecord item) {
        if (item.getCount() >= 1000000) {
            AvatarOrnamentHelper.loadAvatar(item.getCount(), holder.avatar, avatarOptions);
            holder.avatar.setOnClickListener(this);
            holder.avatar.setTag(item.getCount());
            holder.nickname.setText(reasonConfig.getReason(item.getBonus()));
            showValues(holder, item, true);
        } else {
            bindReasonAndAvatar(holder, item);
        }
    }

    /**
     * Same layout as bindLargeGift, with heat and power values.
     */
    private void bindCharmGift(RoseDetailHolder holder, GiftRecord item) {
        if (item.getCount() >= 1000000) {
            AvatarOrnamentHelper.loadAvatar(item.getCount(), holder.avatar, avatarOptions);
            holder.avatar.setOnClickListener(this);
            holder.avatar.setTag(item.getCount());
            holder.nickname.setText(reasonConfig.getReason(item.getBonus()));
            showValues(holder, item,false);
        } else {
            bindReasonAndAvatar(holder, item);
        }
    }

    /**
     * Same layout as bindRewardGift, with the coin value.
     */
    private void bindRewardCoin(RoseDetailHolder holder, GiftRecord item) {
        if (item.getCount() >= 1000000) {
            AvatarOrnamentHelper.loadAvatar(item.getCount(), holder.avatar, avatarOptions);
            holder.avatar.setOnClickListener(this);
            holder.avatar.setTag(item.getCount());
            holder.nickname.setText(reasonConfig.getReason(item.getBonus()));
            showValues(holder, item, true);
        } else {
            bindReasonAndAvatar(holder, item);
        }
    }

    /**
     * Builds the value line from score, heat and power. When isCoin is true, only a positive score
     * is shown, as score plus the coin word in coin_color. When it is false, positive heat and
     * power are shown in red and purple, joined by a comma. Example: heat 5, power 3 and isCoin
     * false give the heat text, a comma, then the power text.
     */
    private void showValues(RoseDetailHolder holder, GiftRecord item, boolean isCoin) {
        // When all three values are zero, the line is hidden and nothing is built.
        if (item.getPower() == 0 && item.getHeat() == 0 && item.getScore() == 0) {
            holder.valueChange.setVisibility(View.GONE);
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (item.getScore() > 0 && isCoin) {
            SpannableStringBuilder coinBuilder = new SpannableStringBuilder(
                    item.getScore() + getString(R.string.common_coin));
            coinBuilder.setSpan(new ForegroundColorSpan(
                            getContext().getResources().getColor(R.color.coin_color)), 0, coinBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(coinBuilder);
        }
        if (item.getHeat() > 0 && !isCoin) {
            if (ssb.length() > 0) {
                ssb.append(",");
            }
            SpannableStringBuilder heatBuilder = new SpannableStringBuilder(
                    getContext().getString(R.string.gift_rank_reward_point_1, item.getHeat()));
            heatBuilder.setSpan(new ForegroundColorSpan(
                            getContext().getResources().getColor(R.color.gift_red)), 0, heatBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(heatBuilder);
        }
        if (item.getPower() > 0 && !isCoin) {
            if (ssb.length() > 0) {
                ssb.append(",");
            }
            SpannableStringBuilder powerBuilder = new SpannableStringBuilder(
                    getContext().getString(R.string.gift_rank_reward_charm_1, item.getPower()));
            powerBuilder.setSpan(new ForegroundColorSpan(
                            getContext().getResources().getColor(R.color.gift_purple)), 0, powerBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(powerBuilder);
        }
        // If the chosen mode adds nothing (for example, isCoin true with a score of 0 but some
        // heat), the view keeps the visibility set earlier and gets empty text.
        if (ssb.length() > 0) {
            holder.valueChange.setVisibility(View.VISIBLE);
        }
        holder.valueChange.setText(ssb);
    }

    /**
     * The result is written from the UI thread only when result is not -1 and the card is not
     * null, and only while the row still shows this user.
     */
    private void showUserName(int userID, final TextView nameView) {
        // The tag records which user this view is waiting for. The runnable below compares it
        // before writing, and clearViews resets it when the view is reused.
        nameView.setTag(userID);
        UserCardManager.requestCard(userID, new Callback<UserCard>() {
            @Override
            public void onCallback(int musicId, int result, UserCard card) {
                if (result != -1 && card != null) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The boxed userID is compared with equals against the tag, so a null
                            // tag or a different id means the row has been rebound.
                            if (!Integer.valueOf(userID).equals(nameView.getTag())) {
                                return;
                            }
                            SpannableStringBuilder nickName = ParseIOSEmoji.getContainFaceString(getContext(),
                                    UserViewHelper.getDisplayName(card.getUserId(), card),
                                    ParseIOSEmoji.EmojiType.SMALL);
                            nameView.setText(nickName);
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
     * Linear search that returns the first property whose id matches, or null for an empty list or
     * no match.
     */
    private MockProperty findProperty(int propertyId) {
        if (!propertyList.isEmpty()) {
            synchronized (propertyList) {
                for (MockProperty p : propertyList) {
                    if (p.getId() == propertyId) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only the avatar view is handled. Its tag is unboxed to an int, so a listener is attached
     * only together with an Integer tag. Pet ids open the pet prompt and all other ids open the
     * friend home page.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_avatar:
                int userID = (int) view.getTag();
                if (PetInfoCache.isPetId(userID)) {
                    PetUiHelper.showPetPrompt(getContext(), userID, -1, 1003);
                } else {
                    FriendHomeUI.start(getContext(), userID, 23, 268435456, getContext().getClass().getSimpleName());
                }
                break;
        }
    }

    private static class RoseDetailHolder {
        RecyclingImageView avatar;
        RecyclingImageView roseImage;
        TextView nickname;
        TextView roseCount;
        TextView valueChange;
        TextView datetime;
        TextView giveModule;

        /**
         * Looks up each child view once, when a new row is inflated.
         */
        public RoseDetailHolder(View view) {
            avatar = (RecyclingImageView) view.findViewById(R.id.icon_avatar);
            nickname = (TextView) view.findViewById(R.id.text_nickname);
            roseImage = (RecyclingImageView) view.findViewById(R.id.rose_imageview);
            roseCount = (TextView) view.findViewById(R.id.rose_count);
            valueChange = (TextView) view.findViewById(R.id.value_change);
            datetime = (TextView) view.findViewById(R.id.datetime);
            giveModule = (TextView) view.findViewById(R.id.give_module);
        }
    }
}
