/*
 * A text view that keeps its normal measured width but replaces the measured height with its own
 * estimate. The text's pixel width is divided by the available line width and rounded up, with one
 * line added per newline. That line count times the font's line height, plus compound padding and
 * 10 extra pixels, becomes the height.
 */
package moment.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MTextView extends android.support.v7.widget.AppCompatTextView {
    private Context context;

    public MTextView(Context context) {
        super(context);
        this.context = context;
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Holds the height spec's mode, not a size; measureTextHeight picks its line width by it.
        int height = MeasureSpec.getMode(heightMeasureSpec);
        // Until a text layout exists, the normal measurement stands.
        if (getLayout() != null) {
            int width = getMeasuredWidth();
            int textHeight = (int) Math.ceil(measureTextHeight(getText().toString(), height)) + getCompoundPaddingTop() + getCompoundPaddingBottom()+10;
            setMeasuredDimension(width, textHeight);
        }
    }

    private float measureTextHeight(String content, int height) {
        int lines;
        float width = getMeasuredWidth();//control width
        float displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The parent must be a LinearLayout, since the cast fails for any other parent.
        float paddingLeft = ((LinearLayout) this.getParent()).getPaddingLeft();//linearlayout's paddingleft
        float paddingRight = ((LinearLayout) this.getParent()).getPaddingRight();//linearlayout's paddingright
        int nextline = 0;
        // String.split drops trailing empty parts, so a final newline adds nothing: "a\nb" counts
        // one extra line, "a\n" none.
        if (content.contains("\n")) {
            String[] strs = content.split("\n");
            nextline = strs.length-1;// /n对控制高度的影响
        }
        // In UNSPECIFIED mode, as with measure(0, 0), the measured width is no usable line width.
        // The screen width less this view's and the parent's horizontal padding is used instead.
        if (height == MeasureSpec.UNSPECIFIED) {
            lines = (int) Math.ceil(getPaint().measureText(content) / (displayWidth - getPaddingLeft() - paddingLeft - paddingRight - getPaddingRight()));
        } else {
            // Example: text 900 pixels wide on 400-pixel lines gives ceil(2.25) = 3 lines; with
            // one newline, the height covers 4 lines.
            lines = (int) Math.ceil(getPaint().measureText(content) / (width - getPaddingLeft() - getPaddingRight()));
        }

        // Descent minus ascent is the height of one line without extra spacing.
        float lineHeight = getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent;//height of per line
        float textHeight = lineHeight * (lines+nextline);//height of all
        return textHeight;
    }
}
