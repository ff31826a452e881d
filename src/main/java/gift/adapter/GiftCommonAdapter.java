/*
 * Binds GiftCount items into grid cells that show a round gift icon, an optional "X<count>" label
 * and a selected background. Callers fill getItems(), set showCount, selectedId and clickable,
 * then notify the adapter. bindGiftView reuses cell views through a ViewHolder and skips reloading
 * an icon already bound to the same gift id. Tapping a cell can play the gift's animation through
 * onGiftClicked.
 */
package gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chatroom.core.MemberGiftAnimationUI;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.ui.BaseListAdapter;

import gift.image.GiftImageLoader;
import gift.manager.GiftCache;
import gift.model.GiftCount;

import java.util.ArrayList;

/**
 * 礼物显示适配器
 */
public class GiftCommonAdapter extends BaseListAdapter {

    /**
     * When true, each cell shows "X" plus the count; when false, the count view is set to gone.
     */
    private boolean showCount;
    /*用以标识选中项，默认不选中*/
    private int selectedId = -1;
    /*点击礼物时是否播放礼物动画*/
    private boolean clickable = true;
    private ImageOptions imageOptions;


    /**
     * Starts with an empty list and a fully rounded image style that shows the flower placeholder
     * while loading and on failure.
     */
    public GiftCommonAdapter(Context context) {
        super(context, new ArrayList<>());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.flower_default);
        builder.showImageOnFail(R.drawable.flower_default);
        imageOptions = builder.build();
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public View getView(Object object, int position, View view, ViewGroup parent) {
        return bindGiftView((GiftCount) object, position, view, parent);
    }

    public View bindGiftView(GiftCount item, int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_common_gift_grid, null);
            holder = new ViewHolder();
            holder.background = view.findViewById(R.id.gift_bg);
            holder.icon = (RecyclingImageView) view.findViewById(R.id.gift_icon);
            holder.countText = (TextView) view.findViewById(R.id.gift_count);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A recycled view that already shows this gift id keeps its image instead of issuing
        // another load.
        if (holder.boundId != item.getGiftId()) {
            GiftImageLoader.loadGiftIcon(item.getGiftId(), holder.icon, imageOptions);
        }
        holder.boundId = item.getGiftId();

        if (showCount) {
            holder.countText.setText("X" + item.getCount());
            holder.countText.setVisibility(View.VISIBLE);
        } else {
            holder.countText.setVisibility(View.GONE);
        }

        // Compared against selectedId on every bind, so a change of selection only appears after
        // the adapter is notified.
        holder.background.setSelected(item.getGiftId() == selectedId);

        if (clickable) {
            view.setOnClickListener(view1 -> onGiftClicked(item, parent, view1));
        }

        return view;
    }

    /**
     * Maps the gift id to an animation id through GiftCache. The animation plays only when that id
     * is non-zero and the item's count is non-zero, so tapping a gift with count 0 does nothing.
     */
    private static void onGiftClicked(GiftCount item, ViewGroup parent, View view) {
        int animationId = GiftCache.getGiftIdByKey(item.getGiftId());
        if (animationId != 0 && item.getCount() != 0) {
            MemberGiftAnimationUI.showGiftAnimationById(parent.getContext(), animationId);
        }
    }

    private static class ViewHolder {
        View background;
        RecyclingImageView icon;
        TextView countText;
        int boundId;
    }
}
