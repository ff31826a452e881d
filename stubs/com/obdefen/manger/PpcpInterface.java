// Stand-in for the native PPCP client library, the app's only link to its server, which can't be
// had here. It opens as a client that has no server connection: every request is taken and gets
// the empty answer of an unconnected client, and no server data is made up. The CallbackInterface
// the app opens the client with is kept, so that server data can be handed to it.
package com.obdefen.manger;

import android.content.Context;

public class PpcpInterface {
    private static CallbackInterface openedCallback;

    public boolean openClient(CallbackInterface callback, String libPath, int serverId,
            Context context, String dumpPath) {
        openedCallback = callback;
        return true;
    }

    public String Request(String method, String data) {
        return "";
    }

    /** The CallbackInterface of the last opened client, or null before openClient. */
    public static CallbackInterface getOpenedCallback() {
        return openedCallback;
    }
}
