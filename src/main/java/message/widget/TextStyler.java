/*
 * Runs Linkify for web URLs over a TextView's text, then replaces each plain URLSpan with a
 * ChatUrlSpan that keeps the same range, flags and URL. The text is written back to the view only
 * when a copy had to be made.
 */
package message.widget;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Turns web addresses in a text view into links that open in the app's browser screen.
 */
public class TextStyler {

    public static void applyStyle(TextView textView) {
        linkify(textView);
    }

    /**
     * Other spans already in the text (emoji, mentions, topics) are kept.
     */
    public static void linkify(TextView textView) {
        // Text that is already Spannable is edited in place. Otherwise a SpannableString copy is
        // made.
        Spannable text = textView.getText() instanceof Spannable
                ? (Spannable) textView.getText() : new SpannableString(textView.getText());
        // addLinks returns false when it added no link. In that case no span is replaced and
        // setText is not called.
        if (!Linkify.addLinks(text, Linkify.WEB_URLS)) {
            return;
        }
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // Spans that are already ChatUrlSpan are kept, so a second run does not wrap them
            // again.
            if (span instanceof ChatUrlSpan) {
                continue;
            }
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ChatUrlSpan(span.getURL()), start, end, flags);
        }
        // This is an identity check: only a new copy needs setText, because an in-place edit has
        // already changed the view's own text.
        if (text != textView.getText()) {
            textView.setText(text);
        }
    }
}
