package share;

import android.content.Intent;

/**
 * Callback receiving an activity result's request code, result code and data intent.
 */
public interface OnShareResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
