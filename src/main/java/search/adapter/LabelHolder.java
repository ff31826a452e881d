/*
 * Wraps a label row view: it finds the label TextView and gives it a white rounded-corner
 * background with a 16dp radius, sized through the application context, so each label looks the
 * same.
 */
package search.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;

public class LabelHolder {
    public TextView label;

    public LabelHolder(View view) {
        label = (TextView) view.findViewById(R.id.label_text);
        int radius = ViewHelper.dp2px(AppUtils.getContext(), 16);
        Drawable colorDrawable = ShapeDrawableUtils.getRoundCornerDrawable(Color.WHITE, radius);
        label.setBackground(colorDrawable);
    }
}
