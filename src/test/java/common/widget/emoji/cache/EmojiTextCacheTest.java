/*
 * Checks EmojiTextCache.showText on plain TextViews. Parsing of faces may finish later on the main
 * looper, yet a row reused for newer text must end up showing that newer text. Text that was
 * parsed once shows at once, with its face as one VerticalImageSpan, and blank text hides the
 * view.
 */
package common.widget.emoji.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.velmeria.lmkit.text.VerticalImageSpan;

/** Chat rows show text with faces parsed once; a recycled row shows only its latest text. */
@RunWith(RobolectricTestRunner.class)
public class EmojiTextCacheTest {
    /**
     * Counts VerticalImageSpan spans over the whole text; text that is not Spanned counts as zero.
     */
    private static int faces(TextView view) {
        CharSequence text = view.getText();
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), VerticalImageSpan.class).length : 0;
    }

    @Test
    public void aRecycledRowKeepsItsLatestTextAndCachedTextShowsAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        EmojiTextCache cache = EmojiTextCache.getInstance();
        TextView row = new TextView(context);
        cache.showText(context, "hi/微笑", row);
        // A second call on the same row before the first is done. After idling, the row must show
        // bye, not the first text once its parse finishes.
        cache.showText(context, "bye", row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bye", row.getText().toString());

        TextView other = new TextView(context);
        cache.showText(context, "hi/微笑", other);
        // There is no idle here: the text was already parsed for the first row, so the cached
        // result appears at once.
        assertEquals(1, faces(other));
        assertEquals(View.VISIBLE, other.getVisibility());

        TextView blank = new TextView(context);
        // Whitespace only counts as blank, and after idling the view is GONE.
        cache.showText(context, "  ", blank);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, blank.getVisibility());
    }
}
