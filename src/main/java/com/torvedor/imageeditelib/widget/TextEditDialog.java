/*
 * A full-screen dialog for entering up to 100 characters of styled text, either new or loaded from
 * a JsonParams passed to setTextData before the dialog starts. The color group and the
 * fill-background button both lead to applySpans. It rebuilds a SpannableString from the plain
 * EditText text and writes foreground and background color spans over its whole length. It then
 * stores the result, the color and the fill flag back into textData. Done passes textData to the
 * OnTextDoneListener when the text is non-empty, and cancel only dismisses. textData is read in
 * onStart, so it must be set before the dialog shows; otherwise resetText creates a new one.
 */
package com.torvedor.imageeditelib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.torvedor.imageeditelib.R;
import com.torvedor.imageeditelib.core.text.JsonParams;

/**
 * 图片编辑文本输入对话框类
 */

public class TextEditDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ImageView backgroundButton;
    private EditText editText;
    private Context context;
    /**
     * Model being edited. It is non-null from onStart on, and it is kept after dismiss, so a later
     * show reloads it unless clearText or setTextData replaces it.
     */
    private JsonParams textData;
    private SpannableString spannable;
    private ForegroundColorSpan foregroundSpan;
    private BackgroundColorSpan backgroundSpan;
    private IMGColorGroup colorGroup;
    /**
     * Radio button id of the chosen color, used by applySpans to swap white text for gray when the
     * background is filled.
     */
    private int checkedId;
    private OnTextDoneListener listener;

    /**
     * Color stored in textData when the background is not filled, in place of the chosen color.
     */
    private final int noColor = -1001;

    public interface OnTextDoneListener {
        void onTextDone(JsonParams text);
    }

    public TextEditDialog(Context context, OnTextDoneListener listener) {
        super(context, R.style.ImageTextDialog);
        // The layout is inflated here in the constructor, while the views inside it are looked up
        // in onCreate.
        setContentView(R.layout.image_text_dialog);
        this.listener = listener;
        Window window = getWindow();
        this.context = context;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorGroup = (IMGColorGroup) findViewById(R.id.cg_colors);
        colorGroup.setOnCheckedChangeListener(this);
        editText = (EditText) findViewById(R.id.et_text);
        // Caps input at 100 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        backgroundButton = (ImageView) findViewById(R.id.fill_bg);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // For existing text, the dialog shows its spannable with the cursor at the end and selects
        // its color in the group; otherwise it starts from an empty white-on-transparent model.
        if (textData != null) {
            spannable = textData.getText();
            editText.setText(spannable);
            editText.setSelection(spannable.length());
            syncColorGroup();
        } else {
            resetText();
        }
        // Safe after either branch, since resetText leaves textData non-null.
        updateBackgroundIcon();
    }

    private void updateBackgroundIcon() {
        if (textData.isFillBackground()) {
            backgroundButton.setImageResource(R.mipmap.image_textbg_on);
        } else {
            backgroundButton.setImageResource(R.mipmap.image_ic_text);
        }
    }

    /**
     * 同步颜色组件
     */
    private void syncColorGroup() {
        colorGroup.setCheckColor(textData.getColor());
    }

    /**
     * 设置TextData
     */
    public void setTextData(JsonParams textData) {
        this.textData = textData;
    }

    public void resetText() {
        spannable = new SpannableString("");
        editText.setText("");
        foregroundSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.image_color_white));
        // The spans start on an empty string and cover 0 to 0; with SPAN_EXCLUSIVE_INCLUSIVE they
        // grow over text added at their end.
        spannable.setSpan(foregroundSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        backgroundSpan = new BackgroundColorSpan(Color.TRANSPARENT);
        spannable.setSpan(backgroundSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // A fresh model replaces any previous one, with no fill, white color and the empty
        // spannable.
        textData = new JsonParams();
        textData.setText(spannable);
        textData.setFillBackground(false);
        textData.setColor(getContext().getResources().getColor(R.color.image_color_white));
        editText.setSelection(spannable.length());
    }


    /**
     * 改变背景
     */
    private void toggleBackground() {
        syncBackgroundState();
        applySpans();
    }

    /**
     * 应用到spans
     */
    private void applySpans() {
        if (spannable != null) {
            spannable = null;
        }
        // Rebuilt from the plain string, so any spans previously on the EditText are dropped and
        // only the two below apply.
        spannable = new SpannableString(editText.getText().toString());
        // When filled, the text is white (or gray if white is picked) on the picked color, and the
        // picked color is stored. When not filled, the text is in the picked color on transparent,
        // and noColor is stored.
        if (textData.isFillBackground()) {
            if (R.id.cr_white == checkedId) {
                // 白色在背景时使用灰色表示
                foregroundSpan = new ForegroundColorSpan(Color.GRAY);
                backgroundSpan = new BackgroundColorSpan(colorGroup.getCheckColor());
            } else {
                foregroundSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.image_color_white));
                backgroundSpan = new BackgroundColorSpan(colorGroup.getCheckColor());
            }
            textData.setColor(colorGroup.getCheckColor());
        } else {
            foregroundSpan = new ForegroundColorSpan(colorGroup.getCheckColor());
            backgroundSpan = new BackgroundColorSpan(Color.TRANSPARENT);
            textData.setColor(noColor);
        }
        // Both spans cover the whole text, and with SPAN_EXCLUSIVE_INCLUSIVE, characters typed at
        // the end after setText take the same colors.
        spannable.setSpan(foregroundSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(backgroundSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        editText.setText(spannable);
        textData.setText(spannable);
        editText.setSelection(spannable.length());
    }

    /**
     * 同步背景状态
     */
    @SuppressWarnings("deprecation")
    private void syncBackgroundState() {
        // Records the current color choice so applySpans can test for white.
        checkedId = colorGroup.getCheckedRadioButtonId();
        // Toggles by comparing the button's current image with the unfilled icon. If they differ,
        // fill was on and is turned off; if they match, fill is turned on. The icon therefore
        // holds the toggle state, kept in step with textData's flag.
        if (!backgroundButton.getDrawable().getCurrent().getConstantState()
                .equals(ContextCompat.getDrawable(getContext(), R.mipmap.image_ic_text)
                        .getConstantState())) {
            textData.setFillBackground(false);
            backgroundButton.setImageResource(R.mipmap.image_ic_text);
        } else {
            textData.setFillBackground(true);
            backgroundButton.setImageResource(R.mipmap.image_textbg_on);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_done) {//输入完成
            submitText();
        } else if (id == R.id.tv_cancel) {//输入取消
            dismiss();
        } else if (id == R.id.fill_bg) {//背景属性
            toggleBackground();
        }
    }

    /**
     * 文本输入
     */
    private void submitText() {
        // Read before applySpans, which resets the EditText to the same characters, so the empty
        // check is unaffected.
        String text = editText.getText().toString();
        applySpans();
        // With empty text or no listener, nothing is reported, yet the dialog still closes.
        if (!TextUtils.isEmpty(text) && null != listener) {
            listener.onTextDone(textData);
        }
        dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int chooseId) {
        // Stored before applySpans, which reads it for the white case.
        checkedId = chooseId;
        editText.setTextColor(colorGroup.getCheckColor());
        applySpans();
    }

    public void clearText() {
        resetText();
    }
}
