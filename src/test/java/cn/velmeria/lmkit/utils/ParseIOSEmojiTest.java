/*
 * Checks three text helpers. Face names after a slash become image spans laid over the unchanged
 * text. getColorString colours only the first match of a search. cutUserName shortens a name by a
 * width in which wide characters count twice.
 */
package cn.velmeria.lmkit.utils;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.velmeria.lmkit.text.VerticalImageSpan;

/** Chat text: face names become pictures, search hits are coloured, long names are cut. */
@RunWith(RobolectricTestRunner.class)
public class ParseIOSEmojiTest {
    @Test
    public void knownFaceNamesBecomeImageSpans() {
        SpannableStringBuilder text = ParseIOSEmoji.getContainFaceString(RuntimeEnvironment.getApplication(),
                "hi/微笑 /未知/强~", ParseIOSEmoji.EmojiType.SMALL);

        VerticalImageSpan[] spans = text.getSpans(0, text.length(), VerticalImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        // The first span covers the slash and face name from 2 to 5. The second starts at 9, after
        // the name at 6, which gets no span.
        assertEquals(5, text.getSpanEnd(spans[0]));
        assertEquals(9, text.getSpanStart(spans[1]));
        // The spans sit over the text, and the characters themselves stay the same.
        assertEquals("hi/微笑 /未知/强~", text.toString());
    }

    @Test
    public void onlyTheFirstSearchHitIsColoured() {
        SpannableStringBuilder text = ParseIOSEmoji.getColorString("abcabc", "bc", 0xFFFF0000);
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The hit at 1 is coloured and the hit at 4 is not, and a null search colours nothing.
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(0, ParseIOSEmoji.getColorString("abc", null, 0xFFFF0000)
                .getSpans(0, 3, ForegroundColorSpan.class).length);
    }

    @Test
    public void namesAreCutByWidthWithWideCharsCountingTwice() {
        // The limit is twice the width in narrow characters, so width 1 keeps two narrow ones and
        // width 2 keeps two wide ones.
        assertEquals("ab...", ParseIOSEmoji.cutUserName("abcd", 1));
        assertEquals("中文...", ParseIOSEmoji.cutUserName("中文名字", 2));
        // A name that fits gets no ellipsis.
        assertEquals("中文", ParseIOSEmoji.cutUserName("中文", 2));
    }
}
