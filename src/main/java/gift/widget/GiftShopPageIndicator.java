/*
 * Gift shop category strip built on PageIndicatorImp, in which each tab is a plain title view.
 */
package gift.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import moment.widget.PageIndicatorImp;

/**
 * 礼品商店分类指示器
 */
public class GiftShopPageIndicator extends PageIndicatorImp {

    public GiftShopPageIndicator(Context context) {
        super(context);
    }

    public GiftShopPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tab is inflated without a parent. Its title id comes from torvedor.base.R, not the app's R.
     */
    @Override
    protected View createTabView(String text, Drawable drawable) {
        // Only the text is used; the drawable argument is not shown.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.item_gift_shop_page_indicator, null);
        TextView textView = (TextView) tabView.findViewById(torvedor.base.R.id.title);
        textView.setText(text);
        return tabView;
    }
}
