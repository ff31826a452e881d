/*
 * A count badge built on a text view: updateBadge picks text, size, padding, background and
 * visibility from a count, and setCount calls it with 12 sp text, default padding and the resource
 * background. Two flags shape the next update: textEnabled gates every text, size, background and
 * visibility change, and strokeEnabled picks which resource background is used. Both constructors
 * and reset run the same setup. That setup leaves text enabled and a count of zero, so the badge
 * starts hidden.
 */
package common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

public class RedDotCountView extends AppCompatTextView {
    /**
     * The last count given to updateBadge. It is stored even while text is disabled, so getCount
     * still reports it.
     */
    private int count;
    /**
     * 是否以描边为背景
     */
    private boolean strokeEnabled;

    /**
     * 是否显示文字提示
     */
    private boolean textEnabled;

    public RedDotCountView(Context context) {
        super(context);
        initView();
    }

    public RedDotCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        setAlpha(1f);
        setSingleLine(true);

        // 去掉文字上下内间距
        setIncludeFontPadding(false);
        setTextColor(Color.WHITE);

        // Text is enabled before the count is set because setCount does nothing visible while text
        // is disabled. Without this order, the zero count would not hide the badge.
        setTextEnabled(true);
        setCount(0);
    }

    public void reset(){
        initView();
    }

    /**
     * Turning text off blanks the label at once. Later updates still store the count and apply
     * padding, but they leave text, background and visibility as they are.
     */
    public void setTextEnabled(boolean textEnabled) {
        this.textEnabled = textEnabled;
        if (!this.textEnabled){
            setText("");
        }
    }

    /**
     * 设置红点提示是否使用描边背景
     *
     * @param strokeEnabled 是否为描边状态
     */
    public void setStrokeEnabled(boolean strokeEnabled){
        // Only updateBadge reads this flag, so the new background appears on the next setCount or
        // updateBadge call. reset does not clear it.
        this.strokeEnabled = strokeEnabled;
    }

    /**
     * 通过设置数量来决定红点view是否显示，如果数量>99，则显示图片，否则显示文本
     *
     */
    public void setCount(int count) {
        updateBadge(count, 12, -1, 0);
    }

    /**
     * 设置显示数量，文字大小，内部间距，背景颜色
     *
     * @param count   显示数量
     * @param textSize  显示数量的文字大小，单位：sp
     * @param padding 内部间距，单位：dp（传-1则为默认间距）
     * @param backgroundColor 背景底色（传0则为默认样式）
     */
    public void updateBadge(int count, int textSize, int padding, int backgroundColor) {
        // Padding and minimum width are applied before the text check, so they change even with
        // text disabled. Example: padding 3 gives 3 dp on every side and a 16 dp minimum width,
        // instead of the default 4 dp by 2 dp with a 19 dp minimum.
        if (padding == -1){
            setMinWidth(ViewHelper.dp2px(getContext(), 19));
            setPadding(ViewHelper.dp2px(getContext(), 4), ViewHelper.dp2px(getContext(), 2),
                    ViewHelper.dp2px(getContext(), 4), ViewHelper.dp2px(getContext(), 2));
        } else {
            setMinWidth(ViewHelper.dp2px(getContext(), 16));
            setPadding(ViewHelper.dp2px(getContext(), padding), ViewHelper.dp2px(getContext(), padding),
                    ViewHelper.dp2px(getContext(), padding), ViewHelper.dp2px(getContext(), padding));
        }
        GradientDrawable drawable = null;
        // A non-zero color builds a rounded shape with a 14 dp corner radius that replaces the
        // resource background. A color of 0 keeps the resource background.
        if (backgroundColor != 0){
            drawable = new GradientDrawable();
            drawable.setColor(backgroundColor);
            drawable.setCornerRadius(ViewHelper.dp2px(getContext(), 14));
        }
        this.count = count;
        if (textEnabled){
            // A count of zero or less hides the badge but still sets its text, size and
            // background. It returns before requestLayout.
            if (this.count <= 0){
                setText("0");
                setVisibility(View.GONE);
                setTextSize(textSize);
                if (drawable != null){
                    setBackground(drawable);
                } else {
                    setBackgroundResource(strokeEnabled ? R.drawable.common_red_dot_count_with_stroke : R.drawable.common_red_dot_count);
                }
                return;
            } else if (this.count > 99) {
                setText("");
                setVisibility(View.VISIBLE);
                setBackgroundResource(R.drawable.red_dot_more);
            } else {
                setText(String.valueOf(this.count));
                setTextSize(textSize);
                setVisibility(View.VISIBLE);
                if (drawable != null){
                    setBackground(drawable);
                } else {
                    setBackgroundResource(strokeEnabled ? R.drawable.common_red_dot_count_with_stroke : R.drawable.common_red_dot_count);
                }
                requestLayout();
            }
        }
    }

    public int getCount() {
        return count;
    }
}
