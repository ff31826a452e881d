/*
 * Checks that md5Hex yields 32 lower-case hex characters, two per digest byte with leading zeros
 * kept, for "abc" and for empty input.
 */
package shop.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignUtilsTest {
    @Test
    public void md5IsLowerCaseHexOfAllSixteenBytes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.md5Hex("abc".getBytes()));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SignUtils.md5Hex(new byte[0]));
    }
}
