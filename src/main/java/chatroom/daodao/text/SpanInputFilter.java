/*
 * Input filter that blocks text from being entered in front of tag spans.
 */
package chatroom.daodao.text;

import android.text.InputFilter;
import android.text.Spanned;

import message.manager.MessageImageUtils;

public class SpanInputFilter implements InputFilter {

    // Rejects insertion at position 0 while the text already holds tag spans.
    @Override
    public CharSequence filter(CharSequence source, int start,
                               int end, Spanned dest, int dstart, int dend) {
        // Returning "" drops the inserted text, including a replacement of a selection that starts
        // at 0; returning null keeps the edit as typed.
        if(dest.length() > 0 && dstart == 0) {
            TagSpan[] spans = MessageImageUtils.getMentionSpans(dest);
            if (spans != null && spans.length > 0) {
                return "";
            }
        }
        return null;
    }
}
