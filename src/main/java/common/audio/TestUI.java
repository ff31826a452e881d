/*
 * An empty activity: it handles no messages, returning false for each, and ignores pointer capture
 * changes.
 */
package common.audio;

import android.os.Message;

import common.ui.BaseActivity;

public class TestUI extends BaseActivity {
    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
