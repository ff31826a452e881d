/*
 * Row of ImageView dots; setCurrentItem first marks every child unselected and then marks one
 * child selected.
 */
package common.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;

/**
 * 轮播指示器
 */
public class BannerIndicator extends LinearLayout {

    public BannerIndicator(Context context) {
        super(context);
    }

    public void setCurrentItem(int currentItem) {
        for(int i = 0;i < getChildCount();i ++) {
            ImageView imageView = (ImageView)getChildAt(i);
            imageView.setImageResource(R.drawable.banner_indicator_unselected);
        }
        // An out-of-range index makes getChildAt return null, which leaves every dot unselected.
        ImageView current = (ImageView)getChildAt(currentItem);
        if (current != null) {
            current.setImageResource(R.drawable.banner_indicator_selected);
        }
    }
}
