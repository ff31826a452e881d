/*
 * Opens the native client and the canvas bridge the way the app does at start-up, with a library
 * path where nothing loads. It then checks that both calls return without throwing and that the
 * callback passed to openClient is kept as the opened callback. Data given to that callback
 * reaches its listener as one formatted string.
 */
package com.obdefen.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;


import com.yw.canvas.YWCanvasManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server link as booter.AppBootstrap.initJni opens it: the client and the canvas bridge open
 * without their native libraries, and server data handed to the opened callback reaches the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {
    @Test
    public void serverDataReachesTheListenerTheClientWasOpenedWith() {
        List<String> received = new ArrayList<>();
        PpcpInterface client = new PpcpInterface();
        CallbackInterface callback = new CallbackInterface();
        // The listener joins code, method and data with spaces, so each delivery becomes one
        // comparable string.
        callback.setCallBackListener((code, method, data) -> received.add(code + " " + method + " " + data));
        client.openClient(callback, "/data/app/lib/", -1, null, "dump");
        YWCanvasManager.getInstance().initManager("/data/app/lib/", -1, "dump");

        assertSame(callback, PpcpInterface.getOpenedCallback());
        // With no native library loaded, a request returns an empty string.
        assertEquals("", client.Request("onQueryInitData", "{}"));
        // Data is pushed through the opened callback exactly as the server's would arrive, and
        // must reach the listener once.
        PpcpInterface.getOpenedCallback().OnRecvData(0, "onLogout", "{\"_result\":0}");
        assertEquals(1, received.size());
        assertEquals("0 onLogout {\"_result\":0}", received.get(0));
    }
}
