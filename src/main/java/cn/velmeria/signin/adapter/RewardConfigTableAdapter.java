/*
 * Shows a vertical list of sign-in milestones. Each row is a group of rewards that share one
 * sign-in day count, with a day label, a marker and a nested grid of reward icons. The marker is
 * the signed mark when the signed-day count given at construction has reached the group's day
 * count, and gray otherwise. Connector views above and below the marker are hidden on the first
 * and last rows. Each bind creates a new RewardItemAdapter for the row's grid.
 */
package cn.velmeria.signin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.signin.model.SignInRewardInfo;

import common.ui.BaseListAdapter;
import common.widget.WrapHeightGridView;

import java.util.List;

public class RewardConfigTableAdapter extends BaseListAdapter<List<SignInRewardInfo>>{

    /**
     * Set only in the constructor. A new count needs a new adapter.
     */
    private int mSignedDayNum;

    public RewardConfigTableAdapter(Context context, List<List<SignInRewardInfo>> list, int signedDayNum) {
        super(context, list);
        mSignedDayNum = signedDayNum;
    }

    @Override
    public View getView(List<SignInRewardInfo> data, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_sign_in_reward, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The group's day threshold is read from its first reward, so every group passed in must
        // hold at least one reward.
        holder.signedDayNum.setText(String.format(getString(R.string.task_sign_in_continue_signed_day), data.get(0).getSignInNum()));
        // For example, with 5 signed days, groups at 3 and 5 days get the signed mark and a group
        // at 7 stays gray.
        if (mSignedDayNum >= data.get(0).getSignInNum()) {
            holder.signedMark.setBackgroundResource(R.drawable.sign_in_signed_mark);
        } else {
            holder.signedMark.setBackgroundResource(R.drawable.sign_in_round_gray);
        }
        // For example, with 4 rows, row 0 hides the upper connector and row 3 hides the lower one,
        // so the line starts and stops at the end markers.
        holder.progressUp.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        holder.progressDown.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.GONE);
        RewardItemAdapter rewardItemAdapter = new RewardItemAdapter(getContext(), data);
        holder.rewardList.setAdapter(rewardItemAdapter);
        return convertView;
    }

    private class ViewHolder {
        TextView signedDayNum;
        View progressUp;
        View progressDown;
        ImageView signedMark;
        WrapHeightGridView rewardList;

        public ViewHolder(View view) {
            signedDayNum = view.findViewById(R.id.sign_in_text);
            progressUp = view.findViewById(R.id.progress_up);
            progressDown = view.findViewById(R.id.progress_down);
            signedMark = view.findViewById(R.id.signed_mark);
            rewardList = view.findViewById(R.id.reward_list);
            // A transparent selector means a pressed grid cell shows no highlight.
            rewardList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
