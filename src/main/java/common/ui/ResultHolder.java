/*
 * Opens a new ShareScreenshotDialog for each share call and keeps no state between calls.
 */
package common.ui;

import android.content.Context;

/**
 * Carries a picture made by the browser page over to the share sheet once it is saved.
 */
public class ResultHolder {

    /**
     * Opens the screenshot share sheet for the picture at path.
     */
    public void share(Context context, String path) {
        new ShareScreenshotDialog().show(context, path);
    }
}
