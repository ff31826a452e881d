/*
 * Supplies the icon cells for one reward group's grid, reusing each cell's view through a
 * ViewHolder kept in its tag. The reward type chooses which of three image loaders fills the icon,
 * and all three are given the shared placeholder options. No count is shown here; the cell shows
 * only the icon.
 */
package cn.velmeria.signin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.signin.model.SignInRewardInfo;

import common.ui.BaseListAdapter;

import gift.image.GiftImageLoader;

import java.util.List;

import privilege.imagecache.PrivilegeImageLoader;

import task.image.ImageUrlLoader;

public class RewardItemAdapter extends BaseListAdapter<SignInRewardInfo>{

    /**
     * Uses the same drawable as the placeholder while loading and on failure. It is built once per
     * adapter, and RewardConfigTableAdapter creates a new adapter on each row bind.
     */
    private ImageOptions mOptions;

    public RewardItemAdapter(Context context, List<SignInRewardInfo> list) {
        super(context, list);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        mOptions = builder.build();
    }

    private class ViewHolder {

        RecyclingImageView rewardItem;
        public ViewHolder(View view) {
            rewardItem = view.findViewById(R.id.reward_item);
        }
    }

    @Override
    public View getView(SignInRewardInfo data, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_sign_in_reward_gift, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An else-if chain, so at most one loader runs. Medal ids are passed as a string key, and
        // a type outside the three leaves the view unchanged.
        if (data.getType() == SignInRewardInfo.TYPE_MEDAL) {
            ImageUrlLoader.loadImage(String.valueOf(data.getRewardId()), holder.rewardItem, mOptions);
        } else if (data.getType() == SignInRewardInfo.TYPE_GIFT) {
            GiftImageLoader.loadGiftIcon(data.getRewardId(), holder.rewardItem, mOptions);
        } else if (data.getType() == SignInRewardInfo.TYPE_BUBBLE) {
            PrivilegeImageLoader.displayIcon(data.getRewardId(), holder.rewardItem, mOptions);
        }
        return convertView;
    }
}
