/*
 * Fills rank list rows from Order items using the base adapter's holder: the rank number, the
 * avatar, user info queried asynchronously, and a value column. What that value column shows
 * depends on rankType, which is fixed at construction. Type 4 shows the star count with a 12dp
 * star icon and hides the label. Every other type shows the rank value with a text label. Tapping
 * a row opens that user's home screen.
 */
package werewolf.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;
import common.model.WeakUserInfoCallback;
import common.ui.RankBaseListAdapter;
import common.ui.UserViewHelper;

import friend.FriendHomeUI;

import java.util.ArrayList;
import java.util.List;

import werewolf.model.Order;
import werewolf.rank.WerewolfRankUI;

public class WerewolfRankAdapter extends RankBaseListAdapter<Order> {
    /**
     * Fixed for the adapter's lifetime; it selects which value, icon and label every row shows.
     */
    private int rankType;

    public WerewolfRankAdapter(Context context, int rankType) {
        // Starts with an empty list that is handed to the base adapter.
        this(context, new ArrayList<Order>(), rankType);
    }

    private WerewolfRankAdapter(Context context, List<Order> itemList, int rankType) {
        super(context, itemList);
        this.rankType = rankType;
    }

    @Override
    protected void bindItem(ItemHolder holder, final Order obj, int position) {
        holder.rankView.setText(String.valueOf(obj.getOrderId()));
        AvatarOrnamentHelper.loadAvatar(obj.getUserId(), holder.avatarView, imageOptions);
        // The holder records which user it currently shows before the user info query is started
        // with it.
        holder.userId = obj.getUserId();
        UserViewHelper.queryUserInfo(obj.getUserId(), new WeakUserInfoCallback(holder));

        if (rankType == 4) {
            Drawable drawable = getResources().getDrawable(R.drawable.werewolf_ic_star);
            // setCompoundDrawables uses the drawable's bounds as given, so they are set explicitly
            // here to a 12dp square; without them the icon would have no size.
            drawable.setBounds(0, 0, ViewHelper.dp2px(getContext(), 12.0F), ViewHelper.dp2px(getContext(), 12.0F));
            holder.valueNumView.setCompoundDrawables(null, null, drawable, null);
            setRankText(holder.valueNumView, obj.getStar());
            holder.valueV38View.setVisibility(View.GONE);
        } else {
            setRankText(holder.valueNumView, obj.getRankValue());
            // Passing resource id 0 for every side removes any compound drawable.
            holder.valueNumView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.valueV38View.setVisibility(View.VISIBLE);
            int textResId;
            // Type 3 gets the winning-field label; type 1 and every other non-4 type get the
            // total-points label.
            switch (rankType) {
                case 1:
                    textResId = R.string.rank_wolf_total_points;
                    break;
                case 3:
                    textResId = R.string.rank_wolf_winning_field;
                    break;
                default:
                    textResId = R.string.rank_wolf_total_points;
            }
            holder.valueV38View.setText(getContext().getString(textResId));
        }

        // The text colour comes from the base class per item and is applied in both branches.
        holder.valueNumView.setTextColor(getRankColor(obj));

        holder.itemView.setOnClickListener(view -> openFriendHome(obj, view));
    }

    private void openFriendHome(Order obj, View view) {
        FriendHomeUI.start(getContext(), obj.getUserId(), 23, 8, WerewolfRankUI.class.getSimpleName());
    }

}
