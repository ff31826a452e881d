/*
 * Attaches a TextWatcher to an EditText. The watcher forwards every callback to an optional caller
 * watcher and, after each change, trims the text to maxLength through MaxLengthFilter.limitText
 * with the optional over-length listener. Each binder holds one watcher, and unbind removes it
 * from the given EditText.
 */
package home.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import home.widget.MaxLengthFilter;

/**
 * <p>文本监听绑定</p>
 *
 */

public class TextWatcherBinder {
    private TextWatcher watcher;

    public void bindInput(EditText editText, int maxLength) {
        bindInputWithCallback(editText, maxLength, null, null);
    }

    /**
     * Each call replaces the stored watcher without detaching the old one, so unbind removes only
     * the most recent binding.
     */
    public void bindInputWithCallback(EditText editText, int maxLength, MaxLengthFilter.OnBeyondListener listener, TextWatcher tWatcher){
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(tWatcher != null) {
                    tWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(tWatcher != null) {
                    tWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(tWatcher != null) {
                    tWatcher.afterTextChanged(s);
                }
                // Runs after the caller's afterTextChanged, so that watcher sees the text before
                // it is trimmed.
                MaxLengthFilter.limitText(editText, maxLength, listener);
            }
        };
        editText.addTextChangedListener(watcher);
    }

    public void unbind(EditText editText) {
        if (editText != null && watcher != null) {
            editText.removeTextChangedListener(watcher);
        }
    }

}
