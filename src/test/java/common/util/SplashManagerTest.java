/*
 * Stores a start page ad list in AppSettings and checks that SplashManager.getSplashUrl skips the
 * entry with an empty end_time and returns the next entry's url.
 */
package common.util;

import static org.junit.Assert.assertEquals;

import common.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start page ad that the splash screen shows (booter.SplashUI asks for its url and picture).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {
    @Test
    public void anAdWithoutAnEndTimeIsPassedOver() {
        // The server's list: an ad whose end time is empty, then one that runs until 2099.
        AppSettings.setStartPageAdInfo("["
                + "{\"start_time\":\"2020-01-01 00:00:00\",\"end_time\":\"\",\"file_name\":\"a.jpg\",\"url\":\"http://ad.invalid/a\"},"
                + "{\"start_time\":\"2020-01-01 00:00:00\",\"end_time\":\"2099-01-01 00:00:00\",\"file_name\":\"b.jpg\",\"url\":\"http://ad.invalid/b\"}"
                + "]");
        // The first entry is passed over even though it comes first, so the second entry's url is
        // the answer.
        assertEquals("http://ad.invalid/b", SplashManager.getSplashUrl());
    }
}
