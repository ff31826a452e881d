/*
 * Row of gift shop tabs, one per GiftTarget, each with a name and a shop icon. The indicator is
 * its own adapter: setShops stores the list, and notifyDataSetChanged has TabIndicator rebuild the
 * tabs through getCount and getView. Selection callbacks from TabIndicator reach onTabSelected,
 * which hands the matching shop to the OnShopTabClickListener.
 */
package gift.widget;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.viewpagerindicator.TabIndicator;

import gift.image.GiftImageLoader;
import gift.model.GiftTarget;

import java.util.List;

/**
 * 商店分页鉴别器
 */
public class GiftShopTabIndicator extends TabIndicator implements TabIndicator.OnTabSelectedListener,
        TabIndicator.TabIndicatorAdapter {

    private List<GiftTarget>       shops;
    private OnShopTabClickListener clickListener;
    private ImageOptions           imageOptions;

    public GiftShopTabIndicator(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        // Registers itself both as the adapter and, through setOnTabReselectedListener, as the
        // listener whose onTabSelected forwards taps.
        super.setTabIndicatorAdapter(this);
        super.setOnTabReselectedListener(this);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        // Shop icons show flower_default while loading and on failure, without rounding.
        builder.showImageOnFail(R.drawable.flower_default);
        builder.showImageOnLoading(R.drawable.flower_default);
        imageOptions = builder.build();
    }

    public GiftTarget getSelectedShop() {
        // Returns null when no valid tab is selected, for example at index -1, or at an index left
        // over after setShops gave a shorter list; shops must be set before this is called.
        if (getSelectedTabIndex() < 0 || getSelectedTabIndex() >= shops.size()) return null;
        return shops.get(getSelectedTabIndex());
    }

    public void setShops(List<GiftTarget> shops) {
        this.shops = shops;
        refresh();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    // ========== 事件监听 ==========
    public void setOnClickShopTabListener(OnShopTabClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // ========== 接口实现 ==========
    @Override
    public View getView(int index) {
        // Every call inflates a new tab view; none is reused.
        final GiftTarget shop = shops.get(index);
        final View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_gift_shop_tab_indicator, null);
        TextView name = (TextView) convertView.findViewById(R.id.gift_shop_name);
        name.setText(shop.getName());
        final RecyclingImageView icon = (RecyclingImageView) convertView.findViewById(R.id.gift_shop_icon);
        GiftImageLoader.loadShopIcon(shop.getId(), icon, imageOptions);

        convertView.setSelected(false);
        // Zero width with weight 1 makes the tabs share the row equally, so four shops each get a
        // quarter of it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;
        convertView.setLayoutParams(layoutParams);


        // Runs after every layout pass of the tree and is never removed, so the marker width and
        // the icon tint follow the tab's size and selected state.
        convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View selected = convertView.findViewById(R.id.gift_shop_selected);
                View layout = convertView.findViewById(R.id.gift_shop_tab_layout);
                if (selected.getWidth() != layout.getWidth()) {
                    // Stretches the selected marker to the width of the tab layout.
                    selected.getLayoutParams().width = layout.getWidth();
                    selected.requestLayout();
                }

                Drawable drawable = icon.getDrawable();
                if (drawable != null) {
                    if (convertView.isSelected()) {
                        drawable.setColorFilter(null);
                    } else {
                        // With a multiply of 0 and an add of 0xBEBEBE, each pixel's RGB becomes
                        // that light grey, so unselected icons show as flat grey shapes that keep
                        // their alpha.
                        drawable.setColorFilter(new LightingColorFilter(0, 0xBEBEBE));
                    }
                }
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        // Zero before setShops, so no tabs are built.
        return shops != null ? shops.size() : 0;
    }

    @Override
    public void onTabSelected(View tab, int index, boolean isInit) {
        // The index is used on shops directly, so it must fall within the list TabIndicator built
        // the tabs from.
        if (clickListener != null) clickListener.onShopTabClick(tab, shops.get(index), isInit);
    }

    public interface OnShopTabClickListener {
        public void onShopTabClick(View tab, GiftTarget shop, boolean isInit);
    }
}
