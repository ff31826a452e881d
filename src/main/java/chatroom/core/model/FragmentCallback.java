/*
 * Callback told when a support-library Fragment is added or removed, and asked to refresh.
 */
package chatroom.core.model;

import android.support.v4.app.Fragment;

public interface FragmentCallback {
    void onFragmentAdded(Fragment fragment);
    void onFragmentRemoved(Fragment fragment);
    void onRefresh();
}
