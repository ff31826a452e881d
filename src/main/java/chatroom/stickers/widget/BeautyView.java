/*
 * A checkable RelativeLayout that shows either an icon (when "none" is set) or a centred text
 * label, configured from the BeautyView styleable attributes. The checked state is mirrored into
 * the view's selected state, and the single child duplicates parent state, so selectors on the
 * child follow the check. performClick toggles before dispatching to the click listener, so
 * listeners read the new state.
 */
package chatroom.stickers.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.pengpeng.R;

public class BeautyView extends RelativeLayout implements Checkable {

    private boolean        checked    = false;
    private boolean        none       = false;
    private String         text       = "";
    private int            textSize   = 17;

    private ColorStateList textColor;
    private Drawable       icon;

    TextView textView;

    public BeautyView(Context context) {
        this(context, null);
    }

    public BeautyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BeautyView);
        // Attributes are read by their index in the styleable array (0–5), so reordering the
        // declared attributes changes which value lands in which field.
        none = typedArray.getBoolean(2, none);
        checked = typedArray.getBoolean(1, checked);
        // getString returns null when the attribute is absent, replacing the "" default.
        text = typedArray.getString(3);
        textColor = typedArray.getColorStateList(4);
        textSize = typedArray.getInt(5, textSize);
        icon = typedArray.getDrawable(0);
        typedArray.recycle();
        // Must run after the attributes are read, because initView chooses the child and its
        // styling from none, text, icon and the text settings.
        initView(context);
    }

    private void initView(Context context) {
        setClickable(true);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        // Only one child is ever built; with none set, textView stays null.
        if (none) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            // Lets the pressed and selected states of this layout reach the child's drawable.
            iconView.setDuplicateParentStateEnabled(true);
            addView(iconView, params);
        } else {
            textView = new TextView(context);
            textView.setDuplicateParentStateEnabled(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            textView.setTextColor(textColor);
            textView.setGravity(Gravity.CENTER);
            textView.setText(text);
            addView(textView, params);
        }

        // checked already holds the attribute value, so the selected and drawable state are
        // synced directly here.
        setSelected(checked);
        refreshDrawableState();

    }

    /**
     * Only stores the flag; the child was fixed in initView, so calling this later does not swap
     * icon and text.
     */
    public void setNone(boolean none) {
        this.none = none;
    }

    public void setText(String text){
        // Stores the value only; the existing textView keeps its old text.
        this.text = text;
    }

    @Override
    public void setChecked(boolean checked) {
        // Does nothing when the state is unchanged, so repeated calls cause no extra drawable
        // refresh.
        if (this.checked != checked) {
            this.checked = checked;
            setSelected(this.checked);
            refreshDrawableState();
        }

    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public boolean performClick() {
        // Toggles first so the click listener reads the updated isChecked.
        toggle();

        final boolean handled = super.performClick();
        if (!handled) {
            // View only makes a sound effect if the onClickListener was
            // called, so we'll need to make one here instead.
            playSoundEffect(SoundEffectConstants.CLICK);
        }

        return handled;
    }
}
