/*
 * Lists a user's weekly gift ranking: each row shows the giver's avatar and name, the gift icon, a
 * rank background and the date sent. Givers may be pets or users; pets use PetResManager, while
 * users load avatars directly and names through an asynchronous card request. The name view is
 * tagged with the row's user id so a late callback can tell whether the row was recycled for
 * someone else. Tapping the avatar opens a pet prompt or a friend's home page.
 */
package gift.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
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
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.FriendHomeUI;

import gift.image.GiftImageLoader;
import gift.model.GiftBonus;

import java.util.Date;
import java.util.List;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;

public class WeekRankAdapter extends RecyclerView.Adapter<WeekRankAdapter.WeekRankHolder> {
    private List<GiftBonus> gifts;
    private Context context;
    /**
     * Shared by avatars and gift icons: rounded, with the same placeholder shown while loading and
     * on failure.
     */
    private ImageOptions imageOptions;

    public WeekRankAdapter(Context context, List<GiftBonus> gifts) {
        this.context = context;
        this.gifts = gifts;

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    @Override
    public WeekRankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gift_week_rank, parent, false);
        WeekRankHolder holder = new WeekRankHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(WeekRankHolder holder, int position) {
        final GiftBonus bonus = gifts.get(position);

        //头像昵称
        holder.nameView.setTag(R.id.gift_weekrank_name, bonus.getUserId());
        // Pets show their image and name through the pet helper and hide the gender/age label;
        // users load their card and show it.
        if (PetInfoCache.isPetId(bonus.getUserId())) {
            PetResManager.showPetImage(bonus.getUserId(), holder.nameView, holder.avatar, imageOptions);
            holder.genderAgeView.setVisibility(View.GONE);
        } else {
            loadUserInfo(bonus.getUserId(), holder.nameView, holder.genderAgeView);
            holder.genderAgeView.setVisibility(View.VISIBLE);
            AvatarOrnamentHelper.loadAvatar(bonus.getUserId(), holder.avatar, imageOptions);//头像框
        }
        // The pet check repeats at click time, deciding between the pet prompt and the friend home
        // page.
        holder.avatar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (PetInfoCache.isPetId(bonus.getUserId())) {
                    PetUiHelper.showPetPrompt(context, bonus.getUserId(), -1, 1003);
                } else {
                    FriendHomeUI.start(context, bonus.getUserId(), 0, 2, context.getClass().getSimpleName());
                }
            }
        });

        //礼物图标
        GiftImageLoader.loadProductIcon(bonus.getGiftId(), holder.picture, imageOptions);

        //排名
        switch (position) {
            case 0:
                holder.bgIcon.setImageResource(R.drawable.renlalia_rank_bg_1);
                break;

            case 1:
                holder.bgIcon.setImageResource(R.drawable.renlalia_rank_bg_2);
                break;

            case 2:
                holder.bgIcon.setImageResource(R.drawable.renlalia_rank_bg_3);
                break;

            default:
                holder.bgIcon.setImageDrawable(holder.bgDefault);
                break;
        }

        // Only the last row hides its empty view; no other row changes its visibility here.
        if (position == getItemCount() - 1) {
            holder.emptyView.setVisibility(View.GONE);
        }

        //时间
        Date date = new Date(bonus.getTime() * 1000L);
        holder.timeView.setText(DateUtil.parseString(date, "yyyy.M.d赠送"));

    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public class WeekRankHolder extends RecyclerView.ViewHolder {
        ImageView bgIcon;
        android.graphics.drawable.Drawable bgDefault;
        RecyclingImageView avatar;
        RecyclingImageView picture;
        TextView nameView;
        TextView genderAgeView;
        TextView timeView;
        View emptyView;

        public WeekRankHolder(View itemView) {
            super(itemView);
            bgIcon = (ImageView) itemView.findViewById(R.id.gift_user_bg_icon);
            // Saved before any bind changes the image, so the default background can be restored
            // later.
            bgDefault = bgIcon.getDrawable();
            avatar = (RecyclingImageView) itemView.findViewById(R.id.gift_user_avatar_icon);
            picture = (RecyclingImageView) itemView.findViewById(R.id.gift_weekrank_picture);
            nameView = (TextView) itemView.findViewById(R.id.gift_weekrank_name);
            genderAgeView = (TextView) itemView.findViewById(R.id.gift_weekrank_gender_and_age);
            timeView = (TextView) itemView.findViewById(R.id.gift_weekrank_time);
            emptyView = itemView.findViewById(R.id.gift_week_rank_empty_view);
        }
    }

    /**
     * Requests the user's card and fills the name and gender/age label once it arrives; timeouts
     * leave the row unchanged.
     */
    private void loadUserInfo(final int userId, final TextView nameView, final TextView genderAgeView) {
        UserCardManager.requestCard(userId, new Callback<UserCard>() {
            @Override
            public void onTimeout(int type) {

            }

            @Override
            public void onCallback(int type, int attachedInfo, final UserCard card) {
                // An attachedInfo of -1 or a missing card is treated as no data, and nothing is
                // drawn.
                if (attachedInfo == -1 || card == null) {
                    return;
                }
                // The callback may arrive off the main thread, so view updates are posted to the
                // UI thread.
                Dispatcher.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Skips the update if the view has since been rebound to another user, so
                        // a slow reply never writes a stale name.
                        if (!Integer.valueOf(userId).equals(nameView.getTag(R.id.gift_weekrank_name))) {
                            return;
                        }
                        // The display name is turned into a span with small emoji images before
                        // being shown.
                        SpannableStringBuilder displayName = ParseIOSEmoji.getContainFaceString(context, UserViewHelper.getDisplayName(userId, card), ParseIOSEmoji.EmojiType.SMALL);
                        nameView.setText(displayName);
                        UserViewHelper.setGenderAgeColor(genderAgeView, card.getGenderType(), card.getBirthday());
                    }
                });
            }

        });
    }
}
