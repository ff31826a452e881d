/*
 * Feeds a list view with CpValueRecord entries, each row showing a pair of users with their
 * avatars, names and shared value. createView reuses the RankItemViewHolder stored in the view tag
 * and numbers the row as position + 4. bindRank stores both user ids on the holder and issues two
 * user info queries whose callbacks wrap the same holder. onUserInfoLoaded then picks the name
 * field by matching the returned card's id. Tapping a row opens the details screen for the pair.
 */
package couple.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.databinding.ItemCoupleRankBinding;

import common.image.AvatarOrnamentHelper;
import common.model.UserInfoListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import couple.CoupleDetailsUI;
import couple.model.CpValueRecord;

import home.support.DrawableHelper;

import java.util.List;

public class CoupleRankItemAdapter extends BaseListAdapter {
    private ImageOptions imageOptions;

    public CoupleRankItemAdapter(Context context) {
        super(context);
        initImageOptions();
    }

    public CoupleRankItemAdapter(Context context, List items) {
        super(context, items);
        initImageOptions();
    }

    private void initImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View view, ViewGroup parent) {
        return createView((CpValueRecord) item, position, view, parent);
    }

    public View createView(CpValueRecord item, int position, View view, ViewGroup parent) {
        CoupleRankItemAdapter.RankItemViewHolder holder;
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.item_couple_rank, null);
            holder = new CoupleRankItemAdapter.RankItemViewHolder(view);
            view.setTag(holder);
        } else
            holder = (CoupleRankItemAdapter.RankItemViewHolder) view.getTag();

        // Numbering starts at 4: position 0 shows 4, and position 5 shows 9.
        holder.binding.tvCount.setText(String.valueOf(position + 4));
        bindRank(holder, item);

        return view;
    }

    private void bindRank(RankItemViewHolder holder, CpValueRecord item) {
        // Both ids are stored before the queries so onUserInfoLoaded can route each returned card
        // to the matching name field.
        holder.firstUserId = item.getUserId();
        holder.secondUserId = item.getPeerId();

        AvatarOrnamentHelper.loadAvatar(item.getUserId(), holder.binding.head1, imageOptions);
        AvatarOrnamentHelper.loadAvatar(item.getPeerId(), holder.binding.head2, imageOptions);
        UserViewHelper.queryUserInfo(item.getUserId(), new WeakUserInfoCallback(holder));
        UserViewHelper.queryUserInfo(item.getPeerId(), new WeakUserInfoCallback(holder));
        setCountText(holder.binding.tvAccompanyValue, item.getCpValue());

        holder.binding.llItem.setOnClickListener(v -> {
            openDetails(item, v);
        });

        // The 1 dp white stroke is reapplied on every bind and converted to pixels with the
        // application context.
        DrawableHelper.setBackgroundStroke(holder.binding.headRoundRankFirst, ViewHelper.dp2px(AppUtils.getContext(), 1), R.color.white);
        DrawableHelper.setBackgroundStroke(holder.binding.headRoundRankFirst2, ViewHelper.dp2px(AppUtils.getContext(), 1), R.color.white);
    }

    private void openDetails(CpValueRecord item, View v) {
        CoupleDetailsUI.start(getContext(), item.getUserId(), item.getPeerId());
    }

    /**
     * Values of 10000 or more are shown in units of 万 with one decimal: 12345 becomes 1.2345 and
     * is printed as "1.2万", while 9999 is printed as it is.
     */
    protected void setCountText(TextView Countview, int count) {
        String value = String.valueOf(count);
        if (count >= 10000) {
            Countview.setText(String.format("%.1f万", (float) count / 10000));
        } else {
            Countview.setText(value);
        }
    }

    static class RankItemViewHolder implements UserInfoListener {
        ItemCoupleRankBinding binding;
        int firstUserId;
        int secondUserId;

        RankItemViewHolder(View view) {
            binding = DataBindingUtil.bind(view);
        }

        @Override
        public void onUserInfoLoaded(UserCard userCard, UserHonor honor) {
            if (userCard == null) return;
            // A card whose id matches neither stored id, such as a late answer for a row the
            // holder no longer shows, is ignored. If both ids are equal, only tvName1 is filled.
            // Names are shortened to the fixed width 67.
            if (userCard.getUserId() == firstUserId) {
                ViewHelper.setEllipsize(binding.tvName1, userCard.getUserName(), 67);
            } else if (userCard.getUserId() == secondUserId) {
                ViewHelper.setEllipsize(binding.tvName2, userCard.getUserName(), 67);
            }
        }

        @Override
        public int getUserID() {
            return 0;
        }
    }
}
