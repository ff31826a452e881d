/*
 * An InputFilter.LengthFilter that also notifies a listener whenever it changes the typed input.
 */
package cn.velmeria.lmkit.text;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 长度限制, 输入被截断时回调.
 */
public class LengthFilter extends InputFilter.LengthFilter {

    public interface OnBeyondMaxLengthListener {
        void onBeyond();
    }

    private final OnBeyondMaxLengthListener listener;

    public LengthFilter(int max, OnBeyondMaxLengthListener listener) {
        super(max);
        this.listener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The parent returns null when the whole source fits, and otherwise a shortened or empty
        // replacement. So any non-null result means characters were cut off.
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        if (result != null && listener != null) {
            listener.onBeyond();
        }
        return result;
    }
}
