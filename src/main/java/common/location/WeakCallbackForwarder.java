/*
 * Forwards location updates to a listener held only through a weak reference, so the forwarder
 * does not keep that listener reachable; updates that arrive after it is collected are dropped.
 */
package common.location;

import java.lang.ref.WeakReference;

public class WeakCallbackForwarder implements LocationListener2 {

    private WeakReference<LocationListener2> target;

    public WeakCallbackForwarder(LocationListener2 target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void onLocationChanged(LocationInfo locationInfo) {
        LocationListener2 target = this.target.get();
        if (target != null) {
            target.onLocationChanged(locationInfo);
        }
    }
}
