/*
 * Draws one row per grab record of a gift handout: the grabber's avatar and name, the grab time,
 * up to five gift icons with counts, and a marker for the record whose user matches the entity's
 * stored user ID. setGiftEntity must be called before any row is bound, because bindView reads the
 * entity's state and gift ID for every row. Names load asynchronously through the user card
 * manager, and a tag on the text view stops a recycled row from receiving another user's name. One
 * received check, made on the entity's gift ID, switches every icon to a fixed drawable and every
 * count to a highlight color.
 */
package gift.spreadgift.adapter;

import android.content.Context;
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
import cn.velmeria.lmkit.utils.DateUtil;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import gift.image.GiftImageLoader;
import gift.redenvelop.util.RedEnvelopUtils;
import gift.spreadgift.model.GiftItem;
import gift.spreadgift.model.GrabGiftEntity;
import gift.spreadgift.model.GrabRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 抢礼物adapter.
 *
 */
public class GiftListAdapter extends BaseListAdapter {
    /**
     * 抢礼物记录.
     */
    private GrabGiftEntity giftEntity;
    /**
     * 设置聊天头像.
     */
    private ImageOptions avatarOptions;

    /**
     * 抢花花的列表.
     * @param context 上下文
     */
    public GiftListAdapter(Context context) {
        // Starts with an empty item list so the adapter can be attached before any records arrive.
        super(context);
        setItems(new ArrayList<>());
    }

    /**
     * 抢花花列表对象.
     * @param giftEntity giftEntity
     */
    public void setGiftEntity(GrabGiftEntity giftEntity) {
        this.giftEntity = giftEntity;
    }


    /**
     * Takes a timestamp in seconds; for example 1,700 becomes 1,700,000 ms. Shows only hour and
     * minute when DateUtil classifies the date as today, and month-day plus time otherwise.
     */
    private static String formatTime(long timestamp) {
        Date date = new Date(timestamp * 1000L);
        switch (DateUtil.getDateType(date)) {
        case TODAY:
            return DateUtil.parseString(date, "HH:mm");
        default:
            return DateUtil.parseString(date, "MM-dd HH:mm");
        }
    }

