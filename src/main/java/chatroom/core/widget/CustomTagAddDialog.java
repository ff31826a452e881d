/*
 * Shows a button dialog with one text field for entering a custom profile tag. initViewElements
 * builds the field, binds a length limiter and a character filter, adds OK and Cancel buttons, and
 * toggles the soft keyboard for the focused field. Each edit is cleaned as it happens. On OK the
 * text is checked for emptiness, emoji and a clash with LabelManager's selected labels before the
 * dialog and field go to the PositionListener. The limiter is unbound when the dialog leaves the
 * window.
 */
package chatroom.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.widget.TorvedorButtonDialogBase;

import home.support.TextWatcherBinder;
import profile.helper.LabelManager;

import java.util.regex.Pattern;

public class CustomTagAddDialog extends TorvedorButtonDialogBase implements View.OnClickListener {

    /**
     * Length passed to the TextWatcherBinder. It is read again each time the watcher rebinds
     * itself, so a value set after initViewElements applies from the next filtered edit.
     */
    private int maxLength = 5;
    private EditText inputEditText;
    private TextView positiveButton;
    private TextView negativeButton;
    private PositionListener positionListener;
    private TextWatcherBinder textLimiter;

    public CustomTagAddDialog(Context context) {
        super(context, R.style.WerewolfDialogStyle);
    }

    @Override
    protected void initPreView() {
        super.initPreView();
    }

    @Override
    public void setTitle(int title) {
        setDialogTitle(mContext.getString(title));
    }

    /**
     * Has effect only once initViewElements has created the field; before that the call is
     * silently ignored.
     */
    public void setHintRes(int resId) {
        if (inputEditText != null) {
            inputEditText.setHint(getContext().getString(resId));
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    protected void initViewElements() {
        // Replaces any value given to setMaxLength before this point, so the first binding uses 4.
        maxLength = 4;
        inputEditText = addMessgeEditText(InputType.TYPE_CLASS_TEXT, 0, 0, 0, 0);
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textLimiter = new TextWatcherBinder();
        textLimiter.bindInputWithCallback(inputEditText, maxLength, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String input = inputEditText.getText().toString();
                // Keeps only ASCII letters, digits and CJK ideographs in the range U+4E00 to
                // U+9FA5; for example "ab c!" becomes "abc" and triggers the rewrite below.
                String text = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5]").matcher(input).replaceAll("").trim();
                if (!input.equals(text)) {
                    // Unbinding before setText keeps the rewrite from re-entering this watcher,
                    // and the same callback is rebound afterwards. The cursor is moved to the end
                    // because setText would otherwise reset it.
                    textLimiter.unbind(inputEditText);
                    inputEditText.setText(text);
                    inputEditText.setSelection(text.length());
                    AppUtils.showToast(R.string.profile_my_custom_label_text_type);
                    textLimiter.bindInputWithCallback(inputEditText, maxLength, null, this);
                }
            }
        });
        positiveButton = setPositionButton(mContext.getString(R.string.common_ok), this);
        negativeButton = setNegativeButton(mContext.getString(R.string.common_cancel), this);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(positiveButton)) {
            String input = inputEditText.getText().toString();
            // Empty input is ignored with no message, and the dialog stays open.
            if (TextUtils.isEmpty(input)) {

                return;
            }
            if (TextHelper.isContainsEmoji(input)) {
                AppUtils.showToast(R.string.profile_my_custom_label_emoji);
                return;
            }
            if (LabelManager.containsSelectedLabel(input)) {
                AppUtils.showToast(R.string.profile_my_custom_label_exist);
                return;
            }
            // Confirming does not dismiss the dialog here; the listener receives both the dialog
            // and the field and decides what follows.
            if (this.positionListener != null) {
                this.positionListener.onPositionListener(this, inputEditText);
            }
        } else if (view.equals(negativeButton)) {
            dismiss();
        }
    }

    public void setOnPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }

    public interface PositionListener {
        void onPositionListener(Dialog dialog, EditText inputEditText);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (textLimiter != null) {
            textLimiter.unbind(inputEditText);
        }
    }
}
