/*
 * Checks that resolveImageUrl hands back an https image address unchanged.
 */
package share;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A share's image given as a secure web address is shared as that address. */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeProviderTest {
    @Test
    public void aSecureWebImageIsUsedAsGiven() {
        assertEquals("https://img.invalid/share.png", InviteCodeProvider.resolveImageUrl("https://img.invalid/share.png"));
    }
}
