/*
 * Binds invitation ranking rows into the item holder supplied by RankBaseListAdapter, starting
 * from an empty list. Each bind shows the order id as the rank and loads the avatar. It then
 * queries user info asynchronously into the holder, shows the rank value in the item's rank color,
 * and opens the user's friend home on click.
 */
package invitation.adapter;

import android.content.Context;
import android.view.View;

import cn.jiubanapp.android.R;

import common.image.AvatarOrnamentHelper;
import common.model.WeakUserInfoCallback;
import common.ui.RankBaseListAdapter;
import common.ui.UserViewHelper;

import friend.FriendHomeUI;

import invitation.model.item.InvitationRank;

import java.util.ArrayList;

public class InvitationRankAdapter extends RankBaseListAdapter<InvitationRank> {

    public InvitationRankAdapter(Context context) {
        super(context, new ArrayList<InvitationRank>());
    }

    @Override
    protected void bindItem(ItemHolder itemHolder, InvitationRank item, int position) {
        itemHolder.rankView.setText(String.valueOf(item.getOrderId()));
        AvatarOrnamentHelper.loadAvatar(item.getUserId(), itemHolder.avatarView, imageOptions);
        // The user id is stored before the query, so the holder identifies the user its row shows
        // now.
        itemHolder.userId = item.getUserId();
        UserViewHelper.queryUserInfo(item.getUserId(), new WeakUserInfoCallback(itemHolder));
        itemHolder.valueV38View.setVisibility(View.VISIBLE);
        itemHolder.valueV38View.setText(getContext().getString(R.string.rank_invitation));
        setRankText(itemHolder.valueNumView, item.getRankValue());
        itemHolder.valueNumView.setTextColor(getRankColor(item));
        // The click listener is re-set on each bind so a recycled row opens the user it currently
        // displays.
        itemHolder.itemView.setOnClickListener((v) -> openFriendHome(item, v));
    }

    private void openFriendHome(InvitationRank rank, View v) {
        FriendHomeUI.start(getContext(), rank.getUserId(), 0, 10, getContext().getClass().getSimpleName());
    }

}
