/*
 * Binds leaderboard rows for RankUser entries by overriding RankBaseListAdapter's bindItem,
 * setRankText and getRankColor hooks. setRankMode reduces a rank type to group 0 or 1 through
 * getRankGroup, and bindItem reads that group to choose the caption beside the value. Values of
 * ten thousand or more are shortened to one decimal place with the 万 suffix. Clicking a row opens
 * that user's home page.
 */
package renlalia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.image.AvatarOrnamentHelper;
import common.model.WeakUserInfoCallback;
import common.ui.RankBaseListAdapter;
import common.ui.UserViewHelper;

import friend.FriendHomeUI;

import java.util.List;

import renlalia.RenlaliaRankItemFragment;
import renlalia.model.RankUser;

/**
 * 排行榜Adapter
 */

public class RankListAdapter extends RankBaseListAdapter<RankUser> {

    /**
     * Holds the group from getRankGroup (0 or 1), not the raw rank type.
     */
    private int rankMode;

    public RankListAdapter(Context context, List<RankUser> dataList) {
        super(context, dataList);
    }

    /**
     * Must be called before rows are bound, because bindItem reads rankMode; rows already on
     * screen change only when they are rebound.
     */
    public void setRankMode(int rankMode) {
        this.rankMode = getRankGroup(rankMode);
    }

    @Override
    protected void bindItem(ItemHolder holder, RankUser data, int position) {
        holder.rankView.setText(String.valueOf(data.getRank()));
        holder.rankView.setTextColor(getContext().getResources().getColor(R.color.rank_room_gold));
        AvatarOrnamentHelper.loadAvatar(data.getUserId(), holder.avatarView, imageOptions);
        // The user id is stored in the holder before the info query that receives the holder
        // through WeakUserInfoCallback.
        holder.userId = data.getUserId();
        UserViewHelper.queryUserInfo(data.getUserId(), new WeakUserInfoCallback(holder));
        setRankText(holder.valueNumView, data.getValue());
        holder.valueNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // The lambda captures this row's data, so a recycled row's listener is replaced and opens
        // the current user.
        holder.itemView.setOnClickListener(view -> {
            openFriendHome(data, view);
        });

        holder.valueV38View.setVisibility(View.VISIBLE);
        // Group 0 shows the first caption and group 1 the second.
        holder.valueV38View.setText(rankMode == 0 ? "消费" : "魅力");
        holder.valueV38View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.valueNumView.setTextColor(getResources().getColor(R.color.rank_room_gold));
    }

    private void openFriendHome(RankUser data, View view) {
        FriendHomeUI.start(getContext(), data.getUserId(), 23,
                2, RenlaliaRankItemFragment.class.getSimpleName());
    }

    @Override
    protected void setRankText(TextView textView, int data) {
        String s = String.valueOf(data);
        // For example, 12345 is formatted as 12345 / 10000f = 1.2345, giving "1.2万", and 9999
        // stays "9999"; String.format uses the default locale, so the decimal separator can vary.
        if (data >= 10000) {
            s = String.format("%.1f万", data / 10000f);
        }

        textView.setText(s);
    }

    @Override
    protected int getRankColor(RankUser data) {
        int colorRes = R.color.rank_room_gold;
        // Types 1 to 4, 9 and 10 give purple and all others gold: the same set that getRankGroup
        // maps to 1.
        switch (data.getRankType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            case 10:
                colorRes = R.color.renlalia_rank_charm_purple;
                break;
            default:
                break;
        }
        return getResources().getColor(colorRes);
    }

    /**
     * For example, getRankGroup(9) returns 1 and getRankGroup(5) returns 0.
     */
    public static int getRankGroup(int rank) {
        switch (rank) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            case 10:
                return 1;
            default:
                return 0;
        }
    }
}
