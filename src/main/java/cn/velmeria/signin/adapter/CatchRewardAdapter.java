/*
 * Shows each reward in a list as a row with the reward's icon and an "x" count label. getView
 * reuses rows through a ViewHolder kept in the view's tag. It picks one of three image loaders by
 * the reward's type and then sets the count text. Medal icons are loaded with the reward id turned
 * into a string, and gift icons are loaded without the shared placeholder options.
 */
package cn.velmeria.signin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.signin.model.SignInRewardInfo;

import common.ui.BaseListAdapter;

import gift.image.GiftImageLoader;

import java.util.List;

import privilege.imagecache.PrivilegeImageLoader;

import task.image.ImageUrlLoader;

public class CatchRewardAdapter extends BaseListAdapter<SignInRewardInfo>{

    /**
     * Built once in the constructor, with the same placeholder drawable for both the loading and
     * the failed state. Only the medal and bubble loads use it.
     */
    private ImageOptions mOptions;

    public CatchRewardAdapter(Context context, List<SignInRewardInfo> list) {
        super(context, list);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        mOptions = builder.build();
    }

    private class ViewHolder {

        private RecyclingImageView rewardItem;
        private TextView rewardNum;

        public ViewHolder(View view) {
            rewardItem = (RecyclingImageView) view.findViewById(R.id.reward_item);
            // The count label's id comes from a different R class than the layout's other view
            // ids.
            rewardNum = (TextView) view.findViewById(torvedor.base.R.id.text);
        }
    }

    @Override
    public View getView(SignInRewardInfo data, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_catch_reward, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The three type checks are separate ifs, so at most one of them matches. A type that
        // matches none leaves the image view as it was.
        if (data.getType() == SignInRewardInfo.TYPE_MEDAL) {
            ImageUrlLoader.loadImage(String.valueOf(data.getRewardId()), holder.rewardItem, mOptions);
        }
        if (data.getType() == SignInRewardInfo.TYPE_GIFT) {
            GiftImageLoader.loadGiftIcon(data.getRewardId(), holder.rewardItem);
        }
        if (data.getType() == SignInRewardInfo.TYPE_BUBBLE) {
            PrivilegeImageLoader.displayIcon(data.getRewardId(), holder.rewardItem, mOptions);
        }
        // For example, a reward count of 3 shows "x3".
        holder.rewardNum.setText("x" + String.valueOf(data.getRewardCount()));
        return convertView;
    }
}
