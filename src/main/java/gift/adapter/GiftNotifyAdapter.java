/*
 * Renders the received-gift list: each GiftItem row shows who gave it, when, which gift or product
 * and how many, plus an optional source label. The sender is resolved in order: first a configured
 * mock property for the id, then a pet id through the pet helpers, otherwise a user card name with
 * emoji parsing and an avatar. The icon comes either from the first GiftCount when giftId is 0 or
 * from the product icon for giftId. Holder fields remember the last loaded icon so recycled rows
 * avoid reloading it.
 */
package gift.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.model2.MockProperty;
import common.config.MockPropertyConfig;
import common.image.AvatarOrnamentHelper;
import common.config.table.ConfigTableManager;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.FriendHomeUI;

import gift.image.GiftImageLoader;
import gift.model.GiftConstants;
import gift.model.GiftCount;
import gift.model.GiftItem;

import java.util.ArrayList;
import java.util.Date;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;

/**
 * 收到的礼物列表适配器
 */
public class GiftNotifyAdapter extends BaseListAdapter {

    /**
     * Looked up once per adapter instance from ConfigTableManager; bindNotifyView asks it for a
     * mock property for every row's sender id.
     */
    private MockPropertyConfig mockConfig = ConfigTableManager.getTable(MockPropertyConfig.class);
    private ImageOptions roseOptions;
    private ImageOptions avatarOptions;

