/*
 * Text field that shows a clear icon as its right compound drawable whenever it holds text, and
 * hides it on focus loss. Construction installs its own touch and focus listeners and a text
 * watcher through super. Callers' listeners are kept in fields and called after the internal
 * handling. Releasing a touch over the icon area empties the field. Paste is intercepted so
 * clipboard text is run through ParseIOSEmoji before it is spliced in at the selection.
 */
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

/**
 * 带有清除按钮的编辑框.
 */
public class ClearableEditText extends EditText {

    /**
     * 清除按钮（非选中）.
     */
    private Drawable   mClearIconNormal;

    /**
     * 清除按钮（选中).
     */
    private Drawable   mClearIconPressed;

    /**
     * Caller's listener, stored by the overridden setter and called after the internal focus
     * handling.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener;

    private View.OnTouchListener mOnTouchListener;

    private boolean mIsSmall;

    public ClearableEditText(final Context context) {
        super(context);
        initView();
    }

    public ClearableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Returns early in the layout editor, so no icons, listeners or watcher are set up there.
        if (this.isInEditMode()) return;

        if (mClearIconNormal == null) {
            mClearIconNormal = getResources().getDrawable(R.drawable.clearable_edittext_clear_btn_normal);
        }

        if (mClearIconPressed == null) {
            mClearIconPressed = getResources().getDrawable(R.drawable.clearable_edittext_clear_btn_press);
        }

        // Set icon
        setCompoundDrawables(getCompoundDrawables()[0], null, mClearIconNormal, null);
        // The icon gets its intrinsic size as bounds, because setCompoundDrawables draws each
        // drawable with the bounds it already has. It is then hidden until focus and text make it
        // visible.
        if (getCompoundDrawables()[2] != null) {
            getCompoundDrawables()[2].setBounds(0, 0, mClearIconNormal.getIntrinsicWidth(), mClearIconNormal.getIntrinsicHeight());
        }
        setClearIconVisibility(false);

        // super is used because the overridden setters below only store callers' listeners;
        // calling super keeps these internal listeners installed.
        super.setOnTouchListener(new OnTouchListenerImpl());
        super.setOnFocusChangeListener(new OnFocusChangedListenerImpl());
        addTextChangedListener(new TextWatcherImpl());
    }

    /**
     * 设置文本框图片的大小
     */
    public void setSmallIcon(boolean isSmall) {
        this.mIsSmall = isSmall;
        // Both icons are swapped and the right slot is refilled with the new normal icon, even if
        // the field is empty. Visibility is corrected on the next focus or text change.
        if (this.mIsSmall) {
            mClearIconNormal = getResources().getDrawable(R.drawable.clearable_edittext_clear_btn_small_normal);
            mClearIconPressed = getResources().getDrawable(R.drawable.clearable_edittext_clear_btn_small_press);
            Drawable leftIcon = getCompoundDrawables()[0];
            setCompoundDrawables(leftIcon, null, mClearIconNormal, null);

            setCompoundDrawables(leftIcon, null, mClearIconNormal, null);
            // Freshly loaded drawables have no bounds, so the new icon is sized here or it would
            // not be drawn.
            getCompoundDrawables()[2].setBounds(0, 0, mClearIconNormal.getIntrinsicWidth(), mClearIconNormal.getIntrinsicHeight());

        } else {
            mClearIconNormal = getResources().getDrawable(R.drawable.clearable_edittext_clear_btn_normal);
            mClearIconPressed = getResources().getDrawable(R.drawable.clearable_edittext_clear_btn_press);
            Drawable leftIcon = getCompoundDrawables()[0];
            setCompoundDrawables(leftIcon, null, mClearIconNormal, null);

            setCompoundDrawables(leftIcon, null, mClearIconNormal, null);
            getCompoundDrawables()[2].setBounds(0, 0, mClearIconNormal.getIntrinsicWidth(), mClearIconNormal.getIntrinsicHeight());
        }
    }

