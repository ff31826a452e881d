/*
 * A text badge reading NEW in 10 sp white text over a fixed drawable background, with 6 dp
 * horizontal padding and no vertical padding. It has only the context constructor, so a layout
 * cannot inflate it.
 */
package common.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

/**
 * NEW字样的红点
 */
@Deprecated
public class RedNewView extends AppCompatTextView {


    public RedNewView(Context context) {
        super(context);
        applyNewStyle();
    }

    private void applyNewStyle(){
        setText("NEW");
        setTextSize(10);
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.common_red_new);
        setPadding(ViewHelper.dp2px(getContext(), 6), 0, ViewHelper.dp2px(getContext(), 6), 0);
    }


}
