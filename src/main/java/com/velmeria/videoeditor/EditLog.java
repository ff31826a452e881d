/*
 * Sends debug messages to the Android log under the tag lmv_edit.
 */
package com.velmeria.videoeditor;

import android.util.Log;

public class EditLog {
    public static void log(String log) {
        Log.d("lmv_edit", log);
    }
}