    @Override
    public void setOnFocusChangeListener(final View.OnFocusChangeListener onFocusChangeListener) {
        this.mOnFocusChangeListener = onFocusChangeListener;
    }

    @Override
    public void setOnTouchListener(final View.OnTouchListener onTouchListener) {
        this.mOnTouchListener = onTouchListener;
    }

    @Override
    public boolean onTextContextMenuItem(final int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // A null clipboard text is replaced with an empty string so the toString() call below
            // always has text.
            if (clipboardManager.getText() == null) clipboardManager.setText("");

            SpannableStringBuilder pasteText = ParseIOSEmoji.getContainFaceString(getContext(), clipboardManager.getText().toString(), ParseIOSEmoji.EmojiType.BIG);
            SpannableStringBuilder editText = new SpannableStringBuilder();
            String content = getText().toString();
            int start = getSelectionStart();
            int end = getSelectionEnd();
            int selectionLength = pasteText.length();

            // If the cursor is before the end, the text becomes prefix + paste + the part after
            // the selection. For example, "abcd" with selection 1..3 and paste "X" gives "aXd".
            // Otherwise the paste is appended to the whole text.
            if (content.length() > start) {
                editText.append(getText().subSequence(0, start));
                editText.append(pasteText);
                if (content.length() > end) editText.append(getText().subSequence(end, getText().length()));
                setText(editText);
            } else {
                pasteText.insert(0, getText());
                setText(pasteText);
            }
            // The cursor goes after the pasted text: 1 + 1 = 2 in the example above. It is clamped
            // to the text length.
            int index = start + selectionLength;
            setSelection(index > getText().length() ? getText().length() : index);
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * 设置清除按钮的显示和隐藏.
     *
     * @param visible true或false.
     */
    public void setClearIconVisibility(final boolean visible) {
        // Hiding removes the right drawable entirely. The touch handler relies on that null to
        // tell whether the icon is shown.
        Drawable clearIcon = visible ? mClearIconNormal : null;
        setCompoundDrawables(getCompoundDrawables()[0], null, clearIcon, null);
    }

    private class OnTouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            if (getCompoundDrawables()[2] != null) {
                // With a width of 300, right padding of 10 and an icon 40 wide, touches with x
                // above 250 count as hits on the icon.
                int rightBound = getWidth() - getPaddingRight() - mClearIconNormal.getIntrinsicWidth();
                boolean isInnerWidth = (event.getX() > rightBound);
                if (isInnerWidth) {
                    int action = event.getAction();
                    // The text is cleared only on UP. DOWN, MOVE and CANCEL over the icon are
                    // still consumed, so the caller's listener never sees touches on the icon.
                    if (action == MotionEvent.ACTION_UP) {
                        Drawable leftIcon = getCompoundDrawables()[0];
                        // The normal icon is put back before clearing. The text watcher then hides
                        // it once the text becomes empty.
                        setCompoundDrawables(leftIcon, null, mClearIconNormal, null);
                        setText("");
                    }
                    return true;
                } else {
                    // Touches outside the icon area open the soft keyboard, then fall through to
                    // the caller's listener.
                    ActivityHelper.showSoftInput(getContext(), ClearableEditText.this);
                }
            } else {
                ActivityHelper.showSoftInput(getContext(), ClearableEditText.this);
            }
            if (mOnTouchListener != null) return mOnTouchListener.onTouch(v, event);
            return false;
        }

    }

    private class OnFocusChangedListenerImpl implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            if (hasFocus) {
                // While focused, the icon shows only if there is text. On focus loss it is always
                // hidden.
                setClearIconVisibility(! TextUtils.isEmpty(getText()));
            } else {
                setClearIconVisibility(false);
            }
            if (mOnFocusChangeListener != null) mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }

    }

    private class TextWatcherImpl extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(final Editable s) {
            // No focus check is made here, so any text change shows the icon whenever text is
            // present.
            setClearIconVisibility(! TextUtils.isEmpty(getText()));
        }

    }

}
