/*
 * Binds RankRecord rows for a rank list whose label depends on the rank type fixed at
 * construction. bindItem fills the rank number, avatar, user info, label and value, colours the
 * value by the record, and makes each row open that user's home screen.
 */
package valbevo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.image.AvatarOrnamentHelper;
import common.model.WeakUserInfoCallback;
import common.ui.RankBaseListAdapter;
import common.ui.UserViewHelper;

import valbevo.ValbeVoRankUI;
import valbevo.model.RankRecord;

import friend.FriendHomeUI;

import java.util.ArrayList;

public class ValbeVoRankAdapter extends RankBaseListAdapter<RankRecord> {

    private int rankType;

    public ValbeVoRankAdapter(Context context, int rankType) {
        // Starts with an empty list, so nothing is shown until records are added.
        super(context, new ArrayList<RankRecord>());
        this.rankType = rankType;
    }

    @Override
    protected void bindItem(ItemHolder holder, RankRecord item, int position) {
        holder.rankView.setText(String.valueOf(item.getOrderId()));
        AvatarOrnamentHelper.loadAvatar(item.getUserId(), holder.avatarView, imageOptions);
        holder.userId = item.getUserId();
        UserViewHelper.queryUserInfo(item.getUserId(), new WeakUserInfoCallback(holder));
        // The value label view shows the rank type label, as in the other rank lists, so it is
        // always made visible.
        holder.valueV38View.setVisibility(View.VISIBLE);
        // Type 1 selects the painter label, 2 the answer label, and any other value, including 0,
        // the egg-throwing label.
        if (rankType == 1)
            setTextFromRes(holder.valueV38View, R.string.rank_draw_guess_painter);
        else if (rankType == 2)
            setTextFromRes(holder.valueV38View, R.string.rank_draw_guess_answer);
        else
            setTextFromRes(holder.valueV38View, R.string.rank_draw_guess_throwing_eggs);
        setRankText(holder.valueNumView, item.getRankValue());
        holder.valueNumView.setTextColor(getRankColor(item));
        holder.itemView.setOnClickListener(v -> openFriendHome(item, v));

    }

    private void openFriendHome(RankRecord item, View v) {
        // Always passes the rank screen's simple class name along with the record's user id.
        FriendHomeUI.start(getContext(), item.getUserId(), 0, 9, ValbeVoRankUI.class.getSimpleName());
    }

    private void setTextFromRes(TextView v, int Id){
        // A missing label view is skipped rather than failing.
        if (v == null) {
            return;
        }
        v.setText(getContext().getString(Id));
    }
}
