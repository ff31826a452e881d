/*
 * A horizontal row of at most two label chips. init inflates item_label_in_moment twice and adds
 * each label TextView. setData hides both chips, then shows the first min(2, size) labels. Each
 * shown chip has its text and border in the label's colour over a white fill.
 */
package moment.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.List;

import profile.helper.LabelManager;
import profile.label2.LabelInfo;

/**
 * 最多2个标签布局
 */

public class MomentLableLayout extends LinearLayout {
    public MomentLableLayout(Context context) {
        this(context, null);
    }

    public MomentLableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentLableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        // One params object, with a 6dp right margin between chips, is shared by both inflated
        // views.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = ViewHelper.dp2px(getContext(), 6);
        for (int i = 0; i < 2; i++) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_label_in_moment, null);
            convertView.setLayoutParams(params);
            TextView textView = (TextView) convertView.findViewById(R.id.label);
            addView(textView);
        }
    }

    /**
     * A null list leaves both chips hidden.
     */
    public void setData(List<LabelInfo> labelList) {
        hideChildren();
        if (labelList != null) {
            int size = Math.min(2, labelList.size());
            for (int i = 0; i < size; i++) {
                LabelInfo label = labelList.get(i);
                // The bottom layer is filled with the label colour and the top layer with white,
                // both using radii built from the argument 8.
                ShapeDrawable bottomShapeDrawable = new ShapeDrawable(new RoundRectShape(LabelManager.createCornerRadii(getContext(), 8), null, null));
                bottomShapeDrawable.getPaint().setColor(label.getBgColor());
                ShapeDrawable topShapeDrawable = new ShapeDrawable(new RoundRectShape(LabelManager.createCornerRadii(getContext(), 8), null, null));
                topShapeDrawable.getPaint().setColor(getContext().getResources().getColor(R.color.white));

                Drawable[] layers = new Drawable[2];
                layers[0] = bottomShapeDrawable;
                layers[1] = topShapeDrawable;
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                int inset = ViewHelper.dp2px(getContext(), 1f);
                // Insetting the white layer by 1dp on every side leaves a 1dp ring of the label
                // colour, which looks like a border.
                layerDrawable.setLayerInset(1, inset, inset, inset, inset);

                TextView textView = (TextView) getChildAt(i);
                textView.setVisibility(VISIBLE);
                // Two spaces on each side of the name add horizontal padding inside the chip.
                textView.setText(String.format("  %s  ", label.getLabelName()));
                textView.setTextColor(label.getBgColor());
                textView.setBackgroundDrawable(layerDrawable);
            }
        }
    }

    private void hideChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }
}
