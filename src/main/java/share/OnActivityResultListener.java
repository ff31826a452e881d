/*
 * Callback receiving an activity result's request code, response code and intent.
 */
package share;

import android.content.Intent;

public interface OnActivityResultListener {

    void onActivityResult(int requestCode, int responseCode, Intent intent);
}
