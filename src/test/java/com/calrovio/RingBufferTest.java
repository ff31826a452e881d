/*
 * Checks the ring's overflow and read rules. Writing more than the capacity drops the oldest
 * bytes. A read returns the oldest bytes still held, in order, even when they cross the end of the
 * storage. A read with false as its last argument returns nothing until a whole block is buffered,
 * while true accepts a short read.
 */
package com.calrovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The recorder's audio ring: the newest bytes survive an overflow and come out in order. */
public class RingBufferTest {
    @Test
    public void overflowKeepsTheNewestBytesAndReadsAcrossTheWrap() {
        RingBuffer ring = new RingBuffer(4);
        ring.write(new byte[]{1, 2, 3}, 0, 3);
        // The ring already holds 1, 2, 3, so six bytes are offered to four slots. Bytes 1 and 2
        // are dropped, and the returned count is asserted to equal the capacity, 4.
        assertEquals(4, ring.write(new byte[]{4, 5, 6}, 0, 3));

        byte[] out = new byte[4];
        assertEquals(4, ring.read(out, 0, 4, false));
        assertArrayEquals(new byte[]{3, 4, 5, 6}, out);
    }

    @Test
    public void aWholeBlockReadWaitsForEnoughData() {
        RingBuffer ring = new RingBuffer(8);
        ring.write(new byte[]{1, 2, 3}, 0, 3);
        byte[] out = new byte[4];
        // Only 3 of the 4 requested bytes are buffered, so the read with false returns 0 and takes
        // nothing.
        assertEquals(0, ring.read(out, 0, 4, false));
        // The same request with true takes the 3 bytes that are there and leaves the last slot of
        // out untouched at 0.
        assertEquals(3, ring.read(out, 0, 4, true));
        assertArrayEquals(new byte[]{1, 2, 3, 0}, out);
    }

    @Test
    public void aWriteLargerThanTheRingKeepsItsTail() {
        RingBuffer ring = new RingBuffer(4);
        // Ten bytes into four slots in one call leaves only the last four, 6 to 9.
        ring.write(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, 0, 10);
        byte[] out = new byte[4];
        ring.read(out, 0, 4, false);
        assertArrayEquals(new byte[]{6, 7, 8, 9}, out);
    }
}
