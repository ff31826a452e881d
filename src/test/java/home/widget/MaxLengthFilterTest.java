/*
 * Checks MaxLengthFilter's length arithmetic on fixed strings: the rounded-up totals from
 * getByteLength, and truncateToBytes dropping the first char that would pass the limit, along with
 * everything after it.
 */
package home.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Name and text limits count a Chinese char or an emoji as one unit and a Latin char as half. */
public class MaxLengthFilterTest {
    @Test
    public void lengthCountsWideCharsAsOneUnitRoundedUp() {
        // 'a' counts half and 中 counts one, so 1.5 rounds up to 2; the surrogate pair alone is
        // expected to count 2, and 'ab' is exactly 1.
        assertEquals(2, MaxLengthFilter.getByteLength("a中"));
        assertEquals(2, MaxLengthFilter.getByteLength("\uD83D\uDE00"));
        assertEquals(1, MaxLengthFilter.getByteLength("ab"));
    }

    @Test
    public void truncationDropsTheCharThatOvershoots() {
        assertEquals("a中", MaxLengthFilter.truncateToBytes("a中中", 2));
        assertEquals("abcd", MaxLengthFilter.truncateToBytes("abcdef", 2));
        assertEquals("a", MaxLengthFilter.truncateToBytes("a\uD83D\uDE00", 2));
    }

    @Test
    public void anEmojiEndingExactlyAtTheLimitIsKeptWhole() {
        // 'ab' counts 1 and the pair brings the total to exactly 3, so the pair stays; 'c' would
        // make 3.5 and is dropped.
        assertEquals("ab\uD83D\uDE00", MaxLengthFilter.truncateToBytes("ab\uD83D\uDE00c", 3));
    }
}
