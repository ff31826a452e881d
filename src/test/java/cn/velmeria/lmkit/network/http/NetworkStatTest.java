/*
 * Sends 16 failing requests through Http.client, which the client's interceptor counts, then
 * checks that NetworkStat reports a network error.
 */
package cn.velmeria.lmkit.network.http;

import static org.junit.Assert.assertTrue;

import java.io.IOException;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen reports a network error once a host has failed more than 15 times. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatTest {
    @Test
    public void aHostThatKeepsRefusingCountsAsANetworkError() {
        // Clears earlier counts so that only these 16 failures are measured.
        NetworkStat.resetStart();
        // Nothing listens on port 1, so every request through the app's client fails.
        Request request = new Request.Builder().url("http://127.0.0.1:1/").build();
        // 16 is one more than the 15 failures the error needs.
        for (int i = 0; i < 16; i++) {
            try {
                Http.client().newCall(request).execute().close();
            } catch (IOException expected) {
                // counted by the interceptor
            }
        }
        assertTrue(NetworkStat.isNetworkErr());
    }
}
