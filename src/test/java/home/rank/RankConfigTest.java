/*
 * Parses rank page settings from JSON strings through RankConfig and checks the tab order, the
 * modes and the thread flag, as well as the built-in defaults.
 */
package home.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rank page's settings from the server. */
@RunWith(RobolectricTestRunner.class)
public class RankConfigTest {
    @Test
    public void serverSettingsGiveTheTabOrderAndModes() {
        // The empty item in "5,,2,1" is dropped, which gives 5, 2, 1.
        RankConfig config = new RankConfig("{\"default_m\":2,\"hide_m\":1,\"thread_m\":1,\"order\":\"5,,2,1\"}");
        assertEquals(Arrays.asList(5, 2, 1), config.getOrder());
        assertEquals(2, config.getDefaultMode());
        assertEquals(1, config.getHideMode());
        assertTrue(config.isThreadEnabled());
    }

    @Test
    public void anOrderWithSpacesAfterCommasGivesTheSameTabs() {
        // Spaces after the commas are ignored, so "3, 4, 1" parses like "3,4,1".
        assertEquals(Arrays.asList(3, 4, 1), new RankConfig("{\"order\":\"3, 4, 1\"}").getOrder());
    }

    @Test
    public void withoutSettingsTheDefaultOrderApplies() {
        assertEquals(Arrays.asList(3, 4, 1, 2, 5), RankConfig.createDefault().getOrder());
        assertEquals(3, RankConfig.createDefault().getDefaultMode());
        // Text that is not JSON yields an empty order rather than the default order.
        assertEquals(0, new RankConfig("not json").getOrder().size());
    }
}