    /**
     * 设置adapter.
     *
     * @param grabRecord grabRecord
     * @return view
     */
    public View bindView(GrabRecord grabRecord, int position, View convertView, ViewGroup parent) {

        // A null record yields a null view instead of a row.
        if (grabRecord == null) {
            return null;
        }

        ViewHolder viewHolder;
        // A new row inflates the layout once and keeps its views in a holder on the view's tag,
        // including five icon slots and five count slots in fixed order. Recycled rows reuse that
        // holder.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.ui_chat_room_distribute_gift_list, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (RecyclingImageView) convertView.findViewById(R.id.distribute_flower_icon_avatar);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.distribute_flower_user_name);
            viewHolder.bestIcon = (TextView) convertView.findViewById(R.id.distribute_flower_best_icon_);
            viewHolder.time = (TextView) convertView.findViewById(R.id.distribute_flower_time);
            viewHolder.avatarViews = new RecyclingImageView[5];
            viewHolder.avatarViews[0] = (RecyclingImageView) convertView.findViewById(R.id.rose_image_view1);
            viewHolder.avatarViews[1] = (RecyclingImageView) convertView.findViewById(R.id.rose_image_view2);
            viewHolder.avatarViews[2] = (RecyclingImageView) convertView.findViewById(R.id.rose_image_view3);
            viewHolder.avatarViews[3] = (RecyclingImageView) convertView.findViewById(R.id.rose_image_view4);
            viewHolder.avatarViews[4] = (RecyclingImageView) convertView.findViewById(R.id.rose_image_view5);
            viewHolder.countViews = new TextView[5];
            viewHolder.countViews[0] = (TextView) convertView.findViewById(R.id.text_item_gift_count1);
            viewHolder.countViews[1] = (TextView) convertView.findViewById(R.id.text_item_gift_count2);
            viewHolder.countViews[2] = (TextView) convertView.findViewById(R.id.text_item_gift_count3);
            viewHolder.countViews[3] = (TextView) convertView.findViewById(R.id.text_item_gift_count4);
            viewHolder.countViews[4] = (TextView) convertView.findViewById(R.id.text_item_gift_count5);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The avatar options are rebuilt on every bind with a fully round shape and the same
        // placeholder for loading and for failure; the field only keeps the latest set.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
        AvatarOrnamentHelper.loadAvatar(grabRecord.getUserId(), viewHolder.avatar, avatarOptions);

        loadUserCard(grabRecord.getUserId(), viewHolder.userName);
        viewHolder.time.setText(formatTime(grabRecord.getGrabTime()));

        /** 显示礼物图标. */
        showGiftAvatars(grabRecord, viewHolder);
        /** 显示礼物图标旁边的个数. */
        showGiftCounts(grabRecord, viewHolder);

        /** 显示最优玩家标示. */
        int remainState = giftEntity.getCurState();

        // The marker shows only when the entity's state equals 3 and this row's user ID equals
        // getRemainGift. Every other case hides it explicitly, so a recycled row never keeps an
        // earlier row's marker.
        if (remainState == 3) {
            if (grabRecord.getUserId() == giftEntity.getRemainGift()) {
                viewHolder.bestIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bestIcon.setVisibility(View.GONE);
            }
        } else {
            viewHolder.bestIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void loadUserCard(int userId, TextView tvDstName) {
        // The user ID is stored on the view's tag before the asynchronous request. When the card
        // arrives, the name is applied only if the tag still holds that card's user ID. For
        // example, if the row is rebound to user 42 before user 17's card returns, the name for 17
        // is dropped.
        tvDstName.setTag(userId);
        // 通过用户ID获取卡片
        UserCardManager.requestCardWithOptions(userId, new Callback() {
            @Override
            public void onCallback(int callbackId, int status, Object object) {
                handleCard(callbackId, status, (UserCard) object);
            }

            public void handleCard(int callbackId, int status, final UserCard userCard) {
                // A null card leaves the name view as it was.
                if (userCard == null) {
                    return;
                }
                // The update is posted to the UI thread, and the tag is read when it runs rather
                // than when the request was made, so the check sees the row's current user.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int tag = (Integer) tvDstName.getTag();
                        if (tag == userCard.getUserId() && !TextUtils.isEmpty(userCard.getUserName())) {
                            UserViewHelper.setDisplayNameEllipsize(tvDstName, tag, userCard, getContext(), 200f);
                        }
                    }
                });

            }
            @Override
            public void onTimeout(int i) {

            }
        }, false, false);
    }
    /**
     * 显示礼物图标.
     * @param vh viewholder
     * @param model model
     *
     */
    private void showGiftAvatars(GrabRecord model, ViewHolder vh) {

        // All slots are hidden first so a recycled row shows no icons left over from a longer
        // list. Then only the first min(size, slots) are filled and shown; three gifts show slots
        // 0 to 2 and keep 3 and 4 hidden.
        for (int i = 0; i < vh.avatarViews.length; i++) {
            vh.avatarViews[i].setVisibility(View.GONE);
        }

        if (model.getGifts() != null) {
            List<GiftItem> giftItems = model.getGifts();
            // There are five slots, so gift items beyond the fifth are not shown.
            for (int i = 0; i < giftItems.size() && i < vh.avatarViews.length; i++) {

                GiftItem giftItem = giftItems.get(i);
                // When the entity's gift ID passes the received check, every slot gets the same
                // fixed drawable instead of the gift's own icon.
                if (hasReceivedGift()) {
                    vh.avatarViews[i].setImageResource(R.drawable.icon_me_task);
                } else {
                    GiftImageLoader.loadGiftIcon(giftItem.getGiftId(), vh.avatarViews[i]);
                }
                vh.avatarViews[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置礼物数量.
     * @param vh vh
     * @param model model
     *
     */
    private void showGiftCounts(GrabRecord model, ViewHolder vh) {
        // Counts follow the same hide-then-fill order as the icons, so count slot i always pairs
        // with icon slot i.
        for (int i = 0; i < vh.countViews.length; i++) {
            vh.countViews[i].setVisibility(View.GONE);
        }

        if (model.getGifts() != null) {
            List<GiftItem> giftItems = model.getGifts();

            for (int i = 0; i < giftItems.size() && i < vh.countViews.length; i++) {
                GiftItem giftItem = giftItems.get(i);
                for (int j = 0; j < vh.countViews.length; j++) {
                    // The format string receives the item's gift number. The text color depends on
                    // the same received check used for the icons.
                    String desc = getString(R.string.chat_room_room_grab_flower_number_adapter);
                    vh.countViews[i].setText(String.format(desc, giftItem.getGiftNum()));
                    if (hasReceivedGift()) {
                        vh.countViews[i].setTextColor(getResources().getColor(R.color.red_envelop_has_received));
                    } else {
                        vh.countViews[i].setTextColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
                    }
                    vh.countViews[i].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Checks the entity's gift ID and nothing on the record, so every row gets the same result.
     */
    private boolean hasReceivedGift() {
        return RedEnvelopUtils.isRedEnvelopSent(giftEntity.getGiftId());
    }

    /**
     * Holder kept on each row's tag; both arrays have five entries that match the five icon ids
     * and five count ids.
     */
    private class ViewHolder {
        public RecyclingImageView avatar;
        public TextView userName;
        public TextView bestIcon;
        public TextView time;
        public RecyclingImageView avatarViews[];
        public TextView countViews[];
    }

    @Override
    public View getView(Object o, int i, View view, ViewGroup viewGroup) {
        // Items are expected to be GrabRecord; any other type fails the cast.
        return bindView((GrabRecord) o, i, view, viewGroup);
    }
}
