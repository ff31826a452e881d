/*
 * Feeds a BaiduLocationProvider a good fix and then a failed one built from stubbed BDLocation
 * objects. The test expects the city and latitude to still come from the good fix.
 */
package common.location;

import static org.junit.Assert.assertEquals;

import com.baidu.location.BDLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Baidu location backend: the fixes that the location client reports. */
@RunWith(RobolectricTestRunner.class)
public class BaiduLocationProviderTest {

    /**
     * An anonymous BDLocation that overrides only the four getters the provider is expected to
     * read; any other getter keeps the library's default.
     */
    private static BDLocation fix(int locType, String city, double latitude, double longitude) {
        return new BDLocation() {
            @Override
            public int getLocType() {
                return locType;
            }

            @Override
            public String getCity() {
                return city;
            }

            @Override
            public double getLatitude() {
                return latitude;
            }

            @Override
            public double getLongitude() {
                return longitude;
            }
        };
    }

    @Test
    public void aFailedFixKeepsTheLastGoodLocation() {
        BaiduLocationProvider provider = new BaiduLocationProvider();
        // The good fix; the test expects getCity to give the city name without its trailing 市
        // character.
        provider.onReceiveLocation(fix(161, "杭州市", 30.27, 120.15));
        // Network failure (63): no city and Baidu's invalid coordinates.
        provider.onReceiveLocation(fix(63, null, 4.9E-324, 4.9E-324));

        assertEquals("杭州", provider.getCity());
        // Latitude 30.27 comes from the first fix, so the failed fix's coordinates were not
        // stored.
        assertEquals(30.27, provider.getLocationInfo().getLatitude(), 0);
    }
}
