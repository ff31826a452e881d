/*
 * An image view that shows a fixed red-dot drawable, set from both constructors so it appears
 * whether it is made in code or inflated from a layout.
 */
package common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cn.jiubanapp.android.R;

/**
 * 自定义提醒红点（非数量类型）
 */

public class RedDotView extends AppCompatImageView {


    public RedDotView(Context context) {
        super(context);
        applyRedDotImage();
    }

    public RedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRedDotImage();
    }

    private void applyRedDotImage(){
        setImageResource(R.drawable.common_red_dot);
    }
}
