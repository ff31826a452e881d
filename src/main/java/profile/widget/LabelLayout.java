/*
 * Lays out colored label chips in wrapped rows. The vertical LinearLayout holds horizontal
 * LinearLayout rows. setLabels clears the view, fetches the visitor labels for a flag, builds one
 * rounded TextView per label and passes each one to addLabelView. addLabelView measures the
 * current row and the new chip, and opens a new row when they would exceed maxWidth. maxWidth is
 * the screen width minus 44dp, and onSizeChanged fills it only if it is still 0. currentRow is the
 * shared cursor across these calls, and removeAllViews resets it to null. A tap on a chip hands
 * the LabelInfo stored in its tag to the listener.
 */
package profile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.access.ChannelInfo;

import java.util.List;

import profile.helper.LabelManager;
import profile.label2.LabelInfo;

public class LabelLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Spacing is read from the framework horizontalSpacing and verticalSpacing attributes, at
     * indexes 0 and 1.
     */
    private static final int[] SPACING_ATTRS = new int[]{
            android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing
    };

    private int maxWidth = 0;

    private int horizontalSpacing;

    private int verticalSpacing;

    /**
     * The row that receives new chips. Null means the next chip starts a new row.
     */
    private LinearLayout currentRow = null;

    private OnLabelClickListener listener;

    public LabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelLayout(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, SPACING_ATTRS);
        // When the attribute is absent, both spacings default to 13 pixels.
        this.horizontalSpacing = a.getDimensionPixelSize(0, 13);
        this.verticalSpacing = a.getDimensionPixelSize(1, 13);
        a.recycle();
        // Example, assuming dp2px scales by density 3: 44dp is 132 px, so a 1080 px screen gives a
        // maxWidth of 948.
        this.maxWidth = ChannelInfo.getScreenWidth() - ViewHelper.dp2px(context, 44.0f);
    }

    public void setLabels(int labelFlag) {
        setVisibility(VISIBLE);

        // This call goes through the override below, which also nulls currentRow, so the first
        // chip opens a fresh row.
        this.removeAllViews();
        this.requestLayout();

        List<LabelInfo> labelInfos = LabelManager.getVisitorLabels(labelFlag);
        // A null list leaves the layout visible but empty.
        if (labelInfos == null) {
            return;
        }

        for (int i = 0; i < labelInfos.size(); ++i) {
            LabelInfo labelInfo = labelInfos.get(i);
            if (labelInfo == null) {
                continue;
            }
            TextView labelView = new TextView(this.getContext());
            labelView.setSingleLine();
            ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(LabelManager.createCornerRadii(getContext(), 11.0f), null, null));
            drawable.getPaint().setColor(labelInfo.getBgColor());
            labelView.setText(labelInfo.getLabelName());
            labelView.setTextSize(12);
            labelView.setTextColor(Color.WHITE);
            labelView.setGravity(Gravity.CENTER);
            labelView.setMinWidth(ViewHelper.dp2px(getContext(), 45.0f));
            // Padding is given in raw pixels, not dp.
            labelView.setPadding(8, 5, 8, 5);
            labelView.setBackgroundDrawable(drawable);
            // The LabelInfo is stored as the tag so onClick can pass it back.
            labelView.setTag(labelInfo);
            labelView.setOnClickListener(this);
            this.addLabelView(labelView);
        }
        this.requestLayout();
    }

    public void addLabelView(View labelView) {
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Half the spacing on each side puts one full horizontalSpacing between neighbouring
        // chips.
        layoutParams.setMargins(horizontalSpacing / 2, 0, horizontalSpacing / 2, 0);
        labelView.setLayoutParams(layoutParams);

        if (currentRow == null) {
            addRow();
        }

        this.measureChild(currentRow, this.getMeasuredWidth(), this.getMeasuredHeight());
        // Example: with maxWidth 948, a row 800 wide, a chip 150 wide and spacing 13, the total is
        // 963, which is over 948, so the chip goes into a new row.
        ViewHelper.measureView(currentRow, labelView);
        // Start a new row when the label would not fit into the current one
        if (currentRow.getMeasuredWidth() + labelView.getMeasuredWidth() + horizontalSpacing > maxWidth) {
            AppLogger.d("bgslabelLayout:", "width=" + maxWidth + "-===== " + this.getWidth());
            addRow();
        }
        currentRow.addView(labelView);
    }


    private void addRow() {
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The bottom margin puts verticalSpacing between rows.
        layoutParams.setMargins(0, 0, 0, verticalSpacing);

        currentRow = new LinearLayout(getContext());
        currentRow.setLayoutParams(layoutParams);
        currentRow.setOrientation(HORIZONTAL);
        this.addView(currentRow);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view's own width is used only while maxWidth is still 0 and the new width is
        // positive.
        if (maxWidth == 0 && w > 0) {
            maxWidth = w;
            AppLogger.d("bgslabelLayout:", "onSizeChanged=" + maxWidth + "-===== " + getWidth());
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void removeAllViews() {
        super.removeAllViews();
        currentRow = null;
    }

    public interface OnLabelClickListener {
        void onLabelClick(LabelInfo labelInfo);
    }

    @Override
    public void onClick(View v) {
        // With no listener the tap is ignored. Otherwise the tag is cast back to LabelInfo.
        if (listener != null) {
            LabelInfo info = (LabelInfo) v.getTag();
            listener.onLabelClick(info);
        }
    }
}
