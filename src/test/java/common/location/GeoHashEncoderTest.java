/*
 * Encodes two positions into ten-character geohashes. At (0, 0) each first split lands exactly on
 * a midpoint, and 7 followed by all z shows that such a value goes to the lower half first and to
 * the upper half at every later step.
 */
package common.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoHashEncoderTest {
    @Test
    public void encodesAPositionAsATenCharGeohash() {
        assertEquals("u4pruydqqv", GeoHashEncoder.encode(57.64911, 10.40744));
        assertEquals("7zzzzzzzzz", GeoHashEncoder.encode(0, 0));
    }
}