    /**
     * Two image styles: rounded with the failed-avatar drawable for senders, and unrounded with
     * the send animation icon for gift and product icons.
     */
    public GiftNotifyAdapter(Context context) {
        super(context, new ArrayList<>());

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        ImageOptions.Builder builder1 = new ImageOptions.Builder();
        builder1.isRounded(false);
        builder1.showImageOnFail(R.drawable.gift_send_anim_default_icon);
        builder1.showImageOnLoading(R.drawable.gift_send_anim_default_icon);
        roseOptions = builder1.build();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(Object object, int position, View view, ViewGroup parent) {
        return bindNotifyView((GiftItem) object, position, view, parent);
    }

    @SuppressLint("DefaultLocale")
    public View bindNotifyView(GiftItem item, int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.item_recently_gift, null);
            holder = new ViewHolder();
            holder.avatar = (RecyclingImageView) view.findViewById(R.id.icon_avatar);
            holder.nicknameText = (TextView) view.findViewById(R.id.text_nickname);
            holder.roseCountText = (TextView) view.findViewById(R.id.rose_number);
            holder.roseIcon = (RecyclingImageView) view.findViewById(R.id.rose_imageview);
            holder.timeText = (TextView) view.findViewById(R.id.datetime);
            holder.moduleText = (TextView) view.findViewById(R.id.give_module);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Cleared first because the row may be recycled from another sender.
        holder.nicknameText.setText("");
        MockProperty property;
        // A mock property with a non-empty name takes priority. The row shows its name plus the
        // give suffix and an avatar decoded from the drawable named by its icon name. This branch
        // attaches no avatar click listener.
        if ((property = mockConfig.getProperty(item.getId())) != null && !TextUtils.isEmpty(property.getName())) {
            holder.nicknameText.setText(property.getName() + getString(R.string.gift_anim_info_give));
            holder.avatar.setImageBitmap(GiftImageLoader.loadResourceBitmap(
                    ViewHelper.getDrawableIdWithName(getContext(), property.getIconName())));
        } else {
            // Pet senders get their name and image from PetResManager with the return-gift text.
            // Other ids resolve a display name from the user card and the item title, render emoji
            // in it, append the give suffix and load the avatar with ornaments.
            if (PetInfoCache.isPetId(item.getId())) {
                String dispStr = AppUtils.getContext().getString(R.string.gift_give_return);
                PetResManager.showPetNameAndImage(item.getId(), dispStr, holder.nicknameText,holder.avatar, avatarOptions);
            } else {
                String nickname = UserViewHelper.resolveDisplayName(item.getId(), UserCardManager.getCard(item.getId()), item.getTitle());
                SpannableStringBuilder spannable = ParseIOSEmoji.getContainFaceString(getContext(), nickname, ParseIOSEmoji.EmojiType.SMALL);
                holder.nicknameText.setText(spannable.append(getString(R.string.gift_anim_info_give)));

                AvatarOrnamentHelper.loadAvatar(item.getId(), holder.avatar, avatarOptions);
            }

            // Tapping the avatar opens the pet prompt for pet ids and FriendHomeUI for any other
            // id, passing this context's class simple name.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PetInfoCache.isPetId(item.getId())) {
                        PetUiHelper.showPetPrompt(getContext(), item.getId(), -1, 1003);
                    } else {
                        FriendHomeUI.start(getContext(), item.getId(), 13, 2, getContext().getClass().getSimpleName());
                    }
                }
            });
        }

        // The timestamp is in seconds and is converted to milliseconds, e.g. 90 becomes 90000.
        // Multiplying by 1000L does the math in long, so large second values do not overflow int.
        Date time = new Date(item.getTimestamp() * 1000L);
        holder.timeText.setText(DateUtil.parseString(time, "MM-dd HH:mm"));

        // A gift id of 0 with at least one count is shown through the first GiftCount only. For
        // example, a first count for gift 7 with count 3 shows gift 7's icon and "X3". boundType
        // is reset to 0 so the product branch reloads next time.
        if (item.getGiftId() == 0 && !item.getCounts().isEmpty()) {
            GiftCount giftCount = item.getCounts().get(0);
            if (holder.boundId != giftCount.getGiftId()) {
                GiftImageLoader.loadGiftIcon(giftCount.getGiftId(), holder.roseIcon, roseOptions);
            }

            holder.roseCountText.setText(String.format("X%d", giftCount.getCount()));
            holder.boundType = 0;
            holder.boundId = giftCount.getGiftId();
        } else {
            // Otherwise giftId is treated as a product id and the shown number comes from getRank;
            // e.g. giftId 5 with rank 2 shows product 5's icon and "X2". A gift id of 0 with an
            // empty counts list also lands here. boundId is zeroed so the gift branch reloads next
            // time.
            if (holder.boundType != item.getGiftId()) {
                GiftImageLoader.loadProductIcon(item.getGiftId(), holder.roseIcon, roseOptions);
            }

            holder.roseCountText.setText(String.format("X%d", item.getRank()));
            holder.boundType = item.getGiftId();
            holder.boundId = 0;
        }

        // Maps the item's order code to a source label. Pet, thumb-up flower, the two recommend
        // sources and the chat apprentice and tutor sources each show text, and every other code
        // hides the label.
        if (item.getOrder() == GiftConstants.GiftSource.FROM_PET.getCode()) {
            holder.moduleText.setText(R.string.gift_from_pet);
            holder.moduleText.setVisibility(View.VISIBLE);
        } else if (item.getOrder() == GiftConstants.GiftSource.FROM_THUMB_UP_FLOWER.getCode()) {
            holder.moduleText.setText(R.string.gift_from_thumb_up_flower);
            holder.moduleText.setVisibility(View.VISIBLE);
        } else if (item.getOrder() == GiftConstants.GiftSource.FROM_RECOMMEND_PEOPLE.getCode()
                || item.getOrder() == GiftConstants.GiftSource.FROM_RECOMMEND_PEOPLE_RETURN.getCode()) {
            holder.moduleText.setText(R.string.gift_from_recommend_for_rookie);
            holder.moduleText.setVisibility(View.VISIBLE);
        } else if (item.getOrder() == GiftConstants.GiftSource.FROM_CHAT_APPRENTICE.getCode()
                || item.getOrder() == GiftConstants.GiftSource.FROM_TUTOR.getCode()) {
            holder.moduleText.setText(R.string.gift_from_apprentice);
            holder.moduleText.setVisibility(View.VISIBLE);
        } else {
            holder.moduleText.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * boundId remembers the last gift icon and boundType the last product id loaded into roseIcon;
     * after any bind, at most one of them is non-zero.
     */
    private class ViewHolder {
        RecyclingImageView avatar;
        TextView nicknameText;
        TextView roseCountText;
        RecyclingImageView roseIcon;
        TextView timeText;
        int boundId;
        int boundType;
        TextView moduleText;// 送花的模块
    }

}
