/*
 * Search bar at the top of the search screens: a text field with optional back and cancel buttons.
 * Text changes go to a replaceable watcher, and the keyboard's search action checks the keyword
 * and reports it to a listener. Pre-IME key events go to another listener. Setters let the host
 * choose button visibility, hint, click handlers and padding.
 */
package search.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.ClearableEditText;

import common.header.StatusBarUtils;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import search.loader.SearchHelper;

public class SearchHeaderView extends LinearLayout{
    private LinearLayout rootLayout;
    private ImageButton backButton;
    private TextView cancelButton;
    private ClearableEditText editText;

    private TextWatcher textWatcher;
    /**
     * Notified from onEditorAction; while null, searches are neither reported nor saved to
     * history.
     */
    private OnSearchListener searchListener;

    public SearchHeaderView(Context context) {
        super(context);

        init(context);
    }

    public SearchHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context);
    }

    /**
     * Public, but both constructors already call it; calling it again inflates the layout into
     * this view a second time.
     */
    public void init(Context context) {
        inflate(context, R.layout.view_search_header, this);
        StatusBarUtils.applyStatusBarPadding((FrameLayout) findViewById(R.id.v5_common_header));

        rootLayout = (LinearLayout) findViewById(R.id.ll_search_root);
        backButton = (ImageButton) findViewById(R.id.search_back);
        cancelButton = (TextView) findViewById(R.id.search_cancel);

        editText = (ClearableEditText) findViewById(R.id.search_edit_text);
        // Input is limited by MaxLengthFilter(20), and the binder is given the same limit of 20.
        editText.setFilters(new InputFilter[]{new MaxLengthFilter(20)});
        // The inner watcher forwards to the textWatcher field, so setTextWatcher can be called
        // later or swapped at any time; while the field is null, the events are dropped.
        new TextWatcherBinder().bindInputWithCallback(editText, 20, null, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
            }
        });
        editText.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * 处理软键盘的搜索按钮事件
     * */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The keyword is trimmed, so "  abc " is searched and saved as "abc".
            String keyword = editText.getText().toString().trim();

            String targetId = keyword;
            // A numeric keyword equal to the current user's id shows a tip and consumes the action
            // without searching. If parsing fails, the exception is logged and the search goes
            // ahead as usual.
            if (TextHelper.isNumeric(targetId)) {
                try {
                    if (MasterManager.isMaster(Integer.parseInt(keyword))) {
                        AppUtils.showToast(R.string.search_self_id_tip);
                        return true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // History is saved only when a listener exists, and only after the listener has been
            // told.
            if (searchListener != null) {
                searchListener.onSearch(keyword);
                // 保存历史记录
                SearchHelper.saveHistory(keyword);
            }

            // Returning true consumes the search action; other actions return false and keep their
            // default handling.
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        AppLogger.d("SearchHeaderView", "dispatchKeyEventPreIme " + event.getAction());

        if (keyPreImeListener != null) {
            keyPreImeListener.onKeyPreIme(event.getKeyCode(), event);
        }

        // The listener is only notified; the event still goes on to the default handling
        // afterwards.
        return super.dispatchKeyEventPreIme(event);
    }

    public void setButtonsVisible(boolean showBackButton, int hintResId, boolean showCancelButton) {
        // Resolves the hint through the application context and hands it to applyHeaderState.
        String value = AppUtils.getContext().getString(hintResId);
        applyHeaderState(showBackButton, value, showCancelButton);
    }

    public void applyHeaderState(boolean showBackButton, String hint, boolean showCancelButton) {
        if (showBackButton) {
            backButton.setVisibility(VISIBLE);
        } else {
            backButton.setVisibility(GONE);
        }

        if (showCancelButton) {
            cancelButton.setVisibility(VISIBLE);
        } else {
            cancelButton.setVisibility(GONE);
        }

        // A null or empty hint leaves the current hint unchanged.
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
    }

    public void setEditClickListener(OnClickListener listener) {
        editText.setOnClickListener(listener);
    }

    public void setBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setCancelClickListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setText(String text) {
        editText.setText(text);
        // Moves the cursor to the end of the new text; text must not be null.
        editText.setSelection(text.length());
    }

    private OnKeyPreImeListener keyPreImeListener;

    public void setOnMyKeyPreIme(OnKeyPreImeListener listener) {
        keyPreImeListener = listener;
    }

    public interface OnKeyPreImeListener {
        void onKeyPreIme(int keyCode, KeyEvent event);
    }

    public ClearableEditText getEditText() {
        return editText;
    }

    public interface OnSearchListener {
        void onSearch(String keyword);
    }

    public void setHint(String keyword) {
        editText.setHint(keyword);
    }

    public void setLlSearchRootPaddingTop(int paddingTop) {
        // The top padding is given in dp and converted to pixels; the bottom is fixed at 10 dp and
        // the sides are set to 0.
        rootLayout.setPadding(0, ViewHelper.dp2px(getContext(), paddingTop), 0, ViewHelper.dp2px(getContext(), 10));
    }

}
