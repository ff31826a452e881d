/*
 * Calls openClient twice with a library folder that does not exist. Both calls must return false
 * without throwing, which shows that a failed load does not block a later attempt.
 */
package com.prilerex.manager;

import static org.junit.Assert.assertFalse;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game channel's client opens only when its native library loads, and may be retried. */
@RunWith(RobolectricTestRunner.class)
public class GcpInterfaceTest {
    @Test
    public void withoutItsLibraryTheClientStaysClosedWithoutCrashing() {
        GcpInterface gcp = new GcpInterface();
        assertFalse(gcp.openClient(null, "/nonexistent/", 1, RuntimeEnvironment.getApplication(), "zone"));
        // A second attempt after the failure must also fail cleanly rather than throw.
        assertFalse(gcp.openClient(null, "/nonexistent/", 1, RuntimeEnvironment.getApplication(), "zone"));
    }
}
