/*
 * Round-trips dotted addresses through IpUtil's numbers and checks the padded digit form.
 */
package cn.velmeria.lmkit.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Server addresses travel as 32-bit numbers with the first octet in the low byte. */
public class IpUtilTest {
    @Test
    public void addressesRoundTripThroughTheirLowByteFirstNumber() {
        assertEquals(0x04030201L, IpUtil.ipToLong("1.2.3.4"));
        assertEquals("1.2.3.4", IpUtil.longToIp(0x04030201L));
        // 192 is 0xC0 in the low byte, then 168 as 0xA8, 1 as 0x01 and 200 as 0xC8 in the high
        // byte.
        assertEquals(0xC801A8C0L, IpUtil.ipToLong("192.168.1.200"));
        assertEquals("192.168.1.200", IpUtil.longToIp(IpUtil.ipToLong("192.168.1.200")));
        // Each octet is padded to three digits and joined, so 1 becomes 001.
        assertEquals("121199001198", IpUtil.ipAddressToAll("121.199.1.198"));
    }
}
